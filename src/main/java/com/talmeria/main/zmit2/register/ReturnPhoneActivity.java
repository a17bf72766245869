/*
 * Phone-based password recovery. Tapping the code button stores the number in the static phone
 * field, runs load on a new thread and starts a 60-second TimeCount that locks the button. load
 * calls LogicProxy.requestReturnPassword, keeps the returned "verify" value in auth and reports
 * through handler, which shows toasts on the main thread. On submit, the typed code is compared
 * with auth locally, with no further request, and a match opens NewPasswordActivity.
 */
package com.talmeria.main.zmit2.register;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talmeria.comm.WSError;
import com.talmeria.dianping.R;
import com.talmeria.main.zmit2.manager.AppApplication;
import com.talmeria.main.zmit2.sortListview.ClearEditText;
import com.talmeria.model.LogicProxy;
import com.talmeria.util.ToastUtil;

import org.apache.http.ParseException;
import org.json.JSONException;
import org.json.JSONObject;

public class ReturnPhoneActivity extends Activity implements View.OnClickListener {

	private LinearLayout backLinear;

	private TextView title;

	private Button authBt;
	
	private Button submitBt;

	/**
	 * Static, so its value is shared across instances of this screen rather than reset with each
	 * one; submit treats "" as no code requested yet.
	 */
	public static String phone = "";

	private ClearEditText numberEt;
	
	private ClearEditText authEt;

	private String tag = getClass().getName();

	private LogicProxy lc = new LogicProxy();

	/**
	 * Cleared at the start of each request; a non-null value means the last request threw, and it
	 * takes priority over failDesc in the ERROR toast.
	 */
	private WSError mWSError = null;

	/**
	 * Holds the server's "verify" value; the initial "" never matches, because an empty typed code
	 * is rejected first.
	 */
	private String auth="";
	
	private String failDesc;

	private static final int ERROR = 0;
	private static final int SUCCESS = 1;

	public Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {

			switch (msg.what) {
			// Reached for a caught exception and also for a server "result" of 0, since load posts
			// the result code unchanged; in the second case mWSError is null and failDesc is
			// shown.
			case ERROR:
				if (mWSError != null) {
					ToastUtil.showShortToast(ReturnPhoneActivity.this,
							mWSError.getTip(ReturnPhoneActivity.this));
				} else {
					ToastUtil.showShortToast(ReturnPhoneActivity.this, failDesc);
				}
				break;
			// A result of 1 produces no toast; the user goes on by typing the received code.
			case SUCCESS:

				break;
			// Any other code, for example 2, shows the server's failDesc.
			default:

				ToastUtil.showShortToast(ReturnPhoneActivity.this, failDesc);
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_returnphone);
		AppApplication.activityList.add(this);
		initView();
	}

	private void initView() {
		backLinear = (LinearLayout) findViewById(R.id.title_back);
		title = (TextView) findViewById(R.id.title_tips);
		title.setText("手机号找回密码");
		authBt = (Button) findViewById(R.id.return_phone_fire);
		submitBt = (Button) findViewById(R.id.return_phone_submit);
		numberEt = (ClearEditText) findViewById(R.id.username);
		authEt = (ClearEditText) findViewById(R.id.password);
		backLinear.setOnClickListener(this);
		authBt.setOnClickListener(this);
		submitBt.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			finish();
			break;
		case R.id.return_phone_fire:
			phone = numberEt.getText().toString();
			// The number is not trimmed, so only a completely empty field is refused here.
			if (phone.equals("")) {
				ToastUtil.showShortToast(this, "请输入电话号码!");
			} else {
				new Thread() {
					public void run() {
						load(phone);
					}
				}.start();
				// The label counts down once per second, and the button becomes usable again only
				// in onFinish.
				TimeCount time = new TimeCount(60000, 1000);// 构造CountDownTimer对象
				time.start();// 开始计时
			}
			break;
		case R.id.return_phone_submit:
			String authStr=authEt.getText().toString();
			// Checks the static phone, which only the code button sets, rather than what numberEt
			// holds now.
			if(phone.equals("")){
				ToastUtil.showShortToast(this, "电话号码不能为空");
			}else{
				if (authStr.equals("")) {
					ToastUtil.showShortToast(this, "请输入验证码");
				}else if(!auth.equals(authStr)){
					ToastUtil.showShortToast(this, "验证码错误");
				}else{
					Intent intent=new Intent(ReturnPhoneActivity.this,NewPasswordActivity.class);
					startActivity(intent);
				}
			}
			break;
		}
	}

	/**
	 * Runs on the worker thread started in onClick; it does the blocking request and passes
	 * results back only through handler messages.
	 */
	public void load(String phone_num) {
		int resultCode = 0;
		// clear the error left by an earlier request
		mWSError = null;
		try {
			JSONObject result = lc.requestReturnPassword(2, phone_num);
			// getInt throws JSONException for a missing or non-numeric "result"; that becomes a
			// WSError with code 1 and is reported as ERROR.
			resultCode = result.getInt("result");
			failDesc=result.optString("failDesc");
			// Once "result" has been read, auth is overwritten even when the code signals failure;
			// a missing "verify" gives "".
			auth=result.optString("verify");
		} catch (JSONException e1) {
			e1.printStackTrace();
			mWSError = new WSError(e1.getMessage(), 1);
		} catch (ParseException e1) {
			e1.printStackTrace();
			mWSError = new WSError(e1.getMessage(), 1);
		} catch (WSError e) {
			e.printStackTrace();
			mWSError = e;
		}

		if (mWSError != null) {
			handler.sendEmptyMessage(ERROR);
		} else {
			// The server code is used directly as the message's what, so 1 maps to SUCCESS and 0
			// to ERROR.
			handler.sendEmptyMessage(resultCode);
		}
	}

	/**
	 * Sends the same request and parses and reports the result exactly as load does.
	 */
	public void verify(String phone_num) {
		int resultCode = 0;
		// clear the error left by an earlier request
		mWSError = null;
		try {
			JSONObject result = lc.requestReturnPassword(2, phone_num);
			resultCode = result.getInt("result");
			failDesc=result.optString("failDesc");
			auth=result.optString("verify");
		} catch (JSONException e1) {
			e1.printStackTrace();
			mWSError = new WSError(e1.getMessage(), 1);
		} catch (ParseException e1) {
			e1.printStackTrace();
			mWSError = new WSError(e1.getMessage(), 1);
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

	class TimeCount extends CountDownTimer {

		public TimeCount(long millisInFuture, long countDownInterval) {

			super(millisInFuture, countDownInterval);

		}

		@Override
		public void onTick(long millisUntilFinished) {
			authBt.setClickable(false);// 设置不能点击
			// Integer division truncates, so 45500 ms left shows 45; the button also stays
			// disabled and grey.
			authBt.setText(millisUntilFinished / 1000 + "秒后重新发送");// 设置倒计时时间
			authBt.setBackgroundResource(R.color.color_ddd);
		}

		@Override
		public void onFinish() {
			// Restores the label, clickability and background, so a new code can be requested.
			authBt.setText("获取验证码");
			authBt.setClickable(true);
			authBt.setBackgroundResource(R.drawable.counttime_bt);
		}

	}
}
