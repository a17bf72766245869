package com.talmeria.main.zmit2.wt;

/**
 * 
 * 描述:  图片缓存相关配置项
 * 
 */
public interface CacheConfig {

	/**
	 * ApplicationCache 缓存目录
	 */
	public static final String DISK_CACHE_NAME = "/CacheDir";

	/**
	 * 图片缓存设置
	 * 
	 * 
	 */
	public interface Image {
		/**
		 * 硬盘缓存默认大小 20M
		 */
		public static final int DISK_CACHE_MAX_SIZE = 20 * 1024 * 1024;
		/**
		 * 缓存名
		 */
		public static final String DISK_CACHE_NAME = "/images";

		/**
		 * 内存缓存大小，为总内存的1/8
		 */
		public static final int MEMORY_SHRINK_FACTOR = 8;
	}

	/**
	 * 网络传输和读取文件时每次的缓存大小 8K
	 */
	public static final int IO_BUFFER_SIZE = 8 * 1024;

}
