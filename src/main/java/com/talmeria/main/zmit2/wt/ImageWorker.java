/*
 * Loads images into ImageViews off the UI thread. loadImage checks the memory tier and otherwise
 * shows the placeholder and starts a BitmapWorkerTask. The task tries the disk tier, then the
 * subclass's processBitmap, and stores a fetched bitmap in both tiers. pending records the latest
 * URL for each view, so a recycled view shows only the result of its last request.
 */
package com.talmeria.main.zmit2.wt;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.util.WeakHashMap;

/**
 * 异步把图片加载到ImageView：先查内存缓存，再在后台查硬盘缓存，最后由子类取图。
 */
public abstract class ImageWorker {
	protected Context mContext;
	private ImageCache mImageCache;
	// 每个ImageView最后请求的url，列表复用时旧的结果不再显示
	private WeakHashMap<ImageView, String> pending = new WeakHashMap<ImageView, String>();

	protected ImageWorker(Context context) {
		mContext = context;
	}

	public void setImageCache(ImageCache imageCache) {
		mImageCache = imageCache;
	}

	public void loadImage(String url, ImageView imageView, int placeholderResId) {
		Bitmap bitmap = url == null ? null : getBitmapFromMemCache(url);
		if (bitmap != null) {
			// Clearing pending makes any older task for this view drop its result instead of
			// overwriting this bitmap.
			pending.remove(imageView);
			imageView.setImageBitmap(bitmap);
			return;
		}
		imageView.setImageResource(placeholderResId);
		// A null or empty URL leaves just the placeholder.
		if (url == null || url.length() == 0) {
			pending.remove(imageView);
			return;
		}
		pending.put(imageView, url);
		// On the thread pool executor, tasks run in parallel rather than one after another.
		new BitmapWorkerTask(url, imageView).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * 内存缓存，未设置ImageCache时没有
	 */
	protected Bitmap getBitmapFromMemCache(String url) {
		return mImageCache == null ? null : mImageCache.getBitmapFromMemCache(url);
	}

	/**
	 * 在后台线程取得图片，失败返回null
	 */
	protected abstract Bitmap processBitmap(String url);

	private class BitmapWorkerTask extends AsyncTask<Void, Void, Bitmap> {
		private String url;
		private ImageView imageView;

		BitmapWorkerTask(String url, ImageView imageView) {
			this.url = url;
			this.imageView = imageView;
		}

		@Override
		protected Bitmap doInBackground(Void... params) {
			Bitmap bitmap = null;
			if (mImageCache != null) {
				bitmap = mImageCache.getBitmapFromDiskCache(url);
			}
			if (bitmap == null) {
				bitmap = processBitmap(url);
				if (bitmap != null && mImageCache != null) {
					mImageCache.addBitmapToCache(url, bitmap);
				}
			}
			return bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			// The result is applied only if this view's latest request is still this URL.
			// Otherwise the view has been rebound, though the bitmap is still cached.
			if (url.equals(pending.get(imageView))) {
				pending.remove(imageView);
				if (bitmap != null) {
					imageView.setImageBitmap(bitmap);
				}
			}
		}
	}
}
