/*
 * Downloads an image over the shared HttpClient on ImageWorker's background thread. The image is
 * decoded at the smallest power-of-two reduction that is still at least as wide as the screen. On
 * a missing body, a non-200 status or an IOException it returns null.
 */
package com.talmeria.main.zmit2.wt;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;

/**
 * 从网络下载图片，宽于屏幕的图片按屏幕宽度缩小采样
 */
public class ImageFetcher extends ImageWorker {

	public ImageFetcher(Context context) {
		super(context);
	}

	@Override
	protected Bitmap processBitmap(String url) {
		try {
			HttpResponse response = MSimpleHttpUtil.getHttpClient().execute(new HttpGet(url));
			HttpEntity entity = response.getEntity();
			if (entity == null) {
				return null;
			}
			// The body is read in full before the status is checked, so the entity is consumed on
			// every path.
			byte[] data = EntityUtils.toByteArray(entity);
			if (response.getStatusLine().getStatusCode() != 200) {
				return null;
			}
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			// This first pass reads only the image's dimensions into options and allocates no
			// pixels.
			BitmapFactory.decodeByteArray(data, 0, data.length, options);
			int screenWidth = mContext.getResources().getDisplayMetrics().widthPixels;
			options.inSampleSize = 1;
			// Worked example: with a width of 3000 and a screen of 720, the sample size doubles to
			// 2 (1500 ≥ 720) and then to 4 (750 ≥ 720), but not to 8 (375). The image decodes 750
			// wide.
			while (screenWidth > 0 && options.outWidth / (options.inSampleSize * 2) >= screenWidth) {
				options.inSampleSize *= 2;
			}
			options.inJustDecodeBounds = false;
			return BitmapFactory.decodeByteArray(data, 0, data.length, options);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}
}
