/*
 * Shows the phone number passed in from the registration screen, lets the user ask for a new
 * verification code, and checks the typed code before opening UserSettingActivity. The code to
 * match is kept in StaticString.auth and the send time in PhoneNumberRegisterAcitvity.oldTime. A
 * load method writes both on a background thread, and its results reach the UI through handler. A
 * TimeCount countdown locks the resend button for 60 seconds after the screen opens and again
 * after each resend.
 */
package com.talmeria.main.zmit2.register;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talmeria.comm.WSError;
import com.talmeria.dianping.R;
import com.talmeria.main.zmit2.manager.AppApplication;
import com.talmeria.main.zmit2.sortListview.ClearEditText;
import com.talmeria.model.LogicProxy;
import com.talmeria.model.StaticString;
import com.talmeria.util.ToastUtil;

import org.apache.http.ParseException;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 手机验证页面
 * 
 */
public class InputAuthActivity extends Activity implements View.OnClickListener {
	private TextView phoneNumber;
	private ClearEditText edit;
	private Button againGet;
	private Button nextBt;
	private LinearLayout backLinear;
	private TextView titleTextView;
	private String phoneNumberstr;
	private String tag = getClass().getName();
	/**
	 * Set when Next is pressed and compared with PhoneNumberRegisterAcitvity.oldTime to find how
	 * long ago the code was sent.
	 */
	private long time;

	private WSError mWSError = null;
	private String result = "";
	private String zone = "";
	private LogicProxy lc;
	/**
	 * Server failure text from the last load, or a local message when the resend thread throws;
	 * handler shows it for code 0 without a WSError and for every code it does not list.
	 */
	private String failDesc;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_inputauth);
		// Registered so NewPasswordActivity's success path can finish every listed activity at
		// once.
		AppApplication.activityList.add(this);
		initView();

		Intent intent = getIntent();
		// Both extras come from PhoneNumberRegisterAcitvity's success branch; zone is sent again
		// when a new code is requested.
		phoneNumberstr = intent.getStringExtra("phoneNumber");
		zone = intent.getStringExtra("zone");
		phoneNumber.setText(phoneNumberstr);
	}

	private void initView() {
		lc = new LogicProxy();
		backLinear = (LinearLayout) findViewById(R.id.title_back);
		titleTextView = (TextView) findViewById(R.id.title_tips);
		titleTextView.setText(getResources().getString(R.string.inputauth));
		phoneNumber = (TextView) findViewById(R.id.auth_phoneNumber);
		edit = (ClearEditText) findViewById(R.id.auth_input);
		againGet = (Button) findViewById(R.id.readerTime);
		nextBt = (Button) findViewById(R.id.auth_next);

		// 60000 ms in total with a tick every 1000 ms, so the button counts down from about 59
		// seconds.
		TimeCount timeCount = new TimeCount(60000, 1000);
		timeCount.start();
		backLinear.setOnClickListener(this);
		againGet.setOnClickListener(this);
		nextBt.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			finish();
			break;
		case R.id.readerTime:
			// 重新获取验证码
			new Thread() {
				public void run() {
					try {
						load(InputAuthActivity.this.phoneNumberstr, zone);
					} catch (Exception e) {
						result = "";
						failDesc = "获取验证码失败，请重试";
						handler.sendEmptyMessage(-1);
					}
				};
			}.start();
			// A new countdown locks the resend button again right after the request starts.
			TimeCount timeCount = new TimeCount(60000, 1000);
			timeCount.start();
			break;
		case R.id.auth_next:
			time = System.currentTimeMillis();
			// Milliseconds since the last successful send; oldTime is static and shared with the
			// registration screen.
			long temp = time - PhoneNumberRegisterAcitvity.oldTime;
			Log.e(tag, "注册超时:" + temp);
			String auth = edit.getText().toString();
			if (auth.equals("")) {
				ToastUtil.showShortToast(this, "请输入验证码!");
				return;
			}
			// The typed code must equal the verify field from the most recent server response.
			if (!StaticString.auth.equals(auth)) {
				StaticString.showToast(this, "验证码不正确");
				return;
			}
			// 5 * 60 * 1000 = 300000 ms, so a code sent 301000 ms ago is refused; this check runs
			// after the match check, so a wrong code is reported as wrong even when it has also
			// expired.
			if (temp > 5 * 60 * 1000) {
				StaticString.showToast(this, "验证码已过时，请重新获取验证码");
				return;
			}
			Intent intent = new Intent(InputAuthActivity.this,
					UserSettingActivity.class);
			startActivity(intent);

			break;

		default:
			break;
		}
	}

	/**
	 * Drives the resend button: grey, unclickable and showing the seconds left while ticking, then
	 * clickable again with its normal background when done. Example: a tick with 42500 ms left
	 * shows 42 because of integer division.
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			againGet.setText("重新发送验证码");
			againGet.setClickable(true);
			againGet.setBackgroundResource(R.drawable.counttime_bt);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			againGet.setClickable(false);
			againGet.setText(millisUntilFinished / 1000 + "秒后重新发送");
			againGet.setBackgroundResource(R.color.color_ddd);
		}
	}

	/**
	 * Created as a field on the main thread, so messages sent from the worker threads are handled
	 * there and may touch views.
	 */
	public Handler handler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			// Server codes 11 and 112314 have fixed texts; 0 shows the WSError tip when there was
			// one, otherwise failDesc.
			switch (msg.what) {
			case 11:
				ToastUtil.showShortToast(getApplicationContext(), "该号码已经注册过");
				break;
			case 112314:
				ToastUtil.showShortToast(getApplicationContext(), "同一号码一天最多使用10次，该号码已超数");
				break;
			case 0:
				ToastUtil.showShortToast(getApplicationContext(),
						mWSError != null ? mWSError.getTip(getApplicationContext()) : failDesc);
				break;
			default:
				ToastUtil.showShortToast(getApplicationContext(), failDesc);
				break;
			}

		};
	};

	/**
	 * Requests a new code with 0 as the first argument and stores the server's failDesc and verify
	 * fields. JSON, parse and WSError failures become message 0. A result of 1 sends no message
	 * and only restarts the expiry window; any other code goes to handler unchanged.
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
			handler.sendEmptyMessage(0);
		} else {
			if (resultCode != 1) {
				handler.sendEmptyMessage(resultCode);
			} else {
				// Success restarts the 5-minute window used by the Next check.
				PhoneNumberRegisterAcitvity.oldTime = System.currentTimeMillis();
			}
		}

	}
}
