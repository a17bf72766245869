/*
 * Screen where a user who arrived with a platform UUID and type picks a user name. onCreate reads
 * UUID, type and typeName from the intent extras, then wires the back button, the name field and
 * the submit button. submit rejects an empty name with a toast and otherwise shows the loading
 * dialog. myHandler turns local status codes into toasts; on the success code it calls Login,
 * which copies the server's profile into StaticString, saves the login in the "login" preferences
 * and closes the screen.
 */
package com.talmeria.main;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.talmeria.dianping.R;
import com.talmeria.main.zmit2.home.LoadingData;
import com.talmeria.model.LogicProxy;
import com.talmeria.model.StaticString;

import org.json.JSONException;
import org.json.JSONObject;

public class AlterUserName extends Activity {
	private ImageView back;// 返回键
	private Button usernameSubmit;
	private EditText alterEditText;
	private JSONObject result;
	private String userName;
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
	private SharedPreferences SP;
	private String UUID;
	private String type;// 平台类型
	private String typeName;

	private Bundle bundle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zmit_login_alter_username);
		loading = new LoadingData(this);
		lc = new LogicProxy();
		// The private "login" preferences file is where Login writes username, password, isLogin
		// and a per-platform UUID key.
		SP = getSharedPreferences("login", Context.MODE_PRIVATE);
		// getExtras returns null when the intent has no extras, so this screen must be started
		// with UUID, type and typeName set.
		bundle = getIntent().getExtras();
		UUID = bundle.getString("UUID");
		type = bundle.getString("type");
		typeName = bundle.getString("typeName");
		Log.e("AlterUserName", "UUID" + UUID + "type" + type);
		initView();
	}

	// 初始化view
	private void initView() {
		initBack();
		initAlterEditText();
		initUserNameSubmit();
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
	 * 提交用户名
	 * */
	private void submit() {
		userName = alterEditText.getText().toString();
		Log.e("submit", "userName--->" + userName);

		// 判断数据合法性
		if (TextUtils.isEmpty(userName)) {
			Toast.makeText(getApplicationContext(), "用户名不能为空！",
					Toast.LENGTH_SHORT).show();
		} else {

			loading.show();
			new Thread(new Runnable() {
				@Override
				public void run() {
					Looper.prepare();
					Looper.myLooper().quit();
					Looper.loop();
				}
			}).start();
		}
	}

	/**
	 * 登录操作
	 * */
	private void Login() {

		try {
			// Login reads the response already held in result; its "data" member is itself a JSON
			// string, so it is parsed a second time here.
			String dataString = result.getString("data");
			JSONObject jsonObject = new JSONObject(dataString);
			// optString yields "" and optInt yields 0 for absent keys, so a sparse payload still
			// logs in with blank counters; UTMPUSERID supplies the user name in three places.
			StaticString.appData.setUserName(jsonObject.optString("UTMPUSERID"));
			StaticString.appData.setLOGINTIME(jsonObject.optInt("lOGINTIME"));
	        StaticString.appData.setUTMPKEY(jsonObject.optInt("UTMPKEY"));
	        StaticString.appData.setUTMPNUM(jsonObject.optInt("UTMPNUM"));
	        StaticString.appData.setUTMPUSERID(jsonObject.optString("UTMPUSERID"));
			StaticString.user_name = jsonObject
					.optString("UTMPUSERID");
			// The same fixed string is kept as the password both in memory and in the preferences
			// below.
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
			StaticString.isNewUser=true;
			
			// Each edit().commit() is a separate synchronous write to the preferences file.
			SP.edit()
					.putString("username",
							jsonObject.optString("UTMPUSERID"))
					.commit();
			SP.edit().putString("password", "!@#$%").commit();
			SP.edit().putBoolean("isLogin", true).commit();

			// type must parse as an integer; 1 to 4 pick the preference key for the UUID and any
			// other number stores none. Example: type "3" writes UUID under UUID_WEIBO.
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
			loading.dismiss();
			Toast.makeText(AlterUserName.this, "系统错误，请稍后重试！",
					Toast.LENGTH_SHORT).show();
		}
	}
	private void initAlterEditText() {
		alterEditText = (EditText) findViewById(R.id.alter_username_text);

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
	 * Built in a field initializer while the activity is created on the main thread, so the
	 * no-argument Handler binds to the main looper and handleMessage may show toasts and close the
	 * dialog.
	 */
	private Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Success and CAN_REGIST leave the loading dialog up; Login dismisses it on both its
			// success and error paths.
			case REGIST_NEW_USER_SUCCESS:
				Toast.makeText(AlterUserName.this, "新用户注册成功",
						Toast.LENGTH_SHORT).show();
				Login();
				break;
			case CAN_REGIST:
				Toast.makeText(AlterUserName.this, "注册中，请稍候...",
						Toast.LENGTH_SHORT).show();
				break;
			case USER_ALREADY_EXISTS:
				loading.dismiss();
				Toast.makeText(AlterUserName.this, "此账户已注册或绑定！",
						Toast.LENGTH_SHORT).show();
				break;

			case USERNAME_ALREADY_EXISTS:
				loading.dismiss();
				Toast.makeText(AlterUserName.this, "用户名已存在！",
						Toast.LENGTH_SHORT).show();
				break;
			case USER_IS_LOGIN:
				loading.dismiss();
				Toast.makeText(AlterUserName.this, "用户已登录！",
						Toast.LENGTH_SHORT).show();
				break;
			case LOGIN_ERROR:
				loading.dismiss();
				Toast.makeText(AlterUserName.this, "系统错误，请稍后重试！",
						Toast.LENGTH_SHORT).show();
				break;
			}

		}
	};
}
