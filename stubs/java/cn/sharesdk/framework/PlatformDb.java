// Stand-in for the ShareSDK account store: the id of the signed-in user. Not the vendor's code.
package cn.sharesdk.framework;

public class PlatformDb {
	String userId;

	public String getUserId() {
		return userId;
	}
}
