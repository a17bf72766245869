/*
 * Shows the signed-in user's profile summary on an Android screen: name, avatar, points,
 * experience, login count, login time and time online. Taps route either to the login screen or to
 * feature screens. onCreate reads the saved login state and init binds views and draws them once.
 * onResume and pull-to-refresh then run loadData on a worker thread, which stores the response in
 * fields and StaticString statics and posts a message code to homeHandler, which redraws on the
 * main thread. Logout is confirmed in a dialog, runs clearLoginData on a worker thread, and ends
 * in handler message 4 on success or 3 on failure.
 */
package com.talmeria.main.zmit2.jiaye;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talmeria.comm.WSError;
import com.talmeria.dianping.R;
import com.talmeria.main.zmit2.comment.QianDaoListActivity;
import com.talmeria.main.zmit2.home.CircleImageView2;
import com.talmeria.main.zmit2.home.LoadingData;
import com.talmeria.main.zmit2.manager.MBaseActivity;
import com.talmeria.main.zmit2.manager.Person;
import com.talmeria.main.zmit2.register.LoginActivity;
import com.talmeria.main.zmit2.register.ZmitUserInfoChange;
import com.talmeria.main.zmit2.setting.SettingActivity;
import com.talmeria.main.zmit2.view.JiaYeRefreshableView;
import com.talmeria.model.LogicProxy;
import com.talmeria.model.StaticString;
import com.talmeria.util.ToastUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JiaYeActivity extends MBaseActivity implements View.OnClickListener,
		JiaYeRefreshableView.JiaYeRefreshListener {
	private String tag = this.getClass().getName();
	private TextView title;
	private JiaYeRefreshableView mRefreshableView;
	private TextView clickLogin;
	private ImageView setting, updateIv;
	private CircleImageView2 iconIV;
	private TextView name, loginNumTv, keepTimeTv, startTimeTv;
	private RelativeLayout name_rela;
	private TextView tv_experience, tv_score;

	private RelativeLayout sign, comment, photo, collect, recently;
	private LinearLayout login;
	private Button exitBt;
	private LogicProxy logic = new LogicProxy();
	private LayoutInflater inflater;

	private DisplayImageOptions options;
	private ImageLoader loader;
	/**
	 * True only while a pull-to-refresh is in progress; handler cases 0, 2, 3 and 5 check it so
	 * finishRefresh is called only for a refresh the user started, then reset it.
	 */
	private boolean isDownrefresh = false;

	/**
	 * Kept as text and shown only when logged in; they stay "0" until loadData parses a successful
	 * response.
	 */
	private String user_score = "0";
	private String user_experience = "0";
	/**
	 * username comes from preferences in onCreate and onResume, or from StaticString.user_name in
	 * onRefresh; loadData sends it with the refresh request and toUserInfo passes it on.
	 */
	private String username, password, headUrl;
	private SharedPreferences mSp;
	private boolean isLogin = false;
	private LoadingData loadingDialog;
	private JSONObject logoutData = null;
	private Handler homeHandler;
	/**
	 * Carries a message from worker threads to the handler; it is set before messages 3 and 5 are
	 * sent so those cases can show it.
	 */
	private String dialogTitle = "fail";
	private Person person;
	private LinearLayout bottom;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_jiaye);
		loadingDialog = new LoadingData(this);

		// The saved login flag overwrites StaticString.isLogin, so setView's logged-in check
		// follows the persisted state; on first run the defaults give false and empty strings.
		mSp = getSharedPreferences("login", MODE_PRIVATE);
		StaticString.isLogin = mSp.getBoolean("isLogin", false);
		username = mSp.getString("username", "");
		password = mSp.getString("password", "");
		loader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder().cacheInMemory(true)
				.showImageOnLoading(R.drawable.user_iamge)
				.showImageOnFail(R.drawable.user_iamge).build();

		init();
		// Created with no arguments on the UI thread, so it is bound to the main looper and its
		// cases can touch views. Codes: 0 is refresh success, 2 is refresh failure, 3 is logout
		// failure, 4 is logout success and 5 is a server-side refusal.
		homeHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				// Cases 0 and 2 behave the same: end any pull-to-refresh and redraw from whatever
				// the fields and statics now hold, so a failed load just shows the previous data.
				case 0:

					if (isDownrefresh) {
						mRefreshableView.finishRefresh();
					}
					isDownrefresh = false;
					setView();
					break;
				case 2:
					if (isDownrefresh) {
						mRefreshableView.finishRefresh();
					}
					isDownrefresh = false;
					setView();
					break;
				// Closes the logout loading dialog and shows dialogTitle in an alert; this case
				// also stops a pending refresh.
				case 3:
					StaticString.closeLoading(loadingDialog);
					new AlertDialog.Builder(JiaYeActivity.this)
							.setIcon(R.drawable.title)
							.setTitle(dialogTitle)
							.setPositiveButton(R.string.ok,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.dismiss();
										}
									}).create().show();
					if (isDownrefresh) {
						mRefreshableView.finishRefresh();
					}
					isDownrefresh = false;

					break;
				// Wipes the in-memory user and the saved credentials. Each put uses its own
				// editor, and commit writes synchronously. loginNum returns to "0", which makes
				// setLoginTime show the current time.
				case 4:
					StaticString.user_name = "";
					StaticString.head_image_url = "";
					StaticString.user_image_url = "";
					StaticString.isLogin = false;
					tv_experience.setText("0");
					tv_score.setText("0");
					mSp.edit().putBoolean("isLogin", false).commit();
					mSp.edit().putString("username", "").commit();
					mSp.edit().putString("password", "").commit();
					StaticString.loginNum = "0";
					setView();
					break;
				// Unlike 0 and 2, this case shows dialogTitle as a toast and does not redraw.
				case 5:
					if (isDownrefresh) {
						mRefreshableView.finishRefresh();
					}
					isDownrefresh = false;
					Toast.makeText(JiaYeActivity.this, dialogTitle,
							Toast.LENGTH_SHORT).show();
					break;
				default:
					break;
				}
			}
		};
	}

	/**
	 * Binds every view and registers this activity as the click and refresh listener. It then
	 * calls setView once, so the first frame reflects the persisted state before any network
	 * result.
	 */
	public void init() {

		title = (TextView) findViewById(R.id.title_tv);
		title.setText("我的");
		mRefreshableView = (JiaYeRefreshableView) findViewById(R.id.refresh_root);
		mRefreshableView.setRefreshListener(this);

		clickLogin = (TextView) findViewById(R.id.clickLogin);
		clickLogin.setOnClickListener(this);
		name_rela = (RelativeLayout) findViewById(R.id.name_rela);
		name_rela.setOnClickListener(this);
		tv_experience = (TextView) findViewById(R.id.tv_experience);
		tv_score = (TextView) findViewById(R.id.tv_score);
		setting = (ImageView) findViewById(R.id.setting_iv);
		setting.setVisibility(View.VISIBLE);
		setting.setOnClickListener(this);

		updateIv = (ImageView) findViewById(R.id.update_icon);
		updateIv.setOnClickListener(this);
		iconIV = (CircleImageView2) findViewById(R.id.jiaye_icon);
		iconIV.setOnClickListener(this);
		iconIV.setBackgroundResource(R.drawable.user_iamge);
		name = (TextView) findViewById(R.id.newjiayename);
		name.setOnClickListener(this);

		sign = (RelativeLayout) findViewById(R.id.sign);
		sign.setOnClickListener(this);
		comment = (RelativeLayout) findViewById(R.id.comment);
		comment.setOnClickListener(this);
		photo = (RelativeLayout) findViewById(R.id.photo);
		photo.setOnClickListener(this);
		collect = (RelativeLayout) findViewById(R.id.collect);
		collect.setOnClickListener(this);
		recently = (RelativeLayout) findViewById(R.id.friend);
		recently.setOnClickListener(this);
		login = (LinearLayout) findViewById(R.id.sanLogin);
		login.setOnClickListener(this);
		bottom = (LinearLayout) findViewById(R.id.jiaye_bottom);
		loginNumTv = (TextView) findViewById(R.id.loginNum);
		keepTimeTv = (TextView) findViewById(R.id.keepTime);
		startTimeTv = (TextView) findViewById(R.id.startTime);
		exitBt = (Button) findViewById(R.id.exit);
		exitBt.setOnClickListener(this);

		setView();
	}

	/**
	 * The user counts as logged in only when user_name is non-empty and isLogin is true; otherwise
	 * the login prompt replaces the name row and points and experience show "0". The avatar is
	 * loaded from StaticString.user_image_url in both branches, and after logout that value is
	 * empty.
	 */
	public void setView() {

		if (StaticString.user_name.length() > 0 && StaticString.isLogin) {
			name_rela.setVisibility(View.VISIBLE);
			name.setText(StaticString.user_name);
			clickLogin.setVisibility(View.GONE);
			bottom.setVisibility(View.VISIBLE);
			exitBt.setVisibility(View.VISIBLE);
			tv_experience.setText(user_experience + "");
			tv_score.setText(user_score + "");

		} else {

			name_rela.setVisibility(View.GONE);
			clickLogin.setVisibility(View.VISIBLE);
			bottom.setVisibility(View.VISIBLE);
			exitBt.setVisibility(View.GONE);
			tv_experience.setText("0");
			tv_score.setText("0");
		}
		// The count is placed straight into the message, so after a logout it reads as the 0th
		// login.
		loginNumTv.setText("这是您第" + StaticString.loginNum + "次登录");
		headUrl = StaticString.user_image_url;
		loader.displayImage(headUrl, iconIV, options);
		setLoginTime();
		setRemainTime();
	}

	/**
	 * loginTime is stored as a string of epoch milliseconds; when it is absent, the current time
	 * is used. When loginNum is "0" (logged out or never loaded), the shown time is replaced with
	 * the current time.
	 */
	private void setLoginTime() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		long loginTimedate = Long.valueOf(mSp.getString("loginTime",
				String.valueOf(System.currentTimeMillis())));
		startTimeTv.setText("上线时间：" + sdf.format(new Date(loginTimedate)));
		if ("0".equals(StaticString.loginNum))
			startTimeTv.setText("上线时间："
					+ sdf.format(new Date(System.currentTimeMillis())));
	}

	/**
	 * Formatting and then re-parsing with the same pattern truncates the stored time to whole
	 * seconds before the elapsed time is taken. For example, 5430 seconds gives 5430/3600 = 1 hour
	 * and (5430%3600)/60 = 30 minutes.
	 */
	private void setRemainTime() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		long loginTimedate = Long.valueOf(mSp.getString("loginTime",
				String.valueOf(System.currentTimeMillis())));
		try {
			SimpleDateFormat sdf2 = new SimpleDateFormat(
					"yyyy/MM/dd HH:mm:ss");
			Date nowTime = sdf2.parse(sdf.format(new Date(loginTimedate)));
			long remaintime = (System.currentTimeMillis() - nowTime.getTime()) / 1000;
			String remainHour = String.valueOf(remaintime / 3600);
			String remainMinute = String
					.valueOf((remaintime % (3600)) / (60));
			keepTimeTv.setText("停留时间：" + remainHour + "小时" + remainMinute + "分钟");
			// A stored time in the future makes the difference negative. Java division truncates
			// toward zero, so -90 seconds gives hour 0 and minute -1, and this check then shows 0
			// hours 0 minutes.
			if (Long.parseLong(remainMinute) < 0
					|| Long.parseLong(remainHour) < 0)
				keepTimeTv.setText("停留时间：" + "0小时" + "0分钟");

		} catch (ParseException e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onClick(View view) {
		// Most entries apply the same login check as setView and open LoginActivity when it fails.
		// The photo entry only shows a toast, the friend and settings entries open without a
		// check, and exit shows a "not logged in" toast instead of going to login.
		switch (view.getId()) {
		case R.id.jiaye_icon:
			if (StaticString.user_name.length() < 1 || !StaticString.isLogin) {
				toLogin();
			} else {
				toUserInfo();
			}
			break;
		case R.id.clickLogin:
			toLogin();
			break;
		case R.id.name_rela:
			if (StaticString.user_name.length() < 1 || !StaticString.isLogin) {
				toLogin();
			} else {
				toUserInfo();
			}
			break;
		case R.id.newjiayename:
			if (StaticString.user_name.length() < 1 || !StaticString.isLogin) {
				toLogin();
			} else {
				toUserInfo();
			}
			break;
		case R.id.update_icon:
			if (StaticString.user_name.length() < 1 || !StaticString.isLogin) {
				toLogin();
			} else {
				toUserInfo();
			}
			break;
		case R.id.collect:
			if (StaticString.user_name.length() < 1 || !StaticString.isLogin) {
				toLogin();

			} else {
				Intent intent1 = new Intent(this, MyCollectActivity.class);
				startActivity(intent1);
			}
			break;
		case R.id.comment:
			if (StaticString.user_name.length() < 1 || !StaticString.isLogin) {
				toLogin();

			} else {
				Intent intent1 = new Intent(this, NewMyCommentActivity.class);
				startActivity(intent1);
			}
			break;
		case R.id.photo:
			ToastUtil.showShortToast(this, "我的相册");
			break;
		case R.id.sign:
			if (StaticString.user_name.length() < 1 || !StaticString.isLogin) {
				toLogin();
			} else {
				Intent intent1 = new Intent(this, QianDaoListActivity.class);
				intent1.putExtra("flag", "mysign");
				startActivity(intent1);
			}

			break;
		case R.id.friend:
			openActivity(RecentlyActivity.class);
			break;
		case R.id.sanLogin:
			if (StaticString.user_name.length() < 1 || !StaticString.isLogin) {
				toLogin();
			} else {
				openActivity(OtherLoginActivity.class);
			}

			break;
		case R.id.exit:
			if (StaticString.user_name.length() < 1 || !StaticString.isLogin) {
				showLongToast("未登录");
			} else {
				logOut();
			}

			break;
		case R.id.setting_iv:
			openActivity(SettingActivity.class);
			break;

		}
	}

	private void toLogin() {
		Intent intent = new Intent(this, LoginActivity.class);
		startActivity(intent);
	}

	/**
	 * Filled from UTMPUSERID in a successful loadData response and copied into
	 * StaticString.user_name.
	 */
	private String userName = "";

	/**
	 * headUrl is the avatar URL most recently set by setView.
	 */
	private void toUserInfo() {

		Intent userinfo = new Intent();
		userinfo.setClass(this, ZmitUserInfoChange.class);
		userinfo.putExtra("userIcon", headUrl);
		userinfo.putExtra("userName", username);
		StaticString.myStartActivity(userinfo, this, false);

	}

	/**
	 * The logout request runs on a worker thread after confirmation. The loading dialog shown here
	 * is closed in clearLoginData() when logout succeeds, and by message 3 when it fails.
	 */
	private void logOut() {
		// The negative button has an empty handler; AlertDialog buttons dismiss the dialog by
		// default, so cancelling just closes it.
		AlertDialog.Builder LogOut = new AlertDialog.Builder(this);
		LogOut.setIcon(R.drawable.ic_launche);
		LogOut.setTitle("登出");
		LogOut.setMessage("您确定要退出登录吗");
		LogOut.setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		});
		LogOut.setPositiveButton(R.string.ok,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The loading dialog is shown on the main thread before the worker starts
						// and stays up until clearLoginData or handler case 3 closes it.
						loadingDialog.show();
						new Thread(new Runnable() {

							@Override
							public void run() {
								clearLoginData();

							}
						}).start();
					}
				}).show();
	}

	/**
	 * Login is judged from StaticString.user_name, not from preferences. With no user, the refresh
	 * ends at once and the dialog's OK button opens the login screen.
	 */
	@Override
	public void onRefresh(JiaYeRefreshableView view) {

		isDownrefresh = true;
		username = StaticString.user_name;
		if (username.length() < 1) {

			dialogTitle = "您未登录";
			if (isDownrefresh) {
				mRefreshableView.finishRefresh();
			}
			isDownrefresh = false;
			new AlertDialog.Builder(this)
					.setIcon(R.drawable.title)
					.setTitle(dialogTitle)
					.setPositiveButton(R.string.ok,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									toLogin();
									dialog.dismiss();
								}
							}).create().show();
		} else {
			this.loadData();
		}
	}

	/**
	 * A fetch starts only when a saved username exists; this thread only calls loadData, which
	 * starts its own worker thread.
	 */
	@Override
	protected void onResume() {
		username = mSp.getString("username", "");

		if (username.length() > 0) {
			new Thread() {
				@Override
				public void run() {
					loadData();
				}
			}.start();
		}
		super.onResume();

	}

	/**
	 * The server's result field picks the path. "100" sends its faileDesc to a toast through
	 * message 5, "1" parses the first element of the data JSON array and sends message 0, and any
	 * other value sends message 2. Fields and statics are written on the worker thread before the
	 * message is sent, and the handler reads them afterwards.
	 */
	private void loadData() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					JSONObject result = logic.refreshJiaYeData("100014",
							username);
					Log.e("jiaye", "--->" + result.toString());
					String data = result.optString("data");
					if ("100".equals(result.optString("result"))) {
						dialogTitle = result.optString("faileDesc");
						homeHandler.sendEmptyMessage(5);
					} else if ("1".equals(result.optString("result"))) {
						JSONObject jsonObject = (JSONObject) new JSONArray(data)
								.get(0);
						// getString throws when a key is missing, which lands in the JSONException
						// branch. The literal "null" check covers a JSON null that has been turned
						// into text.
						user_score = jsonObject.getString("total_points");
						user_experience = jsonObject
								.getString("total_experience");
						if (user_score == null || user_score.equals("")
								|| user_score.equals("null")) {
							user_score = "0";
						}
						if (user_experience == null
								|| user_experience.equals("")
								|| user_experience.equals("null")) {
							user_experience = "0";
						}

						userName = jsonObject.optString("UTMPUSERID");// 用户名
						StaticString.user_name = userName;
						StaticString.user_image_url = jsonObject
								.optString("headimgURL");// 用户头像url
						StaticString.loginNum = jsonObject.optString("loginNum");// 登录次数
						homeHandler.sendEmptyMessage(0);
					} else {

						dialogTitle = result.optString("faileDesc");
						homeHandler.sendEmptyMessage(2);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					dialogTitle = e.getMessage();
					homeHandler.sendEmptyMessage(2);
				} catch (org.apache.http.ParseException e) {
					e.printStackTrace();
					dialogTitle = e.getMessage();
					homeHandler.sendEmptyMessage(2);
				} catch (WSError e) {
					e.printStackTrace();
					dialogTitle = e.getMessage();
					homeHandler.sendEmptyMessage(2);
				}
			}
		}).start();
	}

	/**
	 * Runs on the logout worker thread. A logoutResult of "1" closes the loading dialog, clears
	 * StaticString.appData and sends message 4. Any other value puts faileDesc into dialogTitle
	 * and sends message 3.
	 */
	private void clearLoginData() {
		try {
			String data = logic.getLogoutData().getString("data");
			logoutData = new JSONArray(data).getJSONObject(0);
			if (logoutData.has("logoutResult")
					&& logoutData.getString("logoutResult").equals("1")) {
				StaticString.closeLoading(loadingDialog);
				StaticString.appData.clear();
				homeHandler.sendEmptyMessage(4);
			} else {
				dialogTitle = logoutData.getString("faileDesc");
				homeHandler.sendEmptyMessage(3);
			}
		} catch (JSONException e) {
			homeHandler.sendEmptyMessage(3);
		} catch (WSError e) {
			e.printStackTrace();
			homeHandler.sendEmptyMessage(3);
		}
	}

}
