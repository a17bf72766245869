/*
 * Takes a phone number and area code, asks the server to send a verification code, and opens
 * InputAuthActivity on success. The number, area code and send time are kept in static fields that
 * InputAuthActivity reads later. The area code starts at a built-in default and can be changed
 * through SelectCountryActivity, whose answer arrives in onActivityResult. The request runs on a
 * worker thread behind a loading dialog, which handler dismisses when any message arrives.
 */
package com.talmeria.main.zmit2.register;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talmeria.comm.WSError;
import com.talmeria.dianping.R;
import com.talmeria.main.zmit2.commom.TipsFactory;
import com.talmeria.main.zmit2.manager.AppApplication;
import com.talmeria.main.zmit2.sortListview.ClearEditText;
import com.talmeria.model.LogicProxy;
import com.talmeria.model.StaticString;
import com.talmeria.util.ToastUtil;

import org.apache.http.ParseException;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 手机注册页面
 * 
 */
public class PhoneNumberRegisterAcitvity extends Activity implements
		View.OnClickListener {

	/**
	 * Server result values that handler treats as success and as error.
	 */
	private static final int SUCCESS = 1;
	private static final int ERROR = 0;

	private ClearEditText editText;
	private LinearLayout backLinear;
	private Button submitBt;
	private String tag = getClass().getName();
	/**
	 * Shared with InputAuthActivity; both are set on each Get tap before the request.
	 */
	public static String phoneNum, area_code;
	/**
	 * Time of the last successful send in ms, stamped here and by InputAuthActivity's resend; the
	 * code check there allows 5 minutes from it.
	 */
	public static long oldTime;
	private WSError mWSError = null;
	private TextView country, zoneTv;
	/**
	 * Default area code until the country picker returns one.
	 */
	private String zone = "86";
	private LogicProxy lc;
	private String failDesc;
	private TextView rules;
	private LinearLayout countryLinear;
	private TipsFactory tips;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		AppApplication.activityList.add(this);
		initView();
	}

	private void initView() {
		lc = new LogicProxy();
		tips = TipsFactory.getInstance();
		backLinear = (LinearLayout) findViewById(R.id.title_back);

		country = (TextView) findViewById(R.id.countryTextView);
		zoneTv = (TextView) findViewById(R.id.countryZoneTv);
		submitBt = (Button) findViewById(R.id.get);
		rules = (TextView) findViewById(R.id.rules);
		countryLinear = (LinearLayout) findViewById(R.id.select_country);

		editText = (ClearEditText) findViewById(R.id.countryEt);
		backLinear.setOnClickListener(this);
		submitBt.setOnClickListener(this);
		rules.setOnClickListener(this);
		countryLinear.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			finish();
			break;

		case R.id.select_country:
			Intent intent1 = new Intent(PhoneNumberRegisterAcitvity.this,
					SelectCountryActivity.class);
			startActivityForResult(intent1, 1);
			break;

		case R.id.get:
			// The number is trimmed, and emptiness is the only check before the request.
			phoneNum = editText.getText().toString().trim();
			area_code = zone;
			if (phoneNum.equals("")) {
				ToastUtil.showShortToast(this, "请输入手机号!");
				return;
			}
			tips.showLoadingDialog(this);
			new Thread() {
				@Override
				public void run() {
					// Exceptions that load does not catch are only printed, so no message is sent
					// for them.
					try {
						load(phoneNum, zone);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}.start();
			break;
		case R.id.rules:
			Intent intent = new Intent(PhoneNumberRegisterAcitvity.this,
					RulesActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 1 matches the picker launch above. The picker must answer with result code
		// 1 and a non-null intent; otherwise the current zone is kept.
		if (requestCode == 1 && resultCode == 1&&data!=null) {
			String name = data.getStringExtra("name");
			zone = data.getStringExtra("zone");
			country.setText(name);
			zoneTv.setText(zone + "+");
		}
	};

	public Handler handler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			// Dismissed first, so every outcome, success or failure, clears the dialog.
			tips.dismissLoadingDialog();
			switch (msg.what) {
			case SUCCESS:
				// Starts the 5-minute window that InputAuthActivity checks.
				oldTime = System.currentTimeMillis();
				Intent intent = new Intent(PhoneNumberRegisterAcitvity.this,
						InputAuthActivity.class);
				intent.putExtra("phoneNumber", phoneNum);
				intent.putExtra("zone", zone);
				startActivity(intent);
				break;
			case 11:
				ToastUtil.showShortToast(PhoneNumberRegisterAcitvity.this,
						"该号码已经注册过");
				break;
			case 112314:
				ToastUtil.showShortToast(PhoneNumberRegisterAcitvity.this,
						"同一号码一天最多使用10次，该号码已超数");
				break;
			case ERROR:
				ToastUtil.showShortToast(PhoneNumberRegisterAcitvity.this,
						mWSError != null ? mWSError.getTip(getApplicationContext()) : failDesc);
				break;
			default:
				ToastUtil.showShortToast(PhoneNumberRegisterAcitvity.this,
						failDesc);
				break;
			}

		};
	};

	/**
	 * Same request as InputAuthActivity.load, but every result code, including 1, is sent so
	 * handler can open the next screen. StaticString.auth takes the verify field before the result
	 * code is looked at.
	 */
	public void load(String phone_num, String area_code) {
		int resultCode = 0;
		mWSError = null;
		try {
			JSONObject result = lc.requestRegisterAuth(0, phone_num, area_code);
			resultCode = result.getInt("result");

			failDesc = result.optString("failDesc");
			StaticString.auth = result.optString("verify");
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
		if (mWSError != null) {
			handler.sendEmptyMessage(ERROR);
		} else {
			handler.sendEmptyMessage(resultCode);
		}

	}
}
