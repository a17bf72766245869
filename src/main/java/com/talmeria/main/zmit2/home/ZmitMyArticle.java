/*
 * Loads a list for the user name saved in the "login" preferences: the friend list when the extra
 * item is 4, otherwise the black list. It sorts the entries by user ID ignoring case and shows
 * them in a ListView through UserAdapter. A search field filters the shown entries by substring,
 * and an entry can be deleted after confirmation. Network calls run on worker threads, and every
 * screen change goes through mHandler, keyed by msg.what. Three lists share the work: myFriendL
 * holds the sorted full list, myFriendLSearching a copy used as the filter source, and
 * myFriendLSearch the entries the adapter shows.
 */
package com.talmeria.main.zmit2.home;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.talmeria.comm.WSError;
import com.talmeria.dianping.R;
import com.talmeria.main.zmit2.manager.MyFriend;
import com.talmeria.main.zmit2.manager.UserAdapter;
import com.talmeria.model.LogicProxy;
import com.talmeria.model.StaticString;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class ZmitMyArticle extends Activity {
	private ImageView titleBack, search;
	private TextView titleRight, titleInfo;
	private LogicProxy lc = new LogicProxy();
	private AlertDialog.Builder showDialog;
	private LoadingData progressDialog;
	private Handler mHandler;
	private UserAdapter myAdapter;
	private ListView listview;
	private ArrayList<MyFriend> myFriendL,myFriendLSearch,myFriendLSearching;
	private ArrayList<HashMap<String, String>> myFriendList;
	private LinearLayout userinfoBT;
	private EditText inputET;
	private int item;
	private String failedesc,searchInfo,userId;
	/**
	 * Friend waiting for deletion: set by handler case 4 before the confirmation dialog, then read
	 * by the dialog's OK button and by case 5 to drop it from all three lists.
	 */
	protected MyFriend mf;
	private SharedPreferences SP;
	private AlertDialog.Builder deleteFriendDialog;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zmit_layout_my_friend);
		// getView must come first because, besides finding views, it reads userId, which getData
		// sends to the server; creatHandler must precede getData because the worker thread posts
		// to mHandler.
		getView();
		Intent i = getIntent();
		item = i.getExtras().getInt("item");
		titleInfo.setText(getResources().getString(R.string.zmit_home_my_friend));
		titleRight.setVisibility(View.INVISIBLE);
		creatHandler();
		creatDialog();
		getData();

	}

	private void getData() {
		myFriendList = new ArrayList<HashMap<String, String>>();
		myFriendL = new ArrayList<MyFriend>();
		myFriendLSearch = new ArrayList<MyFriend>();
		myFriendLSearching = new ArrayList<MyFriend>();
		new Thread(new Runnable() {
			public void run() {

				try {
					JSONObject result;
					if (item == 4)  //我的好友
					{
						result = lc.getMyFriendList(userId, null);
					} else {
						result = lc.getMyBlackList(userId, null);
					}

					Log.e("", "login  result" + result.toString() + "login  :"
							+ result.optJSONArray("data"));

					// Entries are parsed before the result code is checked. If "data" is absent,
					// optString gives an empty string, new JSONArray throws JSONException, and the
					// general catch reports it as message 1.
					JSONArray data = new JSONArray(result.optString("data"));
					Log.e("", "myfriend " + data.toString());
					for (int i = 0; i < data.length(); i++) {
						MyFriend myfriend = new MyFriend();
						HashMap<String, String> map = new HashMap<String, String>();
						JSONObject jsonObject = (JSONObject) data.get(i);
						map.put("USER_ID", jsonObject.optString("user_id"));
						myfriend.setUserID(jsonObject.optString("user_id"));
						map.put("USER_STATUS", jsonObject.optString("user_status"));
						myfriend.setIsOnline(jsonObject.optString("user_status"));
						map.put("USER_ICON_URL", jsonObject.optString("headimgURL"));
						myfriend.setIconURL(jsonObject.optString("headimgURL"));
						map.put("NUM_USER_ID", jsonObject.optString("num_user_id"));
						myfriend.setNum_userID(jsonObject.optString("num_user_id"));
						myFriendL.add(myfriend);
						myFriendList.add(map);
					}
					// Message 0 leads to initData on the UI thread; a result other than "1" leads
					// to case 2 with exception_desc as the text.
					if ("1".equals(result.optString("result"))) {
						mHandler.sendEmptyMessage(0);
					} else {
						failedesc = result.optString("exception_desc");
						mHandler.sendEmptyMessage(2);
					}

				} catch (WSError e) {
					e.printStackTrace();
					failedesc = e.getMessage();
					mHandler.sendEmptyMessage(1);
				} catch (Exception e) {
					e.printStackTrace();
					failedesc = e.getMessage();
					mHandler.sendEmptyMessage(1);
				}

			}
		}).start();

	}

	private void creatDialog() {
		showDialog = new AlertDialog.Builder(this);
		showDialog.setIcon(R.drawable.title);
		showDialog.setTitle(R.string.zmit_home_my_friend);
		// Every dialog built from showDialog closes the whole screen on OK, including the one
		// shown after a failed delete.
		showDialog.setPositiveButton(R.string.ok,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						finish();
					}
				});
		showDialog.create();
		deleteFriendDialog = new AlertDialog.Builder(this);
		deleteFriendDialog.setIcon(R.drawable.title);
		deleteFriendDialog.setTitle("确定要删除该用户吗？");
		deleteFriendDialog.setPositiveButton(R.string.ok,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						deleteFriend(mf);
						dialog.dismiss();

					}
				});
		deleteFriendDialog.setNegativeButton(R.string.cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		deleteFriendDialog.create();

		progressDialog = new LoadingData(this);
		// Stays visible until initData, a failed load or a delete result closes it.
		progressDialog.show();

	}

	private void creatHandler() {
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Cases 1, 2 and 8 differ only in who set failedesc: 1 for an error thrown while
				// loading, 2 for a load the server refused, 8 for a failed delete.
				switch (msg.what) {
				case 0:
					initData();
					break;
				case 1:
					Log.e("", "tupian chushihua  notify");
					StaticString.closeLoading(progressDialog);
					showDialog.setMessage(failedesc);
					showDialog.show();
					break;
				case 2:
					StaticString.closeLoading(progressDialog);
					showDialog.setMessage(failedesc);
					showDialog.show();
					break;
				case 3:
					myAdapter.setlist(myFriendLSearch);
					myAdapter.notifyDataSetChanged();
					break;
				case 4:
					// msg.obj is cast to an Integer index into myFriendLSearch, the list given to
					// UserAdapter, so positions refer to the filtered view rather than the full
					// list.
					int j = (Integer)msg.obj;
					mf=myFriendLSearch.get(j);
					deleteFriendDialog.show();
					break;
				case 5:
					// Removing the entry from all three lists keeps it out of later searches as
					// well as the current display.
					myFriendLSearch.remove(mf);
					myFriendL.remove(mf);
					myFriendLSearching.remove(mf);
					StaticString.closeLoading(progressDialog);
					myAdapter.setlist(myFriendLSearch);
					myAdapter.notifyDataSetChanged();
					break;
				case 8:
					StaticString.closeLoading(progressDialog);
					showDialog.setMessage(failedesc);
					showDialog.show();
					break;

				}

			}

		};

	}

	/**
	 * With 0 entries nothing is copied and the adapter gets an empty list; 1 entry is copied; 2
	 * entries are swapped if out of order; 3 or more go through the selection sort below.
	 */
	protected void initData() {

		int a;
		if (myFriendL.size() == 1) {
			myFriendLSearch.addAll(myFriendL);

		} else if (myFriendL.size() == 2) {
			myFriendLSearch.clear();
			if (myFriendL.get(0).getUserID().toLowerCase().compareTo(myFriendL.get(1).getUserID().toLowerCase()) > 0) {
				myFriendLSearch.add(myFriendL.get(1));
				myFriendLSearch.add(myFriendL.get(0));
				myFriendL.clear();
				myFriendL.addAll(myFriendLSearch);
			} else {
				myFriendLSearch.addAll(myFriendL);
			}
		} else if (myFriendL.size() >= 3) {
			// 按用户名（不区分大小写）选择排序
			myFriendLSearch.clear();
			a = myFriendL.size();
			for (int i = 0; i < a; i++) {
				// Each pass picks the smallest remaining ID and moves it across, and the strict >
				// keeps the first of equal IDs. Example: "bob", "Al", "carl" compare as "bob",
				// "al", "carl", so the passes yield Al, bob, carl. The count a is fixed up front
				// because myFriendL shrinks by one each pass.
				MyFriend myf = myFriendL.get(0);
				for (int j = 0; j < myFriendL.size(); j++) {
					if (myf.getUserID().toLowerCase().compareTo(myFriendL.get(j).getUserID().toLowerCase()) > 0) {
						myf = myFriendL.get(j);
					}
				}
				myFriendLSearch.add(myf);
				myFriendL.remove(myf);
			}
			myFriendL.clear();
			myFriendL.addAll(myFriendLSearch);

		}
		// The filter source is filled only here and afterwards changed only by deletions, so
		// searches run over the list loaded last.
		myFriendLSearching.clear();
		myFriendLSearching.addAll(myFriendL);
		myAdapter = new UserAdapter(this, myFriendLSearch, mHandler);
		listview.setAdapter(myAdapter);
		StaticString.closeLoading(progressDialog);

	}

	private void getView() {
		titleBack = (ImageView) findViewById(R.id.mit_id_title_change_back);
		titleInfo = (TextView) findViewById(R.id.mit_id_title_change_info);
		titleRight = (TextView) findViewById(R.id.mit_id_title_change_right);
		userinfoBT = (LinearLayout) findViewById(R.id.mit_userinfo);
		search = (ImageView) findViewById(R.id.mit_my_friend_serch);
		inputET = (EditText) findViewById(R.id.mit_my_friend_inputET);
		listview = (ListView) findViewById(R.id.mit_my_friend_listview);
		inputET.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {
				searchInfo = inputET.getText().toString();
				searchByUserId(searchInfo);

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
		// userId comes from the key "username" in the "login" preferences and is null if that key
		// is absent.
		SP = getSharedPreferences("login", 0);
		userId = SP.getString("username", null);
	}

	/**
	 * Runs on the UI thread from the text watcher after every edit and rebuilds myFriendLSearch
	 * from myFriendLSearching, refreshing the adapter through message 3. Matching is a
	 * case-insensitive substring test: "AL" keeps "Al" and "Walt" but not "carl". An empty query
	 * restores the full list.
	 */
	protected void searchByUserId(String str) {
		myFriendLSearch.clear();
		String ss = str.toLowerCase();
		if (str.length() < 1) {
			myFriendLSearch.addAll(myFriendLSearching);
			mHandler.sendEmptyMessage(3);
		} else {

			for (int i = 0; i < myFriendLSearching.size(); i++) {

					String s = myFriendLSearching.get(i).getUserID().toLowerCase();
					if (s.contains(ss)) {
						myFriendLSearch.add(myFriendLSearching.get(i));
						Log.e("", "search  " + myFriendLSearching.get(i).getUserID());
					}

			}
			mHandler.sendEmptyMessage(3);
		}
	}

	private void setListener() {
		titleBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				goBack();
			}
		});
		search.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				toSearch();
			}
		});

	}

	/**
	 * The worker thread captures the parameter mf, which is the field's value when the delete is
	 * confirmed, while case 5 removes the field's object. Result "1" posts 5, anything else posts
	 * 8, and only WSError is caught.
	 */
	private void deleteFriend(MyFriend mf) {
		progressDialog.show();
		new Thread(new Runnable() {
			public void run() {

				try {
					JSONObject result = lc.deleteFriend(userId,mf.getNum_userID());
					result.optString("data");
					Log.e("", "nicheng aa " + result.toString());
					String resultcode = result.optString("result");
					if ("1".equals(resultcode)) {         // 成功了，界面要更新
						mHandler.sendEmptyMessage(5);
					} else {
						failedesc = result.optString("exception_desc");
						mHandler.sendEmptyMessage(8);
					}
				} catch (WSError e) {
					e.printStackTrace();
					failedesc = e.getMessage();
					mHandler.sendEmptyMessage(8);
				}
			}
		}).start();
	}

	protected void goBack() {

		
	}

	protected void toSearch() {

	}

	protected void toUserInfo() {

		
	}



  /**
   * Umeng analytics expects each onResume call to be matched by an onPause call to measure the
   * page session.
   */
  public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
  }
  public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
  }
}
