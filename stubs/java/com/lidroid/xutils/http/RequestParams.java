// Stand-in for the xUtils 2 request parameters: text parts, file parts and headers,
// turned into an httpclient entity. Not the vendor's code.
package com.lidroid.xutils.http;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Consts;
import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicNameValuePair;

public class RequestParams {
	private final List<NameValuePair> texts = new ArrayList<NameValuePair>();
	private final List<String> fileNames = new ArrayList<String>();
	private final List<File> files = new ArrayList<File>();
	private final List<Header> headers = new ArrayList<Header>();

	public void addBodyParameter(String name, String value) {
		texts.add(new BasicNameValuePair(name, value));
	}

	public void addBodyParameter(String name, File file) {
		fileNames.add(name);
		files.add(file);
	}

	public void addHeader(String name, String value) {
		headers.add(new BasicHeader(name, value));
	}

	public List<Header> getHeaders() {
		return headers;
	}

	/** Multipart/form-data when a file part exists, else a UTF-8 urlencoded form. */
	public HttpEntity getEntity() throws UnsupportedEncodingException {
		if (files.isEmpty()) {
			return new UrlEncodedFormEntity(texts, "UTF-8");
		}
		MultipartEntityBuilder builder = MultipartEntityBuilder.create();
		ContentType text = ContentType.create("text/plain", Consts.UTF_8);
		for (NameValuePair p : texts) {
			builder.addTextBody(p.getName(), p.getValue(), text);
		}
		for (int i = 0; i < files.size(); i++) {
			builder.addBinaryBody(fileNames.get(i), files.get(i));
		}
		return builder.build();
	}
}
