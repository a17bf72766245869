/*
 * Lazily builds one HttpClient with timeouts and a pooled connection manager, and returns the same
 * instance to every caller. The synchronized getter keeps two threads from each building a client.
 */
package com.talmeria.main.zmit2.wt;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.PoolingClientConnectionManager;
import org.apache.http.impl.conn.SchemeRegistryFactory;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * 全局共用的HttpClient，连接池可供多个线程同时使用
 */
public class MSimpleHttpUtil {

	private static HttpClient httpClient;

	public static synchronized HttpClient getHttpClient() {
		if (httpClient == null) {
			HttpParams params = new BasicHttpParams();
			// 连接超时10s，读取超时30s
			HttpConnectionParams.setConnectionTimeout(params, 10000);
			HttpConnectionParams.setSoTimeout(params, 30000);
			PoolingClientConnectionManager manager = new PoolingClientConnectionManager(
					SchemeRegistryFactory.createDefault());
			// At most 20 connections are open in all, and at most 10 to any one route.
			manager.setMaxTotal(20);
			manager.setDefaultMaxPerRoute(10);
			httpClient = new DefaultHttpClient(manager, params);
		}
		return httpClient;
	}
}
