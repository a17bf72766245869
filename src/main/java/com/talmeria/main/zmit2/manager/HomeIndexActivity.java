/*
 * Main tabbed screen of the app. On creation it sends a first-time user to the city search screen
 * once, builds five tabs that are each backed by their own activity, and wires a radio button
 * group to switch between them. If a username and password were saved, it logs in again on a
 * background thread and writes the result both to the "login" preferences and to static fields on
 * StaticString, which other screens read. The saved city is also copied from preferences into
 * StaticString. Back sends the user to the home screen instead of closing this activity, and the
 * options menu can point the server addresses at another host.
 */
package com.talmeria.main.zmit2.manager;

import android.app.TabActivity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.RadioGroup;
import android.widget.TabHost;

import com.talmeria.comm.WSError;
import com.talmeria.dianping.R;
import com.talmeria.main.zmit2.comment.NearbyActivity;
import com.talmeria.main.zmit2.comment.CitySearchActivity;
import com.talmeria.main.zmit2.comment.RecommendActivity;
import com.talmeria.main.zmit2.comment.SearchActivity;
import com.talmeria.main.zmit2.comment.SortActivity;
import com.talmeria.main.zmit2.jiaye.JiaYeActivity;
import com.talmeria.model.LogicProxy;
import com.talmeria.model.StaticString;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomeIndexActivity extends TabActivity {
	private static final String tag = "HomeIndexActivity";
	public static String TAB_RECOMMEND = "recommend";
	public static String TAB_NEARBY = "nearby";
	public static String TAB_SEARCH = "search";
	public static String TAB_SORT = "sort";
	public static String TAB_MY = "my";
	static final int COLOR1 = Color.parseColor("#838992");
	static final int COLOR2 = Color.parseColor("#e4393c");

	private RadioGroup mTabButtonGroup;
	private TabHost mTabHost;
	private int flag=0;
	Intent recommendIntent, nearbyIntent, searchIntent, sortIntent, myIntent;
	private SharedPreferences sp;
	private SharedPreferences loginShare;
	private SharedPreferences.Editor loginEdit;
	private SharedPreferences share; 
	private SharedPreferences shared;
	private SharedPreferences.Editor edit;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
 		setContentView(R.layout.zmit_activity_home_index);
 		// The "first" flag defaults to true, so the city picker opens only until false is
 		// recorded. It is cleared right after the picker is started, so later launches skip the
 		// picker even if it was left without a choice.
 		shared = getSharedPreferences("isFirst", 0);
 		boolean isFirst = shared.getBoolean("first", true);
 		if(isFirst){
 			Intent intent = new Intent(this,CitySearchActivity.class);
 			startActivity(intent);
 			edit = shared.edit();
 			edit.putBoolean("first", false);
 			edit.commit();
 		}
		mTabButtonGroup = (RadioGroup) findViewById(R.id.home_radio_button_group);
		mTabHost = getTabHost();
		// Must run after mTabHost is fetched, because initView adds the tabs to it and may restore
		// the saved tab.
		initView(savedInstanceState);
		loginShare = getSharedPreferences("login", 0);
		loginEdit = loginShare.edit();
		final String ps = loginShare.getString("password", "");
		final String spUserName = loginShare.getString("username", "");
		// Auto-login runs only when both stored values are non-empty. It runs off the main thread
		// because login calls requestLogin and parses the reply synchronously.
		if (!ps.equals("") && !spUserName.equals("")) {

			new Thread() {

				@Override
				public void run() {

					login(spUserName, ps);
				}

			}.start();
		}
		// A "flag" extra of "1" opens the my tab. This runs after initView, so it overrides any
		// tab restored from saved state.
		if(getIntent().getExtras() != null) {
			Bundle bundle = getIntent().getExtras();
			if (bundle.containsKey("flag") && bundle.getString("flag").equals("1")) 
					mTabHost.setCurrentTabByTag(TAB_MY);	
		}
		// Both values are empty strings when no city has been saved yet.
		share = this.getSharedPreferences("city", 0);
		StaticString.CITY = share.getString("cityName", "");
		StaticString.ENNAME = share.getString("cityEnName", "");
	}
	private void initView(Bundle savedInstanceState) {
		recommendIntent = new Intent(this, RecommendActivity.class);
		nearbyIntent = new Intent(this, NearbyActivity.class);
		searchIntent = new Intent(this, SearchActivity.class);
		sortIntent = new Intent(this, SortActivity.class);
		myIntent = new Intent(this, JiaYeActivity.class);
		mTabHost.addTab(buildTabSpec(TAB_RECOMMEND, R.string.tab_recommend, R.drawable.recommend_select,recommendIntent));
		mTabHost.addTab(buildTabSpec(TAB_NEARBY, R.string.tab_nearby, R.drawable.nearby_normal, nearbyIntent));
		mTabHost.addTab(buildTabSpec(TAB_SEARCH, R.string.tab_search, R.drawable.search_normal, searchIntent));
		mTabHost.addTab(buildTabSpec(TAB_SORT, R.string.tab_sort, R.drawable.sort_normal, sortIntent));
		mTabHost.addTab(buildTabSpec(TAB_MY, R.string.tab_my, R.drawable.my_normal, myIntent)); 
		if (savedInstanceState != null) {
			mTabHost.setCurrentTabByTag(savedInstanceState.getString("tab"));
		}
 		mTabButtonGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.home_tab_recomment:
					mTabHost.setCurrentTabByTag(TAB_RECOMMEND);
					break;
				case R.id.home_tab_nearby:
					mTabHost.setCurrentTabByTag(TAB_NEARBY);
					break;
				case R.id.home_tab_search:
					mTabHost.setCurrentTabByTag(TAB_SEARCH);
					break;
				case R.id.home_tab_my:
					mTabHost.setCurrentTabByTag(TAB_MY);
					break;
				}
			}

		});
	}
  	
	/**
	 * Builds one tab from a tag used by setCurrentTabByTag, a label and an icon from resources,
	 * and the activity intent shown as the tab's content.
	 */
	private TabHost.TabSpec buildTabSpec(String tag, int resLabel, int resIcon,
                                 final Intent content) {
		return this.mTabHost.newTabSpec(tag).setIndicator(getString(resLabel),
				getResources().getDrawable(resIcon)).setContent(content);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saved under "tab" so that initView can reselect the same tab when the activity is
		// recreated.
		outState.putString("tab", mTabHost.getCurrentTabTag());
	}
	@Override
	public void onBackPressed() {
		// Starts the home screen as a new task, which leaves this activity running in the
		// background instead of finishing it.
		Intent i = new Intent(Intent.ACTION_MAIN);  
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
		i.addCategory(Intent.CATEGORY_HOME);  
		startActivity(i);
		 
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Each menu id from 0 to 5 selects a different server base address. Both service addresses
		// are rebuilt from that base with the same paths, so all three stay consistent. Any other
		// id changes nothing.
		switch (item.getItemId()) {
		case 0:
			StaticString.BASE_URL = "http://203.0.113.10";
			StaticString.BBS_HOST = StaticString.BASE_URL
					+ "/iphone_new/service_new.php";
			StaticString.DIANPING_HOST = StaticString.BASE_URL
					+ "/dianping/user/interface_client.html";
			break;
		case 1:
			StaticString.BASE_URL = "http://203.0.113.20";
			StaticString.BBS_HOST = StaticString.BASE_URL
					+ "/iphone_new/service_new.php";
			StaticString.DIANPING_HOST = StaticString.BASE_URL
					+ "/dianping/user/interface_client.html";
			break;
		case 2:
			StaticString.BASE_URL = "http://192.168.1.105";
			StaticString.BBS_HOST = StaticString.BASE_URL
					+ "/iphone_new/service_new.php";
			StaticString.DIANPING_HOST = StaticString.BASE_URL
					+ "/dianping/user/interface_client.html";
			break;
		case 3:
			StaticString.BASE_URL = "http://www.forum-site.example";
			StaticString.BBS_HOST = StaticString.BASE_URL
					+ "/iphone_new/service_new.php";
			StaticString.DIANPING_HOST = StaticString.BASE_URL
					+ "/dianping/user/interface_client.html";
			break;
		case 4:
			StaticString.BASE_URL = "http://192.168.1.207";
			StaticString.BBS_HOST = StaticString.BASE_URL
					+ "/iphone_new/service_new.php";
			StaticString.DIANPING_HOST = StaticString.BASE_URL
					+ "/dianping/user/interface_client.html";
			break;
		case 5:
			StaticString.BASE_URL = "http://192.168.1.231";
			StaticString.BBS_HOST = StaticString.BASE_URL
					+ "/iphone_new/service_new.php";
			StaticString.DIANPING_HOST = StaticString.BASE_URL
					+ "/dianping/user/interface_client.html";
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Logs in with the given credentials and, on success, records the session. It is called from
	 * the background thread started in onCreate.
	 */
	public void login(String name, String ps) {

		JSONObject jsonObject = null;
		String data = "";
		try {
			jsonObject = new LogicProxy().requestLogin(name, ps, 0);

			// The reply's "data" field holds a JSON array as text, and only its first object is
			// read. An empty array, a missing field or a parse error throws and is caught below,
			// which leaves all stored state untouched.
			data = jsonObject.optString("data");
			JSONArray jsonArray = new JSONArray(data);
			JSONObject dataJsonObject = (JSONObject) jsonArray.get(0);
			if (dataJsonObject.has("loginResult")) {
				// Success means loginResult parses to 1. Any other number changes nothing, and a
				// non-numeric value throws and is caught.
				if (1 == Integer.parseInt(dataJsonObject.getString("loginResult"))) {

					String userName = dataJsonObject.optString("UTMPUSERID");
					StaticString.appData.setUserName(userName);
					StaticString.appData.setLOGINTIME(dataJsonObject
							.optInt("lOGINTIME"));
					StaticString.appData
							.setUTMPKEY(dataJsonObject.optInt("UTMPKEY"));
					StaticString.appData.setUTMPNUM(dataJsonObject
							.optInt("UTMPNUM"));
					StaticString.appData.setUTMPUSERID(dataJsonObject
							.optString("UTMPUSERID"));
					// Each value is committed on its own. The stored password is the one passed
					// in, not a value from the reply.
					loginEdit.putString("username", userName).commit();
					loginEdit.putString("password", ps).commit();
					loginEdit.putString("modifyKeyF",
							dataJsonObject.optString("modifyKeyF")).commit();
					loginEdit.putBoolean("isLogin", true).commit();
					loginEdit.putString("loginTime",
							String.valueOf(System.currentTimeMillis()))
							.commit();

					// These static copies let other screens check the session without reading
					// preferences.
					StaticString.user_name = userName;
					StaticString.user_passwd = ps;
					StaticString.isLogin = true;
					StaticString.head_image_url = dataJsonObject.optString("headimgURL");
					StaticString.user_image_url = dataJsonObject.optString("headimgURL");
				}
			}
		} catch (WSError e) {

			e.printStackTrace();
		} catch (Exception e) {

			e.printStackTrace();
		}

	}
}
