package com.talmeria.main.zmit2.bean;

/**
 * A merchant photo: URL, name and type (dish or env).
 */
public class PhotoBean {

	private String url;
	private String img_name;
	private String type;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getImg_name() {
		return img_name;
	}

	public void setImg_name(String img_name) {
		this.img_name = img_name;
	}

	public void setType(String type) {
		this.type = type;
	}
}
