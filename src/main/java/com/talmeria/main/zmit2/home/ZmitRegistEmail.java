/*
 * Collects an email address for sign-up, sends it to the server through LogicProxy.registEmail on
 * a background thread, and reports the outcome in one shared alert dialog. The send button is
 * disabled on click and turned back on when a result code reaches mHandler on the main thread,
 * which takes the dialog text from failedesc. On success the address is saved under "email" in the
 * "login" preferences, where ZmitRegistNumber reads it, and the dialog's OK button then opens
 * ZmitRegistNumber. onCreate builds the handler and the dialogs before any click can send a
 * request.
 */
package com.talmeria.main.zmit2.home;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.talmeria.comm.WSError;
import com.talmeria.dianping.R;
import com.talmeria.model.LogicProxy;
import com.talmeria.model.StaticString;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;

import org.apache.http.ParseException;
import org.json.JSONException;
import org.json.JSONObject;

public class ZmitRegistEmail extends Activity {
	private EditText emailaddED;
	private Button registEmailSend;
	private ImageView titleRight;
	private ImageView registEmailBack;
	private TextView textview1;
	private TextView textview2;
	/**
	 * Kept in step with the text field by the watcher in getView, and read again from the field
	 * before each send.
	 */
	private String emailAddress = "";
	private LogicProxy lc = new LogicProxy();
	/**
	 * Set by mHandler just before the result dialog is shown; the dialog's OK listener reads it to
	 * decide whether to move on to ZmitRegistNumber.
	 */
	private boolean registerSuccess = false;
	private Handler registEmailHandler;
	private TextView titleInfo;
	private ImageView titleBack;
	private LoadingData progressDialog;
	private AlertDialog.Builder showDialog;
	private SharedPreferences SP;
	/**
	 * Dialog text, written by the worker thread or by goToRegistActivity just before a code is
	 * sent to mHandler.
	 */
	private String failedesc;
	/**
	 * Result codes: 0 success, 1 request error raised as WSError, 2 refusal by the server, 3 empty
	 * address.
	 */
	private Handler mHandler;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zmit_layout_register_email);
		getView();
		creatHandler();
		createDialog();
		titleInfo.setText("");
		titleRight.setVisibility(View.INVISIBLE);
	}

	private void createDialog() {
		showDialog = new AlertDialog.Builder(this);
		showDialog.setIcon(R.drawable.title);
		showDialog.setTitle(R.string.zmit_regist_get_test_code);
		// One listener serves every outcome: after a success it opens ZmitRegistNumber, and in
		// each case it re-enables the send button and closes the dialog.
		showDialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (registerSuccess) {
					Intent registuser = new Intent();
					registuser.setClass(ZmitRegistEmail.this,
							ZmitRegistNumber.class);
					StaticString.myStartActivity(registuser, ZmitRegistEmail.this,
							true);
				}
				registEmailSend.setClickable(true);
				dialog.dismiss();
			}
		});
		showDialog.create();
		// The loading dialog is built once here and shown by goToRegistActivity for each request.
		progressDialog = new LoadingData(this);
	}

	private void creatHandler() {
		mHandler = new Handler(){
			@Override
			public void dispatchMessage(Message msg) {
				super.dispatchMessage(msg);
				if (!isFinishing()) {
					switch (msg.what) {
					case 0:
						registEmailSend.setClickable(true);
						if (!isFinishing()) {
							StaticString.closeLoading(progressDialog);
							registerSuccess = true;
							SP = getSharedPreferences("login",
									Context.MODE_PRIVATE);
							// Stores the address that was sent so that ZmitRegistNumber can pass
							// it along when it registers the user name.
							SP.edit().putString("email", emailAddress).commit();

							showDialog.setTitle(R.string.zmit_regist_get_test_code);
							showDialog.setMessage(failedesc);
							showDialog.show();
						}
						// Cases 0 to 2 return here, so the closeLoading after the switch is
						// reached only for code 3 and unknown codes.
						return;
					case 1:
						registEmailSend.setClickable(true);
						if (!isFinishing()) {
							StaticString.closeLoading(progressDialog);
							registerSuccess = false;
							showDialog.setMessage(failedesc);
							showDialog.show();
						}
						return;
					case 2:
						registEmailSend.setClickable(true);
						if (!isFinishing()) {
							StaticString.closeLoading(progressDialog);
							registerSuccess = false;
							showDialog.setMessage(failedesc);
							showDialog.show();
						}
						return;
					// Code 3 is sent before the loading dialog is shown.
					case 3:
						registEmailSend.setClickable(true);
						if (!isFinishing()) {
							registerSuccess = false;
							showDialog.setMessage(failedesc);
							showDialog.show();
						} else {
							return;
						}
						break;
					default:
						break;
					}
					if (!isFinishing()) {
						StaticString.closeLoading(progressDialog);
					}
				}
			}
		};
	}

	private void getView() {
		titleInfo = (TextView) findViewById(R.id.mit_id_title_info);
		titleBack = (ImageView) findViewById(R.id.mit_id_title_back);
		titleRight = (ImageView) findViewById(R.id.mit_id_title_right);
		textview2 = (TextView) findViewById(R.id.mit_id_regist_email_secret);
		String str = textview2.getText().toString();
		// Wraps the layout's text in underline markup so it reads as a link; a tap on it opens the
		// terms screen.
		textview2.setText(Html.fromHtml("<u>" + str + "</u>"));
		textview2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				goToSecret();
			}
		});
		emailaddED = (EditText) findViewById(R.id.mit_id_regist_email);
		registEmailSend = (Button) findViewById(R.id.mit_id_regist_email_send);
		emailaddED.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				emailAddress = emailaddED.getText().toString();
			}
		});

	}

	/**
	 * Opens ZmitSecretText with falg 2, so the terms text is shown without the extra heading that
	 * falg 1 adds.
	 */
	private void goToSecret(){
		Intent i = new Intent();
		i.setClass(this, ZmitSecretText.class);
		i.putExtra("falg", 2);
		i.putExtra("titleinfo","未名空间用户使用条款");
		StaticString.myStartActivity(i, this, false);
	}

	private void goToRegistActivity() {
		emailAddress = emailaddED.getText().toString();
		// Empty input gives code 3 with no loading dialog; more than 3 characters starts the
		// request; 1 to 3 characters only re-enables the button, with no message. For example
		// "a@b" is neither sent nor reported.
		if (emailAddress == null || emailAddress.length() < 1) {
			failedesc = "请输入您的邮箱地址";
			mHandler.sendEmptyMessage(3);
		} else if (emailAddress.length() > 3) {
			progressDialog.show();
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						JSONObject result = lc.registEmail(emailAddress);
						Log.e("", "login  result" + result.toString()
								+ "login  :" + result.optJSONArray("data"));
						// A result field of "1" means success (code 0); any other value goes to
						// code 2, and in both cases faileDesc becomes the dialog text.
						if ("1".equals(result.optString("result"))) {
							failedesc = result.optString("faileDesc");
							mHandler.sendEmptyMessage(0);
						} else {
							failedesc = result.optString("faileDesc");
							mHandler.sendEmptyMessage(2);
						}
					} catch (WSError e) {
						e.printStackTrace();
						// The WSError message becomes the dialog text under code 1.
						failedesc = e.getMessage();
						mHandler.sendEmptyMessage(1);
					}
				}
			}).start();
		} else {
			registEmailSend.setClickable(true);
		}
	}

	public void myClick(View target) throws JSONException, ParseException,
			IOException {
		// Dispatches by view id to the send action, the terms screen or finishing the activity.
		switch (target.getId()) {
		case R.id.mit_id_regist_email_send:
			// Disabled first so a second tap cannot start another request while one is running;
			// each of the four handler codes turns it back on.
			registEmailSend.setClickable(false);
			goToRegistActivity();
			break;
		case R.id.mit_id_regist_email_secret: {
			Log.e("", "12345 678 ");
			goToSecret();
		}

			break;
		case R.id.mit_id_title_back:
			goBack();
			break;
		}
	}

	private void goToTalmeriaPact(){
		Intent i = new Intent();
		i.setClass(this, ZmitSecretText.class);
		i.putExtra("falg", 1);
		i.putExtra("titleinfo","mitbbs协议");
		StaticString.myStartActivity(i, this, false);
	}
	private void goBack() {
		finish();
	}

	@Override
	public void onResume() {
		super.onResume();
		// The MobclickAgent onResume and onPause calls are paired so the analytics library can
		// time this screen.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
