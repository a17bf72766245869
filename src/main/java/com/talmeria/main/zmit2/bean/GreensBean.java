/*
 * Stores type, url, description and name through setters with no checks. All four start null.
 */
package com.talmeria.main.zmit2.bean;

/**
 * A dish of a merchant.
 */
public class GreensBean {

	private String type;
	private String url;
	private String description;
	private String name;

	public void setType(String type) {
		this.type = type;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setName(String name) {
		this.name = name;
	}
}
