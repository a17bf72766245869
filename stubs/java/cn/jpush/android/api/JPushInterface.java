// Stand-in for the JPush entry point: push is not rebuilt, so no notifications arrive. Not the vendor's code.
package cn.jpush.android.api;

public class JPushInterface {
	public static void setDefaultPushNotificationBuilder(BasicPushNotificationBuilder builder) {
	}
}
