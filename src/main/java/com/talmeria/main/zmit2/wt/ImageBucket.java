/*
 * Mutable holder for one image folder; count is set separately and is not computed from imageList.
 */
package com.talmeria.main.zmit2.wt;

import java.util.List;

/**
 * 封装图片的文件夹
 * 
 */
public class ImageBucket {
	public int count = 0;// 文件夹下图片的数量
	public String bucketName;// 文件夹名
	public boolean isSelect;// 是否选定
	public List<ImageItem> imageList;
}
