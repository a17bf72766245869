/*
 * Drives the last sign-up step, where the user picks a username, password and email after the
 * phone-number step. Three TextWatchers check each field as it is typed and toggle an icon beside
 * it, and submit repeats stricter checks before calling load on a worker thread. load posts the
 * server's result code to handler, which resets the hint texts and then marks the matching field
 * red. A code of 1 makes handler call login, which signs in with the new credentials, saves them
 * to the "login" preferences and static fields, and posts to mHandler, which opens the success
 * screen or falls back to the login screen.
 */
package com.talmeria.main.zmit2.register;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talmeria.comm.WSError;
import com.talmeria.dianping.R;
import com.talmeria.main.zmit2.commom.TipsFactory;
import com.talmeria.main.zmit2.manager.AppApplication;
import com.talmeria.model.LogicProxy;
import com.talmeria.model.StaticString;
import com.talmeria.util.ToastUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.ParseException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserSettingActivity extends Activity implements View.OnClickListener {
	private String tag = this.getClass().getName();
	/**
	 * Background drawables for the per-field icons; the success one is shown for input that passes
	 * the live check, the error one otherwise, and a field whose icon is clickable is cleared when
	 * the icon is tapped.
	 */
	private int cancelIv = R.drawable.emotionstore_progresscancelbtn;
	private int errorIv = R.drawable.input_error;
	private int successIv = R.drawable.input_success;
	private EditText nameEdit;
	private EditText passEdit;
	private EditText emailEdit;
	private TextView userTips;
	private TextView passTips;
	private TextView emailTips;
	private ImageView nameImage;
	private ImageView passImage;
	private ImageView emailImage;
	private Button submit;
	private String username;
	private String pass;
	private SharedPreferences mSp;
	private LogicProxy logicProxy = new LogicProxy();
	private TipsFactory tips = TipsFactory.getInstance();
	/**
	 * Shared by the load and login worker threads and read by handler for case 0; load resets it,
	 * but login does not, so login only starts clean because handler calls it solely after load
	 * finished with code 1 and no error.
	 */
	private WSError mWSError = null;
	private LinearLayout backLinear;
	TextView titleTextView;
	private String point_msg = "";
	/**
	 * Set by load only when the result code is not 1, and shown by handler's default and case 0
	 * branches.
	 */
	private String failDesc;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_usersetting);
		// Registers this activity in the application-wide list held by AppApplication.
		AppApplication.activityList.add(this);
		mSp = getSharedPreferences("login",MODE_PRIVATE);
		initView();
	}
	@SuppressLint("NewApi")
	private void initView() {
		backLinear = (LinearLayout) findViewById(R.id.title_back);
		titleTextView = (TextView) findViewById(R.id.title_tips);
		titleTextView.setText(getResources().getString(R.string.set_userinfo));
		nameEdit = (EditText) findViewById(R.id.name_input);
		passEdit = (EditText) findViewById(R.id.pass_input);
		emailEdit = (EditText) findViewById(R.id.email_input);
		userTips = (TextView) findViewById(R.id.name_tips);
		passTips = (TextView) findViewById(R.id.pass_tips);
		emailTips = (TextView) findViewById(R.id.email_tips);
		nameImage = (ImageView) findViewById(R.id.name_iv_tips);
		passImage = (ImageView) findViewById(R.id.pass_iv_tips);
		emailImage = (ImageView) findViewById(R.id.email_iv_tips);
		submit = (Button) findViewById(R.id.submit);
		nameEdit.addTextChangedListener(new TextWatcher() {
						@Override
						public void onTextChanged(CharSequence s, int start,
								int before, int count) {
							String temp = s.toString();
							// Two letters, then any letters or underscores, then digits only at
							// the end: "ab_c12" matches, while "a1b" and "ab1c" do not.
							String regEx1 = "[a-zA-Z][a-zA-Z]{1}[a-zA-Z_]*\\d*";
							Pattern p1 = Pattern.compile(regEx1);
							Matcher m1 = p1.matcher(temp);
							if (!TextUtils.isEmpty(s)) {
								// The live check accepts lengths 2 to 12, while submit requires 3
								// to 12, so a two-letter name shows the success icon yet is
								// refused on submit.
								if(temp.length()>1&&temp.length()<13){
									nameImage.setVisibility(View.VISIBLE);
									nameImage.setBackgroundResource(errorIv);
									if (m1.matches()) {
										nameImage.setBackgroundResource(successIv);
										nameImage.setClickable(false);
									} else {
										nameImage.setBackgroundResource(errorIv);
										nameImage.setClickable(true);
									}
								}
								else{
									nameImage.setVisibility(View.VISIBLE);
									nameImage.setBackgroundResource(errorIv);
								}
							} else {
								nameImage.setVisibility(View.GONE);
								userTips.setText(R.string.username_tips);
								userTips.setTextColor(getResources().getColor(R.color.hint));
							}
						}

						@Override
						public void beforeTextChanged(CharSequence s,
								int start, int count, int after) {
						}

						@Override
						public void afterTextChanged(Editable s) {
							// drop a Chinese character that was just typed
							if (s.length() >= 1&&s.subSequence(s.length() - 1,s.length()).toString().matches("^[\u4E00-\u9FA5]")) {
								s.delete(s.length() - 1, s.length());
							}
						}
					});

		passEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				String temp = s.toString();
				if (!TextUtils.isEmpty(s)) {
					passImage.setVisibility(View.VISIBLE);
					passImage.setBackgroundResource(errorIv);
					// Success only for 6 to 18 characters, the same range submit enforces; the
					// icon starts as the error drawable on every change and is replaced only when
					// the length fits.
					if (temp.length() > 5 && temp.length() < 19) {
						passImage.setBackgroundResource(successIv);
						passImage.setClickable(false);
					}
				} else {
					passImage.setVisibility(View.GONE);
					passTips.setText(R.string.password_tips);
					passImage.setClickable(true);
					passTips.setTextColor(getResources().getColor(
							R.color.hint));
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				Toast toast=Toast.makeText(UserSettingActivity.this, "不能输入中文或者空格", 1000);
				// drop a Chinese character or space that was just typed
				if (s.length() >= 1&&(s.subSequence(s.length() - 1,s.length()).toString().matches("^[\u4E00-\u9FA5]")||s.subSequence(s.length() - 1,s.length()).toString().equals(" "))) {
					s.delete(s.length() - 1, s.length());
					toast.show();
				}
			}
		});

		emailEdit.addTextChangedListener(new TextWatcher() {
					@Override
					public void onTextChanged(CharSequence s, int start,
							int before, int count) {
						String temp = s.toString();
						if (!TextUtils.isEmpty(s)) {
							emailImage.setVisibility(View.VISIBLE);
							emailImage.setBackgroundResource(errorIv);
							// Uses the same emailFormat test as submit, so the icon and the submit
							// check agree.
							if(emailFormat(temp)){
								emailImage.setBackgroundResource(successIv);
								emailImage.setClickable(false);
							}
						} else {
							emailImage.setVisibility(View.GONE);
							emailTips.setText(R.string.email_tips2);
							emailTips.setTextColor(getResources().getColor(
									R.color.hint));

						}
					}

					@Override
					public void beforeTextChanged(CharSequence s, int start,
							int count, int after) {
					}

					@Override
					public void afterTextChanged(Editable s) {

					}
				});
		// All five views share this activity's onClick, which switches on the view id.
		backLinear.setOnClickListener(this);
		submit.setOnClickListener(this);
		nameImage.setOnClickListener(this);
		passImage.setOnClickListener(this);
		emailImage.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) { 
		switch (v.getId()) {
		case R.id.submit:
			username = nameEdit.getText().toString();
			pass = passEdit.getText().toString();
			String email = emailEdit.getText().toString();
			String regEx1 = "[a-zA-Z][a-zA-Z]{1}[a-zA-Z_]*\\d*";
			Pattern p1 = Pattern.compile(regEx1);
			Matcher m1 = p1.matcher(username);
			// Checks run in this order and only the first failure is toasted: empty username,
			// password, email, then email format, username length 3 to 12, username pattern,
			// password length 6 to 18.
			if (username.equals("")) {
				ToastUtil.showShortToast(this, "请输入用户名!");
			}
			else if (pass.equals("")) {
				ToastUtil.showShortToast(this, "请输入密码!");
			} 
			else if (email.equals("")) {
				ToastUtil.showShortToast(this, "请输入邮箱!");
			}
			else if (!emailFormat(email)) {
				ToastUtil.showShortToast(this, "请输入正确邮箱!");
			}
			else if(!(username.length() >= 3 && username.length() <= 12)){
				ToastUtil.showShortToast(this, "3-12位用户名");
			}
			else if (!m1.matches()) {
				ToastUtil.showShortToast(this, "请输入正确格式的用户名");
			} 
			else if (!(pass.length() >= 6 && pass.length() <= 18)) {
				ToastUtil.showShortToast(this, "6-18位密码");
			} 
			else {
				// The loading dialog opened here is dismissed by handler once load posts its
				// result.
				tips.showLoadingDialog(this);
				new Thread() {
					public void run() {
						// Phone number and area code come from static fields of
						// PhoneNumberRegisterAcitvity, so they must have been filled before this
						// screen submits.
						load(PhoneNumberRegisterAcitvity.phoneNum,
								PhoneNumberRegisterAcitvity.area_code, username,
								pass, email);
					}
				}.start();
			}
			break;
		// Tapping a field's icon empties that field, which in turn fires its TextWatcher and hides
		// the icon.
		case R.id.name_iv_tips:
			nameEdit.setText("");
			break;
		case R.id.pass_iv_tips:
			passEdit.setText("");
			break;
		case R.id.email_iv_tips:
			emailEdit.setText("");
			break;
		case R.id.title_back:
			finish();
			break;

		default:
			break;
		}
	}

	/**
	 * Runs on a worker thread and never touches views; it only sends the outcome to handler as the
	 * message code.
	 */
	public void load(String phone_num, String area_code, String user_id,
			String passwd, String email) {
		JSONObject result;
		int resultCode = 0;
		// clear an error left over from an earlier attempt
		mWSError = null;
		try {
			// The first argument 1 is passed through to LogicProxy as is.
			result = logicProxy.requestRegisterUserInfo(1, phone_num,
					area_code, user_id, passwd, email);
			resultCode = result.getInt("result");
			point_msg = result.optString("points_msg");
			// A server result of 1 means success and keeps failDesc unchanged; any other code
			// stores the server's description for handler.
			if(resultCode!=1)
			 failDesc = result.optString("failDesc");
		} catch (JSONException e1) {
			e1.printStackTrace();
			mWSError = new WSError(e1.getMessage(), 1);
		} catch (org.apache.http.ParseException e1) {
			e1.printStackTrace();
			mWSError = new WSError(e1.getMessage(), 1);
		} catch (WSError e1) {
			e1.printStackTrace();
			mWSError = e1;
		}
		// Any caught failure is reported as code 0, which handler shows as the error's tip; a
		// server result of 0 with no error also lands in case 0 and shows failDesc instead.
		if (mWSError != null) {
			handler.sendEmptyMessage(0);
		} else {
			handler.sendEmptyMessage(resultCode);
		}
	}

	public boolean emailFormat(String email) {
		// Requires an at sign, at least one dotted label after it, and a final label of at least
		// two word characters, matched against the whole string.
		String EMAIL_REGEX = "^[\\w-_\\.+]*[\\w-_\\.]\\@([\\w]+\\.)+[\\w]+[\\w]$";
		Boolean b = email.matches(EMAIL_REGEX);
		return b;
	}

	/**
	 * Starts its own worker thread, so the extra thread handler wraps around this call only
	 * launches another thread.
	 */
	public void login(final String name, final String pass, final int flag) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				JSONObject result;
				try {
					result = logicProxy.requestLogin(name, pass, 0);
					final String data = result.optString("data");
					// The "data" field holds a JSON array serialized as a string; only its first
					// object is read.
					JSONArray array = new JSONArray(data);
					JSONObject object = (JSONObject) array.get(0);
						// Login succeeds only when loginResult is present and parses to 1; the
						// server's user id from UTMPUSERID, not the typed name, becomes the stored
						// username.
						if(object.has("loginResult")&&1==Integer.parseInt(object.getString("loginResult"))){
						String userName=object.optString("UTMPUSERID");
						StaticString.appData.setUserName(userName);
						// Each value is committed through its own editor, so the five writes are
						// stored one after another rather than as a single batch.
						mSp.edit().putString("username", userName).commit();
						mSp.edit().putString("password", pass).commit();
						mSp.edit().putString("modifyKeyF", object.optString("modifyKeyF")).commit();
						mSp.edit().putBoolean("isLogin", true).commit();
						mSp.edit().putString("loginTime", String.valueOf(System.currentTimeMillis())).commit();
						StaticString.user_name=userName;
						StaticString.user_passwd=pass;
						StaticString.head_image_url=object.optString("headimgURL");
						StaticString.user_image_url=object.optString("headimgURL");
						StaticString.isLogin=true;
						} else {
							// The raw loginResult text becomes the error message.
							mWSError = new WSError(object.optString("loginResult"), 1);
						}
				} catch (JSONException e) {
					e.printStackTrace();
					mWSError = new WSError(e.getMessage(), 1);
				} catch (org.apache.http.ParseException e) {
					e.printStackTrace();
					mWSError = new WSError(e.getMessage(), 1);
				}
				catch (WSError e) {
					e.printStackTrace();
					mWSError = e;
				}
				// mHandler gets 1 on success and 0 for any failure.
				if (mWSError != null) {
					mHandler.sendEmptyMessage(0);
				} else {
					mHandler.sendEmptyMessage(1);
				}
			}
		}).start();
	}
	private static final int LOGIN_ERROR = 10;
	private static final int USER_IS_LOGIN = 9;
	/**
	 * Created as a field of the activity, so messages are handled on the main thread, where views
	 * can be changed.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Every result first closes the loading dialog and resets all three hints to their
			// default text in black, so a red hint from an earlier attempt disappears.
			tips.dismissLoadingDialog();
			userTips.setText(R.string.username_tips);
			userTips.setTextColor(getResources().getColor(
					R.color.black));
			passTips.setText(R.string.password_tips);
			passTips.setTextColor(getResources().getColor(
					R.color.black));
			emailTips.setText(R.string.email_tips2);
			emailTips.setTextColor(getResources().getColor(
					R.color.black));
			switch (msg.what) {
			// Codes without their own case show the server's failDesc under the username field.
			default:
				userTips.setText(failDesc);
				userTips.setTextColor(Color.RED);
				break;
			case 31:
				userTips.setText("用户名有非数字字母字符或者首字符不是字母或者数字没有置后");
				nameImage.setBackgroundResource(errorIv);
				userTips.setTextColor(Color.RED);
				break;
			case 6:
				passTips.setText("密码太长,最长39个字符");
				passTips.setTextColor(Color.RED);
				break;

			case 0:
				ToastUtil.showShortToast(UserSettingActivity.this, mWSError != null ? mWSError.getTip(getApplicationContext()) : failDesc);
				break;
			// Success of the registration call; login uses the username and pass fields captured
			// at submit, not the current field text.
			case 1:
				new Thread() {
					public void run() {
						login(username, pass, 0);
					}
				}.start();
				break;
			case 2:
				userTips.setText("用户名至少为两个字母");
				userTips.setTextColor(Color.RED);
				break;
			case 3:
				userTips.setText("用户名中包含系统用字或不雅用字");
				nameImage.setBackgroundResource(errorIv);
				userTips.setTextColor(Color.RED);
				break;
			case 8:
				userTips.setText("你不能使用此帐号注册,此名称为本站保留字");
				nameImage.setBackgroundResource(errorIv);
				userTips.setTextColor(Color.RED);
				break;
			case 4:
				userTips.setText("该用户名已经被使用");
				nameImage.setBackgroundResource(errorIv);
				userTips.setTextColor(Color.RED);
				break;
			case 19:
				emailTips.setText("您输入的邮件地址非法或已被其他用户占用,请输入其它邮件地址");
				emailImage.setBackgroundResource(errorIv);
				emailTips.setTextColor(Color.RED);
				break;
			case 11:
			 userTips.setText("您输入的电话号码非法或已被其他用户占用,请输入其它号码,或使用邮箱注册");
				userTips.setTextColor(Color.RED);
				break;
			case 12:
				userTips.setText("该IP地址注册用户比较频繁，请稍后再试试您的运气！");
				userTips.setTextColor(Color.RED);
				break;
			// Handles server code 10 through the named constant.
			case LOGIN_ERROR:
				userTips.setText("系统错误,请与系统管理员SYSOP联系");
				userTips.setTextColor(Color.RED);
				break;
			}
		}
	};

	private void showTipDialog(String title, String message) {
		new AlertDialog.Builder(this)
				.setTitle(title)
				.setMessage(message)
				.setPositiveButton(getString(R.string.ok),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
							}
						}).show();
	}

	/**
	 * Final outcome of the automatic login after registration.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			// The username passed on is reread from the field and trimmed, not the value sent to
			// the server.
			case 1:
				Intent intent=new Intent(getApplicationContext(),RegisterSuccessActivity.class);
				intent.putExtra("username", nameEdit.getText().toString().trim());
				startActivity(intent);
				break;
			// Failed automatic login sends the user to the login screen and closes this one, so
			// the account is registered but not signed in.
			case 0:
				Intent intent1 = new Intent(getApplicationContext(),LoginActivity.class);
				startActivity(intent1);
				finish();
				break;
			}
			super.handleMessage(msg);
		}
	};

}
