/*
 * Plain record of public fields, read and written directly without accessors.
 */
package com.talmeria.main.zmit2.bean;

public class RecentlyBean {
	public String name;
	public String address;
	public String time;
	public String content;
	public int id;
	public int score;

}
