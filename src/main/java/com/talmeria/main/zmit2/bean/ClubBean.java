/*
 * Serializable value object for one club's data: ids, names, intro, moderator and membership
 * details, counts, image and join setting, plus membership, online and time strings. Every field
 * has a plain getter and setter pair, and none of them validates or derives a value. The first
 * eight fields are private and the other ten are package-private, so same-package code can reach
 * those ten directly.
 */
package com.talmeria.main.zmit2.bean;

import java.io.Serializable;
import java.util.List;

public class ClubBean implements Serializable {

	private boolean isMaster;
	private String memberType;
	private String online;
	private String modifyTime;
	private String joinTime;
	/**
	 * These string counts sit beside the int fields clubMemberNum and clubPostNum. No accessor
	 * converts or copies between them, so a caller that fills one form must fill the other for
	 * both to show data.
	 */
	private String clubMemberNumber;
	private String clubArticleNumber;
	private String clubID;// 论坛ID
	String clubNameCh;// 中文名
	String clubNameEn;// 英文名
	String clubIntro;// 简介
	/**
	 * Held as a String and independent of clubModerators and clubBMs, since none of the three
	 * setters touches the others.
	 */
	String clubModeratorsNUM;// 站长
	int clubMemberNum;
	int clubPostNum;
	String clubModerators;
	List<String> clubBMs;
	String clubImg;
	/**
	 * Starts at 0 when never set, and the setter takes any int without checking it.
	 */
	int clubJoinway;

	public String getClubModeratorsNUM() {
		return this.clubModeratorsNUM;
	}

	public void setClubModeratorsNUM(String clubModeratorsNUM) {
		this.clubModeratorsNUM = clubModeratorsNUM;
	}

	/**
	 * The is/set pair gives the JavaBeans property name master rather than isMaster.
	 */
	public boolean isMaster() {
		return isMaster;
	}

	public void setMaster(boolean isMaster) {
		this.isMaster = isMaster;
	}

	public String getMemberType() {
		return memberType;
	}

	public void setMemberType(String memberType) {
		this.memberType = memberType;
	}

	public String getOnline() {
		return online;
	}

	public void setOnline(String online) {
		this.online = online;
	}

	public String getModifyTime() {
		return modifyTime;
	}

	public void setModifyTime(String modifyTime) {
		this.modifyTime = modifyTime;
	}

	public String getJoinTime() {
		return joinTime;
	}

	public void setJoinTime(String joinTime) {
		this.joinTime = joinTime;
	}

	public String getClubMemberNumber() {
		return clubMemberNumber;
	}

	public void setClubMemberNumber(String clubMemberNumber) {
		this.clubMemberNumber = clubMemberNumber;
	}

	public String getClubArticleNumber() {
		return clubArticleNumber;
	}

	public void setClubArticleNumber(String clubArticleNumber) {
		this.clubArticleNumber = clubArticleNumber;
	}

	public String getClubID() {
		return clubID;
	}

	public void setClubID(String clubID) {
		this.clubID = clubID;
	}

	public String getClubNameCh() {
		return clubNameCh;
	}

	public void setClubNameCh(String clubNameCh) {
		this.clubNameCh = clubNameCh;
	}

	public String getClubNameEn() {
		return clubNameEn;
	}

	public void setClubNameEn(String clubNameEn) {
		this.clubNameEn = clubNameEn;
	}

	public String getClubIntro() {
		return clubIntro;
	}

	public void setClubIntro(String clubIntro) {
		this.clubIntro = clubIntro;
	}

	public int getClubMemberNum() {
		return clubMemberNum;
	}

	public void setClubMemberNum(int clubMemberNum) {
		this.clubMemberNum = clubMemberNum;
	}

	public int getClubPostNum() {
		return clubPostNum;
	}

	public void setClubPostNum(int clubPostNum) {
		this.clubPostNum = clubPostNum;
	}

	public String getClubModerators() {
		return clubModerators;
	}

	public void setClubModerators(String clubModerators) {
		this.clubModerators = clubModerators;
	}

	public List<String> getClubBMs() {
		return clubBMs;
	}

	/**
	 * Stores the caller's list reference unchanged, so later edits to that list show through
	 * getClubBMs.
	 */
	public void setClubBMs(List<String> clubBMs) {
		this.clubBMs = clubBMs;
	}

	public String getClubImg() {
		return clubImg;
	}

	public void setClubImg(String clubImg) {
		this.clubImg = clubImg;
	}

	public int getClubJoinway() {
		return clubJoinway;
	}

	public void setClubJoinway(int clubJoinway) {
		this.clubJoinway = clubJoinway;
	}

}
