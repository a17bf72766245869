/*
 * Completes sign-up: reads a verification code, a user name and a password entered twice, checks
 * them locally, then calls LogicProxy.registUsername on a background thread with the email address
 * that ZmitRegistEmail saved in the "login" preferences. Outcomes come back as message codes to
 * registHandler on the main thread, which shows them in one shared alert dialog built by
 * createDialog. On success the user name goes into app-wide state and preferences and OK leads to
 * LoginActivity; on a server refusal the name and password fields are cleared. The register button
 * is disabled on click and every handler branch re-enables it.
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
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.talmeria.comm.WSError;
import com.talmeria.dianping.R;
import com.talmeria.main.zmit2.manager.AppApplication;
import com.talmeria.main.zmit2.register.LoginActivity;
import com.talmeria.model.LogicProxy;
import com.talmeria.model.StaticString;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;

import org.apache.http.ParseException;
import org.json.JSONException;
import org.json.JSONObject;

public class ZmitRegistNumber extends Activity {
	private EditText sixCodeED;
	private EditText userNameED;
	private EditText passwordED;
	private EditText confirmPW;
	private Button registButton;
	private ImageView titleRight;
	/**
	 * Copies of the field texts, updated by the watchers in getView and read again in registNum
	 * before validation.
	 */
	private String sixCodeNum = "";
	private String userName = "";
	private String password = "";
	/**
	 * Local validation message shown under code 0; failedesc carries the server or error text
	 * shown under codes 2 and 3.
	 */
	private String dialogTitle = "";
	private LogicProxy lc = new LogicProxy();
	private LoadingData registerDialog = null;
	private Handler registHandler;
	private boolean registSuccess = false;
	private SharedPreferences mSp;
	private AlertDialog.Builder showDialog;
	private TextView titleInfo;
	private SharedPreferences SP;
	private String emailAddress;
	private String failedesc;
	private SharedPreferences sp;
	/**
	 * Logged through AppApplication.setEvent on each register click; SCREEN_NAME is reported from
	 * onResume.
	 */
	private static final String EVENT_NAME = "RegistButtonTouchEvent";
	private static final String SCREEN_NAME = "RegistView";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zmit_layout_register);
		getView();
		createDialog();
		// The same "login" file ZmitRegistEmail writes the email into; here it also receives the
		// registered user name.
		mSp = this.getSharedPreferences("login", Activity.MODE_PRIVATE);
		// Codes: 0 local validation failure, 1 success, 2 server refusal, 3 request error; any
		// other code only re-enables the button and closes the loading dialog.
		registHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (!isFinishing()) {
					switch (msg.what) {
					case 0:
						registSuccess = false;
						// Messages posted by registNum are handled after it returns, so this also
						// closes the loading dialog that the short-password branch opens right
						// after posting code 0.
						dismissDialog();
						showDialog.setMessage(dialogTitle);
						showDialog.show();
						registButton.setClickable(true);
						break;
					case 1:
						// Publishes the new account: the user name in app data, StaticString and
						// the "login" preferences, the password in StaticString, and an isRegist
						// flag in the "register" preferences.
						StaticString.appData.setUserName(userName);
						mSp.edit().putString("username", userName).commit();
						StaticString.user_name = userName;
						StaticString.user_passwd = password;
						StaticString.closeLoading(registerDialog);
						sp = getSharedPreferences("register",
								Context.MODE_PRIVATE);
						sp.edit().putBoolean("isRegist", true).commit();
						showDialog.setMessage("注册成功！");
						// This replaces the OK listener on the shared builder for the success
						// dialog only; a dismiss-only OK is restored right after it is shown.
						showDialog.setPositiveButton(R.string.ok,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										Intent registuser = new Intent();
										registuser
												.setClass(
														ZmitRegistNumber.this,
														LoginActivity.class);
										registuser.putExtra("username",
												userName);
										StaticString.myStartActivity(registuser,
												ZmitRegistNumber.this, false);
										dialog.dismiss();
									}
								});

						showDialog.show();
						showDialog.setPositiveButton(R.string.ok, null);
						registButton.setClickable(true);
						break;
					case 2:
						showDialog.setMessage(failedesc);
						showDialog.show();
						StaticString.closeLoading(registerDialog);
						// A refusal clears the name and both password fields but keeps the
						// verification code, so the user can retry with it.
						userName = "";
						userNameED.setText("");
						password = "";
						passwordED.setText("");
						confirmPW.setText("");
						registButton.setClickable(true);
						break;
					case 3:
						showDialog.setMessage(failedesc);
						showDialog.show();
						registButton.setClickable(true);
						break;
					default:
						registButton.setClickable(true);
						dismissDialog();
						break;
					}
				}
			}

		};
	}

	/**
	 * The default OK only dismisses; the success branch swaps it for a moment. The loading dialog
	 * made here is reused for every request.
	 */
	protected void createDialog() {
		showDialog = new AlertDialog.Builder(this);
		showDialog.setIcon(R.drawable.title);
		showDialog.setTitle(R.string.zmit_regist_title);
		showDialog.setPositiveButton(R.string.ok,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		showDialog.create();
		registerDialog = new LoadingData(this);
	}

	private void getView() {
		titleInfo = (TextView) findViewById(R.id.mit_id_title_info);
		titleInfo.setVisibility(View.INVISIBLE);
		titleRight = (ImageView) findViewById(R.id.mit_id_title_right);
		titleRight.setVisibility(View.INVISIBLE);
		sixCodeED = (EditText) findViewById(R.id.mit_id_regist_num_sixcode);
		userNameED = (EditText) findViewById(R.id.mit_id_regist_num_username);
		passwordED = (EditText) findViewById(R.id.mit_id_regist_num_password);
		confirmPW = (EditText) findViewById(R.id.confirm_mit_id_regist_num_password);
		registButton = (Button) findViewById(R.id.mit_id_regist_num_button);
		registButton.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					registButton.setBackgroundColor(0xff00aaff);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					registButton.setBackgroundColor(0xff0083bb);
				}
				return false;
			}
		});
		sixCodeED.addTextChangedListener(new TextWatcher() {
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
				sixCodeNum = sixCodeED.getText().toString();
			}
		});
		userNameED.addTextChangedListener(new TextWatcher() {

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
				userName = userNameED.getText().toString();
			}
		});
		passwordED.addTextChangedListener(new TextWatcher() {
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
				password = passwordED.getText().toString();
			}
		});
	}

	public void myClick(View target) throws JSONException, ParseException,
			IOException {
		// The click is logged for analytics and the button disabled before registNum validates;
		// every registHandler branch turns it back on.
		switch (target.getId()) {
		case R.id.mit_id_regist_num_button:
			registButton.setClickable(false);
			AppApplication.setEvent(this, EVENT_NAME);
			registNum();
			break;
		case R.id.mit_id_title_back:
			goBack();
			break;
		}
	}

	/**
	 * Leaving needs confirmation: OK finishes the activity, Cancel only closes the prompt.
	 */
	private void goBack() {
		new AlertDialog.Builder(this)
				.setIcon(R.drawable.title)
				.setTitle(R.string.zmit_regist_title)
				.setMessage("确定要退出本次注册吗？")
				.setPositiveButton(R.string.ok,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								finish();
							}
						})
				.setNegativeButton(R.string.cancel,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						}).create().show();
	}

	private void registNum() {
		InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Hides the soft keyboard from the focused window before any dialog appears.
		inputMethodManager.hideSoftInputFromWindow(getCurrentFocus()
				.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		// The fields are read again rather than relying on the watcher copies; the confirm field
		// has no watcher and is read directly further down.
		sixCodeNum = sixCodeED.getText().toString();
		userName = userNameED.getText().toString();
		password = passwordED.getText().toString();
		// Checks run in order and stop at the first failure: code, user name, password, length,
		// then confirmation. For example "abc12" has 5 characters and fails the length check,
		// which also clears the password field.
		if ("".equals(sixCodeNum)) {
			dialogTitle = this.getResources().getString(
					R.string.zmit_empty_test_code);
			registHandler.sendEmptyMessage(0);
		} else if ("".equals(userName)) {
			dialogTitle = this.getResources().getString(
					R.string.zmit_please_input_username);
			registHandler.sendEmptyMessage(0);

		} else if ("".equals(password)) {
			dialogTitle = this.getResources().getString(
					R.string.zmit_please_input_password);
			registHandler.sendEmptyMessage(0);
		} else if (password.length() < 6) {
			dialogTitle = this.getResources().getString(
					R.string.zmit_please_input_password_sixcode);
			registHandler.sendEmptyMessage(0);
			passwordED.setText("");
			password = "";
			registerDialog.show();
		} else {
			String cc = confirmPW.getText().toString();
			// Only an exact string match passes, so "Abc123" against "abc123" is rejected.
			if(!cc.equals(password)){
				dialogTitle = "两次密码输入不一致！";
				registHandler.sendEmptyMessage(0);
			}else{
			SP = getSharedPreferences("login", Context.MODE_PRIVATE);
			// Null when ZmitRegistEmail has not stored an address; the value is passed as is to
			// registUsername.
			emailAddress = SP.getString("email", null);
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						// The code is sent as an int, so leading zeros are dropped: "012345"
						// becomes 12345.
						int code = Integer.parseInt(sixCodeNum);
						JSONObject result = lc.registUsername(code, userName,
								password, emailAddress);
						Log.e("", "login  result" + result.toString()
								+ "login  :" + result.optJSONArray("data"));
						// "1" in the result field is success (code 1); any other value is a
						// refusal (code 2) whose faileDesc is shown.
						if ("1".equals(result.optString("result"))) {
							failedesc = result.optString("faileDesc");

							registHandler.sendEmptyMessage(1);
						} else {
							failedesc = result.optString("faileDesc");
							registHandler.sendEmptyMessage(2);
						}
					} catch (WSError e) {
						e.printStackTrace();
						failedesc = e.getMessage();
						registHandler.sendEmptyMessage(3);
					}
				}
			}).start();
		}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		AppApplication.googleAnalytics(this, SCREEN_NAME);
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	private void dismissDialog() {
		// Guards against a loading dialog that was never created or is already hidden.
		if (registerDialog != null && registerDialog.isShowing()) {
			registerDialog.dismiss();
		}
	}
}
