/*
 * Holds a post through setters only. groupId, articleId and boardId are ints, while favId and
 * isfav are Strings.
 */
package com.talmeria.main.zmit2.bean;

/**
 * A BBS post.
 */
public class PostBean {

	private String content;
	private String headImg;
	private String poster;
	private String time;
	private String nickName;
	private String title;
	/**
	 * These ints default to 0 until set.
	 */
	private int groupId;
	private int articleId;
	private String isfav;
	private String favId;
	private String boardsName;
	/**
	 * A single String carrying both counts; any splitting is left to callers.
	 */
	private String replyAndReadNum;
	private int boardId;
	/**
	 * Kept next to boardsName as a separate field. Setting one does not fill the other.
	 */
	private String boardsNameEn;

	public void setContent(String content) {
		this.content = content;
	}

	public void setHeadImg(String headImg) {
		this.headImg = headImg;
	}

	public void setPoster(String poster) {
		this.poster = poster;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setGroupId(int groupId) {
		this.groupId = groupId;
	}

	public void setArticleId(int articleId) {
		this.articleId = articleId;
	}

	public void setIsfav(String isfav) {
		this.isfav = isfav;
	}

	public void setFavId(String favId) {
		this.favId = favId;
	}

	public void setBoardsName(String boardsName) {
		this.boardsName = boardsName;
	}

	public void setReplyAndReadNum(String replyAndReadNum) {
		this.replyAndReadNum = replyAndReadNum;
	}

	public void setBoardId(int boardId) {
		this.boardId = boardId;
	}

	public void setBoardsNameEn(String boardsNameEn) {
		this.boardsNameEn = boardsNameEn;
	}
}
