/*
 * Carries one article's display data as a serializable value object: body text and image, counts,
 * ids, board names, picture links, icons, author and flags. Every member is a plain field with a
 * getter and setter pair, so callers fill it field by field and read it back. No accessor derives,
 * checks or syncs any value, and toString is the only method that reads more than one field.
 */
package com.talmeria.main.zmit2.bean;

import java.io.Serializable;
import java.util.List;

public class ArticleBean implements Serializable {

	private String contentText;// 卷内容

	private String contentImg;// 卷头像

	/**
	 * Reply and reading counts are kept as strings, so they are passed through as given and never
	 * parsed. replyAndReading below is a separate field and is not built from them.
	 */
	private String replyNum;

	private String readingNum;

	private String postTime;

	private String groupId;

	private String boardId;

	private String articleId;

	private String boardNameEn;// 英文名

	/**
	 * Starts false and is not tied to picNum or picList, because each setter changes only its own
	 * field. A caller that sets pictures must also set this flag for the three to agree.
	 */
	private boolean isHasImage = false;

	private int picNum = 0; // 卷中图片数量，0为没有图片

	private List<String> picList; // 卷中图片链接

	private String boardIconUrl; // 板面图标

	private String lawIconUrl; // 水贴图标

	private String newType;// 被水

	private String title; // 标题

	private String writer;// 生成卷的用户名

	/**
	 * Defaults to an empty string rather than null, as do source, flagtype and attflag, so reading
	 * them before any setter gives an empty string. The other String fields stay null until they
	 * are set.
	 */
	private String writerImg = "";// 生成卷的用户头像

	private String replyAndReading;// 阅读与回复数

	private String boardName; // 卷原来属于的单个模块

	private int orderId;

	private String picName;

	private String bigpicName;

	private String source = "";
	private String flagtype = "";
	private String attflag = "";// 是否有附件

	private boolean isSticked = false;// 置顶
	private String favId;
	private boolean isHuifu;

	public int getOrderId() {
		return orderId;
	}

	public void setOrderId(int orderId) {
		this.orderId = orderId;
	}

	public String getContentText() {
		return contentText;
	}

	public void setContentText(String contentText) {
		this.contentText = contentText;
	}

	public String getContentImg() {
		return contentImg;
	}

	public void setContentImg(String contentImg) {
		this.contentImg = contentImg;
	}

	public String getNewType() {
		return newType;
	}

	public void setNewType(String newType) {
		this.newType = newType;
	}

	public String getLawIconUrl() {
		return lawIconUrl;
	}

	public void setLawIconUrl(String lawIconUrl) {
		this.lawIconUrl = lawIconUrl;
	}

	public String getBoardIconUrl() {
		return boardIconUrl;
	}

	public void setBoardIconUrl(String boardIconUrl) {
		this.boardIconUrl = boardIconUrl;
	}

	public String getPicName() {
		return picName;
	}

	public void setPicName(String picName) {
		this.picName = picName;
	}

	public String getBigpicName() {
		return bigpicName;
	}

	public void setBigpicName(String bigpicName) {
		this.bigpicName = bigpicName;
	}

	public String getReplyNum() {
		return replyNum;
	}

	public void setReplyNum(String replyNum) {
		this.replyNum = replyNum;
	}

	public String getReadingNum() {
		return readingNum;
	}

	public void setReadingNum(String readingNum) {
		this.readingNum = readingNum;
	}

	public String getPostTime() {
		return postTime;
	}

	public void setPostTime(String postTime) {
		this.postTime = postTime;
	}

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public String getBoardId() {
		return boardId;
	}

	public void setBoardId(String boardId) {
		this.boardId = boardId;
	}

	public String getArticleId() {
		return articleId;
	}

	public void setArticleId(String articleId) {
		this.articleId = articleId;
	}

	public String getBoardNameEn() {
		return boardNameEn;
	}

	public void setBoardNameEn(String boardNameEn) {
		this.boardNameEn = boardNameEn;
	}

	public int getPicNum() {
		return picNum;
	}

	/**
	 * Accepts any int, negatives included. 0 is the starting value, and nothing here compares this
	 * count with the size of picList.
	 */
	public void setPicNum(int picNum) {
		this.picNum = picNum;
	}

	public List<String> getPicList() {
		return picList;
	}

	/**
	 * Stores the caller's list reference as it is, and getPicList returns that same object, so
	 * changes made to the list after setting show through this bean.
	 */
	public void setPicList(List<String> picList) {
		this.picList = picList;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getWriter() {
		return writer;
	}

	public void setWriter(String writer) {
		this.writer = writer;
	}

	public String getReplyAndReading() {
		return replyAndReading;
	}

	public void setReplyAndReading(String replyAndReading) {
		this.replyAndReading = replyAndReading;
	}

	public String getBoardName() {
		return boardName;
	}

	public void setBoardName(String boardName) {
		this.boardName = boardName;
	}

	public String getWriterImg() {
		return writerImg;
	}

	public void setWriterImg(String writerImg) {
		this.writerImg = writerImg;
	}

	/**
	 * The getter is isSticked and the setter setSticked, so JavaBeans introspection reports the
	 * property as sticked, and renaming either one breaks that pairing. isHasImage and isHuifu
	 * follow the same pattern.
	 */
	public boolean isSticked() {
		return isSticked;
	}

	public void setSticked(boolean isSticked) {
		this.isSticked = isSticked;
	}

	public boolean isHasImage() {
		return isHasImage;
	}

	public void setHasImage(boolean isHasImage) {
		this.isHasImage = isHasImage;
	}

	public String getFavId() {
		return favId;
	}

	public void setFavId(String favId) {
		this.favId = favId;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public boolean isHuifu() {
		return isHuifu;
	}

	public void setHuifu(boolean isHuifu) {
		this.isHuifu = isHuifu;
	}

	public String getFlagtype() {
		return flagtype;
	}

	public void setFlagtype(String flagtype) {
		this.flagtype = flagtype;
	}

	public String getAttflag() {
		return attflag;
	}

	public void setAttflag(String attflag) {
		this.attflag = attflag;
	}

	/**
	 * Declared after the other accessors, yet an ordinary instance field like the rest, so it is
	 * part of the serialized state and of toString.
	 */
	private String articleType;// 卷类型
	private String comeFrom;

	public String getArticleType() {
		return articleType;
	}

	public void setArticleType(String articleType) {
		this.articleType = articleType;
	}

	public String getComeFrom() {
		return comeFrom;
	}

	public void setComeFrom(String comeFrom) {
		this.comeFrom = comeFrom;
	}

	/**
	 * Builds a one-line summary of the fields by string concatenation, and null fields print as
	 * null. contentText, contentImg and orderId are left out, so two beans that differ only in
	 * those print the same.
	 */
	@Override
	public String toString() {
		return "ArticleBean [picNum=" + picNum + ", picList=" + picList + ", boardIconUrl=" + boardIconUrl + ", lawIconUrl=" + lawIconUrl + ", title=" + title + ", writer=" + writer + ", replyAndReading=" + replyAndReading + ", boardName=" + boardName + ", groupId=" + groupId + ", replyNum=" + replyNum + ", picName=" + picName + ", bigpicName=" + bigpicName + ", postTime=" + postTime + ", readingNum=" + readingNum
				+ ", boardId=" + boardId + ", articleId=" + articleId + ", boardNameEn=" + boardNameEn + ", source=" + source + ", flagtype=" + flagtype + ", attflag=" + attflag + ", writerImg=" + writerImg + ", isSticked=" + isSticked + ", isHasImage=" + isHasImage + ", favId=" + favId + ", isHuifu=" + isHuifu + ", articleType=" + articleType + ", comeFrom=" + comeFrom + ", newType=" + newType + "]";
	}

}
