/*
 * Holds a check-in's text, time, user, merchant name and pictures through get/set pairs. shopId is
 * an int with a setter only.
 */
package com.talmeria.main.zmit2.bean;

/**
 * A check-in. publishTime holds epoch seconds as text.
 */
public class QianDaoBean {

	private String content;
	/**
	 * Parse this to a long first. A java.util.Date needs the value times 1000, because Date takes
	 * milliseconds.
	 */
	private String publishTime;
	private String userName;
	private String cnName;
	/**
	 * One String even when it may list several pictures; parsing it is left to callers.
	 */
	private String imgList;
	private int shopId;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getPublishTime() {
		return publishTime;
	}

	public void setPublishTime(String publishTime) {
		this.publishTime = publishTime;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getCnName() {
		return cnName;
	}

	public void setCnName(String cnName) {
		this.cnName = cnName;
	}

	public String getImgList() {
		return imgList;
	}

	public void setImgList(String imgList) {
		this.imgList = imgList;
	}

	public void setShopId(int shopId) {
		this.shopId = shopId;
	}
}
