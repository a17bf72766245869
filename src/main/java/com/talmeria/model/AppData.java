package com.talmeria.model;

/**
 * Session of the signed-in user. The UTMP values come from the login reply and go back to the
 * server in the cookie "UTMPKEY=%s;UTMPNUM=%s;UTMPUSERID=%s".
 */
public class AppData {

	private int UTMPKEY;
	private int UTMPNUM;
	private String UTMPUSERID = "";
	private int LOGINTIME;
	private String userName = "";
	private String sessionID = "";
	public String LASTACCESS;

	public int getUTMPKEY() {
		return UTMPKEY;
	}

	public void setUTMPKEY(int uTMPKEY) {
		UTMPKEY = uTMPKEY;
	}

	public int getUTMPNUM() {
		return UTMPNUM;
	}

	public void setUTMPNUM(int uTMPNUM) {
		UTMPNUM = uTMPNUM;
	}

	public String getUTMPUSERID() {
		return UTMPUSERID;
	}

	public void setUTMPUSERID(String uTMPUSERID) {
		UTMPUSERID = uTMPUSERID;
	}

	public void setLOGINTIME(int lOGINTIME) {
		LOGINTIME = lOGINTIME;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getSessionID() {
		return sessionID;
	}

	/**
	 * Logout: back to the values of a new session.
	 */
	public void clear() {
		UTMPKEY = 0;
		UTMPNUM = 0;
		UTMPUSERID = "";
		LOGINTIME = 0;
		userName = "";
		sessionID = "";
		LASTACCESS = null;
	}
}
