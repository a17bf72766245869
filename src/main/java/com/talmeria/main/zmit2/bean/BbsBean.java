/*
 * Holds a section title and its article list through plain setters. The list is stored by
 * reference and is null until set.
 */
package com.talmeria.main.zmit2.bean;

import java.util.List;

/**
 * A BBS section: its title and articles.
 */
public class BbsBean {

	private String bbsTitle;
	private List<ArticleBean> articles;

	public String getBbsTitle() {
		return bbsTitle;
	}

	public void setBbsTitle(String bbsTitle) {
		this.bbsTitle = bbsTitle;
	}

	public List<ArticleBean> getArticles() {
		return articles;
	}

	public void setArticles(List<ArticleBean> articles) {
		this.articles = articles;
	}
}
