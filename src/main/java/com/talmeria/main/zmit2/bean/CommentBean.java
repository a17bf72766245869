/*
 * Plain holder for a comment's author, price, time, text, score and pictures. Strings start null
 * and numbers start at 0 until their setters are called.
 */
package com.talmeria.main.zmit2.bean;

/**
 * A comment on a merchant. time holds epoch seconds as text.
 */
public class CommentBean {

	private String name;
	private double price;
	/**
	 * Parse this to a long before use. A java.util.Date needs the value times 1000, because Date
	 * takes milliseconds.
	 */
	private String time;
	private String destration;
	/**
	 * A double, so an unset score reads as 0.0.
	 */
	private double score;
	private String headImg;
	/**
	 * One String; any splitting into several pictures is left to callers.
	 */
	private String imgs;
	private int user_id;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getDestration() {
		return destration;
	}

	public void setDestration(String destration) {
		this.destration = destration;
	}

	public double getScore() {
		return score;
	}

	public void setScore(double score) {
		this.score = score;
	}

	public String getHeadImg() {
		return headImg;
	}

	public void setHeadImg(String headImg) {
		this.headImg = headImg;
	}

	public String getImgs() {
		return imgs;
	}

	public void setImgs(String imgs) {
		this.imgs = imgs;
	}

	public void setUser_id(int user_id) {
		this.user_id = user_id;
	}
}
