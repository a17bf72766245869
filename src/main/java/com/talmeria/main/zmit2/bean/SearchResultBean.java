package com.talmeria.main.zmit2.bean;

/**
 * A search keyword and its number of results.
 */
public class SearchResultBean {

	private String keyword;
	private int count;

	public String getKeyword() {
		return keyword;
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}
}
