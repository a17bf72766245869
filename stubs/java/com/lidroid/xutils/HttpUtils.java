// Stand-in for the xUtils 2 HTTP client: sends a POST on a background thread with
// httpclient 4.5 and reports on the main looper. Not the vendor's code.
package com.lidroid.xutils;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

public class HttpUtils {
	private int connectTimeout = 15000;
	private int soTimeout = 15000;

	public void configTimeout(int timeout) {
		connectTimeout = timeout;
	}

	public void configSoTimeout(int timeout) {
		soTimeout = timeout;
	}

	/** Only POST is used: form-encoded, or multipart when the params hold a file. */
	public <T> void send(HttpRequest.HttpMethod method, final String url,
			final RequestParams params, final RequestCallBack<T> callBack) {
		// The method argument is ignored, so every request goes out as a POST, unlike xUtils,
		// which sends the HTTP method it is given. This stub also returns nothing, where xUtils
		// returns a handler for the request.
		final Handler main = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				String body = null;
				HttpException error = null;
				try {
					HttpParams hp = new BasicHttpParams();
					HttpConnectionParams.setConnectionTimeout(hp, connectTimeout);
					HttpConnectionParams.setSoTimeout(hp, soTimeout);
					HttpPost post = new HttpPost(url);
					for (Header h : params.getHeaders()) {
						post.addHeader(h);
					}
					post.setEntity(params.getEntity());
					HttpResponse response = new DefaultHttpClient(hp).execute(post);
					int code = response.getStatusLine().getStatusCode();
					String text = response.getEntity() == null ? "" : EntityUtils.toString(response.getEntity(), "UTF-8");
					if (code >= 300) {
						error = new HttpException(code + " " + response.getStatusLine().getReasonPhrase(), null);
					} else {
						body = text;
					}
				} catch (Exception e) {
					error = new HttpException(String.valueOf(e.getMessage()), e);
				}
				final String result = body;
				final HttpException failure = error;
				main.post(new Runnable() {
					@SuppressWarnings("unchecked")
					@Override
					public void run() {
						if (failure != null) {
							callBack.onFailure(failure, failure.getMessage());
						} else {
							callBack.onSuccess(new ResponseInfo<T>((T) result));
						}
					}
				});
			}
		}).start();
	}
}
