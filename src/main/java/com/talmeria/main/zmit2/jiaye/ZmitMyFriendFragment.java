/*
 * Loads the signed-in user's friend list on a worker thread through LogicProxy, turns the JSON
 * reply into MyFriend objects, and hands each outcome to a main-thread Handler as a numbered
 * message that updates the list, dialogs and empty-state text. Three lists work together:
 * myFriendL holds the sorted full list, myFriendLSearching is a snapshot of it that searches
 * filter, and myFriendLSearch is the list the adapter shows. Deleting runs the same way: the
 * adapter posts message 4 with a row index, a confirm dialog calls deleteFriend, and message 5
 * removes the friend from all three lists. A result code of "100" sends the user to LoginActivity,
 * and a broadcast carrying the same 108 marker later either closes the screen or reloads it.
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

public class ZmitMyFriendFragment extends Fragment implements
		PullListView.OnRefreshListener, PullListView.OnScrollEndListener {
	private TextView titleInfo;
	private ImageView titleBack;
	private TextView titleRight;
	private ImageView search;
	private EditText inputET;
	private TextView nullTv;
	private PullListView listview;
	private ArrayList<HashMap<String, String>> myFriendList;
	private String searchInfo;
	private String showDialogTitle;
	private String failedesc;
	/**
	 * Holds the last error text for the handler; it is written on worker threads before the
	 * message that shows it is sent.
	 */
	private Dialog alertDialog;
	private ArrayList<MyFriend> myFriendL;
	private ArrayList<MyFriend> myFriendLSearch;
	/**
	 * Copy of the full sorted list that searchByUserId filters, so filtering never loses entries
	 * from the displayed list.
	 */
	private ArrayList<MyFriend> myFriendLSearching;
	/**
	 * Set by a pull-to-refresh so the next handled message ends the refresh animation.
	 */
	private boolean ifDownRefresh = false;
	private LogicProxy lc = new LogicProxy();
	private android.os.Handler mHandler;
	private AlertDialog.Builder showDialog;
	private LoadingData progressDialog;
	private TipsFactory tipsFactory;
	private SharedPreferences SP;
	private String userId;
	private UserAdapter myAdapter;
	private AlertDialog.Builder deleteFriendDialog;
	private MyBroadcastReciver myBroadcastReciver;
	protected MyFriend mf;
    /**
     * Set by a worker thread on result "100" and read by go(), which opens the login screen only
     * while it is true.
     */
    private boolean siLoginOut=false;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("cn.abel.action.broadcast");
		myBroadcastReciver = new MyBroadcastReciver();
		// Registered here and unregistered in onDestroy, so the receiver lives for the whole
		// fragment lifetime.
		getActivity().registerReceiver(myBroadcastReciver, intentFilter);
		creatHandler();
		creatDialog();
		// The handler and dialogs must exist before this fetch starts, because its worker thread
		// posts to mHandler and the handler uses the dialogs.
		getData();

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.zmit_layout_my_friend,
				null);
		search = (ImageView) view
				.findViewById(R.id.mit_my_friend_serch);
		inputET = (EditText) view
				.findViewById(R.id.mit_my_friend_inputET);
		nullTv = (TextView) view.findViewById(R.id.nullTv);
		listview = (PullListView) view
				.findViewById(R.id.mit_my_friend_listview);
		listview.setFadingEdgeLength(0);
		listview.setOnRefreshListener(this);
		listview.setOnScrollEndListener(this);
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

				searchInfo = inputET.getText().toString();
				searchByUserId(searchInfo);
			}
		});
		setListener();
		SP = getActivity().getSharedPreferences("login", Context.MODE_PRIVATE);
		userId = SP.getString("username", null);
		Log.e("name",String.valueOf(userId));
		return view;
	}

	private void getData() {
		// New list objects are made on each load, including pull-to-refresh. The adapter keeps its
		// old list until initData builds a new adapter.
		myFriendList = new ArrayList<HashMap<String, String>>();
		myFriendL = new ArrayList<MyFriend>();
		myFriendLSearch = new ArrayList<MyFriend>();
		myFriendLSearching = new ArrayList<MyFriend>();
		new Thread(new Runnable() {

			@Override
			public void run() {

				try {
					JSONObject result = lc.getMyFriendList(userId, null);
					Log.e("", "login  result" + result.toString() + "login  :"
							+ result.optJSONArray("data"));
					// "100" is handled before the general failure case, so an ended session goes
					// to message 7 and the login screen, not to the error dialog.
					if ("100".equals(result.optString("result"))) {
						siLoginOut=true;
						failedesc = result.optString("exception_desc");
						mHandler.sendEmptyMessage(7);
					} else if (!"1".equals(result.optString("result"))) {
						failedesc = result.optString("exception_desc");
						mHandler.sendEmptyMessage(2);
					} else {

						// The data field is read as a string and parsed again, so it works whether
						// the server sends an array or array text.
						JSONArray data = new JSONArray(result.optString("data"));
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
						if ("1".equals(result.optString("result"))) {
							mHandler.sendEmptyMessage(0);
						} else {
							failedesc = result.optString("exception_desc");
							mHandler.sendEmptyMessage(2);
						}
					}
				} catch (WSError e) {
					e.printStackTrace();
					failedesc = e.getMessage();
					// Message 1 shows the error dialog but leaves the list visible, unlike message
					// 2.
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
		showDialog = new AlertDialog.Builder(getActivity());
		showDialog.setIcon(R.drawable.title);
		showDialog.setTitle(R.string.zmit_home_my_friend);
		// Confirming any message from this dialog finishes the host activity, so every load or
		// delete error ends the screen.
		showDialog.setPositiveButton(R.string.ok,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						getActivity().finish();
					}
				});
		showDialog.create();
		deleteFriendDialog = new AlertDialog.Builder(getActivity());
		deleteFriendDialog.setIcon(R.drawable.title);
		deleteFriendDialog.setTitle("确定要删除该用户吗？");
		deleteFriendDialog.setPositiveButton(R.string.ok,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// mf was set by handler message 4 just before the dialog was shown.
						deleteFriend(mf);
						dialog.dismiss();
					}
				});
		deleteFriendDialog.setNegativeButton("取消",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();

					}
				});
		deleteFriendDialog.create();

		progressDialog = new LoadingData(getActivity());
		tipsFactory = TipsFactory.getInstance();
		// The loading indicator appears at once and is dismissed by messages 0, 1, 2 and 7, or at
		// the end of initData.
		tipsFactory.showLoadingDialog(getActivity());
	}

	protected void go() {
		if(siLoginOut){
		Intent i = new Intent();
		i.setClass(getActivity(), LoginActivity.class);
		// The "fanhui" value 108 matches the check in MyBroadcastReciver, which uses it to tell
		// replies from this login screen apart from others.
		i.putExtra("postcontent", 12345);
		i.putExtra("fanhui", 108);
		// Cleared before starting the activity so a second message 7 does not open the login
		// screen again.
		siLoginOut=false;
		StaticString.myStartActivity(i, getActivity(), false);}
	}

	private void creatHandler() {
		mHandler = new android.os.Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Nothing is left to update once the fragment has left its activity.
				if (getActivity() == null) {
					return;
				}
				// Clearing the search field after a refresh makes the new list show unfiltered.
				if (ifDownRefresh) {
					listview.onRefreshComplete();
					ifDownRefresh = false;
					inputET.setText("");
				}
				// The list is made visible before the switch, so only the cases that hide it
				// (empty or failed load) show the empty text.
				listview.setVisibility(View.VISIBLE);
				nullTv.setVisibility(View.GONE);
				switch (msg.what) {
				case 0:
					// An empty load shows the empty-state text. initData only runs when there is
					// at least one friend.
					if(myFriendL.size() == 0){
						tipsFactory.dismissLoadingDialog();
						listview.setVisibility(View.GONE);
						nullTv.setVisibility(View.VISIBLE);
					}else{
						initData();
	                    Toast.makeText(getActivity(), R.string.zmit_long_click_text, Toast.LENGTH_LONG).show();}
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
					listview.setVisibility(View.GONE);
					nullTv.setVisibility(View.VISIBLE);
					break;
				case 3:
					if (myAdapter != null) {
						myAdapter.setlist(myFriendLSearch);
						myAdapter.notifyDataSetChanged();
					}
					break;
				case 4:
					// msg.obj is a position in myFriendLSearch, the list on screen, so while a
					// filter is active it indexes the filtered rows.
					int j = (Integer) msg.obj;
					mf =  myFriendLSearch.get(j);
                    deleteFriendDialog.setTitle("确认删除好友？");
					deleteFriendDialog.show();
					break;
				case 5:
					// The friend is removed from all three lists so later searches and reloads of
					// the adapter don't show it again.
					myFriendLSearch.remove(mf);
					myFriendL.remove(mf);
					myFriendLSearching.remove(mf);
					StaticString.closeLoading(progressDialog);
					myAdapter.setlist(myFriendLSearch);
					myAdapter.notifyDataSetChanged();
					break;
				case 7:// 异常
					// Session expired: every loading indicator and refresh state is reset before
					// go() opens the login screen.
					StaticString.closeLoading(progressDialog);
					tipsFactory.dismissLoadingDialog();
					listview.onRefreshComplete();
					ifDownRefresh = false;
					inputET.setText("");
					if (myAdapter != null) {
						myAdapter.notifyDataSetChanged();
					}
					go();
					
					break;
				case 8:
					// A failed delete keeps the lists unchanged and only shows the error dialog.
					StaticString.closeLoading(progressDialog);
					showDialog.setMessage(failedesc);
					showDialog.show();
					break;
				default:
					break;
				}
			}

		};
	}

	protected void initData() {

		// Sorts myFriendL by user ID, ignoring case, into myFriendLSearch. Two entries are swapped
		// directly. Three or more use selection sort: each pass finds the smallest remaining ID,
		// appends it and removes it from myFriendL. For example, "bob", "Al", "cy" becomes "Al",
		// "bob", "cy".
		if (myFriendL.size() == 1) {
			myFriendLSearch.addAll(myFriendL);
		} else if (myFriendL.size() == 2) {
			myFriendLSearch.clear();
			if (myFriendL
					.get(0)
					.getUserID()
					.toLowerCase()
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
			int size = myFriendL.size();
			for (int i = 0; i < size; i++) {
				// Each pass starts from the first remaining entry and keeps the smaller ID
				// whenever a later one compares lower.
				MyFriend myf = myFriendL.get(0);
				for (int j = 0; j < myFriendL.size(); j++) {
					if (myf.getUserID()
							.toLowerCase()
							.compareTo(
									myFriendL.get(j).getUserID().toLowerCase()) > 0) {
						myf = myFriendL.get(j);
					}
				}
				myFriendLSearch.add(myf);
				myFriendL.remove(myf);
			}
			// myFriendL is empty after the passes, so it is refilled with the sorted order.
			myFriendL.clear();
			myFriendL.addAll(myFriendLSearch);
		}
		myFriendLSearching.clear();
		myFriendLSearching.addAll(myFriendL);
		// The adapter receives mHandler so its rows can post delete requests (message 4) back to
		// this fragment.
		myAdapter = new UserAdapter(getActivity(), myFriendLSearch,
				mHandler);
		listview.setAdapter(myAdapter);
		tipsFactory.dismissLoadingDialog();
	}

	protected void searchByUserId(String str) {
		// Rebuilds the shown list from the snapshot. Empty text restores every friend. Otherwise
		// it keeps IDs that contain the text, ignoring case, so "AL" matches "Alice" and "sal".
		// The sorted order is kept. Message 3 then pushes the result to the adapter.
		myFriendLSearch.clear();
		String ss = str.toLowerCase();
		if(str.length()<1){
			myFriendLSearch.addAll(myFriendLSearching);
			mHandler.sendEmptyMessage(3);
		}else{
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
	protected void toUserInfo() {

	}

	private void setListener() {
		search.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				toSearch();

			}
		});
	}

	protected void toSearch() {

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
		super.onDestroy();
		// Pairs with the registration in onCreate, so the receiver is not left attached to the
		// activity.
		getActivity().unregisterReceiver(myBroadcastReciver);
	}

	private void deleteFriend(final MyFriend mf) {
		// Closed by handler messages 5, 7 or 8, whichever the result leads to.
		progressDialog.show();
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					JSONObject result = lc.deleteFriend(userId,
							mf.getNum_userID());
					Log.e("", "nicheng aa " + result.toString());
					String resultcode = result.optString("result");
					// Same result codes as the list load: "100" is an ended session, "1" is
					// success, anything else is a failure. The failure text is read from the
					// "faileDesc" key here.
					if ("100".equals(resultcode)) {
						siLoginOut=true;
						failedesc = result.optString("faileDesc");
						mHandler.sendEmptyMessage(7);
					} else if("1".equals(resultcode)) {
						mHandler.sendEmptyMessage(5);
					}else {
						failedesc = result.optString("faileDesc");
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

	@Override
	public void onScrollEnd() {

	}

	@Override
	public void onRefresh() {
		// Makes the next handler message stop the pull animation and clear the search text.
		ifDownRefresh = true;
		getData();

	}

	private class MyBroadcastReciver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("cn.abel.action.broadcast")) {
				int fanhui=intent.getIntExtra("fanhui", 0);
				int reload=intent.getIntExtra("aaaa", 0);
				// Only replies marked 108 are handled. With "aaaa" left at 0 the activity
				// finishes; any other value reloads the friend list in place.
				if(fanhui==108){
				if(reload==0){
				Log.e("", "resultcode fanhui"+fanhui);
				getActivity().finish();}else{
					ZmitMyFriendFragment.this.onRefresh();
				}}
				Log.e("", "resultcode "+fanhui);
			}

		}
	}
}
