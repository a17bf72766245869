/*
 * Screen that registers a platform account, given by the UUID and type in the intent extras, under
 * a chosen user name and e-mail. submit checks the fields locally, then a worker thread runs
 * checkNewUserName and posts a local code to myHandler on the main thread. On CAN_REGIST the
 * handler starts regist on another worker thread, and its success code makes the handler call
 * Login, which reads the reply regist left in the shared result field, stores the profile in
 * StaticString and the "login" preferences, and finishes. The loading dialog stays up across this
 * chain and is dismissed in every end state.
 */
package com.talmeria.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.talmeria.comm.WSError;
import com.talmeria.dianping.R;
import com.talmeria.main.zmit2.home.LoadingData;
import com.talmeria.main.zmit2.home.ZmitSecretText;
import com.talmeria.model.LogicProxy;
import com.talmeria.model.StaticString;

import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class AlterUserNameAndEmail extends Activity {
	private ImageView back;// 返回键
	private TextView registTextView;
	private Button usernameSubmit;
	private EditText alterEditText;
	private EditText mailEditText;
	/**
	 * Written by the worker threads in checkNewUserName and regist and read by Login on the main
	 * thread; each worker assigns it before posting its message.
	 */
	private JSONObject result;
	private String userName;
	private String mail;
	private LoadingData loading;
	private LogicProxy lc;// 处理其他数据的代理
	private final static String CHECK_USERNAME = "1208";// 用户名是否可用
	private final static String REQTYPE_NEW = "1202";// 注册新用户

	// 返回状态码
	private final static int REGIST_NEW_USER_SUCCESS = 1;
	private final static int CAN_REGIST = 2;
	private final static int USER_ALREADY_EXISTS = 3;
	private final static int USERNAME_ALREADY_EXISTS = 4;
	private final static int USER_IS_LOGIN = 5;
	private final static int LOGIN_ERROR = 6;
	private final static int USERNAME_ILLEGAL = 7;// 用户名非法
	private final static int USER_EMAIL_ILLEGAL = 8;// 邮箱非法
	private final static int USER_EMAIL_ALREADY_EXISTS = 9;
	private SharedPreferences SP;
	private String UUID;
	private String type;// 平台类型
	private String typeName;

	// 正则验证用户名合法性
	private final static String PATTERN_USERNAME = "[a-zA-Z]{1}[a-zA-Z]*\\d*";
	private Bundle bundle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zmit_login_alter_username_and_email);
		loading = new LoadingData(this);
		lc = new LogicProxy();
		SP = getSharedPreferences("login", Context.MODE_PRIVATE);
		bundle = getIntent().getExtras();
		UUID = bundle.getString("UUID");
		type = bundle.getString("type");
		typeName = bundle.getString("typeName");
		Log.e("AlterUserNameAndEmail", "UUID" + UUID + "type" + type);
		initView();
	}

	// 初始化view
	private void initView() {
		initBack();
		initAlterEditText();
		initUserNameSubmit();
		initRegistText();
	}

	private void initRegistText() {
		registTextView = (TextView) findViewById(R.id.mit_id_regist_email_secret);
		// Wraps the layout's current text in <u> tags and renders it through Html.fromHtml, so the
		// terms link shows underlined.
		registTextView.setText(Html.fromHtml("<u>"
				+ registTextView.getText().toString() + "</u>"));
		registTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				goToSecret();
			}
		});
	}

	private void goToSecret() {
		Intent i = new Intent();
		i.setClass(this, ZmitSecretText.class);
		i.putExtra("falg", 2);
		i.putExtra("titleinfo", "未名空间用户使用条款");
		StaticString.myStartActivity(i, this, false);
	}

	private void initUserNameSubmit() {
		usernameSubmit = (Button) findViewById(R.id.alter_name_define);
		usernameSubmit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				submit();
			}

		});
	}

	/**
	 * 提交用户名和邮箱
	 * */
	private void submit() {
		userName = alterEditText.getText().toString();
		mail = mailEditText.getText().toString();
		
		boolean isUsernameOk = Pattern.matches(PATTERN_USERNAME, userName);
		Log.e("submit", "userName--->" + userName + " , mail--->" + mail
				+ " , isOk--->" + isUsernameOk );

		// 判断数据合法性
		if (TextUtils.isEmpty(userName)) {
			Toast.makeText(getApplicationContext(), "用户名不能为空！",
					Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(mail)) {
			Toast.makeText(getApplicationContext(), "邮箱不能为空！",
					Toast.LENGTH_SHORT).show();
		} else if (!isUsernameOk) {
			Toast.makeText(getApplicationContext(), "用户名不符合规范！",
					Toast.LENGTH_SHORT).show();
		} else {

			loading.show();
			new Thread(new Runnable() {
				@Override
				public void run() {
					// Looper.prepare must run before Looper.loop. The looper is quit before loop, so
					// loop returns at once and this thread ends after the check.
					Looper.prepare();
					checkNewUserName();
					Looper.myLooper().quit();
					Looper.loop();
				}
			}).start();
		}
	}

	/**
	 * 检查用户名和邮箱是否可用
	 * */
	private void checkNewUserName() {
		try {
			// Runs on the worker thread started in submit; the reply replaces result.
			result = lc.checkUsername(CHECK_USERNAME, userName, mail);
			Log.e("AlterUserName", "checkNewUserName result---> " + result);
			String resultCode = result.getString("result");
			// resultCode -> 1：用户名可用， 7：用户名已存在、9：邮箱非法、10：邮箱已存在
			if ("1".equals(resultCode)) {
				myHandler.sendEmptyMessage(CAN_REGIST);
			} else if ("7".equals(resultCode)) {
				myHandler.sendEmptyMessage(USERNAME_ALREADY_EXISTS);
			} else if ("6".equals(resultCode)) {
				myHandler.sendEmptyMessage(USERNAME_ILLEGAL);
			} else if ("5".equals(resultCode)) {
				myHandler.sendEmptyMessage(USERNAME_ILLEGAL);
			} else if ("4".equals(resultCode)) {
				myHandler.sendEmptyMessage(USERNAME_ILLEGAL);
			} else if ("9".equals(resultCode)) {
				myHandler.sendEmptyMessage(USER_EMAIL_ILLEGAL);
			} else if ("10".equals(resultCode)) {
				myHandler.sendEmptyMessage(USER_EMAIL_ALREADY_EXISTS);
			} else {
				myHandler.sendEmptyMessage(LOGIN_ERROR);
			}

		} catch (WSError e) {
			e.printStackTrace();
			myHandler.sendEmptyMessage(LOGIN_ERROR);
		} catch (JSONException e) {
			e.printStackTrace();
			myHandler.sendEmptyMessage(LOGIN_ERROR);
		}
	}

	// 注册
	private void regist() {

		// regist is called from handleMessage on the main thread, so the registration request runs
		// on its own thread, sending UUID, type, name and mail with REQTYPE_NEW.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					result = lc.registNewUser(REQTYPE_NEW, UUID, type,
							userName, mail);
					Log.e("AlterUserName", "registNewUser result---> "
							+ result);
					String resultCode = result.getString("result");
					// 返回状态码4是此oAuth id已注册或绑定
					if ("1".equals(resultCode)) {
						myHandler.sendEmptyMessage(REGIST_NEW_USER_SUCCESS);
					} else if ("4".equals(resultCode)) {
						myHandler.sendEmptyMessage(USER_ALREADY_EXISTS);
					} else if ("2".equals(resultCode)) {
						myHandler.sendEmptyMessage(USER_IS_LOGIN);
					} else {
						myHandler.sendEmptyMessage(LOGIN_ERROR);
					}
				} catch (WSError e) {
					e.printStackTrace();
					myHandler.sendEmptyMessage(LOGIN_ERROR);
				} catch (JSONException e) {
					e.printStackTrace();
					myHandler.sendEmptyMessage(LOGIN_ERROR);
				}
			}
		}).start();
	}


	/**
	 * 登录操作
	 * */
	private void Login() {

		try {
			// A missing or malformed "data" is the only thing that throws here; optString and
			// optInt give "" and 0 for absent keys.
			String dataString = result.getString("data");
			JSONObject jsonObject = new JSONObject(dataString);
			StaticString.appData.setUserName(jsonObject.optString("UTMPUSERID"));
			StaticString.appData.setLOGINTIME(jsonObject.optInt("lOGINTIME"));
	        StaticString.appData.setUTMPKEY(jsonObject.optInt("UTMPKEY"));
	        StaticString.appData.setUTMPNUM(jsonObject.optInt("UTMPNUM"));
	        StaticString.appData.setUTMPUSERID(jsonObject.optString("UTMPUSERID"));
			StaticString.user_name = jsonObject
					.optString("UTMPUSERID");
			StaticString.user_passwd = "!@#$%";
			StaticString.head_image_url = jsonObject
					.optString("headimgURL");
			StaticString.my_article_num = jsonObject
					.optString("articleNum");
			StaticString.my_club_num = jsonObject
					.optString("clubNum");
			StaticString.my_email_num = jsonObject
					.optString("mailNum");
			StaticString.my_friend_num = jsonObject
					.optString("friendNum");
			StaticString.my_black_num = jsonObject
					.optString("blackNum");
			StaticString.collect_num = jsonObject
					.optString("favNum");
			StaticString.isLogin = true;
			SP.edit()
					.putString("username",
							jsonObject.optString("UTMPUSERID"))
					.commit();
			SP.edit().putString("password", "!@#$%").commit();
			SP.edit().putBoolean("isLogin", true).commit();
			// Besides the login fields, this path also writes "modifyKeyF" as "N" into the same
			// preferences.
			SP.edit().putString("modifyKeyF", "N").commit();
			// type must parse as an integer; 1 to 4 choose UUID_FACEBOOK, UUID_TWITTER, UUID_WEIBO
			// or UUID_WEIXIN, and other numbers store no UUID. Example: type "4" saves UUID under
			// UUID_WEIXIN.
			switch (Integer.parseInt(type)) {
			case 1:
				SP.edit().putString("UUID_FACEBOOK", UUID).commit();
				break;
			case 2:
				SP.edit().putString("UUID_TWITTER", UUID).commit();
				break;
			case 3:
				SP.edit().putString("UUID_WEIBO", UUID).commit();
				break;
			case 4:
				SP.edit().putString("UUID_WEIXIN", UUID).commit();
				break;
			}

			loading.dismiss();
			finish();

		} catch (JSONException e) {
			e.printStackTrace();
			myHandler.sendEmptyMessage(LOGIN_ERROR);
		}
	}
	private void initAlterEditText() {
		alterEditText = (EditText) findViewById(R.id.alter_username_text);
		mailEditText = (EditText) findViewById(R.id.alter_email_text);

	}

	private void initBack() {
		back = (ImageView) findViewById(R.id.alter_username_back);

		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

	/**
	 * Created in a field initializer on the main thread, so this no-argument Handler runs
	 * handleMessage on the main looper, where toasts, the dialog and Login may run.
	 */
	private Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Login closes the dialog itself on success and, on failure, by posting LOGIN_ERROR
			// back to this handler.
			case REGIST_NEW_USER_SUCCESS:
				Toast.makeText(AlterUserNameAndEmail.this, "新用户注册成功",
						Toast.LENGTH_SHORT).show();
				Login();
				break;
			// The dialog stays up while regist runs; this is the only case that sends a second
			// request.
			case CAN_REGIST:
				Toast.makeText(AlterUserNameAndEmail.this, "注册中，请稍候...",
						Toast.LENGTH_SHORT).show();
				regist();
				break;
			case USER_ALREADY_EXISTS:
				loading.dismiss();
				Toast.makeText(AlterUserNameAndEmail.this, "此账户已注册或绑定！",
						Toast.LENGTH_SHORT).show();
				break;
			case USERNAME_ALREADY_EXISTS:
				loading.dismiss();
				Toast.makeText(AlterUserNameAndEmail.this, "用户名已存在！",
						Toast.LENGTH_SHORT).show();
				break;
			case USER_IS_LOGIN:
				loading.dismiss();
				Toast.makeText(AlterUserNameAndEmail.this, "用户已登录！",
						Toast.LENGTH_SHORT).show();
				break;
			case LOGIN_ERROR:
				loading.dismiss();
				Toast.makeText(AlterUserNameAndEmail.this, "系统错误，请稍后重试！",
						Toast.LENGTH_SHORT).show();
				break;
			case USERNAME_ILLEGAL:
				loading.dismiss();
				Toast.makeText(AlterUserNameAndEmail.this, "用户名不符合规范！",
						Toast.LENGTH_SHORT).show();
				break;
			case USER_EMAIL_ILLEGAL:
				loading.dismiss();
				Toast.makeText(AlterUserNameAndEmail.this, "邮箱不符合规范！",
						Toast.LENGTH_SHORT).show();
				break;
			case USER_EMAIL_ALREADY_EXISTS:
				loading.dismiss();
				Toast.makeText(AlterUserNameAndEmail.this, "此邮箱已存在！",
						Toast.LENGTH_SHORT).show();
				break;
			}

		}
	};
}
