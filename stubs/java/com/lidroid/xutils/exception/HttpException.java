// Stand-in for the xUtils 2 HTTP error: an HTTP error status or an I/O failure. Not the vendor's code.
package com.lidroid.xutils.exception;

public class HttpException extends Exception {
	private static final long serialVersionUID = 1L;

	public HttpException(String message, Throwable cause) {
		super(message, cause);
	}
}
