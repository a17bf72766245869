package com.talmeria.comm;

import android.content.Context;

import com.talmeria.dianping.R;

/**
 * Failure of a server call. Codes: 0 network, 1 bad data, 2 no data.
 */
public class WSError extends Exception {

	private static final long serialVersionUID = 1L;

	private int code;

	public WSError(String msg, int code) {
		super(msg);
		this.code = code;
	}

	/**
	 * Text for the user.
	 */
	public String getTip(Context context) {
		switch (code) {
		case 0:
			return context.getString(R.string.net_bad);
		case 2:
			return context.getString(R.string.no_result);
		default:
			return context.getString(R.string.zmit_data_error);
		}
	}
}
