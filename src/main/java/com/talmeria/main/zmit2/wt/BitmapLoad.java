/*
 * Loads a bitmap for a URL through three tiers: an in-memory LRU cache sized to an eighth of the
 * heap, then a file in the app cache directory named by the URL's MD5, then an HTTP download on an
 * AsyncTask. loadBitmap returns the bitmap at once from the first two tiers. From the third it
 * returns null, and the listener gets the result later on the main thread. That same step puts the
 * bitmap in memory and writes it to disk, so the next call is served from a cache.
 */
package com.talmeria.main.zmit2.wt;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.support.v4.util.LruCache;
import android.util.Log;

import com.talmeria.dianping.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.security.MessageDigest;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;

/**
 * 
 * 描述: TODO(加载网络图片的工具类)
 * 
 */
public class BitmapLoad {

	private final String TAG = "BitmapLoad";
	private Context context;
	/**
	 * 软引用
	 */
	private HashMap<String, SoftReference<Bitmap>> softReferences;
	/**
	 * 强引用 缓存中 缓存大小 当前最大可用内存的1/8 key--->imageURL
	 */
	int maxMemory = (int) Runtime.getRuntime().maxMemory();
	// 缓存区大小
	int cacheSize = maxMemory / 8;
	/**
	 * Budget in bytes: with a 64 MB max heap, maxMemory / 8 gives 8 MB, and least-recently-used
	 * entries are evicted once the summed sizeOf values pass it.
	 */
	private LruCache<String, Bitmap> lruCache = new LruCache<String, Bitmap>(
			cacheSize) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			// Reports each entry's size in bytes to match the budget, e.g. a 100x100 ARGB_8888
			// bitmap has 400 row bytes, giving 40000.
			return value.getRowBytes() * value.getHeight();
		}
	};

	public BitmapLoad(Context context) {
		softReferences = new HashMap<String, SoftReference<Bitmap>>();
		this.context = context;
	}

	/**
	 * 异步开启线程加载图片
	 * 
	 * @param imageURL
	 * @param dataChangeListener
	 * @return
	 */
	public Bitmap loadBitmap(String imageURL,
			BitmapDataChangeListener dataChangeListener) {
		// A null return means nothing was cached and a download has started; callers must wait for
		// dataSetChanged.
		Bitmap bitmap = null;
		// 1.加载内存缓存中的图片
		bitmap = getCacheBitmap(imageURL);
		// 2.加载内存为空时,加载本地缓存文件中的图片
		if (bitmap != null) {
			Log.d(TAG, "1 \ufffd\u06b4\u6efa\ufffd\ufffd");
		} else {
			bitmap = getFileBitmap(imageURL);
			if (bitmap != null) {
				Log.d(TAG, "2 \ufffd\ufffd\ufffd\u063b\ufffd\ufffd\ufffd ");
				// Promote a disk hit into memory so the next request skips file decoding.
				lruCache.put(imageURL, bitmap);
			} else {
				// 3.也没有则异步加载网络图片
				getAsyncBitmap(imageURL, dataChangeListener);
			}

		}
		return bitmap;
	}

	/**
	 * 1.从内存缓存中加载数据
	 */
	private Bitmap getCacheBitmap(String imageURL) {
		Bitmap bitmap = lruCache.get(imageURL);
		return bitmap;
	}

	/**
	 * 2.从本地文件加载图片
	 */
	private Bitmap getFileBitmap(String imageURL) {
		Bitmap bitmap = null;
		String bitmapName = cacheFileName(imageURL);
		File cacheDir = context.getCacheDir();
		// listFiles returns null when the directory is missing or unreadable, which is treated as
		// a miss.
		File[] cacheFiles = cacheDir.listFiles();
		if (cacheFiles == null) {
			Log.d(TAG, cacheDir.getName() + "2 \ufffd\ufffd\ufffd\u063b\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\u07bb\ufffd\ufffd\ufffd\ufffd\u013c\ufffd");
			return null;
		}
		// 缓存目录下不为空
		File bitmapFile = null;
		if (cacheFiles.length > 0) {
			// Exact-name scan; saveCacheFile names files with the same cacheFileName, so both
			// sides agree.
			for (File file : cacheFiles) {
				// 判断本地文件是否有这个图片文件
				if (bitmapName.equals(file.getName())) {
					bitmapFile = file;
					break;
				}
			}
		}
		// 缓存文件下没有需要加载的图片文件（没缓存）
		if (bitmapFile == null) {
			Log.d(TAG, "2 \ufffd\ufffd\ufffd\u063b\ufffd\ufffd\ufffd\ufffd\ufffd \u03b4\ufffd\u04b5\ufffd\ufffd\ufffd\u04e6\ufffd\u013c\ufffd");
			return null;
		}
		// 缓存文件中有这个图片文件（有缓存）---读取
		Bitmap bitmap_ = BitmapFactory.decodeFile(bitmapFile.getAbsolutePath());
		if (bitmap_ == null) {
			Log.d(TAG, "2 \ufffd\ufffd\ufffd\u063b\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd,\ufffd\ufffd\ufffd\ufffd\ufffd\u0633\ufffd\ufffd\ufffd???\u03b4\ufffd\u073c\ufffd\ufffd\ufffd\u03aaBitmap\ufffd\ufffd\ufffd\ufffd");
			return null;
		}
		Log.d(TAG, " 2 \ufffd\u04f1\ufffd\ufffd\u063b\ufffd\ufffd\ufffd\ufffd\u0436\ufffd\u0221\u037c\ufffd\ufffd\u0279\ufffd!!! ");
		bitmap = bitmap_;
		return bitmap;
	}

	/**
	 * 3.开启线程 异步加载图片
	 */
	private void getAsyncBitmap(String imageURL,
			BitmapDataChangeListener dataChangeListener) {
		// Each call starts its own task, so two requests for the same uncached URL both download
		// it.
		BitmapTask bitmapTask = new BitmapTask(imageURL, dataChangeListener);
		bitmapTask.execute(imageURL);
	}

	private class BitmapTask extends AsyncTask<String, Void, Bitmap> {
		private String imageURL;
		private BitmapDataChangeListener listener;

		public BitmapTask(String imageURL, BitmapDataChangeListener listener) {
			this.imageURL = imageURL;
			this.listener = listener;

		}

		@Override
		protected Bitmap doInBackground(String... params) {
			Bitmap bitmap = null;
			HttpClient httpClient = MSimpleHttpUtil.getHttpClient();
			HttpGet httpGet = new HttpGet(params[0]);
			try {
				HttpResponse response = httpClient.execute(httpGet);
				// Only status 200 is decoded; any other status, a null entity or undecodable bytes
				// leave bitmap null.
				if (response.getStatusLine().getStatusCode() == 200) {
					HttpEntity entity = response.getEntity();
					if (entity != null) {
						try {
							byte[] byteData = EntityUtils.toByteArray(entity);
							bitmap = BitmapFactory.decodeByteArray(byteData, 0,
									byteData.length);

						} catch (IOException e) {
							// If reading the body fails, a bundled drawable is returned instead
							// and then cached under this URL like a real download.
							bitmap = BitmapFactory
									.decodeResource(context.getResources(),
											R.drawable.comment_merchant);
						}
					}
				}
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// Protocol or connection errors are printed and yield null.
			return bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			super.onPostExecute(result);
			// Caching happens inside this check, so a task started with a null listener keeps
			// nothing.
			if (listener != null) {
				// 3.回调 数据改变数据----主线程否则更新不了数据
				listener.dataSetChanged(imageURL, result);
				Log.d(TAG, "3 \ufffd\ufffd\ufffd\ufffd\ufffd\u0221\ufffd\ufffd\ufffd\ufffd....... \u037c\ufffd\ufffd\ufffd\ufffd\u03e2\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd/\ufffd\ufffd\ufffd\ufffd");
				// 加载失败时没有图片可缓存
				if (result != null) {
					// 1.加入到内存缓存中
					lruCache.put(imageURL, result);
					// 2.加入本地文件缓存中
					saveCacheFile(imageURL, result);
				}
			}
		}
	}

	private String cacheFileName(String imageURL) {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			// Hashing gives a fixed-length name with no slashes or other characters a file name
			// cannot hold.
			byte[] hash = digest.digest(imageURL.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : hash) {
				// Masking maps the signed byte to 0-255, so -1 prints as ff and each byte gives
				// two hex digits, 32 in all.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			// Fallback when MD5 or UTF-8 is unavailable: the decimal hashCode, which may be
			// negative, e.g. -1234.
			return String.valueOf(imageURL.hashCode());
		}
	}

	/**
	 * 加入本地缓存文件中
	 */
	private void saveCacheFile(String imageURL, Bitmap bitmap) {
		File cacheDir = context.getCacheDir();
		if (!cacheDir.exists()) {
			cacheDir.mkdirs();
		}
		// 创建文件夹下的缓存文件
		String bitmapName = cacheFileName(imageURL);
		File bitmapFile = new File(cacheDir, bitmapName);
		if (!bitmapFile.exists()) {
			try {
				bitmapFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		FileOutputStream fileOutputStream;
		try {
			fileOutputStream = new FileOutputStream(bitmapFile);
			// JPEG at quality 100 keeps detail but drops any transparency; each save overwrites
			// the whole file.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
			fileOutputStream.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * 异步加载完成图片之后。加以回调数据改变
	 * 
	 * 
	 */
	public static interface BitmapDataChangeListener {
		/**
		 * 告诉listener 数据源发生变化
		 * 
		 * @param imageURL
		 *            发生变化的数据源对应的imageURL
		 */
		public void dataSetChanged(String imageURL, Bitmap bitmap);
	}

}
