/*
 * Holds one board's listing data: names, description, moderator strings, counts, favorite state
 * and ids. Each field has a getter and setter pair with no logic or checks. The fields are
 * package-private, so code in the same package can read or write them without the accessors.
 */
package com.talmeria.main.zmit2.bean;

import java.util.List;

public class BoardBean {

	String boardDesc;
	String boardNameCh;
	String boardNameEn;
	/**
	 * moderators and viceWebmaster start as a fixed placeholder string instead of null, and
	 * boardImgUrl starts empty, so a board that was never filled in still gives non-null text for
	 * these three.
	 */
	String moderators = "无";
	String viceWebmaster = "无";
	String boardImgUrl = "";
	int onLineNum;
	int themeNum;
	int articleNum;
	/**
	 * Separate from the moderators string, since neither setter updates the other, and this list
	 * stays null until it is set.
	 */
	List<String> boardBMs;
	int childBoardNum = 0;
	boolean isFav = false;
	int groupFlag = 0;
	int boardID;
	String fav_id;
	int sectionId = 0;
	/**
	 * Stored as a String while onLineNum is an int, so it is carried as given and never compared
	 * with the current count.
	 */
	String onLineMaxNum;

	public String getBoardImgUrl() {
		return boardImgUrl;
	}

	public void setBoardImgUrl(String boardImgUrl) {
		this.boardImgUrl = boardImgUrl;
	}

	public String getBoardNameCh() {
		return boardNameCh;
	}

	public void setBoardNameCh(String boardNameCh) {
		this.boardNameCh = boardNameCh;
	}

	public String getBoardNameEn() {
		return boardNameEn;
	}

	public void setBoardNameEn(String boardNameEn) {
		this.boardNameEn = boardNameEn;
	}

	public String getModerators() {
		return moderators;
	}

	public void setModerators(String moderators) {
		this.moderators = moderators;
	}

	public int getOnLineNum() {
		return onLineNum;
	}

	public void setOnLineNum(int onLineNum) {
		this.onLineNum = onLineNum;
	}

	public int getThemeNum() {
		return themeNum;
	}

	public void setThemeNum(int themeNum) {
		this.themeNum = themeNum;
	}

	public List<String> getBoardBMs() {
		return boardBMs;
	}

	public void setBoardBMs(List<String> boardBMs) {
		this.boardBMs = boardBMs;
	}

	public int getChildBoardNum() {
		return childBoardNum;
	}

	public void setChildBoardNum(int childBoardNum) {
		this.childBoardNum = childBoardNum;
	}

	/**
	 * The is/set pair gives the JavaBeans property name fav. It is separate from fav_id, and
	 * setting one does not change the other.
	 */
	public boolean isFav() {
		return isFav;
	}

	public void setFav(boolean isFav) {
		this.isFav = isFav;
	}

	public int getGroupFlag() {
		return groupFlag;
	}

	public void setGroupFlag(int groupFlag) {
		this.groupFlag = groupFlag;
	}

	public int getBoardID() {
		return boardID;
	}

	public void setBoardID(int boardID) {
		this.boardID = boardID;
	}

	public String getFav_id() {
		return fav_id;
	}

	public void setFav_id(String fav_id) {
		this.fav_id = fav_id;
	}

	public int getArticleNum() {
		return articleNum;
	}

	public void setArticleNum(int articleNum) {
		this.articleNum = articleNum;
	}

	public String getOnLineMaxNum() {
		return onLineMaxNum;
	}

	public void setOnLineMaxNum(String onLineMaxNum) {
		this.onLineMaxNum = onLineMaxNum;
	}

	public String getBoardDesc() {
		return boardDesc;
	}

	public void setBoardDesc(String boardDesc) {
		this.boardDesc = boardDesc;
	}

	public String getViceWebmaster() {
		return viceWebmaster;
	}

	public void setViceWebmaster(String viceWebmaster) {
		this.viceWebmaster = viceWebmaster;
	}

	public int getSectionId() {
		return sectionId;
	}

	public void setSectionId(int sectionId) {
		this.sectionId = sectionId;
	}

}
