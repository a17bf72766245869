/*
 * Process-wide static state: a shared activity list and an int.
 */
package com.talmeria.photo.utils;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class PublicWay {

	/**
	 * Static and mutable, so every caller sees and changes the same list.
	 */
	public static List<Activity> activityList = new ArrayList<Activity>();

	public static int num = 5;

}
