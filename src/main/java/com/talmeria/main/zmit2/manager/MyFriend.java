/*
 * Plain data holder for one friend entry in a list: an icon drawable and URL, a user id,
 * num_userID and an online status, all kept as nullable fields with no checks.
 */
package com.talmeria.main.zmit2.manager;

import android.graphics.drawable.Drawable;

public class MyFriend {
	private Drawable drawable;
	private String iconURL;
	private String userID;
	/**
	 * The online status is kept as display text rather than a boolean, and UserAdapter shows it
	 * exactly as stored.
	 */
	private String isOnline;
	public String getNum_userID() {
		return num_userID;
	}
	public void setNum_userID(String num_userID) {
		this.num_userID = num_userID;
	}

	private String num_userID;
	
	@Override
	public String toString() {
		return "MyFriend [drawable=" + drawable + ", iconURL=" + iconURL
				+ ", userID=" + userID + ", isOnline=" + isOnline + ", num_userID="
				+ num_userID + "]";
	}
	public Drawable getDrawable() {
		return drawable;
	}
	public void setDrawable(Drawable drawable) {
		this.drawable = drawable;
	}
	public String getIconURL() {
		return iconURL;
	}
	public void setIconURL(String iconURL) {
		this.iconURL = iconURL;
	}
	public String getUserID() {
		return userID;
	}
	public void setUserID(String userID) {
		this.userID = userID;
	}
	public String getIsOnline() {
		return isOnline;
	}
	public void setIsOnline(String isOnline) {
		this.isOnline = isOnline;
	}
	
}
