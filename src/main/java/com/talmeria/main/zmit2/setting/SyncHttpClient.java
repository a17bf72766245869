/*
 * Runs a blocking GET or POST through MSimpleHttpUtil's shared client and returns the body as
 * UTF-8 text. Any failure goes to onRequestFailed, and the caller gets its return value instead.
 */
package com.talmeria.main.zmit2.setting;

import com.talmeria.main.zmit2.wt.MSimpleHttpUtil;
import com.talmeria.model.StaticString;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.util.EntityUtils;

/**
 * 同步的HTTP请求，在调用者的线程中执行并返回响应内容。
 * 请求失败时返回onRequestFailed的结果，子类可以覆盖它。
 */
public class SyncHttpClient {

	private static final String GOOGLE_MAPS = "http://maps.google.com";

	public String get(String url) {
		return request(url, false);
	}

	public String post(String url) {
		return request(url, true);
	}

	/**
	 * error为失败原因，content为已收到的响应内容（可能为null）
	 */
	public String onRequestFailed(Throwable error, String content) {
		return content;
	}

	private String request(String url, boolean post) {
		String content = null;
		try {
			url = mapUrl(url);
			HttpUriRequest request = post ? new HttpPost(url) : new HttpGet(url);
			HttpResponse response = MSimpleHttpUtil.getHttpClient().execute(request);
			if (response.getEntity() != null) {
				// The body is read before the status check, so a non-200 reply, such as a 404 with
				// an error page, still passes its body to onRequestFailed.
				content = EntityUtils.toString(response.getEntity(), "UTF-8");
			}
			int status = response.getStatusLine().getStatusCode();
			if (status != 200) {
				return onRequestFailed(new HttpResponseException(status,
						response.getStatusLine().getReasonPhrase()), content);
			}
			return content;
		} catch (Exception e) {
			// An exception before the body is read passes content as null.
			return onRequestFailed(e, content);
		}
	}

	/**
	 * 地理编码请求改发到StaticString.MAPS_HOST
	 */
	private static String mapUrl(String url) {
		if (url.startsWith(GOOGLE_MAPS)) {
			return StaticString.MAPS_HOST + url.substring(GOOGLE_MAPS.length());
		}
		return url;
	}
}
