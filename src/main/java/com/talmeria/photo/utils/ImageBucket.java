/*
 * Groups a named bucket of image items with a count.
 */
package com.talmeria.photo.utils;

import com.talmeria.main.zmit2.wt.ImageItem;

import java.util.List;

public class ImageBucket {
	public int count = 0;
	public String bucketName;
	public List<ImageItem> imageList;
}
