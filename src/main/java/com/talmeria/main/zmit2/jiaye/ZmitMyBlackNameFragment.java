/*
 * Shows the signed-in user's blacklist and lets the user remove entries from it. getData loads the
 * list from LogicProxy on a worker thread and reports back through a main-thread Handler using
 * numbered messages. initData then sorts the entries, the search box filters them and a confirmed
 * long press calls deleteFriend. Three lists share the entries: myFriendL is the sorted master,
 * myFriendLSearching is a copy that searches draw from, and myFriendLSearch is what the adapter
 * displays. A result code of "100" from either request turns into a jump to LoginActivity through
 * go.
 */
package com.talmeria.main.zmit2.jiaye;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talmeria.comm.PullListView;
import com.talmeria.comm.WSError;
import com.talmeria.dianping.R;
import com.talmeria.main.zmit2.commom.TipsFactory;
import com.talmeria.main.zmit2.home.LoadingData;
import com.talmeria.main.zmit2.manager.MyFriend;
import com.talmeria.main.zmit2.manager.UserAdapter;
import com.talmeria.main.zmit2.register.LoginActivity;
import com.talmeria.model.LogicProxy;
import com.talmeria.model.StaticString;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class ZmitMyBlackNameFragment extends Fragment implements
		PullListView.OnRefreshListener,PullListView.OnScrollEndListener {

	/**
	 * Entry chosen by the last long press; the delete dialog's confirm button passes it to
	 * deleteFriend, and message 5 removes it from every list.
	 */
	protected MyFriend mf;
	private UserAdapter myAdapter;
	/**
	 * myFriendLSearch is the displayed, filtered list, and myFriendLSearching is the full sorted
	 * set that each search filters.
	 */
	private ArrayList<MyFriend> myFriendL, myFriendLSearch, myFriendLSearching;
	/**
	 * One map per loaded entry, keyed USER_ID, USER_STATUS, USER_ICON_URL and NUM_USER_ID, filled
	 * next to myFriendL.
	 */
	private ArrayList<HashMap<String, String>> myFriendList;
	private Handler mHandler;
	private TipsFactory tipsFactory;
	private LoadingData progressDialog;
	private Dialog alertDialog;
	private AlertDialog.Builder deleteFriendDialog;
	private MyBroadcastReciver broadcastReciver;
	private AlertDialog.Builder showDialog;
	/**
	 * Worker threads set failedesc before sending a failure message, and the handler reads it into
	 * showDialog.
	 */
	private String failedesc, showDialogTitle;
	private SharedPreferences SP;
	private String userId, searchInfo;
	private ImageView titleBack;
	private TextView titleInfo, titleRight, nullTv;
	private ImageView search;
	private EditText inputET;
	private PullListView listview;

	private LinearLayout userinfoBT;
	/**
	 * Set by onRefresh; the next handled message, whatever its code, closes the pull header and
	 * clears the search box.
	 */
	private boolean ifDownRefresh = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		IntentFilter intentFilter = new IntentFilter();
		// Must match the action that MyBroadcastReciver checks again in onReceive.
		intentFilter.addAction("cn.abel.action.broadcast");
		broadcastReciver = new MyBroadcastReciver();
		getActivity()
				.registerReceiver(broadcastReciver, intentFilter);
		// The handler and dialogs must exist before getData starts, because the worker thread
		// posts to mHandler and the handler shows these dialogs.
		creatHandler();
		creatDialog();
		getData();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.zmit_layout_my_friend, null);

		search = (ImageView) view.findViewById(R.id.mit_my_friend_serch);
		inputET = (EditText) view.findViewById(R.id.mit_my_friend_inputET);
		listview = (PullListView) view.findViewById(R.id.mit_my_friend_listview);
		listview.setFadingEdgeLength(0);
		listview.setOnRefreshListener(this);
		listview.setOnScrollEndListener(this);
		nullTv=(TextView)view.findViewById(R.id.nullTv);
		nullTv.setText("暂无黑名单");
		inputET.addTextChangedListener(new TextWatcher() {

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
				// Every edit, including the clear after a refresh, re-filters the displayed list.
				searchInfo = inputET.getText().toString();
				searchByUserId(searchInfo);
			}
		});

		setListener();
		SP = getActivity().getSharedPreferences("login", Context.MODE_PRIVATE);
		// Null when no "username" is stored under the "login" preferences.
		userId = SP.getString("username", null);

		return view;
	}

	/**
	 * Each call replaces all four lists with new empty ones, so a refresh rebuilds the entries
	 * from scratch.
	 */
	private void getData() {
		myFriendList = new ArrayList<HashMap<String, String>>();
		myFriendL = new ArrayList<MyFriend>();
		myFriendLSearch = new ArrayList<MyFriend>();
		myFriendLSearching = new ArrayList<MyFriend>();
		new Thread(new Runnable() {

			@Override
			public void run() {

				JSONObject result;
				try {
					result = lc.getMyBlackList(userId, null);
					Log.e("", "login  result" + result.toString()
							+ "login  :" + result.optJSONArray("data"));
					// "100" leads to the login flow (message 7), "1" to the entry list, and any
					// other code to message 2 with the server's exception_desc.
					if ("100".equals(result.optString("result"))) {
						siLoginOut=true;
						failedesc = result.optString("exception_desc");
						mHandler.sendEmptyMessage(7);
					
					}else{
					if (!"1".equals(result.optString("result"))) {
						failedesc = result.optString("exception_desc");
						mHandler.sendEmptyMessage(2);
					} else {
						// The "data" field is re-parsed from its string form, so it may arrive as
						// an array or as text holding one.
						JSONArray data = new JSONArray(result.optString("data"));// 朋友
																					// 对象
																					// 数组
						Log.e("", "myfriend " + data.toString());
						for (int i = 0; i < data.length(); i++) {
							MyFriend myfriend = new MyFriend();
							HashMap<String, String> map = new HashMap<String, String>();

							JSONObject jsonObject = (JSONObject) data.get(i);
							map.put("USER_ID", jsonObject.optString("user_id"));
							myfriend.setUserID(jsonObject.optString("user_id"));
							map.put("USER_STATUS",
									jsonObject.optString("user_status"));
							myfriend.setIsOnline(jsonObject
									.optString("user_status"));
							map.put("USER_ICON_URL",
									jsonObject.optString("headimgURL"));
							myfriend.setIconURL(jsonObject
									.optString("headimgURL"));
							map.put("NUM_USER_ID",
									jsonObject.optString("num_user_id"));

							myfriend.setNum_userID(jsonObject
									.optString("num_user_id"));

							myFriendL.add(myfriend);
							myFriendList.add(map);
						}
						// Inside this branch the result is already "1", so this test always sends
						// message 0.
						if ("1".equals(result.optString("result"))) {
							mHandler.sendEmptyMessage(0);
						} else {
							failedesc = result.optString("exception_desc");
							mHandler.sendEmptyMessage(2);
						}

					}
					}
				} catch (WSError e) {// 网络有误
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

	private LogicProxy lc = new LogicProxy();

	private void creatDialog() {
		// One dialog serves load and delete failures alike; its OK button closes the whole
		// activity.
		showDialog = new AlertDialog.Builder(getActivity());
		showDialog.setIcon(R.drawable.title);
		showDialog.setTitle(R.string.zmit_home_my_friend);
		showDialog.setPositiveButton(R.string.ok,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						getActivity().finish();
					}
				});
		showDialog.create();
		// The confirm button deletes whatever mf holds when it is pressed; case 4 replaces this
		// title before showing the dialog.
		deleteFriendDialog = new AlertDialog.Builder(getActivity());
		deleteFriendDialog.setIcon(R.drawable.title);
		deleteFriendDialog.setTitle("确定要删除该用户吗？");
		deleteFriendDialog.setPositiveButton(R.string.ok,
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						deleteFriend(mf);
						dialog.dismiss();
					}
				});
		deleteFriendDialog.setNegativeButton("取消",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		deleteFriendDialog.create();

		progressDialog = new LoadingData(getActivity());
		tipsFactory = TipsFactory.getInstance();
		// The loading dialog stays open until the list request reports back: message 0 closes it
		// for an empty list or through initData, messages 1, 2 and 7 close it on failure.
		tipsFactory.showLoadingDialog(getActivity());
	}
	/**
	 * Set by worker threads on result "100" and cleared by go, so one such result opens the login
	 * screen once.
	 */
	private boolean siLoginOut=false;
	/**
	 * Opens LoginActivity with fanhui 108, the same value the broadcast receiver looks for.
	 */
	protected void go(){
		if(siLoginOut){
			Intent i = new Intent();
			i.setClass(getActivity(), LoginActivity.class);
			i.putExtra("postcontent", 12345);
			i.putExtra("fanhui", 108);
			siLoginOut=false;
			StaticString.myStartActivity(i, getActivity(), false);
		}
		
	}

	private void creatHandler() {
		mHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Nothing is left to update once the fragment has left its activity.
				if (getActivity() == null) {
					return;
				}
				if(ifDownRefresh){
					listview.onRefreshComplete();
					ifDownRefresh=false;
					inputET.setText("");
					
				}
				switch (msg.what) {
				case 0:
					// An empty list hides the list view and shows the "no blacklist" text instead
					// of building an adapter.
					if (myFriendL.size() == 0) {
						tipsFactory.dismissLoadingDialog();

						listview.setVisibility(View.GONE);
						nullTv.setVisibility(View.VISIBLE);

					} else {
						// initData closes the loading dialog itself; the toast then shows the
						// long-click hint.
						initData();
						Toast.makeText(getActivity(),
								R.string.zmit_long_click_text, Toast.LENGTH_LONG).show();
					}
					break;
				case 1:
				
					Log.e("", "tupian chushihua  notify");
						tipsFactory.dismissLoadingDialog();
						showDialog.setMessage(failedesc);
						showDialog.show();
					break;
				case 2:
					tipsFactory.dismissLoadingDialog();
					showDialog.setMessage(failedesc);
					showDialog.show();
					break;
				case 3:
					// the adapter only exists once a non-empty list was loaded
					if (myAdapter != null) {
						myAdapter.setlist(myFriendLSearch);
						myAdapter.notifyDataSetChanged();
					}
					break;
				case 4:// 长按item响应
					// msg.obj carries an Integer position in myFriendLSearch, so it indexes the
					// filtered list as it is shown.
					int j = (Integer) msg.obj;
					mf = myFriendLSearch.get(j);
					deleteFriendDialog.setTitle("确认拉出黑名单？");
					deleteFriendDialog.show();
					break;
				case 5:// 删除成功
					// Removing mf from all three lists keeps later searches and reloads of the
					// adapter from bringing it back.
					myFriendLSearch.remove(mf);
					myFriendL.remove(mf);
					myFriendLSearching.remove(mf);
					StaticString.closeLoading(progressDialog);
					myAdapter.setlist(myFriendLSearch);
					myAdapter.notifyDataSetChanged();
					break;
				case 7:
					// Closes every open indicator and resets the refresh state before go switches
					// to the login screen.
					StaticString.closeLoading(progressDialog);
					tipsFactory.dismissLoadingDialog();
					listview.onRefreshComplete();
					ifDownRefresh=false;
					inputET.setText("");
					if (myAdapter != null) {
						myAdapter.notifyDataSetChanged();
					}
					go();
					break;
				case 8:// 删除失败
					StaticString.closeLoading(progressDialog);
					showDialog.setMessage(failedesc);
					showDialog.show();
					break;
				}

			}
		};
	}

	/** 注册动态接收器 **/
	private class MyBroadcastReciver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// With fanhui 108, an "aaaa" extra of 0 (or missing) closes the activity and any other
			// value reloads the list.
			if (intent.getAction().equals("cn.abel.action.broadcast")) {
				int fanhui = intent.getIntExtra("fanhui", 0);
				int reload = intent.getIntExtra("aaaa", 0);
				if (fanhui == 108) {
					if (reload == 0) {
						Log.e("", "resultcode fanhui" + fanhui);
						getActivity().finish();
					} else {
						onRefresh();
					}

				}
				Log.e("", "resultcode " + fanhui);
			}
		}

	}

	/**
	 * Sorts myFriendL by lower-cased user ID, ascending. For three or more entries, each pass
	 * takes the smallest remaining entry into myFriendLSearch and removes it from myFriendL; the
	 * strict > keeps the first of equal IDs. Example: "bob", "Al", "cy" becomes "Al", "bob", "cy".
	 * The sorted order is then copied back into myFriendL and into myFriendLSearching as the
	 * search source, and the adapter is bound to myFriendLSearch.
	 */
	protected void initData() {// 好友名单按名字排序
		if (myFriendL.size() == 1) {
			myFriendLSearch.addAll(myFriendL);
		} else if (myFriendL.size() == 2) {
			myFriendLSearch.clear();
			if (myFriendL.get(0).getUserID().toLowerCase()
					.compareTo(myFriendL.get(1).getUserID().toLowerCase()) > 0) {
				myFriendLSearch.add(myFriendL.get(1));
				myFriendLSearch.add(myFriendL.get(0));
				myFriendL.clear();
				myFriendL.addAll(myFriendLSearch);
			} else {
				myFriendLSearch.addAll(myFriendL);
			}

		} else if (myFriendL.size() >= 3) {

			myFriendLSearch.clear();
			int count = myFriendL.size();
			for (int i = 0; i < count; i++) {
				MyFriend myf = myFriendL.get(0);
				for (int j = 0; j < myFriendL.size(); j++) {

					if (myf.getUserID().toLowerCase()
							.compareTo(myFriendL.get(j).getUserID().toLowerCase()) > 0) {
						myf = myFriendL.get(j);
					}
				}

				myFriendLSearch.add(myf);
				myFriendL.remove(myf);
			}
			myFriendL.clear();
			myFriendL.addAll(myFriendLSearch);
		}
		myFriendLSearching.clear();
		myFriendLSearching.addAll(myFriendL);
		myAdapter = new UserAdapter(getActivity(), myFriendLSearch, mHandler);
		listview.setAdapter(myAdapter);
		tipsFactory.dismissLoadingDialog();
	}

	protected void toUserInfo() {
	}


	/**
	 * Case-insensitive substring match on user ID, for example "OB" keeps "Bob". Empty text
	 * restores the full set. Each call refreshes through message 3.
	 */
	protected void searchByUserId(String searchText) {

		myFriendLSearch.clear();
		String ss = searchText.toLowerCase();
		if (searchText.length() < 1) {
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

	protected void toSearch() {
	}

	private void setListener() {
		search.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				toSearch();
			}
		});

	}

	private void deleteFriend(final MyFriend mf) {
		// The progress dialog stays up until message 5, 7 or 8 closes it.
		progressDialog.show();
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					// The request identifies the entry by its numeric user ID, not by the user ID
					// shown in the list.
					JSONObject result = lc.deleteBlackFriend(userId,
							mf.getNum_userID());
					Log.e("", "nicheng aa " + result.toString());
					String resultcode = result.optString("result");
					// Result codes map as for the load request: "100" leads to login, "1" to
					// success (message 5), and anything else to message 8.
					if ("100".equals(resultcode)) {
						siLoginOut=true;
						failedesc = result.optString("exception_desc");
						mHandler.sendEmptyMessage(7);
					}else{
					if ("1".equals(resultcode)) { // 正确解析
						mHandler.sendEmptyMessage(5);
					} else {
						failedesc = result.optString("exception_desc");
						mHandler.sendEmptyMessage(8);
					}
					}
				} catch (WSError e) {// 网络有误
					e.printStackTrace();
					failedesc = e.getMessage();
					mHandler.sendEmptyMessage(8);
				}
			}
		}).start();
	}

	protected void goBack() {
		getActivity().finish();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(getActivity());
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(getActivity());
	}

	@Override
	public void onDestroy() {
		// Pairs with the registration in onCreate.
		getActivity().unregisterReceiver(broadcastReciver);
		super.onDestroy();
	}

	@Override
	public void onScrollEnd() {
		
	}

	@Override
	public void onRefresh() {
		// The flag has to be set before getData, so that the reply closes the pull header; the
		// broadcast receiver also reloads through here.
		ifDownRefresh=true;
		getData();
		
	}

}
