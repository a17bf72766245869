/*
 * Loads images into ImageViews through the ImageWorker base class, which is given a static LRU
 * memory cache keyed by URL for its memory lookup. processBitmap first reads a JPEG file in the
 * thumbnail directory and downloads over HTTP only when that file is absent or fails to decode,
 * writing a good download back to disk. Every bitmap it produces goes into the memory cache, so
 * later requests for the same URL skip both disk and network. The cache and the file helpers are
 * static, so all instances share them.
 */
package com.talmeria.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.util.LruCache;
import android.widget.ImageView;

import com.talmeria.main.zmit2.wt.ImageWorker;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 异步下载网络图片。内存缓存为所有实例共用，下载的图片另存入缩略图目录。
 */
public class ImageDownloader extends ImageWorker {

	/**
	 * Capacity is one eighth of the heap's maximum, counted in bytes because sizeOf returns byte
	 * counts; for example, a 256 MB heap limit gives a 32 MB cache.
	 */
	private static final LruCache<String, Bitmap> sCache = new LruCache<String, Bitmap>(
			(int) (Runtime.getRuntime().maxMemory() / 8)) {
		@Override
		protected int sizeOf(String key, Bitmap bitmap) {
			// Row bytes times height is the bitmap's pixel buffer size, which matches the byte
			// units of the cache capacity.
			return bitmap.getRowBytes() * bitmap.getHeight();
		}
	};

	/**
	 * 应用启动时建好缩略图目录：缓存和压缩后的上传图片都写在这里
	 */
	public ImageDownloader(Context context) {
		super(context);
		new File(SystemUtil.getImgThumbnailDirExceptChat()).mkdirs();
	}

	public void download(String url, ImageView imageView, int defaultResId) {
		loadImage(url, imageView, defaultResId);
	}

	@Override
	protected Bitmap getBitmapFromMemCache(String url) {
		return getBitmapFromCache(url);
	}

	/**
	 * Static, so any code can reuse bitmaps cached by any instance; a null URL returns null
	 * without touching the cache.
	 */
	public static Bitmap getBitmapFromCache(String url) {
		if (url == null) {
			return null;
		}
		return sCache.get(url);
	}

	public static void addBitmapToCache(String url, Bitmap bitmap) {
		if (url != null && bitmap != null) {
			sCache.put(url, bitmap);
		}
	}

	/**
	 * 以JPEG写入缩略图目录下的fileName
	 */
	public static void writeToSdcardDD(String fileName, Bitmap bitmap) {
		File dir = new File(SystemUtil.getImgThumbnailDirExceptChat());
		dir.mkdirs();
		try {
			FileOutputStream out = new FileOutputStream(new File(dir, fileName));
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private static String fileName(String url) {
		// The name is the URL's hash in hex, an underscore, the URL's length and ".jpg"; for
		// example, a 30-character URL with hash 255 gives "ff_30.jpg".
		return Integer.toHexString(url.hashCode()) + "_" + url.length() + ".jpg";
	}

	/**
	 * 先读缩略图目录，没有再下载并存入
	 */
	@Override
	protected Bitmap processBitmap(String url) {
		File file = new File(SystemUtil.getImgThumbnailDirExceptChat(), fileName(url));
		Bitmap bitmap = null;
		if (file.exists()) {
			bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
		}
		// Reached when no file exists or the stored file did not decode, so a bad cache file is
		// replaced by a fresh download.
		if (bitmap == null) {
			HttpURLConnection conn = null;
			try {
				conn = (HttpURLConnection) new URL(url).openConnection();
				// The connect and read timeouts bound how long a worker waits, and any IOException
				// is logged and leaves bitmap null.
				conn.setConnectTimeout(10000);
				conn.setReadTimeout(30000);
				InputStream in = conn.getInputStream();
				try {
					bitmap = BitmapFactory.decodeStream(in);
				} finally {
					in.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (conn != null) {
					conn.disconnect();
				}
			}
			// Only a decoded bitmap is written, so a failed download leaves no file behind.
			if (bitmap != null) {
				writeToSdcardDD(fileName(url), bitmap);
			}
		}
		// A null result is not cached, because addBitmapToCache ignores it, so the next request
		// for this URL tries disk and network again.
		addBitmapToCache(url, bitmap);
		return bitmap;
	}
}
