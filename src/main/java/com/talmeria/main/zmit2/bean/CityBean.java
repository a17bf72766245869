/*
 * Plain get/set holder with no checks. name is its own field: setting cnName or enName does not
 * change it, and the reverse is also true.
 */
package com.talmeria.main.zmit2.bean;

/**
 * A city: Chinese and English names, and the letter it is sorted under ("A"-"Z" or "#").
 */
public class CityBean {

	/**
	 * Stays 0 until set.
	 */
	private int id;
	private String cnName;
	private String enName;
	private String name;
	/**
	 * Null until set. Any grouping by letter has to handle an unset value.
	 */
	private String sortLetters;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getCnName() {
		return cnName;
	}

	public void setCnName(String cnName) {
		this.cnName = cnName;
	}

	public String getEnName() {
		return enName;
	}

	public void setEnName(String enName) {
		this.enName = enName;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSortLetters() {
		return sortLetters;
	}

	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}
}
