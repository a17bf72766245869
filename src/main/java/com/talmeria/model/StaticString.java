package com.talmeria.model;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.talmeria.main.zmit2.home.LoadingData;
import com.talmeria.util.ToastUtil;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Values shared by all screens (server addresses, the signed-in user, the location) and small
 * helpers.
 */
public class StaticString {

	// The server is set with -Dtalmeria.server; the menu of HomeIndexActivity rebuilds the hosts
	// the same way.
	public static String BASE_URL = System.getProperty("talmeria.server", "http://127.0.0.1:8080");
	public static String BBS_HOST = BASE_URL + "/iphone_new/service_new.php";
	public static String DIANPING_HOST = BASE_URL + "/dianping/user/interface_client.html";
	// Host that answers the geocoding calls.
	public static String MAPS_HOST = System.getProperty("talmeria.maps", BASE_URL);

	// Build flavour: "local" shows the QQ/Weibo sign-in and asks for the cn version, "foreign"
	// Facebook/Twitter.
	public static String TAG = "local";

	public static AppData appData = new AppData();

	public static boolean isLogin;
	public static boolean isNewUser;
	public static String user_name = "";
	public static String user_passwd = "";
	public static String user_passwd_new_user = "";
	public static String nickname = "";
	public static String head_image_url = "";
	public static String user_image_url = "";
	public static Drawable headimage;
	public static String loginNum = "";
	public static String auth = "";
	public static JSONObject wxUserInfoJson;
	public static String my_article_num = "";
	public static String my_club_num = "";
	public static String my_email_num = "";
	public static String my_friend_num = "";
	public static String my_black_num = "";
	public static String collect_num = "";

	// Chosen city (Chinese and English name).
	public static String CITY = "";
	public static String ENNAME = "";
	// Written by MyLocation: 0 means no location; LocationCITY is the English city name or
	// "定位失败".
	public static double lat;
	public static double lng;
	public static String LocationCITY = "";
	public static String address = "";
	public static double merchantLat;
	public static double merchantLng;

	public static int dmWidth;
	public static int dmHeight;
	public static int SCREEN_WIDTH;

	// Comment counts per score of the shown merchant.
	public static int ALLSCORE;
	public static int FIVESCORE;
	public static int FOURSCORE;
	public static int THREESCORE;
	public static int TWOSCORE;
	public static int ONESCORE;
	// Score filter of the comment list: 1-5 stars, 6 all.
	public static int star = 6;

	// 1 new post, 2 reply, 3 edit.
	public static int POST_FLAG;
	public static boolean flush_flag;
	public static String newInput = "";
	public static boolean isSendMessage;
	public static boolean netState;

	public static void myStartActivity(Intent intent, Context context, boolean isFinish) {
		context.startActivity(intent);
		if (isFinish) {
			((Activity) context).finish();
		}
	}

	public static void closeLoading(LoadingData dialog) {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	public static void showToast(Context context, String msg) {
		ToastUtil.showShortToast(context, msg);
	}

	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	// Longest time the geocoding request and the wait for it may take, kept under the ANR limit.
	private static final int GEOCODE_TIMEOUT_MS = 4000;

	/**
	 * Address of a point, "" when none is found. The request runs on its own thread (callers are
	 * on the UI thread), and this method waits a bounded time for it.
	 */
	public static String getGoogleAddress(Context context, final double lat, final double lng) {
		final String[] result = { "" };
		Thread thread = new Thread(new Runnable() {
			public void run() {
				try {
					DefaultHttpClient client = new DefaultHttpClient();
					HttpConnectionParams.setConnectionTimeout(client.getParams(), GEOCODE_TIMEOUT_MS);
					HttpConnectionParams.setSoTimeout(client.getParams(), GEOCODE_TIMEOUT_MS);
					HttpResponse response = client.execute(new HttpGet(MAPS_HOST
							+ "/maps/api/geocode/json?latlng=" + lat + "," + lng + "&sensor=true"));
					JSONObject json = new JSONObject(EntityUtils.toString(response.getEntity(), "UTF-8"));
					JSONArray results = json.optJSONArray("results");
					if ("OK".equals(json.optString("status")) && results != null && results.length() > 0) {
						result[0] = results.getJSONObject(0).optString("formatted_address");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		thread.start();
		try {
			thread.join(GEOCODE_TIMEOUT_MS);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		return thread.isAlive() ? "" : result[0];
	}

	/**
	 * Display text of a time in epoch seconds: 刚刚, N分钟前, N小时前, else the date.
	 */
	public static String ToChatTime(long time) {
		long diff = System.currentTimeMillis() / 1000 - time;
		if (diff < 60) {
			return "刚刚";
		} else if (diff < 3600) {
			return diff / 60 + "分钟前";
		} else if (diff < 24 * 3600) {
			return diff / 3600 + "小时前";
		}
		return new SimpleDateFormat("yyyy/MM/dd").format(new Date(time * 1000));
	}

	/**
	 * Distance in kilometres, with the metres-per-degree approximation of
	 * LogicProxy.getDistance.
	 */
	public static double getDistance(double lat1, double lng1, double lat2, double lng2) {
		double dy = 111111 * (lat2 - lat1);
		double dx = 110880 * (lng2 - lng1) * Math.cos(Math.PI * lat2 / 180);
		return Math.sqrt(dy * dy + dx * dx) / 1000;
	}
}
