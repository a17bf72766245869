/*
 * Holds every merchant field as a get/set pair. Being Serializable lets it travel as a whole in an
 * Intent extra, which works only while every field value is serializable too. Numbers that arrive
 * as text stay Strings, and ids and counts are ints.
 */
package com.talmeria.main.zmit2.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A merchant (shop or restaurant). Field names follow the server's JSON keys; scores and
 * payments are kept as text.
 */
public class MerchantBean implements Serializable {

	/**
	 * Fixed at 1. Serialized copies are read back by matching this value, so incompatible field
	 * changes would break reading them.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * 0 until set.
	 */
	private int shop_id;
	private String cnName;
	private String enName;
	private String description;
	private String distance;
	/**
	 * These are Strings, so parse them before doing arithmetic or comparing them as numbers. They
	 * are null until set.
	 */
	private String avg_score;
	private String avg_pay;
	private String icon;
	private String location;
	private String type;
	private String time;
	/**
	 * Both default to 0.0, so unset coordinates look like the real point 0,0.
	 */
	private double lat;
	private double lng;
	/**
	 * Starts as an empty ArrayList, so getTagList is not null unless setTagList(null) is called.
	 */
	private List<String> tagList = new ArrayList<String>();
	private int iconCount;
	private String taste_score;
	private String env_score;
	private String sev_score;
	/**
	 * Ints default to 0 until set.
	 */
	private int comment_id;
	private int comment_num;
	private String contact;
	/**
	 * An int flag rather than a boolean.
	 */
	private int fav;
	private String park;
	private String wifi;
	private int signNum;
	private String cityType;

	public int getShop_id() {
		return shop_id;
	}

	public void setShop_id(int shop_id) {
		this.shop_id = shop_id;
	}

	public String getCnName() {
		return cnName;
	}

	public void setCnName(String cnName) {
		this.cnName = cnName;
	}

	public String getEnName() {
		return enName;
	}

	public void setEnName(String enName) {
		this.enName = enName;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	public String getAvg_score() {
		return avg_score;
	}

	public void setAvg_score(String avg_score) {
		this.avg_score = avg_score;
	}

	public String getAvg_pay() {
		return avg_pay;
	}

	public void setAvg_pay(String avg_pay) {
		this.avg_pay = avg_pay;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public double getLat() {
		return lat;
	}

	public void setLat(double lat) {
		this.lat = lat;
	}

	public double getLng() {
		return lng;
	}

	public void setLng(double lng) {
		this.lng = lng;
	}

	public List<String> getTagList() {
		return tagList;
	}

	/**
	 * Replaces the list reference without copying it. For this bean to serialize, the list passed
	 * in must be Serializable.
	 */
	public void setTagList(List<String> tagList) {
		this.tagList = tagList;
	}

	public int getIconCount() {
		return iconCount;
	}

	public void setIconCount(int iconCount) {
		this.iconCount = iconCount;
	}

	public String getTaste_score() {
		return taste_score;
	}

	public void setTaste_score(String taste_score) {
		this.taste_score = taste_score;
	}

	public String getEnv_score() {
		return env_score;
	}

	public void setEnv_score(String env_score) {
		this.env_score = env_score;
	}

	public String getSev_score() {
		return sev_score;
	}

	public void setSev_score(String sev_score) {
		this.sev_score = sev_score;
	}

	public int getComment_id() {
		return comment_id;
	}

	public void setComment_id(int comment_id) {
		this.comment_id = comment_id;
	}

	public int getComment_num() {
		return comment_num;
	}

	public void setComment_num(int comment_num) {
		this.comment_num = comment_num;
	}

	public String getContact() {
		return contact;
	}

	public void setContact(String contact) {
		this.contact = contact;
	}

	/**
	 * Returns the stored int unchanged despite the is prefix.
	 */
	public int isFav() {
		return fav;
	}

	public void setFav(int fav) {
		this.fav = fav;
	}

	public String getPark() {
		return park;
	}

	public void setPark(String park) {
		this.park = park;
	}

	public String getWifi() {
		return wifi;
	}

	public void setWifi(String wifi) {
		this.wifi = wifi;
	}

	public int getSignNum() {
		return signNum;
	}

	public void setSignNum(int signNum) {
		this.signNum = signNum;
	}

	public String getCityType() {
		return cityType;
	}

	public void setCityType(String cityType) {
		this.cityType = cityType;
	}
}
