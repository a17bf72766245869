/*
 * Shows a list of merchants from one "sev_best_shop" request keyed by StaticString.ENNAME,
 * reloaded on every resume and on pull-to-refresh. Loads run on worker threads through the
 * synchronized loadData, which parses the response into a new list, swaps it into dataList and
 * posts a code to the handler. On the handler's thread the adapter and footer are then built or
 * refreshed. isDownRefreshing picks message 2 (refresh) over 0 (plain load), and isEnd adds the
 * end footer when fewer than 10 rows arrive. Every load sends the same arguments, so there is no
 * paging.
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

public class ServiceFragment extends BaseFragment implements PullListView.OnRefreshListener {

	private PullListView listview;
	private MerchantSortAdapter adapter;

	private TipsFactory tips;

	private ArrayList<MerchantBean> dataList;
	private ArrayList<MerchantBean> dataListMore;
	private ArrayList<MerchantBean> datas;
	private LogicProxy lc = new LogicProxy();

	private JSONArray jsonArrayGroup = null;
	private WSError mWSError = null;

	/**
	 * Holds the thread started by the most recent onResume.
	 */
	private Thread myThread = null;
	private boolean isEnd = false; // 表明是否到达最后

	private boolean isDownRefreshing = false; // 下拉刷新中

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		tips = TipsFactory.getInstance();
		// Shown before any view exists; the handler dismisses it on the first message of any kind.
		tips.showLoadingDialog(getActivity());

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View contentView = inflater.inflate(R.layout.zmit_yimin_article_layout,
				null);

		listview = (PullListView) contentView.findViewById(R.id.listview_yimin);

		listview.setVisibility(View.VISIBLE);
		listview.setOnRefreshListener(this);

		return contentView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Resetting both flags makes each resume run as a plain load that posts message 0 and
		// works out isEnd again.
		isEnd = false;
		isDownRefreshing = false;
		myThread = new Thread(new MyThread());
		myThread.start();
	}

	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			tips.dismissLoadingDialog();
			// Nothing is left to update once the fragment has left its activity.
			if (getActivity() == null) {
				return;
			}
			switch (msg.what) {
			case 0:// 第一次加载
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
			case 1:// 异常
				if (isDownRefreshing) {
					isDownRefreshing = false;
				}
				listview.addEndFoot();
				listview.onRefreshComplete();
				// msg.obj is the WSError that loadData passed with message 1.
				Toast.makeText(getActivity(), ((WSError) msg.obj).getTip(getActivity()),
						Toast.LENGTH_LONG).show();
				break;
			case 2:// 刷新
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
			case 4:// 没有数据
				// A second message, 0 with an empty list, follows this one from the same load.
				listview.addEndFoot();
				break;
			default:
				break;
			}
		}
	};

	class MyThread implements Runnable {
		@Override
		public void run() {
			loadData();
		}
	}

	/**
	 * synchronized makes the resume thread and refresh threads run one at a time on this fragment,
	 * so they do not interleave on dataListMore and jsonArrayGroup.
	 */
	private synchronized void loadData() {
		// A new list is filled on every call and only then replaces dataList, so results never
		// accumulate across loads, whichever branch runs below.
		ArrayList<MerchantBean> newList = new ArrayList<MerchantBean>();
		dataListMore = new ArrayList<MerchantBean>();
		// Cleared first so that an earlier failure does not make this load post an error.
		mWSError = null;

		try {
			JSONObject result = lc.requestBestshop("sev_best_shop",
					StaticString.ENNAME);

			String dataString = result.getString("data");

			if (dataString.equals("")) {// 数据已全部加载完
				// Because mWSError is still null and the flag is now false, the code after the try
				// still posts message 0 with an empty list after message 4.
				isDownRefreshing = false;
				handler.sendEmptyMessage(4);
			} else {
				jsonArrayGroup = new JSONArray(dataString);

				int count = 0;
				for (int i = 0; i < jsonArrayGroup.length(); i++) {
					MerchantBean bean = new MerchantBean();
					JSONObject jsonObject = (JSONObject) jsonArrayGroup.get(i);
					ArrayList<String> tag=new ArrayList<String>();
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
					JSONArray tagList=jsonObject.optJSONArray("tagList");
					for(int j=0;tagList!=null&&j<tagList.length(); j++){
						// Non-string tag entries are converted by getString rather than cast.
						tag.add(tagList.getString(j));						
					}
					bean.setTagList(tag);
							
					dataListMore.add(bean);
					count++;
				}
				
				// isEnd is only ever set true here; it is reset only in onResume. Example: 7 rows
				// give count 7, so the end footer is added.
				if (count < 10) {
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
			// The error itself travels as msg.obj, so the handler does not read the shared field.
			handler.obtainMessage(1, mWSError).sendToTarget();
		}
	}

	@Override
	public void onRefresh() {
		Log.e("best", "service refresh");
		reFresh();
	}

	public void reFresh() {
		// Set before the worker starts so loadData posts message 2; overlapping calls each start a
		// thread, and synchronized runs their loads one after another.
		isDownRefreshing = true;
		new Thread(new Runnable() {

			@Override
			public void run() {
				loadData();
			}
		}).start();

	}

}
