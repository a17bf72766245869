/*
 * A form screen for adding a new merchant or, when the incoming flag is "modify", editing an
 * existing one. Each field row opens InputActivity, TypeActivity or GoogleAddMerchantMapActivity
 * with its own request code, and onActivityResult writes the returned text into the matching
 * TextView. On submit, a worker thread first geocodes the address into
 * StaticString.merchantLat/Lng through getLng. It then calls LogicProxy's add or modify request
 * through loadData. loadData reports back by posting a message to handler whose what equals the
 * server's result code, or 0 on error. The worker writes mWSError, point_msg and bean, and handler
 * reads them only after that message arrives.
 */
package com.talmeria.main.zmit2.comment;

import android.app.Dialog;
import android.content.Intent;
import android.location.Geocoder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeAddress;
import com.amap.api.services.geocoder.GeocodeQuery;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.talmeria.comm.WSError;
import com.talmeria.dianping.R;
import com.talmeria.main.zmit2.bean.MerchantBean;
import com.talmeria.main.zmit2.commom.TipsFactory;
import com.talmeria.main.zmit2.manager.MBaseActivity;
import com.talmeria.main.zmit2.map.GoogleAddMerchantMapActivity;
import com.talmeria.main.zmit2.register.LoginActivity;
import com.talmeria.main.zmit2.setting.SyncHttpClient;
import com.talmeria.main.zmit2.wt.LogUtil;
import com.talmeria.model.LogicProxy;
import com.talmeria.model.StaticString;
import com.talmeria.util.ToastUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.http.ParseException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @desc:添加商户页面
 */
public class AddMerchantActivity extends MBaseActivity implements
		View.OnClickListener {

	public String tag = "AddMerchantActivity";

	private TextView enNameTv;// 英文
	private TextView cnNameTv;// 中文名
	private TextView timeEt;// 营业时间
	private TextView photoNumberTv;// 手机
	private TextView addressTv;// 地址
	private TextView add_type;
	private TextView tipTv;
	private TextView tipTv1;
	private RelativeLayout cnName_realLayout;
	private RelativeLayout enName_elaLayout;
	private RelativeLayout address_relaLayout;
	private RelativeLayout tell_relaLayout;
	private RelativeLayout time_relaLayout;
	private RelativeLayout yes;
	private RelativeLayout cancel;
	private RelativeLayout add_item;

	private String cnName;// 中文名
	private String enName;// 英文名
	private String address;// 地址
	private String number;// 手机号码
	private String time;// 营业时间
	private String type;// 商户类型
	/**
	 * Set from the intent extra "flag"; the exact value "modify" switches to edit mode (fixed
	 * names, modify request, modify wording on the success screen), and any other value means add.
	 */
	private String flag = "";
	/**
	 * Item string returned by TypeActivity, sent as loadData's type argument; it stays null until
	 * a type has been picked.
	 */
	private String item;
	private MerchantBean bean;
	private TipsFactory tipsFactory;
	/**
	 * Id of the shop being edited, from the intent (0 if absent); it is only sent by the modify
	 * request.
	 */
	private int shopid = 0;
	private double lat;
	private double lng;
	private boolean isCancel;
	private LogicProxy lc = new LogicProxy();
	/**
	 * Written by the worker in loadData; when non-null it selects message 0, and handler shows its
	 * message.
	 */
	private WSError mWSError = null;
	/**
	 * The "points_msg" text of the last server response, shown by handler on success.
	 */
	private String point_msg = "";
	private ImageView add_iv;
	private Button add;
	private TextView tv_submit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add);
		tipsFactory = TipsFactory.getInstance();
		// Must run before init, because init branches on flag and displays cnName/enName in modify
		// mode.
		getFlagFromLastPage();
		init();
	}

	private void getFlagFromLastPage() {
		flag = getIntent().getStringExtra("flag");
		shopid = getIntent().getIntExtra("shopid", 0);
		cnName = getIntent().getStringExtra("cnName");
		enName = getIntent().getStringExtra("enName");
	}

	public void init() {
		// cancel
		cancel = (RelativeLayout) findViewById(R.id.cancel);
		cancel.setOnClickListener(this);
		// add
		add = (Button) findViewById(R.id.add);
		yes = (RelativeLayout) findViewById(R.id.yes);
		yes.setOnClickListener(this);

		// 添加/修改店铺
		tv_submit = (TextView) findViewById(R.id.tv_submit);
		// 中文名
		cnName_realLayout = (RelativeLayout) findViewById(R.id.cnName_real);
		// 英文名
		enName_elaLayout = (RelativeLayout) findViewById(R.id.enName_rela);
		// 地址
		address_relaLayout = (RelativeLayout) findViewById(R.id.address_real);
		address_relaLayout.setOnClickListener(this);
		add_iv = (ImageView) findViewById(R.id.add_iv);
		add_iv.setOnClickListener(this);
		// 手机
		tell_relaLayout = (RelativeLayout) findViewById(R.id.tell_real);
		tell_relaLayout.setOnClickListener(this);
		// 营业时间
		time_relaLayout = (RelativeLayout) findViewById(R.id.time_real);
		time_relaLayout.setOnClickListener(this);
		add_item = (RelativeLayout) findViewById(R.id.add_item);
		add_item.setOnClickListener(this);

		enNameTv = (TextView) findViewById(R.id.add_nameEn);
		cnNameTv = (TextView) findViewById(R.id.add_nameCn);

		// In modify mode the name rows get no listener and are made unclickable, so the names
		// passed in cannot be changed; in add mode they open InputActivity.
		if (flag.equals("modify")) {
			cnName_realLayout.setClickable(false);
			enName_elaLayout.setClickable(false);
			cnNameTv.setText(cnName);
			enNameTv.setText(enName);

			add.setText("修改店铺");
			tv_submit.setText("修改");
		} else {
			cnName_realLayout.setOnClickListener(this);
			enName_elaLayout.setOnClickListener(this);
		}
		addressTv = (TextView) findViewById(R.id.add_addredd);

		// The global address is only set as a hint, so getText still returns empty; submit falls
		// back to it separately.
		if (StaticString.address != null && !"".equals(StaticString.address)) {
			addressTv.setHint(StaticString.address);
			ToastUtil.showShortToast(AddMerchantActivity.this, "--->address:"
					+ StaticString.address);
			LogUtil.i("AddMerchant", "---address:" + StaticString.address);
		} else {
			addressTv.setHint("");
		}
		photoNumberTv = (TextView) findViewById(R.id.add_photonum);
		photoNumberTv.setOnClickListener(this);
		add_type = (TextView) findViewById(R.id.add_type);

		timeEt = (TextView) findViewById(R.id.add_time);
		timeEt.setOnClickListener(this);

		tipTv = (TextView) findViewById(R.id.tip_left);
		tipTv1 = (TextView) findViewById(R.id.tip_left1);
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.cancel:
			// If all six fields are empty the screen closes at once; otherwise a confirmation
			// dialog appears whose OK button closes the screen and whose cancel button only
			// dismisses the dialog.
			time = timeEt.getText().toString();
			enName = enNameTv.getText().toString();
			cnName = cnNameTv.getText().toString();
			address = addressTv.getText().toString();
			number = photoNumberTv.getText().toString();
			type = add_type.getText().toString();
			if (time.equals("") && enName.equals("") && cnName.equals("")
					&& address.equals("") && number.equals("")
					&& type.equals("")) {
				finish();
			} else {
				View view = LayoutInflater.from(AddMerchantActivity.this)
						.inflate(R.layout.addcancel, null);
				final Dialog dialog = new Dialog(AddMerchantActivity.this,
						R.style.dialog);
				dialog.setContentView(view);
				dialog.show();
				// These locals shadow the cancel/yes fields; they are the dialog's own buttons.
				Button cancel = (Button) view.findViewById(R.id.dialog_cancel);
				Button yes = (Button) view.findViewById(R.id.dialog_ok);
				cancel.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						dialog.dismiss();
					}
				});
				yes.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						dialog.dismiss();
						finish();
					}
				});
			}
			break;
		case R.id.yes:

			time = timeEt.getText().toString();
			enName = enNameTv.getText().toString();
			cnName = cnNameTv.getText().toString();
			

			address = addressTv.getText().toString();

			// A hint is never returned by getText, so an empty address text falls back to the
			// global address; e.g. text "" and StaticString.address "X" give address "X".
			if (address.equals("") && StaticString.address != null
					&& !"".equals(StaticString.address)) {
				address = StaticString.address;
			}

			number = photoNumberTv.getText().toString();
			type = add_type.getText().toString();
			
			// The loading dialog opens before validation, so the failure branch must dismiss it
			// here; on the other path handler dismisses it.
			tipsFactory.showLoadingDialog(AddMerchantActivity.this);
			bean = new MerchantBean();
			// Only Chinese name, type and address are required; English name, phone and hours may
			// be empty strings.
			if (cnName.equals("") || type.equals("") || address.equals("")) {
				tipsFactory.dismissLoadingDialog();
				showLongToast("请编辑必选信息,否则不能添加");
			} else {
				// Geocoding and the merchant request both block on the network, so they run off
				// the UI thread, and their outcome returns through handler.
				new Thread(){
					// The last argument is the item chosen in TypeActivity, passed as loadData's
					// type parameter. The city parameter gets StaticString.ENNAME. getLng first
					// stores the address's coordinates in StaticString.merchantLat/Lng.
					public void run() {
						getLng(address);
						loadData(cnName, enName, address, number, time,
								StaticString.ENNAME, item);
					}}.start();
			}
			break;
		case R.id.cnName_real:
			cnName = cnNameTv.getText().toString();
			Intent cn_intent = new Intent(AddMerchantActivity.this,
					InputActivity.class);
			// For InputActivity the flag extra equals the request code, and onActivityResult
			// accepts a reply only when resultCode also equals that number.
			cn_intent.putExtra("flag", 1);
			cn_intent.putExtra("input", cnName);
			startActivityForResult(cn_intent, 1);
			break;
		case R.id.enName_rela:
			enName = enNameTv.getText().toString();
			Intent en_intent = new Intent(AddMerchantActivity.this,
					InputActivity.class);
			en_intent.putExtra("flag", 2);
			en_intent.putExtra("input", enName);
			startActivityForResult(en_intent, 2);
			break;
		case R.id.address_real:
			// This row passes the hint (the global address), not the current text, and its reply
			// comes back under request code 7.
			String address = addressTv.getHint().toString();
			Intent intent7 = new Intent(AddMerchantActivity.this,
					InputActivity.class);

			intent7.putExtra("flag", 7);
			if (address != null && !"".equals(address)) {
				intent7.putExtra("address", address);
			} else {
				intent7.putExtra("address", "");
			}
			startActivityForResult(intent7, 7);
			break;
		case R.id.add_iv:
			// The map screen gets the typed address; its reply (code 3) carries the text under
			// "address" rather than "content".
			Intent address_intent = new Intent(AddMerchantActivity.this,
					GoogleAddMerchantMapActivity.class);
			address_intent.putExtra("address", addressTv.getText().toString());
			startActivityForResult(address_intent, 3);
			break;
		case R.id.tell_real:
			number = photoNumberTv.getText().toString();
			Intent tell_intent = new Intent(AddMerchantActivity.this,
					InputActivity.class);
			tell_intent.putExtra("flag", 4);
			tell_intent.putExtra("input", number);
			startActivityForResult(tell_intent, 4);
			break;
		// The phone TextView and its row start the same input screen with flag 4; the hours row
		// and TextView do the same with flag 5.
		case R.id.add_photonum:
			number = photoNumberTv.getText().toString();
			Intent tell_intent1 = new Intent(AddMerchantActivity.this,
					InputActivity.class);
			tell_intent1.putExtra("flag", 4);
			tell_intent1.putExtra("input", number);
			startActivityForResult(tell_intent1, 4);
			break;
		case R.id.time_real:
			time = timeEt.getText().toString();
			Intent time_intent = new Intent(AddMerchantActivity.this,
					InputActivity.class);
			time_intent.putExtra("flag", 5);
			time_intent.putExtra("input", time);
			startActivityForResult(time_intent, 5);
			break;
		case R.id.add_time:
			time = timeEt.getText().toString();
			Intent time_intent1 = new Intent(AddMerchantActivity.this,
					InputActivity.class);
			time_intent1.putExtra("flag", 5);
			time_intent1.putExtra("input", time);
			startActivityForResult(time_intent1, 5);
			break;
		case R.id.add_item:
			Intent intent2 = new Intent(AddMerchantActivity.this,
					TypeActivity.class);
			startActivityForResult(intent2, 6);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Each branch requires both codes to match and data to be non-null: 6 sets type and item,
		// 1 the Chinese name, 2 the English name, 3 and 7 the address, 4 the phone, 5 the hours.
		if (requestCode == 6 && resultCode == 6 && data != null) {
			Bundle bundle = data.getExtras();
			String type = bundle.getString("type");
			item = bundle.getString("item");

			tipTv1.setVisibility(View.INVISIBLE);
			add_type.setText(type);

		} else if (requestCode == 1 && resultCode == 1 && data != null) {
			// An empty Chinese name shows the tip again; any other text hides it.
			String content = data.getExtras().getString("content");
			if (!content.equals("")) {
				tipTv.setVisibility(View.INVISIBLE);
			} else {
				tipTv.setVisibility(View.VISIBLE);
			}
			cnNameTv.setText(content);
		} else if (requestCode == 2 && resultCode == 2 && data != null) {
			String content = data.getExtras().getString("content");
			enNameTv.setText(content);
		} else if (requestCode == 3 && resultCode == 3 && data != null) {
			String content = data.getExtras().getString("address");
			addressTv.setText(content);
		} else if (requestCode == 4 && resultCode == 4 && data != null) {
			String content = data.getExtras().getString("content");

			photoNumberTv.setText(content);
		} else if (requestCode == 5 && resultCode == 5 && data != null) {
			String content = data.getExtras().getString("content");

			timeEt.setText(content);
		} else if (requestCode == 7 && resultCode == 7 && data != null) {
			String content = data.getExtras().getString("content");
			addressTv.setText(content);

		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * A no-argument Handler binds to the looper of the thread that creates the activity, so these
	 * messages run on the UI thread. Each message first dismisses the loading dialog.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			tipsFactory.dismissLoadingDialog();
			Intent intent;
			switch (msg.what) {
			case 0:
				// mWSError was set by the worker before it sent this message.
				showShortToast(mWSError.getMessage());
				break;
			case 1:
				// Add and modify both show the server's points message here.
				if (flag.equals("modify")) {
					showShortToast(point_msg);
				} else {
					showShortToast(point_msg);
				}
				// The success screen receives the shop id from the response, the Chinese name and
				// the flag, and this form closes.
				Intent intent1 = new Intent(AddMerchantActivity.this,
						AddMerchantSuccessActivity.class);
				intent1.putExtra("shop_id", bean.getShop_id());
				intent1.putExtra("name", cnName);
				intent1.putExtra("flag", flag);
				startActivity(intent1);
				finish();
				break;
			case 3:
				showShortToast("请输入商户城市");
				break;
			case 4:
				showShortToast("未登陆");
				// The form is not finished, so it is still there after LoginActivity returns.
				intent = new Intent(AddMerchantActivity.this,
						LoginActivity.class);
				intent.putExtra("postcontent", 12345);
				startActivity(intent);
				break;
			case 5:
				showShortToast("对应商户已经存在");
				break;
			case 6:
				showShortToast("插入商户失败");
				break;
			}
		}
	};

	/**
	 * 
	 * @desc:添加修改商户业务实现
	 */
	private void loadData(String name, String enName, String location,
			String contact, String business_time, String city_type, String type) {

		// Chooses modifyMerchant ("shopError", with shopid) or addMerchant ("addShop"), sending
		// the coordinates getLng left in StaticString as strings. The int "result" is required,
		// while "points_msg" and "shop_id" are read with opt defaults.
		JSONObject result;
		int resultCode = 0;
		// Cleared so that an error from an earlier submit is not reported again.
		mWSError = null;
		try {
			if (flag.equals("modify")) {
				result = lc.modifyMerchant("shopError", name, enName, location,
						contact, business_time, city_type, type,
						String.valueOf(StaticString.merchantLat),
						String.valueOf(StaticString.merchantLng), shopid);
			} else {
				result = lc.addMerchant("addShop", name, enName, location,
						contact, business_time, city_type, type,
						String.valueOf(StaticString.merchantLat),
						String.valueOf(StaticString.merchantLng));
			}
			// A missing or non-integer "result" throws JSONException, which ends in message 0.
			resultCode = result.getInt("result");
			point_msg = result.optString("points_msg");
			Log.i("tag", "--->result:" + result.toString());
			bean.setShop_id(result.optInt("shop_id"));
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
		// An error takes precedence over any code. Result codes 1 to 6 are forwarded as the same
		// message what, and code 2 has no case in handler beyond closing the dialog.
		if (mWSError != null) {
			handler.sendEmptyMessage(0);
		} else if (resultCode == 1) {
			handler.sendEmptyMessage(1);
		} else if (resultCode == 2) {
			handler.sendEmptyMessage(2);
		} else if (resultCode == 3) {
			handler.sendEmptyMessage(3);
		} else if (resultCode == 4) {
			handler.sendEmptyMessage(4);
		} else if (resultCode == 5) {
			handler.sendEmptyMessage(5);
		} else if (resultCode == 6) {
			handler.sendEmptyMessage(6);
		}
	}

	/**
	 * Starts an asynchronous AMap geocode of the address within StaticString.CITY. The listener
	 * stores the first match's coordinates when the status code is 0, and 0.0/0.0 for any other
	 * code.
	 */
	public void getAddress(String address) {
		Geocoder geo = new Geocoder(this);
		GeocodeQuery query = new GeocodeQuery(address, StaticString.CITY);
		final GeocodeSearch search = new GeocodeSearch(this);
		search.getFromLocationNameAsyn(query);
		search.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
			@Override
			public void onRegeocodeSearched(RegeocodeResult arg0, int arg1) {

			}

			@Override
			public void onGeocodeSearched(GeocodeResult arg0, int arg1) {
				if (arg1 == 0) {
					GeocodeAddress geocodeAddress = arg0.getGeocodeAddressList().get(0);

					LatLonPoint latlonpoint = geocodeAddress.getLatLonPoint();
					StaticString.merchantLat = latlonpoint.getLatitude();
					StaticString.merchantLng = latlonpoint.getLongitude();

				} else {
					StaticString.merchantLat = 0.0;
					StaticString.merchantLng = 0.0;
				}
			}
		});
	}

	/**
	 * URL-encodes the address as UTF-8 and requests the geocoding JSON. It takes
	 * results[0].geometry.location and stores lat/lng in StaticString, then returns the raw
	 * response text. loadData reads those statics, so this must run first on the same thread.
	 */
	public String getLng(String address) {
		String encodeAddress = null;
		// UTF-8 is a charset every Java platform must support, so this catch is not expected to
		// run.
		try {
			encodeAddress = URLEncoder.encode(address, "utf-8");
			LogUtil.i("encodeAddress", "--->encodeAddress:" + encodeAddress);
		} catch (UnsupportedEncodingException e1) {

			e1.printStackTrace();
		}
		String url = "http://maps.google.com/maps/api/geocode/json?address="
				+ encodeAddress + "ka&sensor=true";
		new MySyncTask().get(url);

		String result = new MySyncTask().post(url);

		JSONObject json;
		try {

			// When the request fails, the text is MySyncTask's failure string, which is not JSON.
			// Parsing then throws and the coordinates are reset to 0.0, and the same
			// happens for an empty "results" array.
			json = new JSONObject(result);
			JSONArray ja = json.getJSONArray("results");

			JSONObject jo = ja.getJSONObject(0);

			JSONObject jo1 = jo.getJSONObject("geometry");

			JSONObject jo2 = jo1.getJSONObject("location");

			double lng = jo2.getDouble("lng");
			double lat = jo2.getDouble("lat");

			StaticString.merchantLat = lat;
			StaticString.merchantLng = lng;

		} catch (JSONException e) {
			e.printStackTrace();
			StaticString.merchantLat = 0.0;
			StaticString.merchantLng = 0.0;
		}
		return result;
	}

	/**
	 * Supplies fixed text in place of the error content when a request fails.
	 */
	class MySyncTask extends SyncHttpClient {

		@Override
		public String onRequestFailed(Throwable error, String content) {
			return "定位失败";
		}

	}
}
