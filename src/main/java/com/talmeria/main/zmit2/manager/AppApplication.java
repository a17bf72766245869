/*
 * Application-wide setup and shared state for the app process. When the process starts, onCreate
 * stores the instance for the static getApp accessor, builds one ImageDownloader and a MyLocation
 * from the application context, and configures the global image loader before any screen can show
 * images. Static helpers send analytics screen views and events for a given activity. A database
 * helper is created lazily on first request and closed on terminate. Static collections of
 * fragments and activities live here so any class can reach them without a context.
 */
package com.talmeria.main.zmit2.manager;

import android.app.Activity;
import android.app.Notification;
import android.support.multidex.MultiDexApplication;
import android.support.v4.app.Fragment;
import android.util.Log;

import cn.jpush.android.api.BasicPushNotificationBuilder;
import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.talmeria.dianping.R;
import com.talmeria.model.MyLocation;
import com.talmeria.util.DBUtil;
import com.talmeria.util.ImageDownloader;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

public class AppApplication extends MultiDexApplication {
    /**
     * Set in onCreate and null before then, so getApp and getDBUtil only return usable values
     * after the application has been created.
     */
    private static AppApplication appApplication;
    public static ImageDownloader imageDownloader;
    public static int isfirst=0;
    /**
     * Process-wide map of fragments by string key; the setter replaces the whole map rather than
     * merging into it.
     */
    public static HashMap<String,Fragment> fragmentlist=new HashMap<>();
	public static HashMap<String, Fragment> getFragmentlist() {
		return fragmentlist;
	}
	public static void setFragmentlist(HashMap<String, Fragment> fragmentlist) {
		AppApplication.fragmentlist = fragmentlist;
	}
  	/**
  	 * Process-wide list of activities, reachable by static access from any class.
  	 */
  	public static ArrayList<Activity> activityList=new ArrayList<Activity>();
	private DBUtil dbUtil;
	private static final String TAG = "JPush";

	  private final TagAliasCallback mAliasCallback = new TagAliasCallback() {

	        @Override
	        public void gotResult(int code, String alias, Set<String> tag) {
	            switch (code) {
	            case 0:
	                String logs = "Set tag and alias success";
	                Log.e(TAG, logs);
	                break;
	            }
	         }
	    };
	/**
	 * Marks the activity as started for analytics, stores the screen name on the tracker, then
	 * sends an app view that carries it.
	 */
	public static void googleAnalytics(Activity context,String screenName){
		 EasyTracker.getInstance(context.getApplicationContext());
		 EasyTracker.getInstance(context).activityStart(context);    //开始记录Activity  
		 Tracker mGaTracker = EasyTracker.getInstance(context);
	        mGaTracker.set("&cd",screenName);
	        mGaTracker.send(MapBuilder.createAppView().build());
	}
	/**
	 * Same start step as googleAnalytics, then sends one event with the given action and no label
	 * or value.
	 */
	public static void setEvent(Activity context,String action){
		EasyTracker.getInstance(context.getApplicationContext());
		EasyTracker.getInstance(context).activityStart(context);    //开始记录Activity  
		Tracker mGaTracker = EasyTracker.getInstance(context);
       mGaTracker.send(MapBuilder.createEvent("&ec",action, null, null).build()); 
	}
	@Override
	public void onCreate() {
		super.onCreate();
		appApplication = this;
		// Built with the application context rather than an activity, so it is not tied to any one
		// screen.
		imageDownloader = new ImageDownloader(getApplicationContext());
		new MyLocation(getApplicationContext());
		initImageLoader();
	}

	public static AppApplication getApp() {
		return appApplication;
	}


	/**
	 * 获得数据库操作类
	 */
	public DBUtil getDBUtil() {
		// Created on the first call and reused afterwards; it is built from the stored application
		// instance, so a call made before onCreate would pass null.
		if (dbUtil == null)
			dbUtil = DBUtil.getInstance(appApplication);
		return dbUtil;
	}

	@Override
	public void onTerminate() {
		// Closed only if getDBUtil ever created it.
		if (dbUtil != null)
			dbUtil.close();
		super.onTerminate();
	}
	private void setPushNotification(){
		BasicPushNotificationBuilder builder = new BasicPushNotificationBuilder(getApplicationContext());
		builder.statusBarDrawable = R.drawable.app_logo_notification;
		builder.notificationFlags = Notification.FLAG_AUTO_CANCEL;  //设置为点击后自动消失
		builder.notificationDefaults = Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE
				| Notification.DEFAULT_LIGHTS;  //设置为铃声、震动与指示灯都要
		JPushInterface.setDefaultPushNotificationBuilder(builder);
	}
 	
    /**
     * The same drawable is shown while an image loads and when loading fails. Decoded images kept
     * in memory are capped at 480 by 800 pixels, and up to five threads load at once. This must
     * run before ImageLoader is used, which calling it from onCreate ensures.
     */
    public  void initImageLoader() {   
        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()   
                .considerExifParams(true)   
                .showImageOnLoading(R.drawable.comment_merchant)  
                .showImageOnFail(R.drawable.comment_merchant)   
                .delayBeforeLoading(0)  
                .build();   
           
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())   
                .defaultDisplayImageOptions(defaultOptions)   
                .memoryCacheExtraOptions(480, 800) // default = device screen dimensions    
                .threadPoolSize(5)  
                .build();   
        ImageLoader.getInstance().init(config);   
    }  
}
