/*
 * Shows the list of shops returned by the "env_best_shop" request. onResume and onRefresh start
 * worker threads that run the synchronized loadData. loadData replaces dataList and sends message
 * 0 for a plain load or 2 after a pull refresh. The handler, on the main thread, creates the
 * MerchantSortAdapter on the first result and refreshes it after that. A loading dialog shown in
 * onCreate is closed by the first message handled.
 */
package com.talmeria.main.zmit2.comment.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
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

public class EnvironmentFragment extends Fragment
		implements PullListView.OnRefreshListener {
	private PullListView listview;
	private LogicProxy lc = new LogicProxy();
	private JSONArray jsonArrayGroup = null;
	private WSError mWSError = null;
	private Thread myThread = null;
	private boolean isEnd = false;
	private boolean isDownRefreshing = false;
	private ArrayList<MerchantBean> dataList;
	private ArrayList<MerchantBean> dataListMore;
	private MerchantSortAdapter adapter;
	private TipsFactory tips;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		tips = TipsFactory.getInstance();
		// The dialog is shown against the activity at creation. The handler dismisses it on every
		// message, including errors and empty replies.
		tips.showLoadingDialog(getActivity());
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
		isEnd = false;
		// Clearing isDownRefreshing makes the next result arrive as message 0.
		isDownRefreshing = false;
		myThread = new Thread(new MyThread());
		myThread.start();
	}

	/**
	 * The no-argument constructor ties the handler to the thread that creates the fragment, so the
	 * list and adapter calls below run on that thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			tips.dismissLoadingDialog();
			// Nothing is left to update once the fragment has left its activity.
			if (getActivity() == null) {
				return;
			}
			switch (msg.what) {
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
			// On error the end footer is shown whatever isEnd says, and the tip from the WSError
			// in msg.obj appears as a short toast.
			case 1:
				if (isDownRefreshing) {
					isDownRefreshing = false;
				}
				listview.addEndFoot();
				listview.onRefreshComplete();
				Toast.makeText(getActivity(),
						((WSError) msg.obj).getTip(getActivity()), Toast.LENGTH_SHORT).show();
				break;
			// After a pull refresh, onRefreshComplete runs before the adapter gets the new list,
			// whereas case 0 calls it afterwards.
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
			case 4:
				listview.addEndFoot();
				break;
			default:
				break;
			}
		};
	};

	/**
	 * Runs on a worker thread, one call at a time. A new list on each call means nothing from an
	 * earlier load is kept; dataList is set to it only once it is filled.
	 */
	private synchronized void loadData() {

		ArrayList<MerchantBean> newList = new ArrayList<MerchantBean>();
		dataListMore = new ArrayList<MerchantBean>();
		mWSError = null;
		int count = 0;
		try {
			// Blocks until the reply arrives. Its JSONException, ParseException or WSError becomes
			// mWSError below.
			JSONObject result = lc.requestBestshop("env_best_shop",
					StaticString.ENNAME);
			String dataString = result.getString("data");
			// An empty data string sends 4 and clears isDownRefreshing, so the code below also
			// sends 0 with an empty list.
			if (dataString.equals("")) {
				isDownRefreshing = false;
				handler.sendEmptyMessage(4);
			} else {
				jsonArrayGroup = new JSONArray(dataString);
				for (int i = 0; i < jsonArrayGroup.length(); i++) {
					MerchantBean merchantBean = new MerchantBean();
					JSONObject jsonObject = (JSONObject) jsonArrayGroup.get(i);
					ArrayList<String> tagLists = new ArrayList<String>();
					merchantBean.setIcon(jsonObject.getString("topimg"));
					merchantBean.setCnName(jsonObject.getString("cnName"));
					merchantBean.setLocation(jsonObject.getString("location"));
					// getInt and getString throw if a field is missing, and one bad entry turns
					// the whole page into an error. Only distance and tagList may be absent.
					merchantBean.setShop_id(jsonObject.getInt("shop_id"));
					merchantBean.setType(jsonObject.getString("type"));
					merchantBean.setContact(jsonObject.getString("contact"));
					merchantBean
							.setComment_num(jsonObject.getInt("comment_num"));
					merchantBean.setAvg_score(jsonObject.getString("avg_score"));
					merchantBean.setAvg_pay(jsonObject.getString("avg_pay"));
					merchantBean.setDistance(jsonObject.optString("distance"));
					JSONArray tagArray = jsonObject
							.optJSONArray("tagList");
					for (int j = 0; tagArray != null && j < tagArray.length(); j++) {
						tagLists.add(tagArray.getString(j));
					}
					merchantBean.setTagList(tagLists);
					dataListMore.add(merchantBean);
					count++;
				}
				// A reply of fewer than 10 shops, for example 4, is taken as the end, and the
				// handler adds the end footer. isEnd is cleared again only in onResume.
				if (count < 10) {
					isEnd = true;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			mWSError = new WSError(e.getMessage(),
					1);
		} catch (ParseException e) {
			e.printStackTrace();
			mWSError = new WSError(e.getMessage(),
					1);
		} catch (WSError e) {
			e.printStackTrace();
			mWSError = e;
		}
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
			// The error travels as msg.obj, and case 1 casts it back to WSError for its tip.
			handler.obtainMessage(1, mWSError).sendToTarget();
		}
	}

	@Override
	public void onRefresh() {
		reFresh();
	}

	/**
	 * The flag is set before the thread starts. If a load holds the lock, this one waits and then
	 * reports as message 2.
	 */
	public void reFresh() {
		isDownRefreshing = true;
		new Thread(new Runnable() {
			public void run() {
				loadData();
			}
		}).start();
	}

	class MyThread implements Runnable {
		@Override
		public void run() {
			loadData();
		}
	}
}
