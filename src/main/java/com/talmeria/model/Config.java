/*
 * Plain holder for user settings: whether to remember the password and auto-login, plus a text
 * size and an image-loading mode kept as strings.
 */
package com.talmeria.model;

public class Config {
	
	private boolean rememberPassword;
	private boolean autoLogin;
	/**
	 * Stays null until setTextSize is called, so callers must handle a missing size.
	 */
	private String textSize = null;
	private String loadImageType;
	public boolean getRememberPasswrod() {
		return rememberPassword;
	}
	public void setRememberPassword(boolean rememberPasswrod) {
		this.rememberPassword = rememberPasswrod;
	}
	public boolean getAutoLogin() {
		return autoLogin;
	}
	public void setAutoLogin(boolean autoLogin) {
		this.autoLogin = autoLogin;
	}
	public String getTextSize() {
		return textSize;
	}
	public void setTextSize(String textSize) {
		this.textSize = textSize;
	}
	public String getLoadImageType() {
		return loadImageType;
	}
	public void setLoadImageType(String loadImageType) {
		this.loadImageType = loadImageType;
	}
	
}
