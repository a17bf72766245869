/*
 * Drives the login screen, with two routes to an account: username and password, or a third-party
 * identity from Facebook, Twitter, QQ zone or Sina Weibo. Password login runs lc.requestLogin on a
 * worker thread. It copies the reply into SharedPreferences and the StaticString globals, or
 * reports the failure through mHandler. Third-party logins fill in type and typeName and build
 * UUID as typeName + "_" + platform user id. reqCheckUUID then decides between logging straight in
 * (Login), opening account binding (toUserSelect) or showing an error. Worker threads never touch
 * views: they post message codes to mHandler or, for the ShareSDK callbacks, to handleMessage
 * through UIHandler, and those codes also serve as showDialog ids.
 */
package com.talmeria.main.zmit2.register;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.talmeria.comm.WSError;
import com.talmeria.dianping.R;
import com.talmeria.main.UserSelect;
import com.talmeria.main.zmit2.commom.DatasFactory;
import com.talmeria.main.zmit2.commom.TipsFactory;
import com.talmeria.main.zmit2.home.LoadingData;
import com.talmeria.main.zmit2.manager.AppApplication;
import com.talmeria.main.zmit2.manager.MBaseActivity;
import com.talmeria.main.zmit2.sortListview.ClearEditText;
import com.talmeria.model.LogicProxy;
import com.talmeria.model.StaticString;
import com.talmeria.util.ToastUtil;
import com.mob.tools.utils.UIHandler;
import com.twitter.sdk.android.Twitter;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;
import com.umeng.analytics.MobclickAgent;

import io.fabric.sdk.android.Fabric;

import java.util.Arrays;
import java.util.HashMap;

import org.apache.http.ParseException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 填写账户密码界面
 */
public class LoginActivity extends MBaseActivity implements View.OnClickListener, Handler.Callback, PlatformActionListener {
	/** 事件名*/
	private static final String EVENT_NAME = "LoginButtonTouchEvent";
	/** 实际场景*/
	private static final String SCREEN_NAME = "LoginView";
	/** 行为*/
	private static final String REQTYPE = "1201"; //check
	/**
	 * Sent as the app-type argument of every reqCheckUUID call.
	 */
	public static final String APP_TYPE="dianping";
	
	/** Facebook */
	private ImageButton faceBookButton;

	

	/**
	 * Platform SDK state. callbackManager must also receive activity results (see
	 * onActivityResult) or the Facebook callback never fires.
	 */
	private Twitter twitter;
	private CallbackManager callbackManager; //facebook callback
	private LoginManager manager;
	
	private static final String TWITTER_KEY = "YOUR_TWITTER_CONSUMER_KEY";
	private static final String TWITTER_SECRET = "YOUR_TWITTER_CONSUMER_SECRET";
	/**
	 * Platform code sent to the server: "1" facebook, "2" twitter, "3" weibo, "4" weixin, "5"
	 * qzone. It is set before a check starts and later picks the preference key in Login.
	 */
	private String type;
	/**
	 * Prefix of UUID; it must be set together with type, because every check thread reads both
	 * fields.
	 */
	private String typeName;
	/**
	 * Last reqCheckUUID reply, written by a check thread and read later by Login on the main
	 * thread when the reply says the identity is already bound.
	 */
	private JSONObject result;
	/**
	 * Third-party identity in the form typeName_userId, for example "twitter_42". It is saved by
	 * Login and passed on by toUserSelect.
	 */
	private String UUID; 
	
	/** Twitter*/
	private ImageButton twitterButton;
	/** QQ*/
	private ImageButton qqButton;
	/** Sina*/
	private ImageButton sinaButton;
	/** 事件处理类*/
	private LogicProxy lc = new LogicProxy();

	/**
	 * Codes 1 to 5 reach both handleMessage and mHandler. mHandler passes msg.what to showDialog,
	 * so 2, 3, 4 and 5 pick the matching onCreateDialog case.
	 */
	private static final int MSG_USERID_FOUND = 1;
	private static final int MSG_LOGIN = 2;
	private static final int MSG_AUTH_CANCEL = 3;
	private static final int MSG_AUTH_ERROR = 4;
	private static final int MSG_AUTH_COMPLETE = 5;
	/**
	 * Results of reqCheckUUID. onCreateDialog has no case for 7 to 10, so showDialog gets no
	 * dialog for them.
	 */
	private static final int NEVER_BIND = 0x0000007;
	private static final int OVER_BIND = 0x0000008;
	private static final int USER_IS_LOGIN = 0x0000009;
	private static final int LOGIN_ERROR = 0x000000a;

	private LinearLayout back;

	private HashMap<String, Object> resHashMap;

	/**
	 * Set by authorize before showUser, because loadCheck reads the user id from this platform's
	 * database.
	 */
	private Platform platform;

	private ClearEditText userEditText;
	private ClearEditText passEditText;
	private TextView missTextView;
	private Button submitButton;
	private Button loginButton;
	/**
	 * "login" preferences: saved username, password, modifyKeyF, isLogin, loginTime and one UUID
	 * per platform.
	 */
	private SharedPreferences mSp;
	private LoadingData mProgressDialog;

	private TipsFactory tipsFactory;
	private int num = 0;
	/**
	 * "register" preferences, read in initView only, to prefill the username after a new
	 * registration.
	 */
	private SharedPreferences Sp;
	
	/**
	 * Shared message text. Worker threads set it just before posting a code, and onCreateDialog
	 * and onPrepareDialog put it into the dialog.
	 */
	private String dialogTitle = null;
	
	private DatasFactory datasFactory;
	private LinearLayout ll_foreign;
	private LinearLayout ll_local;
	private String userName = "";
	private String passWd = "";
	private String passWord;
	private String isGoJiaYE;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The third-party SDKs are set up before the layout is inflated and before initView reads
		// any views.
		super.onCreate(savedInstanceState);
		//注册facebook等组件
		initOtherLoginSDK();
		setContentView(R.layout.activity_login);
		
		// Adds this screen to the application-wide activity list kept by AppApplication.
		AppApplication.activityList.add(LoginActivity.this);
		mSp = getSharedPreferences("login", 0);
		initView();
	}

	

	/**注册facebook等组件*/
	private void initOtherLoginSDK() {
		//Facebook
		FacebookSdk.sdkInitialize(getApplicationContext());
		manager = LoginManager.getInstance();
		callbackManager = CallbackManager.Factory.create();
		//Twitter
		TwitterAuthConfig authConfig = new TwitterAuthConfig(TWITTER_KEY, TWITTER_SECRET);
		Fabric.with(this, new Twitter(authConfig));
	}

	/**
	 * Looks up the views, chooses which social-login rows to show, wires every click to onClick,
	 * and prefills the username.
	 */
	private void initView() {
		datasFactory = DatasFactory.getInstance();
		mProgressDialog = new LoadingData(LoginActivity.this);
		tipsFactory = TipsFactory.getInstance();
		ShareSDK.initSDK(this);
		back = (LinearLayout) findViewById(R.id.title_back);
		userEditText = (ClearEditText) findViewById(R.id.username);
		passEditText = (ClearEditText) findViewById(R.id.password);
		missTextView = (TextView) findViewById(R.id.missPassword);
		submitButton = (Button) findViewById(R.id.submit);
		loginButton = (Button) findViewById(R.id.login);
		//Facebook Button
		ll_foreign = (LinearLayout) findViewById(R.id.ll_foreign);
		ll_local = (LinearLayout) findViewById(R.id.ll_local);
		faceBookButton = (ImageButton) findViewById(R.id.facebook);
		twitterButton = (ImageButton) findViewById(R.id.twitter);
		qqButton = (ImageButton) findViewById(R.id.QQ);
		sinaButton = (ImageButton) findViewById(R.id.Sina);
		
		// StaticString.TAG "foreign" hides ll_local, "local" hides ll_foreign, and any other value
		// shows both rows.
		if(StaticString.TAG.equals("foreign")){
			ll_local.setVisibility(View.GONE);
		}else if(StaticString.TAG.equals("local")){
			ll_foreign.setVisibility(View.GONE);
		}else{
			ll_foreign.setVisibility(View.VISIBLE);
			ll_local.setVisibility(View.VISIBLE);
		}
		
		back.setOnClickListener(this);
		missTextView.setOnClickListener(this);
		submitButton.setOnClickListener(this);
		loginButton.setOnClickListener(this);
		
		faceBookButton.setOnClickListener(this);
		
		twitterButton.setOnClickListener(this);
		qqButton.setOnClickListener(this);
		sinaButton.setOnClickListener(this);
		
		Sp = getSharedPreferences("register", 0);
		// The isRegist flag is cleared as soon as it is read, so the username from registration is
		// filled in once; after that the last username saved in "login" preferences is used.
		if (Sp != null && Sp.getBoolean("isRegist", false)) {
			String userid = Sp.getString("username", null);
			Sp.edit().putBoolean("isRegist", false).commit();
			userEditText.setText(userid);
		} else {
			String spUserName = mSp.getString("username", null);
			if (spUserName != null) {
				userEditText.setText(spUserName);
			}
		}
		// Each text field gets its own InputListener bound to this activity.
		userEditText.addTextChangedListener(new InputListener(this));
		passEditText.addTextChangedListener(new InputListener(this));
	}

	@Override
	public void onResume() {
		super.onResume();
		// Umeng analytics session tracking; onResume and onPause must stay paired.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);

	}

	@Override
	public void onBackPressed() {
		finish();
	}

	/**点击事件触发*/
	@Override
	public void onClick(View v) { 
		// Dispatches by view id. Only the login button has its own network path; the other buttons
		// open screens or start third-party authorization.
		switch (v.getId()) {
		
		case R.id.title_back:
			finish();
			break;
		case R.id.missPassword:
			Intent intent1 = new Intent(this, ReturnPasswordActivity.class);
			startActivity(intent1);
			break;
		case R.id.submit:
			Intent intent = new Intent(this, PhoneNumberRegisterAcitvity.class);
			startActivity(intent);
			break;
		case R.id.facebook:
			facebookAuthorize();
			break;
		case R.id.twitter:
			twitterAuthorize();
			break;
			
		case R.id.QQ:
			// Building a ShareSDK platform can throw, so QQ and Sina are guarded and a failure
			// only shows a toast. The second argument becomes type.
			try {
				authorize(new QZone(LoginActivity.this), "5");
			} catch (Exception e) {
				StaticString.showToast(LoginActivity.this, "QQ登录失败");
				e.printStackTrace();
			}
			break;
		case R.id.Sina:
			try {
				authorize(new SinaWeibo(this), "3");
			} catch (Exception e) {
				StaticString.showToast(LoginActivity.this, "sina登录失败");
				e.printStackTrace();
			}
			break;
		case R.id.login:
			// Both fields must be non-empty. The loading dialog is shown here, and login's worker
			// thread dismisses it on every branch it handles.
			String username = userEditText.getText().toString();
			String password = passEditText.getText().toString();
			if (TextUtils.isEmpty(username)) {
				StaticString.showToast(LoginActivity.this, "请输入用户名");
				break;
			}
			if (TextUtils.isEmpty(password)) {
				StaticString.showToast(LoginActivity.this, "请输入密码");
				break;
			}
			tipsFactory.showLoadingDialog(this);
			// 执行登录操作
			login(username, password, 1);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Starts a Facebook read-permission login and registers the callback. The result arrives later
	 * through onActivityResult, which hands it to callbackManager.
	 */
	private void facebookAuthorize() {
		manager.logInWithReadPermissions(LoginActivity.this, Arrays.asList("user_friends"));
		manager.registerCallback(callbackManager,
			new FacebookCallback<LoginResult>() {
			          @Override
			          public void onSuccess(LoginResult loginResult) {
			        	  type = "1";
			        	  typeName =  "facebook";
			        	  // The Facebook user id from the access token goes into the same UUID
			        	  // check as the other platforms.
			        	  String userId = loginResult.getAccessToken().getUserId();
			        	  newLoadCheck(userId);
			          }
			
			          @Override
			          public void onCancel() {
			        	  ToastUtil.showShortToast(LoginActivity.this, "取消授权");
			          }
			
			          @Override
			          public void onError(FacebookException exception) {
			        	  ToastUtil.showShortToast(LoginActivity.this, "授权失败");
			        	  Log.e("LoginActivity", "--->"+exception.toString());
							Log.e("LoginActivity", "--->"+exception.toString());
			          }
			      });
	}
	
	/**
	 * Uses Twitter's static login. success runs the UUID check with the numeric Twitter user id
	 * turned into a string.
	 */
	private void twitterAuthorize() {
		Twitter.logIn(this, new com.twitter.sdk.android.core.Callback<TwitterSession>() {
	        @Override
	        public void success(Result<TwitterSession> result) {
	        	type = "2";
	        	typeName = "twitter";
	        	long userId = result.data.getUserId();
	        	newLoadCheck(Long.toString(userId));
	        }
	
	        @Override
	        public void failure(TwitterException exception) {
	        	ToastUtil.showShortToast(LoginActivity.this, "twitter授权失败");
	        }
	    });
	}

	/**
	 * Hides the progress dialog only while it shows, so it is safe to call from every result
	 * branch.
	 */
	private void dismissDialog() {
		if(mProgressDialog!=null&&mProgressDialog.isShowing()){
			mProgressDialog.dismiss();
		}
			
	}
	
	/**
	 * Runs the UUID check for ShareSDK logins, after showUser has finished and handleMessage has
	 * received MSG_AUTH_COMPLETE or code 1.
	 */
	private void loadCheck() {
		mProgressDialog.show();
		new Thread(new Runnable() {
			public void run() {
				// 微信取unionid，其他平台取platform.getDb().getUserId()
				Looper.prepare();
				// Weixin ("4") is identified by the unionid in StaticString.wxUserInfoJson; every
				// other platform by the id in platform's database, so platform must already be
				// set.
				String userId = "";
				if("4".equals(type)) {
					userId = StaticString.wxUserInfoJson.optString("unionid");
				} else {
					userId = platform.getDb().getUserId();
				}
				// Example: typeName "weibo" and user id "1001" give UUID "weibo_1001".
				UUID = typeName + "_" + userId;
				try {
					// The reply's "result" maps to a message: "7" to NEVER_BIND, "1" to OVER_BIND,
					// "2" to USER_IS_LOGIN, and anything else, a WSError or a JSON failure to
					// LOGIN_ERROR.
					result = lc.reqCheckUUID(REQTYPE, UUID, type, APP_TYPE);
					String result1 = result.getString("result");
					Log.e("jiaye", "result:" + result.toString());
					if ("7".equals(result1)) {
						mHandler.sendEmptyMessage(NEVER_BIND);
					} else if ("1".equals(result1)) {
						mHandler.sendEmptyMessage(OVER_BIND);
					} else if ("2".equals(result1)) {
						mHandler.sendEmptyMessage(USER_IS_LOGIN);
					} else {
						mHandler.sendEmptyMessage(LOGIN_ERROR);
					}
				} catch (WSError e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(LOGIN_ERROR);
				} catch (JSONException e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(LOGIN_ERROR);
				}
				// quit is requested before loop, so loop returns at once and the thread ends.
				Looper.myLooper().quit();
				Looper.loop();
			}
		}).start();
	}
	
	/**
	 * Same check as loadCheck, but the caller supplies the user id (Facebook or Twitter), so it
	 * doesn't need platform.
	 */
	private void newLoadCheck(final String userid) {
		mProgressDialog.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				Looper.prepare();
				// type and typeName were set by the SDK callback before this thread started.
				UUID = typeName + "_" + userid;
				Log.i("UUID", "--->UUID:" + UUID);
				try {
					// Same mapping from result code to message as in loadCheck.
					result = lc.reqCheckUUID(REQTYPE, UUID, type, APP_TYPE);
					String result1 = result.getString("result");
					Log.e("jiaye", "result:" + result.toString());
					if ("7".equals(result1)) {
						mHandler.sendEmptyMessage(NEVER_BIND);
					} else if ("1".equals(result1)) {
						mHandler.sendEmptyMessage(OVER_BIND);
					} else if ("2".equals(result1)) {
						mHandler.sendEmptyMessage(USER_IS_LOGIN);
					} else {
						mHandler.sendEmptyMessage(LOGIN_ERROR);
					}
				} catch (WSError e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(LOGIN_ERROR);
				} catch (JSONException e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(LOGIN_ERROR);
				}
				Looper.myLooper().quit();
				Looper.loop();
			}
		}).start();
	}

	/** 登陆按钮点击后的逻辑 */
	public void login(final String name, final String pass, final int flag) {
		// Kept for the success branch and for a forced login after fail code 4.
		userName = name;
		// The network request runs on its own thread. Results reach the UI only through mHandler,
		// which also opens the dialog for the code.
		passWd = pass;
		new Thread(new Runnable() {
			public void run() {
				try {
					// The last argument 0 is a normal login; the forced login in onCreateDialog
					// case 4 sends 1.
					JSONObject result = lc.requestLogin(name, pass, 0);
					String data = result.optString("data");
					// "data" must be a JSON array whose first element is an object. A missing or
					// non-array value throws JSONException, which ends in MSG_AUTH_COMPLETE and
					// the network-error dialog.
					JSONArray array = new JSONArray(data);
					JSONObject object = (JSONObject) array.get(0);
					if (result.getString("data").length() < 1) {
						dialogTitle = "未获取到数据，请重新登录!";
						tipsFactory.dismissLoadingDialog();
						mHandler.sendEmptyMessage(MSG_AUTH_CANCEL);
					} else if (object.has("loginResult")) {
						// loginResult 1 means success. 2 sends faileDesc to dialog 2 through
						// MSG_LOGIN. Other values post nothing.
						if (1 == Integer.parseInt(object.getString("loginResult"))) {
							dialogTitle = "登录成功!";
							userName = object.optString("UTMPUSERID");
							StaticString.appData.setUserName(userName);
							// The username saved is the server's UTMPUSERID, not the typed name;
							// loginTime is the current epoch milliseconds as a string.
							mSp.edit().putString("username", userName).commit();
							mSp.edit().putString("password", pass).commit();
							mSp.edit().putString("modifyKeyF", object.optString("modifyKeyF")).commit();
							mSp.edit().putBoolean("isLogin", true).commit();
							mSp.edit().putString("loginTime", String.valueOf(System.currentTimeMillis())).commit();
							
							// Profile fields and counters are copied into static globals for other
							// screens.
							StaticString.user_name = userName;
							StaticString.user_passwd = passWd;
							StaticString.head_image_url = object.optString("headimgURL");
							StaticString.user_image_url = object.optString("headimgURL");
							StaticString.my_article_num = object.optString("articleNum");
							StaticString.my_club_num = object.optString("clubNum");
							StaticString.my_email_num = object.optString("mailNum");
							StaticString.my_friend_num = object.optString("friendNum");
							StaticString.my_black_num = object.optString("blackNum");
							StaticString.collect_num = object.optString("favNum");
							
							// On success the screen closes without a dialog, since no message is
							// posted.
							finish();
							StaticString.isLogin = true;
							tipsFactory.dismissLoadingDialog();
						} else if (2 == Integer.parseInt(object.getString("loginResult"))) {
							dialogTitle = object.getString("faileDesc");
							tipsFactory.dismissLoadingDialog();
							mHandler.sendEmptyMessage(MSG_LOGIN);
						}
					} else if (object.has("loginFailCode")) {
						// Fail code 4 posts MSG_AUTH_ERROR, which opens dialog 4 offering a forced
						// login with the saved name and password. Other fail codes post MSG_LOGIN
						// and dialog 2.
						if (Integer.parseInt(object.getString("loginFailCode")) == 4) {
							dialogTitle = object.getString("faileDesc");
							tipsFactory.dismissLoadingDialog();
							mHandler.sendEmptyMessage(MSG_AUTH_ERROR);
						} else {
							dialogTitle = object.getString("faileDesc");
							tipsFactory.dismissLoadingDialog();
							mHandler.sendEmptyMessage(MSG_LOGIN);
						}
					}
				} catch (JSONException e) {
					// Every caught failure dismisses the loading dialog and posts
					// MSG_AUTH_COMPLETE, which maps to the fixed network-error dialog 5.
					e.printStackTrace();
					tipsFactory.dismissLoadingDialog();
					mHandler.sendEmptyMessage(MSG_AUTH_COMPLETE);
				} catch (ParseException e) {
					e.printStackTrace();
					tipsFactory.dismissLoadingDialog();
					mHandler.sendEmptyMessage(MSG_AUTH_COMPLETE);
				} catch (WSError e) {
					e.printStackTrace();
					tipsFactory.dismissLoadingDialog();
					mHandler.sendEmptyMessage(MSG_AUTH_COMPLETE);
				}
			}
		}).start();
	}

	/**
	 * Handler.Callback target for the ShareSDK results posted through UIHandler. Codes 1 and
	 * MSG_AUTH_COMPLETE start loadCheck; the others close the progress dialog and show a toast.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case 1: {
			loadCheck();
		}
			break;
		case MSG_LOGIN: {
			dismissDialog();
			String text = getString(R.string.logining, msg.obj);
			Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
		}
			break;
		case MSG_AUTH_CANCEL: {
			dismissDialog();
			// 取消授权
			Toast.makeText(this, R.string.auth_cancel, Toast.LENGTH_SHORT).show();
		}
			break;
		case MSG_AUTH_ERROR: {
			dismissDialog();
			// 授权失败
			Log.e("jiaye", "MSG_AUTH_ERROR");
			Toast.makeText(this, R.string.auth_error, Toast.LENGTH_SHORT).show();
		}
			break;
		// Profile fetch finished, so the server check for the ShareSDK identity can run.
		case MSG_AUTH_COMPLETE: {
			loadCheck();
		}
			break;
		}
		return false;
	}

	/**
	 * Starts a ShareSDK profile fetch. loadType sets type, and for "1", "2", "3" and "5" also
	 * typeName; other codes keep the previous typeName.
	 */
	private void authorize(Platform plat, String loadType) {
		if (plat == null) {
			return;
		}
		type = loadType;
		if("1".equals(type)) {
			typeName = "facebook";
		} else if("2".equals(type)) {
			typeName = "twitter";
		} else if("3".equals(type)) {
			typeName = "weibo";
		} else if("5".equals(type)) {
			typeName = "qzone";
		} 
		// Stored before showUser so that loadCheck, which runs after the callback, reads the id
		// from this platform.
		this.platform = plat;
		// Removing a valid cached account makes the user authorize again instead of reusing the
		// earlier session.
		if (plat.isValid()) {
			plat.removeAccount();
		}
		ShareSDK.removeCookieOnAuthorize(true);
		plat.setPlatformActionListener(this);
		// true不使用SSO授权，false使用SSO授权
		plat.SSOSetting(false);
		// 获取用户资料
		plat.showUser(null);
		// The progress dialog stays up until handleMessage or mHandler dismisses it.
		mProgressDialog.show();
	}
	
	/**
	 * ShareSDK success callback. Only the user-info action goes on to the server check; res is
	 * kept in resHashMap.
	 */
	public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
		if (action == Platform.ACTION_USER_INFOR) {
			UIHandler.sendEmptyMessage(MSG_AUTH_COMPLETE, this);
		}
		resHashMap = res;
		Log.e("onComplete1", "type--->" + type + " , typeName--->" + typeName);
		Log.e("onComplete2", res.toString());
	}

	/**
	 * Only a failed user-info request posts MSG_AUTH_ERROR, which closes the progress dialog and
	 * shows a toast.
	 */
	public void onError(Platform platform, int action, Throwable t) {
		if (action == Platform.ACTION_USER_INFOR) {
			UIHandler.sendEmptyMessage(MSG_AUTH_ERROR, this);
		}
		t.printStackTrace();
	}

	public void onCancel(Platform platform, int action) {
		if (action == Platform.ACTION_USER_INFOR) {
			UIHandler.sendEmptyMessage(MSG_AUTH_CANCEL, this);
		}
	}

	/**
	 * Builds the dialog for each id. Android keeps a built dialog per id, so onPrepareDialog
	 * refreshes the message each time it is shown.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case 0: {
			AlertDialog.Builder emptyInput = new AlertDialog.Builder(this);
			emptyInput.setIcon(R.drawable.title);
			emptyInput.setTitle(R.string.loginTitle);
			emptyInput.setMessage(dialogTitle);
			emptyInput.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int i) {
				}
			});
			dialog = emptyInput.create();
			break;
		}
		// Id 1 is the only plain dialog whose OK button closes the screen through finishLogin.
		case 1:
			AlertDialog.Builder sucess = new AlertDialog.Builder(this);
			sucess.setIcon(R.drawable.title);
			sucess.setTitle(R.string.loginTitle);
			sucess.setMessage(dialogTitle);
			sucess.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int i) {
					finishLogin();
				}
			});
			dialog = sucess.create();
			break;
		case 2: {
			AlertDialog.Builder fail = new AlertDialog.Builder(this);
			fail.setIcon(R.drawable.title);
			fail.setTitle(R.string.loginTitle);
			fail.setMessage(dialogTitle);
			fail.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int i) {
				}
			});
			dialog = fail.create();
			break;
		}
		case 3: {
			AlertDialog.Builder noData = new AlertDialog.Builder(this);
			noData.setIcon(R.drawable.title);
			noData.setTitle(R.string.loginTitle);
			noData.setMessage(dialogTitle);
			noData.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int i) {
				}
			});
			dialog = noData.create();
			break;
		}
		// Id 4 follows login fail code 4. If "login" preferences already say isLogin, no dialog is
		// built.
		case 4: {
			if (mSp.getBoolean("isLogin", false)) {
				dialog = null;
				break;
			}
			AlertDialog.Builder forceLogin = new AlertDialog.Builder(this);
			forceLogin.setIcon(R.drawable.title);
			forceLogin.setTitle(R.string.loginTitle);
			forceLogin.setMessage(dialogTitle);
			forceLogin.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int i) {
					// On confirm it repeats requestLogin with flag 1, reusing the userName and
					// passWd kept by login, and closes the screen.
					mProgressDialog.show();
					mProgressDialog.show();
					new Thread(new Runnable() {
						public void run() {
							try {
								// The reply is read like the normal path: first element of the
								// "data" array, its fields copied into StaticString.
								JSONObject result = lc.requestLogin(userName, passWd, 1);
								String data = result.optString("data");
								JSONArray array = new JSONArray(data);
								JSONObject object = (JSONObject) array.get(0);
								StaticString.user_name = userName;
								StaticString.user_passwd = passWd;
								StaticString.head_image_url = object.optString("headimgURL");
								StaticString.user_image_url = object.optString("headimgURL");
								StaticString.my_article_num = object.optString("articleNum");
								StaticString.my_club_num = object.optString("clubNum");
								StaticString.my_email_num = object.optString("mailNum");
								StaticString.my_friend_num = object.optString("friendNum");
								StaticString.my_black_num = object.optString("blackNum");
								StaticString.collect_num = object.optString("favNum");
								finishLogin();

							} catch (JSONException e) {
								// Failures close the loading view and post MSG_AUTH_COMPLETE,
								// which leads to the network-error dialog 5.
								e.printStackTrace();
								StaticString.closeLoading(mProgressDialog);
								mHandler.sendEmptyMessage(MSG_AUTH_COMPLETE);
							} catch (WSError e) {
								StaticString.closeLoading(mProgressDialog);
								mHandler.sendEmptyMessage(MSG_AUTH_COMPLETE);
							}

						}
					}).start();
				}
			});
			forceLogin.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int i) {

				}
			});
			dialog = forceLogin.create();
			break;
		}
		// Id 5 is the network-error dialog with fixed text; it also hides the progress dialog.
		case 5: {
			AlertDialog.Builder wsError = new AlertDialog.Builder(this);
			wsError.setIcon(R.drawable.title);
			wsError.setTitle(R.string.loginTitle);
			wsError.setMessage(R.string.net_bad);
			wsError.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int i) {

				}
			});
			dialog = wsError.create();
			dismissDialog();
			break;
		}
		}
		return dialog;

	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		// A dialog is built once; the ones that show dialogTitle get the current one.
		if (id != MSG_AUTH_COMPLETE) {
			((AlertDialog) dialog).setMessage(dialogTitle);
		}
	}

	/**
	 * Closes the screen; the success dialog and the forced-login thread use it.
	 */
	protected void finishLogin() {
			finish();
	}
	
	/**
	 * One-off OK dialog, built fresh on every call, so it avoids the per-id caching of
	 * onCreateDialog.
	 */
	private void showTipDialog(String title, String message) {
		new AlertDialog.Builder(this)
			.setTitle(title)
			.setMessage(message)
			.setPositiveButton(getString(R.string.ok),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					}).show();
	}

	/**
	 * Opens the binding and registration choice, handing over the unbound identity (UUID, type,
	 * typeName).
	 */
	private void toUserSelect() {
		Intent intent = new Intent();
		intent.setClass(this, UserSelect.class);
		intent.putExtra("UUID", UUID);
		intent.putExtra("type", type);
		intent.putExtra("typeName", typeName);
		StaticString.myStartActivity(intent, this, true);
	}

	/**
	 * Used when the server reports the identity as already bound. It reads the session from
	 * result's "data", here parsed as one JSON object, not as an array.
	 */
	private void Login() {
		try {
			String data = result.getString("data");
			// Session numbers go into StaticString.appData; optInt gives 0 for a missing key.
			JSONObject obj = new JSONObject(data);
			StaticString.appData.setUserName(obj.optString("UTMPUSERID"));
			StaticString.appData.setLOGINTIME(obj.optInt("lOGINTIME"));
			StaticString.appData.setUTMPKEY(obj.optInt("UTMPKEY"));
			StaticString.appData.setUTMPNUM(obj.optInt("UTMPNUM"));
			StaticString.appData.setUTMPUSERID(obj.optString("UTMPUSERID"));
			StaticString.user_name = obj.optString("UTMPUSERID");
			StaticString.user_passwd = obj.optString(passWord);
			StaticString.head_image_url = obj.optString("headimgURL");
			StaticString.user_image_url = obj.optString("headimgURL");
			StaticString.isLogin = true;
			mSp.edit().putString("username", obj.optString("UTMPUSERID")).commit();
			mSp.edit().putString("password", passWord).commit();
			mSp.edit().putBoolean("isLogin", true).commit();
			mSp.edit().putString("modifyKeyF", obj.optString("modifyKeyF")).commit();
			// 保存uuid
			switch (Integer.parseInt(type)) {
			// Each platform code keeps its own preference key, so the five identities can be
			// stored at once.
			case 1:
				mSp.edit().putString("UUID_FACEBOOK", UUID).commit();
				break;
			case 2:
				mSp.edit().putString("UUID_TWITTER", UUID).commit();
				break;
			case 3:
				mSp.edit().putString("UUID_WEIBO", UUID).commit();
				break;
			case 4:
				mSp.edit().putString("UUID_WEIXIN", UUID).commit();
				break;
			case 5:
				mSp.edit().putString("UUID_QZONE", UUID).commit();
				break;
			default:
				break;
			}
			// Closes the screen only after everything is saved; a JSONException leaves the screen
			// open with the progress dialog already dismissed by mHandler.
			dismissDialog();
			finish();
		} catch (JSONException e) {
			e.printStackTrace();
		} 
	}
	/**
	 * Created with the activity on the main thread, so messages from the worker threads are
	 * handled on the UI thread.
	 */
	private Handler mHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			// Only the four check results have their own actions here; the login codes 2 to 5 fall
			// through to default and only reach showDialog.
			switch (msg.what) {
			case USER_IS_LOGIN: //用户已经登录
				dismissDialog();
				showTipDialog(getResources().getString(R.string.SC_TIP),
						getResources().getString(R.string.SC_login_again));
				break;
			case NEVER_BIND: //用户未绑定
				dismissDialog();
				Log.e("NEVER_BIND", "type--->"+type+"typename--->"+typeName+"uuid--->"+UUID);
				Toast.makeText(getApplicationContext(), "无绑定账号，请选择用户类型进行绑定或注册",Toast.LENGTH_SHORT).show();
				// An unbound identity goes to the binding screen.
				toUserSelect();
				break;
			case OVER_BIND: // 用户已绑定
				dismissDialog();
				Toast.makeText(getApplicationContext(), "已有绑定账号，直接登陆", Toast.LENGTH_SHORT).show();
				// A bound identity logs in directly with the saved reply in result.
				Login();
				break;
			case LOGIN_ERROR: //登录失败
				dismissDialog();
				Toast.makeText(LoginActivity.this, "系统错误，请稍后重试！", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
			// msg.what doubles as the dialog id; it is skipped once the screen is finishing, for
			// example after Login or a successful password login.
			if (!isFinishing()) {
				showDialog(msg.what);
				super.handleMessage(msg);
			}
		};
	};
	/**
	 * Both Facebook and Twitter finish authorization through the activity result, so the result is
	 * passed to each SDK.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		callbackManager.onActivityResult(requestCode, resultCode, data);
		// A new TwitterAuthClient is made on each result, and every result is passed to it.
		TwitterAuthClient authClient = new TwitterAuthClient(); //twitter callback
		authClient.onActivityResult(requestCode, resultCode, data);
	}

}
