/*
 * Keeps decoded bitmaps in two tiers shared by the whole app: an in-memory LRU sized by bytes, and
 * JPEG files in a cache subdirectory trimmed to a size limit. getInstance builds the single
 * instance lazily. ImageWorker reads memory on the UI thread, then reads disk and, on a miss,
 * writes both tiers from its background tasks. A disk hit is also copied into memory, so the next
 * lookup for that URL avoids decoding.
 */
package com.talmeria.main.zmit2.wt;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.util.LruCache;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Comparator;

/**
 * 图片的内存缓存和硬盘缓存，大小见CacheConfig。全应用共用一个实例。
 */
public class ImageCache {

	private static ImageCache instance;
	private LruCache<String, Bitmap> memoryCache;
	private File diskCacheDir;

	private ImageCache(Context context) {
		// The memory budget is a fraction of the VM heap limit in bytes, matching sizeOf below,
		// which also counts bytes.
		int cacheSize = (int) (Runtime.getRuntime().maxMemory() / CacheConfig.Image.MEMORY_SHRINK_FACTOR);
		memoryCache = new LruCache<String, Bitmap>(cacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				// Counts each entry by its pixel bytes, so the LRU evicts by memory used rather
				// than by entry count.
				return bitmap.getRowBytes() * bitmap.getHeight();
			}
		};
		// The two names are appended directly to the cache path, so any path separator must come
		// from CacheConfig itself.
		diskCacheDir = new File(context.getCacheDir().getPath()
				+ CacheConfig.DISK_CACHE_NAME + CacheConfig.Image.DISK_CACHE_NAME);
		diskCacheDir.mkdirs();
	}

	public static synchronized ImageCache getInstance(Context context) {
		if (instance == null) {
			// Only the application context is stored, so the shared instance keeps no reference to
			// the caller's activity.
			instance = new ImageCache(context.getApplicationContext());
		}
		return instance;
	}

	Bitmap getBitmapFromMemCache(String url) {
		return memoryCache.get(url);
	}

	Bitmap getBitmapFromDiskCache(String url) {
		File file = new File(diskCacheDir, fileName(url));
		if (!file.exists()) {
			return null;
		}
		Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
		if (bitmap != null) {
			memoryCache.put(url, bitmap);
		}
		return bitmap;
	}

	/**
	 * 存入内存和硬盘，硬盘缓存超出上限时先删最旧的文件
	 */
	synchronized void addBitmapToCache(String url, Bitmap bitmap) {
		memoryCache.put(url, bitmap);
		File file = new File(diskCacheDir, fileName(url));
		try {
			// The directory is created again in case it was removed since construction.
			diskCacheDir.mkdirs();
			BufferedOutputStream out = new BufferedOutputStream(
					new FileOutputStream(file), CacheConfig.IO_BUFFER_SIZE);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}
		// Trims the directory: the sizes are summed, the files are sorted oldest first, and they
		// are deleted until the total fits. The file just written is the newest, so it is deleted
		// last.
		File[] files = diskCacheDir.listFiles();
		if (files == null) {
			return;
		}
		long total = 0;
		for (File f : files) {
			total += f.length();
		}
		Arrays.sort(files, new Comparator<File>() {
			@Override
			public int compare(File a, File b) {
				return Long.valueOf(a.lastModified()).compareTo(b.lastModified());
			}
		});
		for (int i = 0; i < files.length && total > CacheConfig.Image.DISK_CACHE_MAX_SIZE; i++) {
			total -= files[i].length();
			files[i].delete();
		}
	}

	private static String fileName(String url) {
		// The file name is the URL's hash in hex plus its length, so any URL maps to a short name
		// that is safe to use as a file name.
		return Integer.toHexString(url.hashCode()) + "_" + url.length();
	}
}
