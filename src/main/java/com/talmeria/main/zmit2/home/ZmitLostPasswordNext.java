/*
 * Shows the user name and email handed over in the launching intent, checks the code the user
 * types, and asks the server through LogicProxy.getPsdByEmail to send the password to that email.
 * The request runs on a worker thread that reports back only through mHandler: what 0 means
 * success and 1 means failure. Before posting 1, the worker leaves the failure text in failDesc.
 * One reusable dialog shows every outcome, and isok tells its OK button whether to close the
 * screen or only dismiss.
 */
package com.talmeria.main.zmit2.home;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.talmeria.comm.WSError;
import com.talmeria.dianping.R;
import com.talmeria.main.zmit2.register.LoginActivity;
import com.talmeria.model.LogicProxy;
import com.talmeria.model.StaticString;

import org.json.JSONObject;

public class ZmitLostPasswordNext extends Activity {
	/**
	 * failDesc is written either by toNext on the UI thread or by the worker thread before it
	 * posts message 1; the handler reads it afterwards to fill the dialog.
	 */
	private String username, useremail, usercode, failDesc;
	private LogicProxy lc = new LogicProxy();
	private EditText usercodeET;
	private TextView usernameTV, useremailTV;
	private Button send;
	private ImageView titleBack;
	private AlertDialog.Builder showDialog;
	private Handler mHandler;
	private LoadingData progressDialog;
	private boolean isok = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zmit_lost_password_next);
		getdata();
		createHandler();
		createDialog();
		// getView must run before initView, which writes into the text views it looks up, and
		// getdata must run before initView so the two strings are already set.
		getView();
		initView();
	}

	private void createDialog() {
		showDialog = new AlertDialog.Builder(this);
		showDialog.setIcon(R.drawable.title);
		showDialog.setTitle("忘记密码");
		showDialog.setPositiveButton(R.string.ok,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int arg1) {
						send.setClickable(true);
						if (isok) {
							dialog.dismiss();
							finish();
						} else {
							dialog.dismiss();
						}
					}
				});
		showDialog.create();
		progressDialog = new LoadingData(this);
	}

	private void createHandler() {
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				// Case 0 replaces failDesc with a fixed success text, so on success no text from
				// the server is shown.
				case 0:
					send.setClickable(true);
					isok = true;
					StaticString.closeLoading(progressDialog);
					failDesc="密码已经发送到您的注册邮箱，请注意查收";
					showDialog.setMessage(failDesc);
					showDialog.show();
					break;
				case 1:
					send.setClickable(true);
					isok = false;
					StaticString.closeLoading(progressDialog);
					showDialog.setMessage(failDesc);
					showDialog.show();
					Log.e("", "tupian chushihua  notify");
					break;
				}

			}

		};
	}

	protected void go() {
		Intent i = new Intent();
		i.setClass(this, LoginActivity.class);
		StaticString.myStartActivity(i, this, true);
	}

	private void initView() {
		usernameTV.setText(username);
		useremailTV.setText(useremail);

	}

	/**
	 * Assumes the intent carries extras; if it has none, getExtras returns null and the reads
	 * fail, while a missing key only leaves username or useremail null.
	 */
	private void getdata() {
		Bundle bun = getIntent().getExtras();
		username = bun.getString("userName");
		useremail = bun.getString("emailAddress");
	}

	private void getView() {
		send = (Button) findViewById(R.id.mit_lostpsd_next);
		titleBack = (ImageView) findViewById(R.id.mit_id_title_change_back);
		usercodeET = (EditText) findViewById(R.id.mit_usercodeET);
		usernameTV = (TextView) findViewById(R.id.mit_usernameTV);
		useremailTV = (TextView) findViewById(R.id.mit_useremailTV);
		usercodeET.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {
				usercode = usercodeET.getText().toString();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

		});

		setListener();
	}

	private void setListener() {
		send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Blocking the button before the check stops a second tap from starting a parallel
				// request; both handler cases and the dialog's OK button make it clickable again.
				send.setClickable(false);
				toNext();
			}
		});
		titleBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				goBack();
			}
		});

	};

	private void goBack() {
		finish();
	}

	/**
	 * Reads the field directly rather than relying on the watcher's copy, then trims: "
	 * AB12CD34EF " becomes 10 characters and is sent, while "12345" fails the check.
	 */
	private void toNext() {
		usercode = usercodeET.getText().toString();
		usercode = usercode.trim();
		// 验证码必须为10位
		if (usercode.length() != 10) {
			// No request is started, so the button is made clickable again right away.
			send.setClickable(true);
			failDesc = "验证码不合法";
			showDialog.setMessage(failDesc);
			showDialog.show();
			isok = false;
		} else {
			send();
		}
	}

	private void send() {
		new Thread(new Runnable() {
			public void run() {

				try {
					JSONObject result = lc.getPsdByEmail(usercode, username,
							useremail);

					// Any result other than the string "1" counts as failure, including a missing
					// field, for which optString gives an empty string; only WSError is caught
					// here.
					if ("1".equals(result.optString("result"))) {
						mHandler.sendEmptyMessage(0);
					} else {
						failDesc = result.optString("resultDesc");

						mHandler.sendEmptyMessage(1);
					}
				} catch (WSError e) {
					e.printStackTrace();
					failDesc = e.getMessage();
					mHandler.sendEmptyMessage(1);
				}
			}
		}).start();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
}
