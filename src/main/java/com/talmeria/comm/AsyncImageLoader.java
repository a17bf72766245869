/*
 * Fetches images from URLs as Drawables, either synchronously through loadDrawableNow or
 * asynchronously through loadDrawable. The asynchronous path first tries ImageDownloader's bitmap
 * cache, then downloads on a new thread and hands the result to an ImageCallback through a
 * Handler. Both paths share loadImageFromUrl, which sends a cookie built from
 * StaticString.appData, buffers the whole response in memory, shrinks wide images toward
 * StaticString.dmWidth, and caches the decoded bitmap under its URL.
 */
package com.talmeria.comm;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.talmeria.model.StaticString;
import com.talmeria.util.ImageDownloader;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

public class AsyncImageLoader {

	/**
	 * Handed to the callback in place of null when a background load yields no image; stays null
	 * with the no-argument constructor.
	 */
	private Drawable defaultDrawable = null;

	public AsyncImageLoader() {
	}

	public AsyncImageLoader(Drawable drawable) {
		defaultDrawable = drawable;
	}

	public interface ImageCallback {
		public void imageLoaded(Drawable imageDrawable, String imageUrl);
	}

	/**
	 * Blocks the calling thread for the whole download and calls the callback before returning;
	 * the drawable is null on any failure.
	 */
	public void loadDrawableNow(final String imageUrl,
			final ImageCallback imageCallback) {

		Drawable drawable = loadImageFromUrl(imageUrl);
		Log.e("", "[xy]图片--->url  " + imageUrl);
		imageCallback.imageLoaded(drawable, imageUrl);
	}

	
	/**
	 * On a cache hit this returns the image at once and never calls the callback; on a miss it
	 * returns null and the callback fires later with the downloaded image or defaultDrawable.
	 */
	public Drawable loadDrawable(final String imageUrl,
			final ImageCallback imageCallback) {
		
		Bitmap bitmap = ImageDownloader.getBitmapFromCache(imageUrl);
		if (null != bitmap) {
			BitmapDrawable aBitmapDrawable = new BitmapDrawable(bitmap);
			if (aBitmapDrawable != null) {
				return aBitmapDrawable;
			}
		}
		
		// Built on the calling thread, so that thread needs a Looper (normally the UI thread) and
		// the callback runs there rather than on the worker.
		final Handler handler = new Handler() {
			public void handleMessage(Message message) {
				if (null==message.obj) {
					imageCallback.imageLoaded(defaultDrawable, imageUrl);
				} else {
					imageCallback.imageLoaded((Drawable) message.obj, imageUrl);
				}

			}
		};
		new Thread() {
			@Override
			public void run() {
				Drawable drawable = loadImageFromUrl(imageUrl);
				Log.e("", "tupian url  " + imageUrl);
				Message message = handler.obtainMessage(0, drawable);
				handler.sendMessage(message);
			}
		}.start();
		return null;
	}

	/**
	 * Yields null on a malformed URL, an I/O error or undecodable bytes; only a successful decode
	 * reaches the cache.
	 */
	private static Drawable loadImageFromUrl(String imageUrl) {
		final String url = imageUrl;
		Drawable image = null;
		
		ByteArrayOutputStream baos = new ByteArrayOutputStream();  
		byte[] b = new byte[1024];  
        int len = -1;
		
		try {

			URL m = new URL(url);
			try {
				InputStream i = null;
				
				Log.e("", "urlurlurl   " + m);
				
				URLConnection conn = m.openConnection();

				String cookieStr = String.format("UTMPKEY=%s;UTMPNUM=%s;UTMPUSERID=%s;1m9i8t9b6b4s=%s",
						StaticString.appData.getUTMPKEY(),
						StaticString.appData.getUTMPNUM(),
						StaticString.appData.getUTMPUSERID(),"img");
				
				conn.setRequestProperty("Cookie", cookieStr);
				conn.setRequestProperty("Connection", "Keep-Alive");
		        conn.setRequestProperty("Charset", "UTF-8");
				conn.connect(); 
				i = conn.getInputStream();
				
				
				
				Log.e("", "urlurlurl   getUTMPNUM  "+StaticString.appData.getUTMPNUM()
						+"  UTMPUSERID  "+StaticString.appData.getUTMPUSERID());
				
				try {
					while ((len = i.read(b, 0, 1024)) != -1) {  
						baos.write(b, 0, len);  
						baos.flush();  
					}
				} finally {
					i.close();
				}
				
				byte[] xData = baos.toByteArray();
				
				BitmapFactory.Options newOpts = new BitmapFactory.Options();
				
				// The bounds-only pass reads the dimensions without allocating pixels;
				// BitmapFactory reports -1 for both when it cannot decode the bytes.
				newOpts.inJustDecodeBounds = true;
				BitmapFactory.decodeByteArray(xData, 0, xData.length, newOpts);// 此时返回bm为空
				newOpts.inJustDecodeBounds = false;
				int w = newOpts.outWidth;
				int h = newOpts.outHeight;
				// 图片宽于屏幕时按屏幕宽度缩小采样
				if (w != -1 && h != -1) {

					if ( w > StaticString.dmWidth && StaticString.dmWidth != 0) {

						// Rounds the width ratio up, e.g. a 1500-pixel-wide image on a 720-pixel
						// screen gives ceil(2.08) = 3; a dmWidth of 0 skips scaling.
						newOpts.inSampleSize = (int) Math.ceil((double) w / (double) StaticString.dmWidth);
					} else {
						newOpts.inSampleSize = 1;
					}
					
					Log.e("", "time1");
					Bitmap orginImage = BitmapFactory.decodeByteArray(xData, 0, xData.length, newOpts);
					Log.e("", "time2");
					
					ImageDownloader.addBitmapToCache(imageUrl,orginImage);
					
					image = new BitmapDrawable(orginImage);
				} else {
					return null;
				}

			} catch (IOException e) {
				e.printStackTrace();
			}

		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		return image;
	}
}
