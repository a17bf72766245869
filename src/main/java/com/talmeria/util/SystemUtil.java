/*
 * Builds the external-storage path of the image thumbnail cache as a fixed subfolder.
 */
package com.talmeria.util;

import android.os.Environment;

public class SystemUtil {

	/**
	 * 图片缩略图缓存目录（不含聊天图片），设置页的清理缓存即清理此目录
	 */
	public static String getImgThumbnailDirExceptChat() {
		return Environment.getExternalStorageDirectory()
				+ "/talmeria/except_chat/img/thumbnail";
	}
}
