/*
 * Single shared profile of the current user, reached through getInstance. Every text field starts
 * as an empty string and is read and written through plain getters and setters, so callers see ""
 * rather than null until something fills it. The icon starts as null, and init supplies a default
 * drawable from resources if none is present. Because the instance is static, it keeps the context
 * passed to init for the life of the process.
 */
package com.talmeria.main.zmit2.manager;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.talmeria.dianping.R;

public class Person {
	/**
	 * Created when the class loads; the private constructor makes this the only instance.
	 */
	public static Person instance = new Person();
	private Context context;
	//头像
	private Drawable userIcon = null;
	/**
	 * Empty until it is set; it is independent of userIcon, which is filled by setUserIcon or
	 * init.
	 */
	private String userIconUrl="";
	//关于我
	private String instructionText = "";
	//是否在线，nickName,userName,身份，money,useMoney,loginNum,postArticleNum,experienceNum
	private String isOnline="",nickName = "", userName = "", shenfen = "", money = "", useMoney = "",
			loginNum = "", postArticleNum = "", experienceNum = "",
	//myArticleNum,myCollectionNum,myClubNum,myFriendNum,myBlackNum,myEmailNum
			myArticleNum = "", myCollectionNum = "", myClubNum = "",
			myFriendNum = "", myBlackNum = "", myEmailNum = "";

	private Person() {
	}
	public String getUserIconUrl(){
		return userIconUrl;
	}
	public void setUserIconUrl(String userIconUrl){
		this.userIconUrl = userIconUrl;
	}
	public Drawable getUserIcon() {
		return userIcon;
	}

	public void setUserIcon(Drawable userIcon) {
		this.userIcon = userIcon;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getShenfen() {
		return shenfen;
	}

	public void setShenfen(String shenfen) {
		this.shenfen = shenfen;
	}

	public String getMoney() {
		return money;
	}

	public void setMoney(String money) {
		this.money = money;
	}

	public String getUseMoney() {
		return useMoney;
	}

	public void setUseMoney(String useMoney) {
		this.useMoney = useMoney;
	}

	public String getLoginNum() {
		return loginNum;
	}

	public void setLoginNum(String loginNum) {
		this.loginNum = loginNum;
	}

	public String getPostArticleNum() {
		return postArticleNum;
	}

	public void setPostArticleNum(String postArticleNum) {
		this.postArticleNum = postArticleNum;
	}

	public String getExperienceNum() {
		return experienceNum;
	}

	public void setExperienceNum(String experienceNum) {
		this.experienceNum = experienceNum;
	}

	public String getMyArticleNum() {
		return myArticleNum;
	}

	public void setMyArticleNum(String myArticleNum) {
		this.myArticleNum = myArticleNum;
	}

	public String getMyCollectionNum() {
		return myCollectionNum;
	}

	public void setMyCollectionNum(String myCollectionNum) {
		this.myCollectionNum = myCollectionNum;
	}

	public String getMyClubNum() {
		return myClubNum;
	}

	public void setMyClubNum(String myClubNum) {
		this.myClubNum = myClubNum;
	}

	public String getMyFriendNum() {
		return myFriendNum;
	}

	public void setMyFriendNum(String myFriendNum) {
		this.myFriendNum = myFriendNum;
	}

	public String getMyBlackNum() {
		return myBlackNum;
	}

	public void setMyBlackNum(String myBlackNum) {
		this.myBlackNum = myBlackNum;
	}

	public String getMyEmailNum() {
		return myEmailNum;
	}

	public void setMyEmailNum(String myEmailNum) {
		this.myEmailNum = myEmailNum;
	}

	public String getInstructionText() {
		return instructionText;
	}

	public void setInstructionText(String instructionText) {
		this.instructionText = instructionText;
	}

	public String getIsOnline() {
		return isOnline;
	}

	public void setIsOnline(String isOnline) {
		this.isOnline = isOnline;
	}
	/**
	 * Calling this again replaces the stored context but keeps any icon already present, whether
	 * it came from an earlier init or from setUserIcon.
	 */
	public void init(Context context){
		this.context = context;
		if (userIcon == null) {
			userIcon = context.getResources().getDrawable(R.drawable.title);
		}
		
	}
	/**
	 * Returns the same object as the public instance field.
	 */
	public static Person getInstance(){
		return instance;

	}

}
