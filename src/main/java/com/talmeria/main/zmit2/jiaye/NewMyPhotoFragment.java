/*
 * Shows a paged list of shops with photo icons, loaded ten at a time from LogicProxy on a
 * background thread and laid out several items per row. Each load runs loadData inside MyThread,
 * which parses the response into MerchantBean objects and posts them to handler with a code chosen
 * from the isDownRefreshing and isLoadMore flags. The handler merges the rows into dataList,
 * switches the footer between its loading and end states, and clears those flags. onRefresh and
 * onScrollEnd set startPos, the page counters and the flags before starting a load, and
 * onScrollEnd starts nothing while any flag or isEnd is set.
 */
package com.talmeria.main.zmit2.jiaye;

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
import com.talmeria.main.zmit2.adapter.MultiItemRowListAdapter;
import com.talmeria.main.zmit2.adapter.NewMyPhotoAdapter1;
import com.talmeria.main.zmit2.bean.MerchantBean;
import com.talmeria.model.LogicProxy;

import java.util.ArrayList;

import org.apache.http.ParseException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewMyPhotoFragment extends Fragment implements PullListView.OnRefreshListener, PullListView.OnScrollEndListener{
	private LogicProxy lc = new LogicProxy();
	private NewMyPhotoAdapter1 adapter;
	private PullListView listView;
	private ArrayList<MerchantBean> dataList,dataListMore;
	private JSONArray jsonArrayGroup = null;;
	private WSError mWSError = null;
	private int startPos = 0;

	private int pageTotal = -1;
	private int currentPage = 1;
	private int preCurrentPage = 1;
	private boolean isEnd = false;
	private boolean isDownRefreshing = false;
	private boolean isLoadMore = false;
	private int shop_id;
	private ArrayList<String> icons = new ArrayList<String>();
	private ArrayList<String> names = new ArrayList<String>();
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_mycomment,null);
		listView = (PullListView)view.findViewById(R.id.pulllistview);
		listView.setFadingEdgeLength(0);
		listView.setOnRefreshListener(this);
		listView.setOnScrollEndListener(this);
		dataList = new ArrayList<MerchantBean>();
		// The first load runs with both flags false, so its result arrives as code 0.
		new MyThread().start();
		return view;
	}

	private void loadData() {
		// A new list is built on every call, so each message carries only the rows of its own
		// request.
		dataListMore = new ArrayList<MerchantBean>();

		try {
			// startPos is the row offset and 10 the page size; the page arithmetic below and in
			// onScrollEnd assumes the same ten.
			JSONObject result = lc.requestMyIcon("getMyShopsList",startPos, 10);
			String dataString = result.optString("data");
			// The value is discarded, but getInt throws JSONException when count is missing or not
			// numeric, which turns the whole load into an error.
			result.getInt("count");
			MerchantBean bean = null;
			JSONObject jsonObject = null;
			
			// The text null and the empty string both mean no rows. That path posts code 4, and
			// since no error is recorded, the code below also posts the normal code with an empty
			// list.
			if (!"null".equals(dataString) && !dataString.equals("")) {
				 jsonArrayGroup = new JSONArray(dataString);
				 for (int i = 0; jsonArrayGroup != null && i < jsonArrayGroup.length(); i++) {
						bean = new MerchantBean();
						jsonObject = (JSONObject) jsonArrayGroup.get(i);
						bean.setIcon(jsonObject.getString("url"));
						bean.setCnName(jsonObject.getString("shop_name"));
						bean.setShop_id(jsonObject.getInt("shop_id"));
						bean.setIconCount(jsonObject.getInt("count"));
						dataListMore.add(bean);
					}
				int articlecount = result.optInt("count");
				// Rounds up: a count of 23 gives 23/10 = 2 plus 1, so 3 pages, while a count of 20
				// gives exactly 2.
				if (articlecount % 10 == 0) {
					pageTotal = articlecount / 10;
				} else {
					pageTotal = articlecount / 10 + 1;
				}

				// currentPage is the page just requested, so with 3 pages the third load sets
				// isEnd and stops further scroll loads.
				if (currentPage == pageTotal) {
					isEnd = true;
				} else {
					isEnd = false;
				}
				
			}else{
				handler.sendEmptyMessage(4);
			}
		}catch (JSONException e) {

			e.printStackTrace();
			mWSError = new WSError(e.getMessage(), 1);
		} catch (ParseException e) {

			e.printStackTrace();
			mWSError = new WSError(e.getMessage(), 1);
		} catch (WSError e) {

			e.printStackTrace();
			mWSError = e;
		}

		// A pull-down refresh posts 2 and a load-more posts 3; otherwise 0 is posted. Any error
		// recorded above posts 1 instead, and the handler shows its tip.
		if (mWSError == null) {
			if (isDownRefreshing) {
				handler.obtainMessage(2, dataListMore).sendToTarget();
			} else if (isLoadMore) {
				handler.obtainMessage(3, dataListMore).sendToTarget();

			} else {
				handler.obtainMessage(0, dataListMore).sendToTarget();
			}
		} else {
			handler.sendEmptyMessage(1);
		}
	}

	/**
	 * 更新列表的handler
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Codes: 0 is the first load, 1 is an error, 2 is a pull-down refresh, 3 is load-more
			// and 4 is no data. Nothing is left to update once the fragment has left its activity.
			if (getActivity() == null) {
				return;
			}
			switch (msg.what) {

			case 0:
				dataList.addAll((ArrayList<MerchantBean>) msg.obj);
				if (isEnd) {
					listView.removeFoot();
					listView.addEndFoot();
				} else {
					listView.removeEndFoot();
					listView.addFoot();
				}
				if (adapter == null) {
					// The bean adapter is wrapped so that each list row holds items_per_row items,
					// and it also receives this handler.
					adapter = new NewMyPhotoAdapter1(getActivity(),dataList,handler);
					int spacing = (int) getResources().getDimension(R.dimen.spacing);
					int itemsPerRow = getResources().getInteger(R.integer.items_per_row);
					MultiItemRowListAdapter wrapperAdapter = new MultiItemRowListAdapter(getActivity(),adapter, itemsPerRow, 0);
					listView.setAdapter(wrapperAdapter);
				} else {
					adapter.refresh(dataList);
				}
				listView.footerLoadfinished();
				listView.addFoot();
				break;
			case 1:
				listView.removeFoot();
				new Handler().postDelayed(new Thread(new Runnable() {

					@Override
					public void run() {
						listView.addEndFoot();
					}
				}), 300);

				// The error is cleared after its tip is shown, because loadData reports success
				// only while mWSError is null.
				Toast.makeText(getActivity(), mWSError.getTip(getActivity()),Toast.LENGTH_LONG).show();
				mWSError = null;
				listView.onRefreshComplete();
				listView.onUpRefreshComplete();
				isDownRefreshing = false;
				isLoadMore = false;
				break;

			case 2:
				// A refresh starts again from offset 0, so the old rows are dropped rather than
				// appended.
				dataList.clear();
				dataList.addAll((ArrayList<MerchantBean>) msg.obj);
				if (isEnd) {
					listView.removeFoot();
					listView.addEndFoot();
				} else {
					listView.removeEndFoot();
					listView.addFoot();
				}
				if (adapter == null) {
					adapter = new NewMyPhotoAdapter1(getActivity(),dataList,handler);
					int itemsPerRow = getResources().getInteger(R.integer.items_per_row);
					listView.setAdapter(new MultiItemRowListAdapter(getActivity(),adapter, itemsPerRow, 0));
				} else {
					adapter.refresh(dataList);
				}
				listView.onRefreshComplete();
				isDownRefreshing = false;
				break;

			case 3:
				dataList.addAll((ArrayList<MerchantBean>) msg.obj);
				if (isEnd) {
					listView.addEndFoot();
					listView.removeFoot();
				} else {
					listView.removeEndFoot();
					listView.addFoot();
				}
				listView.onUpRefreshComplete();
				adapter.refresh(dataList);
				isLoadMore = false;
				listView.footerLoadfinished();
				listView.addFoot();
				break;
			case 4:
				listView.removeFoot();
				new Handler().postDelayed(new Thread(new Runnable() {
					@Override
					public void run() {
						listView.addEndFoot();
					}
				}), 100);
			default:
				break;
			}
		}
	};

	class MyThread extends Thread {

		@Override
		public void run() {
			loadData();
			super.run();
		}

	}

	@Override
	public void onScrollEnd() {
		// The guard allows one load at a time and none past the last page. For example, from page
		// 1 this moves to page 2 with startPos 1 * 10 = 10.
		if (!isDownRefreshing && !isEnd && !isLoadMore) {
			isLoadMore = true;
			preCurrentPage = currentPage;
			currentPage = currentPage + 1;
			startPos = preCurrentPage * 10;
			// If the list is already in its bottom-loading state, the next page loads at once;
			// otherwise it waits for a tap on the footer.
			if (listView.isBottomLoading) {
				new Thread( new MyThread()).start();
				return;
			}
			listView.footerView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					listView.footerIsLoading();
					new Thread( new MyThread()).start();
				}
			});
		}

	}

	@Override
	public void onRefresh() {
		// Resets to the first page, with pageTotal held at 1 until the response recomputes it.
		startPos = 0;
		listView.addFoot();
		currentPage = 1;
		preCurrentPage = 1;
		pageTotal = 1;
		isDownRefreshing = true;
		new Thread( new MyThread()).start();
	}

}
