/*
 * Shows a paged list of recommended apps, fetched 15 at a time on worker threads and shown on the
 * main thread. The first onResume requests offset 0. Each request runs a getAppDataRunnable that
 * parses the JSON reply into RecommendedApp objects and posts them to the handler. On the main
 * thread, loadData merges them into the shared data list and sets the footer from noMoreData, a
 * flag the worker thread writes. Pull-to-refresh resets the offset to 0, and scrolling to the end
 * or tapping the footer advances it by one page.
 */
package com.talmeria.main.zmit2.setting;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.talmeria.comm.PullListView;
import com.talmeria.comm.WSError;
import com.talmeria.dianping.R;
import com.talmeria.main.zmit2.commom.TipsFactory;
import com.talmeria.main.zmit2.manager.MBaseActivity;
import com.talmeria.model.LogicProxy;
import com.talmeria.model.RecommendedApp;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ZmitSettingRecommendApp extends MBaseActivity implements
		PullListView.OnScrollEndListener, PullListView.OnRefreshListener {

	private PullListView list;
	private LogicProxy logicProxy;
	private static final String REQTYPE_RECOMMEND_APP = "0807";
	private LinearLayout back;
	/**
	 * Starts false, so only the first onResume starts a load; later resumes keep the rows already
	 * shown.
	 */
	private boolean loadAgain;

	private List<RecommendedApp> data;// 要现实的数据
	private static final int LOAD_APP_DATA_SUCCESS = 1;
	private static final int LOAD_APP_DATA_FAIL = 2;

	private Thread getDataThread;
	private ZmitSettingRecommendAppAdapter adapter;
	/**
	 * Written by the worker thread; the value "1" marks a successful reply.
	 */
	private String resultCode;

	private TipsFactory tipsFactory;
	private boolean noMoreData = false;
	/**
	 * Offset of the page most recently requested; 0 makes loadData replace the rows instead of
	 * appending.
	 */
	private int startPos = 0;

	/**
	 * Created during construction on the main thread, so it uses that thread's looper; worker
	 * results reach the views only through this handler.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LOAD_APP_DATA_SUCCESS: // 成功获取数据
				loadData(msg);
				break;

			case LOAD_APP_DATA_FAIL:
				tipsFactory.dismissLoadingDialog();
				Toast.makeText(
						getApplicationContext(),
						getResources().getString(
								R.string.zmit_data_error), Toast.LENGTH_SHORT)
						.show();
				// A failure still goes through loadData with an empty list, so both refresh
				// indicators stop and the footer and loading dialog are updated.
				loadData(msg);
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zmit_setting_recommend_app);
		setNeedBackGesture(true);
		logicProxy = new LogicProxy();
		data = new ArrayList<RecommendedApp>();
		tipsFactory = TipsFactory.getInstance();
		tipsFactory.showLoadingDialog(this);
		initView();
	}

	private void initView() {
		list = (PullListView) findViewById(R.id.setting_recommend_app_listview);
		list.setOnRefreshListener(this);
		list.setOnScrollEndListener(this);
		initBack();
	}

	private void initBack() {
		back = (LinearLayout) findViewById(R.id.back_linear);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		if (!loadAgain) {
			loadAgain = true;
			list.loading();
			refreshData(startPos);
		}
	}

	/**
	 * Each call starts a new thread; the parameter shadows the field and is sent as a decimal
	 * string offset.
	 */
	private void refreshData(int startPos) {
		getDataThread = new Thread(new getAppDataRunnable(String
				.valueOf(startPos)));
		getDataThread.start();
	}

	/**
	 * Runs on the main thread. With startPos 15 and a full page of 15, data grows from 15 to 30
	 * rows. With startPos 0 it holds only the new page.
	 */
	private void loadData(Message msg) {
		list.onRefreshComplete();
		list.onUpRefreshComplete();
		if (startPos == 0) {
			data.clear();
		}
		// The runnable always puts a List of RecommendedApp in msg.obj, including an empty one on
		// failure.
		List<RecommendedApp> _data = (List<RecommendedApp>) msg.obj;
		for (int i = 0; i < _data.size(); i++) {
			data.add(_data.get(i));
		}

		if (adapter == null) {
			adapter = new ZmitSettingRecommendAppAdapter(this, data);
			list.setAdapter(adapter);

		} else {
			// Passes the same list object the adapter already holds, so this mainly triggers a
			// redraw.
			adapter.refresh(data);
		}

		if (noMoreData) {
			list.addEndFoot();
		} else {
			list.footerLoadfinished();
			list.addFoot();
		}

		//防止根本没数据，第一页就要显示没有更多数据
		if(data.size() <= 0){
			list.addEndFoot();
		}
		tipsFactory.dismissLoadingDialog();
	}

	@Override
	public void onRefresh() {
		// Pull-to-refresh goes back to the first page, which makes loadData clear the list, and
		// lets the pages after it load again.
		startPos = 0;
		noMoreData = false;
		list.removeEndFoot();
		refreshData(startPos);
	}

	@Override
	public void onScrollEnd() {
		if (!noMoreData) {
			if (list.isBottomLoading) {
				// Only while the list reports bottom loading does the offset move one page, for
				// example 0 to 15, before fetching.
				startPos += Integer.parseInt("15");
				refreshData(startPos);
			}
			// Also lets a tap on the footer load the next page; each scroll end installs a fresh
			// listener.
			list.footerView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					list.footerIsLoading();
					startPos += Integer.parseInt("15");
					refreshData(startPos);
				}
			});
		}
	}

	/**
	 * Runs off the main thread, so it touches views only by sending messages to the handler.
	 */
	class getAppDataRunnable implements Runnable {
		String startPos;

		public getAppDataRunnable(String startPos) {
			this.startPos = startPos;
		}

		@Override
		public void run() {
			try {
				List<RecommendedApp> dataList = new ArrayList<RecommendedApp>();
				// Blocking request for 15 items starting at startPos; failures arrive as WSError
				// or JSONException.
				JSONObject result = logicProxy.requestRecommendedApp(
						REQTYPE_RECOMMEND_APP, startPos, "15");
				Log.e("getAppDataRunnable", "getApp result--->" + result.toString());
				resultCode = result.getString("result");

				if (resultCode.equals("1")) {
					JSONArray ja = new JSONArray(result.getString("data"));
					for (int i = 0; i < ja.length(); i++) {
						RecommendedApp app = new RecommendedApp();
						JSONObject jo = (JSONObject) ja.get(i);
						// An empty object stops parsing, so later entries in the array are
						// ignored.
						if (jo.length() > 0) {
							app.setPic(jo.getString("pic"));
							app.setUrl(jo.getString("url_android_cn"));
							app.setTitle(jo.getString("title"));
							app.setDescription(jo.getString("description"));
							dataList.add(app);
						} else {
							break;
						}
					}
					// Fewer than 15 parsed entries (a short page) sets noMoreData, which makes
					// loadData show the end footer.
					if (dataList.size() < 15) {
						noMoreData = true;
					}
					Message msg = new Message();
					msg.what = LOAD_APP_DATA_SUCCESS;
					msg.obj = dataList;
					handler.sendMessage(msg);
				} else {
					Log.e("getAppDataRunnable", "error!");
					dataList = new ArrayList<RecommendedApp>();
					if (dataList.size() == 0) {
						// A non-success reply also ends paging, so no further pages are requested
						// until a pull-to-refresh.
						noMoreData = true;
					}
					Message msg = new Message();
					msg.what = LOAD_APP_DATA_FAIL;
					msg.obj = dataList;
					handler.sendMessage(msg);
				}
			} catch (WSError e) {
			e.printStackTrace();
				// Unlike the non-success branch, these failures leave noMoreData unchanged, so
				// scrolling can retry.
				handler.obtainMessage(LOAD_APP_DATA_FAIL,
						new ArrayList<RecommendedApp>()).sendToTarget();
			} catch (JSONException e) {
				e.printStackTrace();
				handler.obtainMessage(LOAD_APP_DATA_FAIL,
						new ArrayList<RecommendedApp>()).sendToTarget();
			}
		}
	}
}
