/*
 * Serializable holder with two ints and three Strings. Every field type is serializable, so the
 * whole bean can go into an Intent extra.
 */
package com.talmeria.main.zmit2.bean;

import java.io.Serializable;

/**
 * A photo uploaded by the user, passed between screens as an extra.
 */
public class MyPhotoBean implements Serializable {

	/**
	 * Fixed at 1 so serialized copies match this class when read back.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Ints default to 0 until set.
	 */
	private int img_id;
	private String img_name;
	private String url;
	private int shop_id;
	private String type;

	public int getImg_id() {
		return img_id;
	}

	public void setImg_id(int img_id) {
		this.img_id = img_id;
	}

	public String getImg_name() {
		return img_name;
	}

	public void setImg_name(String img_name) {
		this.img_name = img_name;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public int getShop_id() {
		return shop_id;
	}

	public void setShop_id(int shop_id) {
		this.shop_id = shop_id;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
