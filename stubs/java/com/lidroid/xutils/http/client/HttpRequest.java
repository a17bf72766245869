// Stand-in for the xUtils 2 request type: only the method names the app passes. Not the vendor's code.
package com.lidroid.xutils.http.client;

public class HttpRequest {
	public enum HttpMethod {
		POST
	}
}
