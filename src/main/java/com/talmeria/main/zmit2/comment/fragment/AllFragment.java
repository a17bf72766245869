/*
 * Loads a shop's photos in pages of ten and shows them in a pull list, several per row. Each load
 * runs loadData on a new thread, which fetches one page and parses it into per-call lists. It then
 * posts a merge to the handler. The merge replaces the shown lists on pull-down refresh and
 * appends on load-more or the first load, then the handler updates the footer and adapter. The
 * flags isDownRefreshing and isLoadMore, set by onRefresh and onScrollEnd, choose the merge and
 * are cleared by the handler.
 */
package com.talmeria.main.zmit2.comment.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.talmeria.comm.PullListView;
import com.talmeria.comm.WSError;
import com.talmeria.dianping.R;
import com.talmeria.main.zmit2.adapter.MultiItemRowListAdapter;
import com.talmeria.main.zmit2.adapter.NewPhotoAdapter;
import com.talmeria.main.zmit2.bean.MerchantBean;
import com.talmeria.main.zmit2.bean.PhotoBean;
import com.talmeria.main.zmit2.commom.TipsFactory;
import com.talmeria.model.LogicProxy;

import java.util.ArrayList;

import org.apache.http.ParseException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 所有图片的数据
 * */
public class AllFragment extends Fragment implements PullListView.OnRefreshListener,
		PullListView.OnScrollEndListener {

	private LogicProxy logicProxy = new LogicProxy();
	private PullListView listView;
	private TextView noTv;

	private TipsFactory tipsFactory;

	private NewPhotoAdapter adapter;
	/** 商户id **/
	private int shop_id;

	/**
	 * Shown data, changed only inside the posted merge; onResume replaces these lists with empty
	 * ones.
	 */
	private ArrayList<PhotoBean> dataList;
	private ArrayList<String> names;
	private ArrayList<String> icons;
	/**
	 * One page's results, rebuilt at the start of every loadData call on the worker thread.
	 */
	private ArrayList<PhotoBean> dataListMore;
	private ArrayList<String> namesMore;
	private ArrayList<String> iconsMore;

	private JSONArray jsonArrayGroup = null;

	/** 当前位置 **/
	private int startPos = 0;
	/** 总页数 **/
	private int pageTotal = -1;
	/** 当前页 **/
	private int currentPage = 1;
	/** 上一页 **/
	private int preCurrentPage = 1;

	/**
	 * Set once the last page has been loaded or a response had no data; onScrollEnd loads nothing
	 * while it is true.
	 */
	private boolean isEnd = false;
	private boolean isDownRefreshing = false;
	private boolean isLoadMore = false;

	/** 是否第一次加载 **/
	private int isFirst = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		tipsFactory = TipsFactory.getInstance();
		// The host activity's intent must carry a MerchantBean under "bean"; only its shop id is
		// kept.
		MerchantBean bean = (MerchantBean) getActivity().getIntent()
				.getSerializableExtra("bean");
		shop_id = bean.getShop_id();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.photo, null);
		// The dialog stays up until handler case 0 or case 1 dismisses it.
		tipsFactory.showLoadingDialog(getActivity());

		listView = (PullListView) view.findViewById(R.id.pulllistview);
		noTv = (TextView) view.findViewById(R.id.nodata);
		listView.setOnRefreshListener(this);
		listView.setOnScrollEndListener(this);
		noTv = (TextView) view.findViewById(R.id.nodata);

		return view;
	}

	@Override
	public void onResume() {
		dataList = new ArrayList<PhotoBean>();
		icons = new ArrayList<String>();
		names = new ArrayList<String>();
		currentPage = 1;
		// Every resume starts a first-page load, from offset 0, on a background thread, once the
		// lists it fills exist.
		new MyThread().start();
		super.onResume();
	}

	/** 数据加载首页数据 **/
	class MyThread extends Thread {
		@Override
		public void run() {
			loadData(shop_id, 0, "all");
			super.run();
		}
	}

	/**
	 * Runs on a worker thread and only posts to handler: list merges, then message codes 0 first
	 * page, 1 error, 2 refreshed, 3 appended, 4 no data.
	 */
	private void loadData(int shop_id1, int start1, String type) {
		dataListMore = new ArrayList<PhotoBean>();
		iconsMore = new ArrayList<String>();
		namesMore = new ArrayList<String>();
		// Each load keeps its own error.
		WSError mWSError = null;
		// Parse failures are wrapped as a WSError with code 1, while a WSError from the request is
		// kept as is.
		try {
			// Asks for 10 items from offset start1; the page arithmetic below and in onScrollEnd
			// relies on the same 10.
			JSONObject result = logicProxy.requestIcon("getPhotos", shop_id1,
					start1, 10, type);
			String dataString = result.optString("data");
			int count = result.optInt("count");
			// An empty "data" string marks the end and sends message 4. The merge further down
			// still runs with empty lists, so a 0, 2 or 3 message follows.
			if (dataString.equals("")) {
				isEnd = true;
				handler.sendEmptyMessage(4);
			} else {
				jsonArrayGroup = new JSONArray(dataString);
				// Every element needs the string keys type, img_name and url. A missing one throws
				// JSONException, so the whole page becomes an error and nothing is merged.
				for (int i = 0; jsonArrayGroup != null
						&& i < jsonArrayGroup.length(); i++) {
					PhotoBean bean = new PhotoBean();
					JSONObject jsonObject = (JSONObject) jsonArrayGroup.get(i);
					bean.setType(jsonObject.getString("type"));
					bean.setImg_name(jsonObject.getString("img_name"));
					bean.setUrl(jsonObject.getString("url"));

					iconsMore.add(jsonObject.getString("url"));
					namesMore.add(jsonObject.getString("img_name"));
					dataListMore.add(bean);
				}
				// Rounds the count up to whole pages of 10: 25 gives 3, and 30 gives 3.
				int articlecount = result.optInt("count");
				if (articlecount % 10 == 0) {
					pageTotal = articlecount / 10;
				} else {
					pageTotal = (articlecount / 10) + 1;
				}

				// The end is reached once currentPage is at or past pageTotal. A count of 0 gives
				// pageTotal 0, so isEnd is true.
				if (currentPage >= pageTotal) {
					isEnd = true;
				} else {
					isEnd = false;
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
			// Final copies pin this call's page, since the fields are replaced by the next
			// loadData call, possibly before this runnable runs.
			final ArrayList<PhotoBean> pageData = dataListMore;
			final ArrayList<String> pageIcons = iconsMore;
			final ArrayList<String> pageNames = namesMore;
			handler.post(new Runnable() {
				@Override
				public void run() {
					// Runs on the handler's thread. A refresh takes precedence over a load-more,
					// and with neither flag set this is a first load.
					if (isDownRefreshing) {
						dataList.clear();
						dataList.addAll(pageData);

						icons.clear();
						icons.addAll(pageIcons);
						names.clear();
						names.addAll(pageNames);

						handler.sendEmptyMessage(2);
					} else if (isLoadMore) {
						icons.addAll(pageIcons);
						names.addAll(pageNames);
						dataList.addAll(pageData);
						handler.sendEmptyMessage(3);
					} else {
						icons.addAll(pageIcons);
						names.addAll(pageNames);
						dataList.addAll(pageData);
						handler.sendEmptyMessage(0);
					}
				}
			});
		} else {
			// The error travels as msg.obj, so case 1 can show its tip.
			handler.obtainMessage(1, mWSError).sendToTarget();
		}
	}

	private Handler handler = new Handler() {

		@Override
		public void handleMessage(android.os.Message msg) {
			// Nothing is left to update once the fragment has left its activity.
			if (getActivity() == null) {
				return;
			}
			switch (msg.what) {

			case 0:
				// 首页数据
				if (isEnd) {
					// When no page remains the loading footer is swapped for the end footer;
					// otherwise the loading footer is reset and shown.
					listView.removeFoot();
					listView.addEndFoot();
				} else {
					listView.removeEndFoot();
					listView.footerLoadfinished();
					listView.addFoot();
				}
				// The adapter is built once and wrapped so each list row holds items_per_row
				// photos; later loads only refresh it with dataList.
				if (adapter == null) {				
					adapter = new NewPhotoAdapter(getActivity(), dataList,handler);
					int itemsPerRow = getResources().getInteger(R.integer.items_per_row);			
					MultiItemRowListAdapter wrapperAdapter = new MultiItemRowListAdapter(getActivity(),adapter, itemsPerRow, 0);			
					listView.setAdapter(wrapperAdapter);
				} else {										
					adapter.refresh(dataList);
				}
				
				tipsFactory.dismissLoadingDialog();
				break;
			case 1:
				// 数据加载错误，恢复加载状态
				listView.removeFoot();
				listView.addEndFoot();
				tipsFactory.dismissLoadingDialog();
				Toast.makeText(getActivity(),
						((WSError) msg.obj).getTip(getActivity()), Toast.LENGTH_LONG).show();
				listView.onRefreshComplete();
				listView.onUpRefreshComplete();
				isDownRefreshing = false;
				// A failed load-more rolls currentPage back, so the next scroll end asks for the
				// same page again. From page 2, a failed load of page 3 returns to 2, and the next
				// attempt uses offset 20 once more.
				if (isLoadMore) {
					currentPage = preCurrentPage;
				}
				isLoadMore = false;
				break;

			case 2:
				// 下拉刷新，列表数据改变
				if (isEnd) {
					listView.removeFoot();
					listView.addEndFoot();
				} else {
					listView.removeEndFoot();
					listView.footerLoadfinished();
					listView.addFoot();
				}
				if (adapter == null) {
					adapter = new NewPhotoAdapter(getActivity(), dataList,handler);
					int itemsPerRow = getResources().getInteger(R.integer.items_per_row);
					listView.setAdapter(new MultiItemRowListAdapter(getActivity(),adapter, itemsPerRow, 0));
				} else {
					adapter.refresh(dataList);
				}
				listView.onRefreshComplete();
				isDownRefreshing = false;
				break;

			case 3:
				// 上拉加载，列表数据改变
				if (isEnd) {
					listView.addEndFoot();
					listView.removeFoot();
				} else {
					listView.removeEndFoot();
					listView.footerLoadfinished();
					listView.addFoot();
				}
				// Relies on the adapter already created by case 0 or case 2.
				adapter.refresh(dataList);
				listView.onUpRefreshComplete();
				isLoadMore = false;
				break;
			case 4:
				// 没有数据，稍后显示结束页脚
				listView.removeFoot();
				// Adds the end footer about 100 ms later on this thread's looper; the Thread
				// object only serves as the posted Runnable.
				new Handler().postDelayed(new Thread(new Runnable() {
					@Override
					public void run() {
						listView.addEndFoot();
					}
				}), 100);
				break;
			}
		}
	};

	@Override
	public void onScrollEnd() {
		// Example: on page 1, preCurrentPage becomes 1, currentPage becomes 2 and startPos becomes
		// 10, the offset of the second page.
		if (!isEnd) {
			isLoadMore = true;
			preCurrentPage = currentPage;
			currentPage++;
			startPos = preCurrentPage * 10;
			// If the list is already in its bottom loading state, the next page is fetched at
			// once; otherwise a tap on the footer fetches it.
			if (listView.isBottomLoading) {
				new Thread(new Runnable() {
					@Override
					public void run() {
						loadData(shop_id, startPos, "all");
					}
				}).start();
				return;
			}

			// The footer listener uses the startPos computed here.
			listView.footerView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					Toast.makeText(getActivity(), "click", Toast.LENGTH_SHORT)
							.show();
					listView.footerIsLoading();
					new Thread(new Runnable() {
						@Override
						public void run() {
							loadData(shop_id, startPos, "all");
						}
					}).start();
				}
			});
		}
	}

	@Override
	public void onRefresh() {
		// Resets paging to the first page; pageTotal is recomputed from the count in the response.
		startPos = 0;
		listView.addFoot();
		currentPage = 1;
		preCurrentPage = 1;
		pageTotal = 1;
		// Makes the posted merge replace the shown lists instead of appending to them.
		isDownRefreshing = true;
		new Thread(new Runnable() {
			@Override
			public void run() {
				loadData(shop_id, startPos, "all");
			}
		}).start();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

}
