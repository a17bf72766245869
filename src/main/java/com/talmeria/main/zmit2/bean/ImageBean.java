/*
 * Holds a picture choice. disName starts as "" while the other fields start null.
 */
package com.talmeria.main.zmit2.bean;

import android.graphics.Bitmap;

/**
 * A picture chosen for upload: file path, display name, type and an optional bitmap.
 */
public class ImageBean {

	private String picPath;
	/**
	 * Holds the Bitmap by reference, so it stays in memory as long as this bean does.
	 */
	private Bitmap imgBitmap;
	/**
	 * Starts as "", so getDisName does not return null before a set. setDisName(null) would change
	 * that.
	 */
	private String disName = "";
	private String type;
	private String name;

	public String getPicPath() {
		return picPath;
	}

	public void setPicPath(String picPath) {
		this.picPath = picPath;
	}

	public Bitmap getImgBitmap() {
		return imgBitmap;
	}

	public void setImgBitmap(Bitmap imgBitmap) {
		this.imgBitmap = imgBitmap;
	}

	public String getDisName() {
		return disName;
	}

	public void setDisName(String disName) {
		this.disName = disName;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setName(String name) {
		this.name = name;
	}
}
