// Stand-in for the Twitter result holder. Not the vendor's code.
package com.twitter.sdk.android.core;

public class Result<T> {
	public final T data;

	public Result(T data) {
		this.data = data;
	}
}
