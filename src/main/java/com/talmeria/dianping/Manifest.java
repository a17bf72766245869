/*
 * Holds the app's custom permission name for push messages as a string constant.
 */
package com.talmeria.dianping;

public final class Manifest {
	public static final class permission {
		public static final String JPUSH_MESSAGE = "com.talmeria.dianping.permission.JPUSH_MESSAGE";
	}
}
