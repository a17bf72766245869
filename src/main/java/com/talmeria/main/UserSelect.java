/*
 * Lets a user who arrives with an external account identifier (the UUID, type and typeName extras)
 * either register a new account or bind an existing one. The new-user button forwards those three
 * extras to AlterUserNameAndEmail. The old-user button opens a dialog whose confirm button runs
 * bindAndCheck, which calls LogicProxy.bindOldUser on a worker thread and keeps the JSON reply in
 * the shared result field. The worker touches no views; it turns the reply's result code into a
 * message for myHandler, which shows a toast on the main thread and, on success, calls Login to
 * copy the reply's data into StaticString and the "login" preferences before finishing.
 */
package com.talmeria.main;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.talmeria.comm.WSError;
import com.talmeria.dianping.R;
import com.talmeria.main.zmit2.home.LoadingData;
import com.talmeria.model.LogicProxy;
import com.talmeria.model.StaticString;

import org.json.JSONException;
import org.json.JSONObject;

public class UserSelect extends Activity {
	/**
	 * Request-type code sent to the server; only REQTYPE_OLD is passed anywhere in this class, as
	 * the first argument of bindOldUser.
	 */
	private static final String REQTYPE_NEW = "1202";
	private static final String REQTYPE_OLD = "1203";
	/**
	 * Message codes shared by the worker thread and myHandler; each value selects exactly one case
	 * in handleMessage.
	 */
	private static final int REGIST_NEW_USER_SUCCESS = 1;
	private static final int USER_ALREADY_EXISTS = 2;
	private static final int BIND_OLD_USER_SUCCESS = 3;
	private static final int NO_OLD_USER = 4;
	private static final int OLD_USER_PWD_ERROR = 5;
	private static final int USER_IS_LOGIN = 6;
	private static final int LOGIN_ERROR = 7;
	private ImageView back;
	private Button newUserButton;
	private Button oldUserButton;
	private String UUID;
	private Bundle bundle;
	private String type;
	private LoadingData loading;
	private Button bindCancel;
	private Button bindDefine;
	private Dialog dialog;
	private EditText userNameEditText;
	private EditText passWordEditText;
	private String userName;
	private String passWord;
	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs on the
	 * main looper and may safely touch toasts, the loading view and the dialog.
	 */
	private Handler myHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Success cases leave the loading view showing, because Login dismisses it together
			// with the dialog before finishing.
			case BIND_OLD_USER_SUCCESS:
				Toast.makeText(UserSelect.this, "老用户绑定成功", Toast.LENGTH_SHORT).show();
				Login();
				break;
			case REGIST_NEW_USER_SUCCESS:	
				Toast.makeText(UserSelect.this, "新用户注册成功", Toast.LENGTH_SHORT).show();				
				Login();
				//直接登陆
				break;
			case NO_OLD_USER:
				// Failure cases only hide the loading view; the bind dialog stays open so the user
				// can correct the input and confirm again.
				loading.dismiss();
				Toast.makeText(UserSelect.this, "无此用户名！", Toast.LENGTH_SHORT).show();
				break;
			case OLD_USER_PWD_ERROR:
				loading.dismiss();
				Toast.makeText(UserSelect.this, "密码错误，请重新输入！", Toast.LENGTH_SHORT).show();
				break;
			case USER_ALREADY_EXISTS:
				loading.dismiss();
				Toast.makeText(UserSelect.this, "此账号已绑定！", Toast.LENGTH_SHORT).show();
				break;
			case USER_IS_LOGIN:
				loading.dismiss();
				Toast.makeText(UserSelect.this, "用户已登录！", Toast.LENGTH_SHORT).show();
				break;
			case LOGIN_ERROR:
				loading.dismiss();
				Toast.makeText(UserSelect.this, "系统错误，请稍后重试！", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};
	private LogicProxy lc;
	private SharedPreferences SP;
	private String typeName;
	private View bindDialogView;
	private JSONObject result;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zmit_login_user_select);
		
		loading = new LoadingData(this);
		lc = new LogicProxy();
		// The starting intent must carry extras; with a null bundle the getString calls below
		// would throw.
		bundle = getIntent().getExtras();
		// Private preferences file that Login fills with the credentials and the per-type UUID.
		SP = getSharedPreferences("login", Activity.MODE_PRIVATE);
		UUID = bundle.getString("UUID");
		type = bundle.getString("type");
		typeName = bundle.getString("typeName");
		initView();
	}
	
	private void initView(){
		initBack();
		initOldUserSelect();
		initNewUserSelect();
	}
	
	/**
	 * Runs on the main thread after a success message, and requires result to hold a reply whose
	 * "data" field is a JSON string. The optX calls fall back to an empty string or 0 for missing
	 * keys, so only a missing "data" field or unparseable data raises JSONException, which is
	 * turned into a LOGIN_ERROR toast.
	 */
	private void Login(){
		try {
			String dataString = result.getString("data");
			JSONObject jsonObject = new JSONObject(dataString);
			StaticString.appData.setUserName(jsonObject
					.optString("UTMPUSERID"));
			StaticString.appData.setLOGINTIME(jsonObject
					.optInt("lOGINTIME"));
			StaticString.appData.setUTMPKEY(jsonObject
					.optInt("UTMPKEY"));
			StaticString.appData.setUTMPNUM(jsonObject
					.optInt("UTMPNUM"));
			StaticString.appData.setUTMPUSERID(jsonObject
					.optString("UTMPUSERID"));
			StaticString.user_name = jsonObject.optString("UTMPUSERID");
			StaticString.user_passwd = passWord;
			StaticString.head_image_url = jsonObject.optString("headimgURL");
			StaticString.my_article_num = jsonObject.optString("articleNum");
			StaticString.my_club_num = jsonObject.optString("clubNum");
			StaticString.my_email_num = jsonObject.optString("mailNum");
			StaticString.my_friend_num = jsonObject.optString("friendNum");
			StaticString.my_black_num = jsonObject.optString("blackNum");
			StaticString.collect_num = jsonObject.optString("favNum");
			StaticString.isLogin = true;
			// Each edit() opens a separate editor, and commit writes it synchronously on the main
			// thread.
			SP.edit().putString("username", jsonObject.optString("UTMPUSERID")).commit();
			SP.edit().putString("password", passWord).commit();
			SP.edit().putBoolean("isLogin", true).commit();
			SP.edit().putString("modifyKeyF", jsonObject.optString("modifyKeyF")).commit();
			//判断登录后记录相应的登录方式
			switch(Integer.parseInt(type)){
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
			// dialog is only created by getBindDialog, hence the null check before dismissing it.
			if (dialog != null) {
				dialog.dismiss();
			}
			finish();
		} catch (JSONException e) {
			e.printStackTrace();
			myHandler.sendEmptyMessage(LOGIN_ERROR);
		}
	}
	
	private void initNewUserSelect(){
		newUserButton =(Button) findViewById(R.id.user_select_newUser_button);
		newUserButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				registNew();
			}
		});
	}
	
	private void registNew(){
		Intent intent = new Intent();
		intent.putExtra("UUID", UUID);
		intent.putExtra("type", type);
		intent.putExtra("typeName", typeName);
		intent.setClass(this, AlterUserNameAndEmail.class);
		StaticString.myStartActivity(intent, this, true);
	}
	
	private void initOldUserSelect(){
		oldUserButton = (Button) findViewById(R.id.user_select_oldUser_button);
		oldUserButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				bindAccount();
			}
		});
	}
	
	/**
	 * Every tap inflates a fresh dialog and rebinds the field references, so bindAndCheck always
	 * reads the edit texts of the dialog currently shown.
	 */
	private void bindAccount(){
		getBindDialog();
		userNameEditText = (EditText) bindDialogView.findViewById(R.id.bind_account_dialog_username);
		passWordEditText = (EditText) bindDialogView.findViewById(R.id.bind_account_dialog_password);
		bindCancel = (Button) bindDialogView.findViewById(R.id.bind_account_dialog_cancel);
		bindCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});
		bindDefine = (Button) bindDialogView.findViewById(R.id.bind_account_dialog_select);
		bindDefine.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				bindAndCheck();
			}
		});
	}
	/**
	 * The credentials are read on the main thread before the worker starts; the worker then only
	 * reads the fields.
	 */
	private void bindAndCheck(){
		userName = userNameEditText.getText().toString();
		passWord = passWordEditText.getText().toString();
		Log.e("bindAndCheck", "userName--->" + userName);
		loading.show();
		new Thread(new Runnable() {
			@SuppressWarnings("static-access")
			@Override
			public void run() {
				Looper.prepare();
				try {
					// result is assigned before any message is sent, so Login on the main thread
					// sees this reply when it handles the success message.
					result = lc.bindOldUser(REQTYPE_OLD, UUID, type, userName, passWord, "dianping");
					Log.e("UserSelect5", "bindOld result---> "  + String.valueOf(result));
					// A reply without "result" throws JSONException and ends as LOGIN_ERROR. For
					// example, code "8" posts OLD_USER_PWD_ERROR and shows the wrong-password
					// toast, and an unlisted code such as "3" falls to LOGIN_ERROR.
					String resultCode = result.getString("result");
					if("1".equals(resultCode)){
						myHandler.sendEmptyMessage(BIND_OLD_USER_SUCCESS);
					}else if("7".equals(resultCode)){
						myHandler.sendEmptyMessage(USER_ALREADY_EXISTS);
					}else if("9".equals(resultCode)){
						myHandler.sendEmptyMessage(NO_OLD_USER);
					}else if("8".equals(resultCode)){
						myHandler.sendEmptyMessage(OLD_USER_PWD_ERROR);
					}else if("2".equals(resultCode)){
						myHandler.sendEmptyMessage(USER_IS_LOGIN);
					}else{
						myHandler.sendEmptyMessage(LOGIN_ERROR);
					}
					
					
				} catch (WSError e) {
					e.printStackTrace();
					myHandler.sendEmptyMessage(LOGIN_ERROR);
				} catch (JSONException e) {
					e.printStackTrace();
					myHandler.sendEmptyMessage(LOGIN_ERROR);
				}
				
				Looper.myLooper().quit();
				Looper.loop();
			}
		}).start();
	}

	/**
	 * Inflates the layout without a parent and shows it as a styled dialog that closes on a touch
	 * outside it.
	 */
	private void getBindDialog(){
		bindDialogView = this.getLayoutInflater().inflate(
				R.layout.zmit_login_old_user_dialog, null);
		dialog = new Dialog(this, R.style.old_user_dialog_style);
		dialog.setContentView(bindDialogView);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}
	
	/**
	 * The back image simply finishes the activity, with no result.
	 */
	private void initBack() {
		back = (ImageView) findViewById(R.id.user_select_back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}
}
