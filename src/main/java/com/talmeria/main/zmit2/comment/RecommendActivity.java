/*
 * Runs the merchant recommendation screen: a header of category tiles above a pull-to-refresh list
 * of recommended merchants, with search, QR scanning, a city picker and a new-version prompt.
 * onCreate builds the views and starts a background version check. onResume starts a background
 * merchant load when the first-entry flag is set. Worker threads call LogicProxy and report back
 * only through numbered handler messages, so views are touched on the main thread. The workers
 * write dataList, version, mWSError and isDownRefreshing, and the handler reads them;
 * isDownRefreshing must be set before a load starts, because it decides which message the load
 * sends.
 */
package com.talmeria.main.zmit2.comment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talmeria.comm.PullListView;
import com.talmeria.comm.WSError;
import com.talmeria.dianping.R;
import com.talmeria.main.zmit2.adapter.RecommendAdapter;
import com.talmeria.main.zmit2.bean.MerchantBean;
import com.talmeria.main.zmit2.commom.TipsFactory;
import com.talmeria.main.zmit2.manager.MBaseActivity;
import com.talmeria.main.zmit2.zxing.CaptureActivity;
import com.talmeria.model.LogicProxy;
import com.talmeria.model.StaticString;
import com.talmeria.util.ToastUtil;

import java.util.ArrayList;

import org.apache.http.ParseException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecommendActivity extends MBaseActivity implements PullListView.OnRefreshListener,View.OnClickListener{
	private PullListView pullListView;
	/**
	 * dataListMore collects the rows parsed by one request, and dataList is the list the adapter
	 * shows; loadData creates both again on each call.
	 */
	private ArrayList<MerchantBean> dataList, dataListMore;
	private RelativeLayout noTv;
	private RecommendAdapter adapter;
	private TipsFactory tips;
	private LogicProxy lc = new LogicProxy();
	private JSONArray jsonArrayGroup = null;
	private TextView address_tv ;
	private Button btn_title_search;
	private LinearLayout sub_chinesefood,sub_waimai,sub_huoguo,sub_shaokao,sub_buffet,sub_fastfood,sub_sweet,sub_other;
	public String APP_UPDATE_URL_CN = "http://www.wandoujia.com/apps/com.talmeria.dianping";
	public String APP_UPDATE_URL_FOREIGN = "https://play.google.com/store/apps/details?id=com.talmeria.dianping";
	private String cityName; // 城市名
	private String city; // 城市编码
	private SharedPreferences share;
	private String version = "";
	/**
	 * Error from the latest background request, shared by the merchant load and the version check;
	 * a non-null value makes either one post its failure message instead of its success message.
	 */
	private WSError mWSError = null;
	private Thread myThread = null;
	/**
	 * True only while a pull-to-refresh load is running; loadData then posts message 2 instead of
	 * 0, and the handler clears it in case 2.
	 */
	private boolean isDownRefreshing = false;
	private SharedPreferences cityShare;
	private SharedPreferences recommentIsFirst; //第一次进入推荐界面的判断
	private SharedPreferences.Editor edit;
	private SharedPreferences.Editor edit1;
	/**
	 * Read once in onCreate from the recommentIsFirst preferences, defaulting to true; onResume
	 * starts a merchant load only while it is true.
	 */
	private boolean isFirst;
	private ImageView setting_scan;
	/**
	 * Category code sent to IconSearchActivity as the "type" extra; onClick sets it before each
	 * tile's navigation.
	 */
	private String item="all";
	private String categoryName = "";
	private boolean two;
	private boolean isNull;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wt_tuijian);
		// The version check starts before the views exist, but its result reaches the UI only
		// through handler message 5, which runs on the main thread after onCreate returns.
		requestNewVersion();
		initView();
		// Screen size is kept in StaticString fields, where other screens can read it.
		StaticString.dmWidth = getResources().getDisplayMetrics().widthPixels;
		StaticString.dmHeight = getResources().getDisplayMetrics().heightPixels;
		share = getSharedPreferences("city", Activity.MODE_PRIVATE);
		recommentIsFirst = getSharedPreferences("recommentIsFirst", Activity.MODE_PRIVATE);
		edit1 = recommentIsFirst.edit();
		isFirst = recommentIsFirst.getBoolean("first",true);
	}
	

	/**
	 * Picks the version channel from StaticString.TAG ("foreign" or "local"); any other tag leaves
	 * versionType empty, and the request is still sent.
	 */
	private void requestNewVersion() {
		String versionType = "";
		if(StaticString.TAG.equals("foreign")){
			versionType = "comment_Android_com";
		}else if(StaticString.TAG.equals("local")){
			versionType = "comment_Android_cn";
		}		
		new Thread(new obtainVersionThread(versionType)).start();
	}

	class obtainVersionThread implements Runnable {

		private String versionType;

		public obtainVersionThread(String versionType) {
			this.versionType = versionType;
		}

		public void run() {
			loadNewVersion(versionType);
		}
	}

	/**
	 * Runs on the main thread from handler case 5, after loadNewVersion has stored the server's
	 * version string. The two strings are compared with String.compareTo, so they are ordered
	 * character by character rather than as numbers; the dialog appears only when the fetched
	 * string sorts after the installed one.
	 */
	protected void isUpdateVersion() {
		String currentVersionName = lc.getversionName(this);
		String newVersion = version.replace("\\.", "");
		String oldVersion = currentVersionName.replace("\\.", "");
		if (newVersion.compareTo(oldVersion) > 0) {
			initUpdateDialog(version);
		}
	}

	/**
	 * Builds a non-cancelable dialog from update_dialog, so it can only be closed with one of its
	 * two buttons.
	 */
	private void initUpdateDialog(String newVersionName) {
		LayoutInflater inflater = this.getLayoutInflater();
		View view = inflater.inflate(R.layout.update_dialog, null);
		final Dialog dialog = new Dialog(this, R.style.NOBackGroundDialog);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCancelable(false);
		TextView tv = (TextView) view.findViewById(R.id.tv_version);
		tv.setText("已推出新版本V" + newVersionName);
		Button update_no = (Button) view.findViewById(R.id.update_no);
		update_no.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		Button update_yes = (Button) view.findViewById(R.id.update_yes);
		update_yes.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// A "foreign" tag opens the Play Store page; "local" and any other tag open
				// APP_UPDATE_URL_CN.
				if (StaticString.TAG.equals("foreign")) {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri
							.parse(APP_UPDATE_URL_FOREIGN)));
				} else if (StaticString.TAG.equals("local")) {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri
							.parse(APP_UPDATE_URL_CN)));
				}else{
					startActivity(new Intent(Intent.ACTION_VIEW, Uri
							.parse(APP_UPDATE_URL_CN)));
				}
				dialog.dismiss();
			}
		});
		Window window = dialog.getWindow();
		window.setContentView(view);
		dialog.show();
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		noTv = (RelativeLayout) this.findViewById(R.id.no_data);
		address_tv = (TextView)findViewById(R.id.address_tv);
		TextView title = (TextView)findViewById(R.id.title_tv);
		title.setVisibility(View.GONE);
		btn_title_search = (Button)findViewById(R.id.btn_title_serch);
		btn_title_search.setVisibility(View.VISIBLE); 
		setting_scan = (ImageView)findViewById(R.id.setting_scan);
		setting_scan.setVisibility(View.VISIBLE);
		findViewById(R.id.address_linera).setVisibility(View.VISIBLE);
		// Request code 1 sends the city picker's result to case 1 of onActivityResult.
		findViewById(R.id.address_linera).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(RecommendActivity.this, CitySearchActivity.class);
				startActivityForResult(intent, 1);
			}
		});
		View headView = getLayoutInflater().inflate(R.layout.recommend_headview, null);
		sub_chinesefood = (LinearLayout)headView.findViewById(R.id.sub_chinesefood);
		sub_waimai = (LinearLayout)headView.findViewById(R.id.sub_waimai);
		sub_huoguo = (LinearLayout)headView.findViewById(R.id.sub_huoguo);
		sub_shaokao = (LinearLayout)headView.findViewById(R.id.sub_shaokao);
		sub_buffet = (LinearLayout)headView.findViewById(R.id.sub_buffet);
		sub_fastfood= (LinearLayout)headView.findViewById(R.id.sub_fastfood);
		sub_sweet = (LinearLayout)headView.findViewById(R.id.sub_sweet);
		sub_other = (LinearLayout)headView.findViewById(R.id.sub_other);
		//设置监听
		btn_title_search.setOnClickListener(this);
		setting_scan.setOnClickListener(this);
		sub_chinesefood.setOnClickListener(this);
		sub_waimai.setOnClickListener(this);
		sub_huoguo.setOnClickListener(this);
		sub_shaokao.setOnClickListener(this);
		sub_buffet.setOnClickListener(this);
		sub_fastfood.setOnClickListener(this);
		sub_sweet.setOnClickListener(this);
		sub_other.setOnClickListener(this);

		pullListView = (PullListView) findViewById(R.id.tuijian_pulllistview);
		// The header is added as a non-selectable item, so list positions given to the item
		// listener count it as position 0.
		pullListView.addHeaderView(headView, null, false);
		pullListView.setOnRefreshListener(this);
		pullListView.setFadingEdgeLength(0);
		pullListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Uses arg0.getAdapter() rather than the adapter field, because the list wraps the
				// adapter to include the header, and the position passed in counts the header.
				MerchantBean bean = (MerchantBean) arg0.getAdapter().getItem(arg2);
				Intent intent = new Intent(RecommendActivity.this, MerchantInfoActivity.class);
				intent.putExtra("shop_id", bean.getShop_id());
				startActivity(intent);
			}
		});
	}

	@Override
	public void onResume() {
		// An empty chosen city falls back to the located city for the label; this runs before the
		// first-entry branch below reloads CITY from preferences.
		if(StaticString.CITY.equals("")){
			address_tv.setText(StaticString.LocationCITY);
		}else{
			address_tv.setText(StaticString.CITY);
		}
		//第一次进入首页界面
		if(isFirst){
			// On first entry the city chosen earlier is restored from the "city" preferences;
			// ENNAME is the value loadData sends to the server.
			StaticString.CITY = share.getString("cityName", "");
			StaticString.ENNAME = share.getString("cityEnName", "");
			if(StaticString.isNetworkConnected(this)){
				// The network call must not run on the main thread, so the load runs on a new
				// thread and reports through the handler.
				myThread = new Thread(new MyThread());
				myThread.start();;
			}else{
				ToastUtil.showShortToast(this, "连接网络失败");
				noTv.setVisibility(View.VISIBLE);
				pullListView.setVisibility(View.GONE);
			}
		}
		two = true;		
		super.onResume();
	}
	/**
	 * 加载推荐商家
	 * @param city
	 */
	public void loadData(final String city) {
		// Runs on a worker thread, either from MyThread on first entry or from reFresh. It parses
		// the "data" array into dataListMore, copies it into dataList, and posts 0 for a first
		// load, 2 for a pull refresh, or 1 when any step failed.
		dataList = new ArrayList<MerchantBean>();
		dataListMore = new ArrayList<MerchantBean>();
		MerchantBean merchant;
		try {
			JSONObject result_data = lc.requestTuiJian("shop_recommend", city);
			String dataString = result_data.getString("data");
			// A missing payload, either the text "null" or an empty string, is raised as WSError
			// code 2, so the catch below stores it and the load ends with message 1.
			if ("null".equals(dataString) || dataString.equals("")) {
				throw new WSError("NO DATA", 2);
			} else {
				jsonArrayGroup = new JSONArray(dataString);
				for (int i = 0; jsonArrayGroup != null
						&& i < jsonArrayGroup.length(); i++) {
					merchant = new MerchantBean();
					// Each element must carry all seven keys; getString and getInt throw
					// JSONException for a missing key, which drops every row parsed so far and
					// reports an error.
					JSONObject jsonObject = (JSONObject) jsonArrayGroup.get(i);

					merchant.setIcon(jsonObject.getString("topimg"));
					merchant.setCnName(jsonObject.getString("cnName"));
					merchant.setLocation(jsonObject.getString("location"));
					merchant.setShop_id(jsonObject.getInt("shop_id"));
					merchant.setAvg_score(jsonObject.getString("avg_score"));
					merchant.setAvg_pay(jsonObject.getString("avg_pay"));
					merchant.setDescription(jsonObject.getString("description"));
					dataListMore.add(merchant);

				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			mWSError = new WSError(e.getMessage(), 1);
		} catch (ParseException e) {
			e.printStackTrace();
			mWSError = new WSError(e.getMessage(), 1);
		} catch (WSError e) {
			e.printStackTrace();
			mWSError = e;
		}

		// A parse failure partway through adds nothing to dataList, so the screen never shows a
		// partial list.
		if (mWSError == null) {
			if (isDownRefreshing) {
				dataList.clear();
				dataList.addAll(dataListMore);
				handler.sendEmptyMessage(2);
			} else {
				dataList.addAll(dataListMore);
				handler.sendEmptyMessage(0);
			}
		} else {
			handler.sendEmptyMessage(1);
		}

	}

	class MyThread implements Runnable {

		public void run() {

			loadData(StaticString.ENNAME);
		}
	}

	/**
	 * Runs on the version thread. A successful request stores the version field and posts 5, so
	 * the handler can compare it; a failure posts 100, which the handler's switch ignores.
	 */
	public void loadNewVersion(String versionType) {
		try {
			JSONObject result = lc.requestVersionCode(versionType);
			Log.i("result", "--->result:"+result.toString());
			version = result.getString("version");
		} catch (WSError e) {
			mWSError = new WSError(e.getMessage(), 1);
			e.printStackTrace();
		} catch (JSONException e) {
			mWSError = new WSError(e.getMessage(), 1);
			e.printStackTrace();
		}

		if (mWSError == null) {

			handler.sendEmptyMessage(5);
		} else {
			handler.sendEmptyMessage(100);
		}
	}

	/**
	 * 获取我的城市
	 */
	public void getMyCity() {
		// Asks the server for the user's city. Result code 1 posts message 3, which adopts the
		// city and refreshes the list; code 2 posts message 4, which opens the city picker once.
		// If an exception stops the request early, resultCode stays 0 and no message is sent.
		JSONObject result;
		JSONObject dataJsonObject = null;
		int resultCode = 0;
		try {
			result = lc.getMyCity("getMyCity");
			resultCode = result.getInt("result");// 结果
			dataJsonObject = result.getJSONObject("data");
			cityName = dataJsonObject.optString("cityname");
			city = dataJsonObject.getString("city");
		} catch (JSONException e) {
			e.printStackTrace();
			mWSError = new WSError(e.getMessage(), 1);
		} catch (ParseException e) {
			e.printStackTrace();
			mWSError = new WSError(e.getMessage(), 1);
		} catch (WSError e) {
			e.printStackTrace();
			mWSError = e;
		}
		if (resultCode == 1) { // 常用城市
			handler.sendEmptyMessage(3);
		} else if (resultCode == 2) { // 首次使用
			handler.sendEmptyMessage(4);
		}
	}

	/**
	 * Created on the main thread as the activity is constructed, so every handleMessage call runs
	 * on the UI thread; the message codes are the only link back from the worker threads.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				noTv.setVisibility(View.GONE);
				pullListView.setVisibility(View.VISIBLE);
				// The adapter is created on the first successful load; later loads pass the new
				// list to the same adapter.
				if(adapter == null){
					adapter = new RecommendAdapter(RecommendActivity.this, dataList,handler);
					pullListView.setAdapter(adapter);
				}else{
					adapter.refresh(dataList);
					adapter.notifyDataSetChanged();
				}
				pullListView.onRefreshComplete();
				break;
			case 1:
				// On failure the "no data" view replaces the list only when nothing is already
				// shown. Clearing mWSError lets the next request report success.
				if (dataList.size() == 0) {
					noTv.setVisibility(View.VISIBLE);
					pullListView.setVisibility(View.GONE);
				}
				mWSError = null;
				break;
			case 2:
				noTv.setVisibility(View.GONE);
				pullListView.setVisibility(View.VISIBLE);
				adapter.refresh(dataList);
				isDownRefreshing = false;
				pullListView.onRefreshComplete(); // 下拉刷新完成
				break;
			case 3:
				StaticString.CITY = cityName;
				// A city code of "0" keeps the current ENNAME, so only the display name changes,
				// and the refresh below reloads data for the previous city.
				if (!city.equals("0")) {
					StaticString.ENNAME = city;
				}
				onRefresh();
				break;
			case 4:
				share = getSharedPreferences("isFirst",
						Activity.MODE_PRIVATE);
				// The isFirstTime flag is written false right after the picker opens, so the
				// picker opens automatically only once per install.
				boolean isFirstTime = share.getBoolean("isFirstTime", true);
				if (isFirstTime == true) {
					Intent intent = new Intent(RecommendActivity.this,
							CitySearchActivity.class);
					startActivity(intent);
					edit = share.edit();
					edit.putBoolean("isFirstTime", false);
					edit.commit();

				}
				break;
			case 5:
				isUpdateVersion();
				break;
			default:
				break;
			}
		};
	};

	/**
	 * Pull-to-refresh callback, also called from handler case 3. When there is no network it only
	 * shows a toast.
	 */
	@Override
	public void onRefresh() {
		if(StaticString.isNetworkConnected(this)){
			reFresh();			
		}else{
			ToastUtil.showShortToast(this, "连接网络失败");
		}		
	}	

	private void reFresh() {
		// Set before the thread starts, so that loadData, on the worker, sees it and posts message
		// 2.
		isDownRefreshing = true;
		new Thread(new Runnable() {
			public void run() {
				loadData(StaticString.ENNAME);
			}
		}).start();
	}
	
	/**
	 * 扫描二维码及选择城市回调
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 0: 
			// Request code 0 is the QR scanner. A scan containing "shop_id" opens that merchant;
			// any other text is shown as a toast.
			if(data != null){
				Bundle bundle = data.getExtras();
				String result = bundle.getString("result");
				Log.e("zxing", result);
				int num = result.indexOf("shop_id");
				int num1 = result.indexOf("/location");
				if(num != -1){
					// The id starts 8 characters after the "shop_id" match, skipping the key and
					// one separator, and ends before "/location". Example: "x/shop_id/42/location"
					// gives num 2 and num1 12, so subSequence(10, 12) is "42".
					String shop_id = result.subSequence(num + 8, num1).toString();
					Intent intent = new Intent(this, MerchantInfoActivity.class);
					intent.putExtra("shop_id", Integer.parseInt(shop_id));
					startActivity(intent);
				}else{
					Toast.makeText(this, bundle.getString("result"), Toast.LENGTH_SHORT).show();
				}
			}
			break;
		// The picker has already saved its choice in preferences; only the static fields are
		// reloaded here, and the list is not reloaded.
		case 1://选择城市
			StaticString.CITY = share.getString("cityName", "");
			StaticString.ENNAME = share.getString("cityEnName", "");
			Log.i("RecommendActivity", "--->lat&lng:"+StaticString.lat+","+StaticString.lng);
			break;

		default:
			break;
		}

	}


	@Override
	public void onClick(View v) {
		// Search and scan open their screens. Each category tile sets the item code before calling
		// intentToNextPage, which reads it.
		switch (v.getId()) {
		case R.id.btn_title_serch:
			startActivity(new Intent(this, SearchMerchantActivity.class));
			break;
		case R.id.setting_scan:
			startActivityForResult(new Intent(this, CaptureActivity.class), 0);
			break;
		case R.id.sub_chinesefood:
			item = "zc";
			categoryName = "中餐";
			//下一个Activity显示
			intentToNextPage();
			break;
		case R.id.sub_waimai:
			item = "wm";
			categoryName = "外卖";
			intentToNextPage();
			break;
		case R.id.sub_huoguo:
			item = "hg";
			categoryName = "火锅";
			intentToNextPage();
			break;
		case R.id.sub_shaokao:
			item = "sk";
			categoryName = "烧烤";
			intentToNextPage();
			break;
		case R.id.sub_buffet:
			item = "zzc";
			categoryName = "自助餐";
			intentToNextPage();
			break;
		case R.id.sub_fastfood:
			item = "kc";
			categoryName = "快餐";
			intentToNextPage();
			break;
		case R.id.sub_sweet:
			item = "tp";
			categoryName = "甜品";
			intentToNextPage();
			break;
		case R.id.sub_other:
			item = "qt";
			categoryName = "其他";
			intentToNextPage();
			break;
		default:
			break;
		}		
	}
	
	//跳转到下个页面
	private void intentToNextPage() {
		// Every tile uses the same "Type" flag; only the "type" extra tells IconSearchActivity
		// which category to search.
		Intent intent = new Intent(this,IconSearchActivity.class);
		intent.putExtra("type", item);
		intent.putExtra("flag", "Type");
		startActivity(intent);		
	}
}
