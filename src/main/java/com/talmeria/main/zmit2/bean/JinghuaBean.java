/*
 * Holds six String fields filled through setters. Even boardID and flag stay text, so any number
 * in them must be parsed by callers.
 */
package com.talmeria.main.zmit2.bean;

/**
 * A BBS digest entry. time is kept as decimal text.
 */
public class JinghuaBean {

	private String essencePath;
	private String boardID;
	private String flag;
	private String time;
	private String name;
	private String boardFilePath;

	public void setEssencePath(String essencePath) {
		this.essencePath = essencePath;
	}

	public void setBoardID(String boardID) {
		this.boardID = boardID;
	}

	public void setFlag(String flag) {
		this.flag = flag;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setBoardFilePath(String boardFilePath) {
		this.boardFilePath = boardFilePath;
	}
}
