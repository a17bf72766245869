// Stand-in for the Facebook SDK error. Not the vendor's code.
package com.facebook;

public class FacebookException extends RuntimeException {
	private static final long serialVersionUID = 1L;
}
