/*
 * Sums, formats and deletes cache files by walking directories recursively.
 */
package com.talmeria.main.zmit2.setting;

import java.io.File;
import java.text.DecimalFormat;

/**
 * 缓存目录的大小计算、显示和清理
 */
public class FileCache {

	/**
	 * 文件或目录（含子目录）的总字节数，不存在时为0
	 */
	public static long getFileSize(File file) {
		if (!file.isDirectory()) {
			return file.length();
		}
		long size = 0;
		File[] files = file.listFiles();
		// listFiles returns null for an unreadable directory, which then counts as 0.
		if (files != null) {
			for (File f : files) {
				size += getFileSize(f);
			}
		}
		return size;
	}

	/**
	 * 转换为B、K、M、G显示，0显示为"0K"
	 */
	public static String FormatFileSize(long size) {
		DecimalFormat df = new DecimalFormat("0.00");
		if (size == 0) {
			return "0K";
		} else if (size < 1024) {
			return size + "B";
		} else if (size < 1048576) {
			// For example, 1536 bytes gives "1.50K".
			return df.format(size / 1024.0) + "K";
		} else if (size < 1073741824) {
			return df.format(size / 1048576.0) + "M";
		}
		return df.format(size / 1073741824.0) + "G";
	}

	/**
	 * 删除文件，或删除目录及其下所有文件
	 */
	public static void recursionDeleteFile(File file) {
		File[] files = file.listFiles();
		if (files != null) {
			for (File f : files) {
				recursionDeleteFile(f);
			}
		}
		// Children are deleted first because a directory can only be deleted once it is empty.
		file.delete();
	}
}
