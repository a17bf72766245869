// Stand-in for the xUtils 2 response holder: the body of a successful request. Not the vendor's code.
package com.lidroid.xutils.http;

public class ResponseInfo<T> {
	public final T result;

	public ResponseInfo(T result) {
		this.result = result;
	}
}
