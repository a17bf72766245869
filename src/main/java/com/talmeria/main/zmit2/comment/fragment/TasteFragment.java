/*
 * Shows a pull-to-refresh list of merchants requested with the key "taste_best_shop". onResume and
 * reFresh each start a worker thread that runs the synchronized loadData, which parses the
 * response into MerchantBean objects and posts a result code to handler. The handler builds or
 * refreshes the adapter on the thread that created the fragment. The worker writes dataList, isEnd
 * and isDownRefreshing and the handler reads them, so this state is shared between threads. Pages
 * with fewer than 10 rows, empty data and errors all add the list's end footer.
 */
package com.talmeria.main.zmit2.comment.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.talmeria.comm.PullListView;
import com.talmeria.comm.WSError;
import com.talmeria.dianping.R;
import com.talmeria.main.zmit2.adapter.MerchantSortAdapter;
import com.talmeria.main.zmit2.bean.MerchantBean;
import com.talmeria.main.zmit2.commom.TipsFactory;
import com.talmeria.model.LogicProxy;
import com.talmeria.model.StaticString;

import java.util.ArrayList;

import org.apache.http.ParseException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TasteFragment extends BaseFragment implements PullListView.OnRefreshListener {

	private PullListView listview;
	private MerchantSortAdapter adapter;
	/**
	 * List last handed to the adapter; each successful load replaces it with a new list instead of
	 * changing it in place.
	 */
	private ArrayList<MerchantBean> dataList;
	/**
	 * Scratch list filled while one response is parsed, then copied into a new dataList.
	 */
	private ArrayList<MerchantBean> dataListMore;
	private TipsFactory tips;
	private LogicProxy lc = new LogicProxy();
	private JSONArray jsonArrayGroup = null;
	private WSError mWSError = null;
	private Thread myThread = null;
	/**
	 * Set when a page has fewer than 10 rows; only onResume clears it, so it stays set across pull
	 * refreshes.
	 */
	private boolean isEnd = false;// 是否覆加载完所有数据
	/**
	 * Decides whether a finished load posts message 2 or 0; only reFresh sets it.
	 */
	private boolean isDownRefreshing = false;// 是否正在刷新

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		tips = TipsFactory.getInstance();
		// This fragment never shows a loading dialog, so any dialog left open on the shared
		// TipsFactory instance is closed here.
		tips.dismissLoadingDialog();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.zmit_yimin_article_layout, null);
		listview = (PullListView) view.findViewById(R.id.listview_yimin);

		listview.setOnRefreshListener(this);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Resetting both flags makes the resume load post message 0 rather than 2.
		isEnd = false;
		isDownRefreshing = false;
		// loadData is synchronized on the fragment, so a pull refresh started meanwhile waits for
		// this load to finish.
		myThread = new Thread(new MyThread());
		myThread.start();
	}

	class MyThread implements Runnable {
		public void run() {
			loadData();
		}
	}

	/**
	 * @Title: loadData
	 * @Description: 请求数据加载到ListView中
	 */
	private synchronized void loadData() {
		// Both lists are new on each load, so the adapter gets a new, filled list through
		// refresh().
		ArrayList<MerchantBean> newList = new ArrayList<MerchantBean>();
		dataListMore = new ArrayList<MerchantBean>();
		mWSError = null;
		int count = 0;

		try {
			JSONObject dataJson = lc.requestBestshop("taste_best_shop",
					StaticString.ENNAME);
			String jsonString = dataJson.getString("data");
			// An empty "data" string means no rows; message 4 only adds the end footer and leaves
			// the adapter as it was.
			if (jsonString.equals("")) {
				isDownRefreshing = false;
				handler.sendEmptyMessage(4);
			} else {
				jsonArrayGroup = new JSONArray(jsonString);
				MerchantBean bean;
				for (int i = 0; i < jsonArrayGroup.length(); i++) {
					bean = new MerchantBean();
					JSONObject jsonObject = (JSONObject) jsonArrayGroup.get(i);
					ArrayList<String> tag = new ArrayList<String>();

					// getString and getInt throw JSONException when a key is missing, which sends
					// the whole page to message 1; distance falls back to "" and a missing tagList
					// gives an empty tag list.
					bean.setIcon(jsonObject.getString("topimg"));
					bean.setCnName(jsonObject.getString("cnName"));
					bean.setLocation(jsonObject.getString("location"));
					bean.setShop_id(jsonObject.getInt("shop_id"));
					bean.setType(jsonObject.getString("type"));
					bean.setContact(jsonObject.getString("contact"));
					bean.setComment_num(jsonObject.getInt("comment_num"));
					bean.setAvg_score(jsonObject.getString("avg_score"));
					bean.setAvg_pay(jsonObject.getString("avg_pay"));
					bean.setDistance(jsonObject.optString("distance"));
					JSONArray jsonArray = jsonObject.optJSONArray("tagList");
					for (int j = 0; jsonArray != null && j < jsonArray.length(); j++) {
						tag.add(jsonArray.getString(j));
					}
					bean.setTagList(tag);
					dataListMore.add(bean);
					count++;
				}
				// 如果返回按数据不满10条就不进行..
				if (count < 10) {
					// For example, 7 parsed rows set isEnd and the handler adds the end footer; 10
					// or more leave it unchanged.
					isEnd = true;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			mWSError = new WSError(e.getMessage(), 1);
		} catch (ParseException e) {
			e.printStackTrace();
			mWSError = new WSError(e.getMessage(), 1);
		} catch (WSError e) {
			e.printStackTrace();
			mWSError = e;
		}

		// Messages 2 and 0 differ only in whether onRefreshComplete runs before or after the
		// adapter update.
		if (mWSError == null) {
			if (isDownRefreshing) {
				newList.addAll(dataListMore);
				dataList = newList;
				handler.sendEmptyMessage(2);
			} else {
				newList.addAll(dataListMore);
				dataList = newList;
				handler.sendEmptyMessage(0);
			}
		} else {
			// The error travels as msg.obj so the handler can show its getTip text in a toast.
			handler.obtainMessage(1, mWSError).sendToTarget();
		}
	}

	/**
	 * Created while the fields are initialised, so it is bound to the looper of the thread that
	 * constructs the fragment, and every list and adapter call below runs there, not on the
	 * worker.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Runs for every message code, before the activity check.
			tips.dismissLoadingDialog();
			// Nothing is left to update once the fragment has left its activity.
			if (getActivity() == null) {
				return;
			}
			switch (msg.what) {
			case 4:
				listview.addEndFoot();
				break;
			case 0:
				if (isEnd) {
					listview.addEndFoot();
				}
				if (adapter == null) {
					adapter = new MerchantSortAdapter(getActivity(), dataList,
							handler);
					listview.setAdapter(adapter);
				} else {
					adapter.refresh(dataList);
				}
				listview.onRefreshComplete();
				isDownRefreshing = false;
				break;
			// Creates the adapter if no earlier message 0 did.
			case 2:
				if (isEnd) {
					listview.addEndFoot();
				}
				listview.onRefreshComplete();
				if (adapter == null) {
					adapter = new MerchantSortAdapter(getActivity(), dataList,
							handler);
					listview.setAdapter(adapter);
				} else {
					adapter.refresh(dataList);
				}
				isDownRefreshing = false;
				break;
			case 1:
				if (isDownRefreshing) {
					isDownRefreshing = false;
				}
				// On failure the list gets the end footer and its refresh state is finished before
				// the toast appears.
				listview.addEndFoot();
				listview.onRefreshComplete();
				Toast.makeText(getActivity(), ((WSError) msg.obj).getTip(getActivity()),
						Toast.LENGTH_LONG).show();
				break;
			}
		}
	};

	@Override
	public void onRefresh() {
		Log.e("best", "taste refresh");
		reFresh();

	}

	public void reFresh() {
		// Must be set before the thread starts, because loadData reads it after the request to
		// choose message 2.
		isDownRefreshing = true;
		new Thread(new Runnable() {

			@Override
			public void run() {
				loadData();
			}
		}).start();
	}

}
