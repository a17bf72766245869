/*
 * Holds a news item or reply with every field as a String, ids and counts included. Only author,
 * content, time and img have getters.
 */
package com.talmeria.main.zmit2.bean;

/**
 * A BBS news item or reply. img is "" when there is no picture.
 */
public class NewsBean {

	private String author;
	private String content;
	private String time;
	/**
	 * Both counts are text, so parse them before any arithmetic.
	 */
	private String readNum;
	private String title;
	private String replyNum;
	private String boardName;
	private String source;
	private String favId;
	/**
	 * A String flag, not a boolean, so compare it as text.
	 */
	private String isfav;
	/**
	 * setImg(null) replaces the "" default, so code that tests for an empty string would then get
	 * null.
	 */
	private String img = "";
	private String groupId;
	private String articleId;
	private String boardId;

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public void setReadNum(String readNum) {
		this.readNum = readNum;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setReplyNum(String replyNum) {
		this.replyNum = replyNum;
	}

	public void setBoardName(String boardName) {
		this.boardName = boardName;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public void setFavId(String favId) {
		this.favId = favId;
	}

	public void setIsfav(String isfav) {
		this.isfav = isfav;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public void setArticleId(String articleId) {
		this.articleId = articleId;
	}

	public void setBoardId(String boardId) {
		this.boardId = boardId;
	}
}
