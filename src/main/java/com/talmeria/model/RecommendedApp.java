package com.talmeria.model;

/**
 * One entry of the recommended apps list: icon URL, link, title and description.
 */
public class RecommendedApp {

	private String pic;
	private String url;
	private String title;
	private String description;

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
