package com.talmeria.model;

import android.util.Base64;

/**
 * Standard Base64 on one line (no line breaks), as used for the Authorization header.
 */
public class BASE64Encoder {

	public String encode(byte[] src) {
		return Base64.encodeToString(src, Base64.NO_WRAP);
	}
}
