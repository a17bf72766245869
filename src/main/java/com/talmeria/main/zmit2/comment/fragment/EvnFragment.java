/*
 * Shows a shop's photos of type "env" in a pull-to-refresh list, ten per page, with pull-down to
 * reload and scroll-to-end to append. The shop id comes from the MerchantBean in the hosting
 * activity's intent. onResume, onRefresh and onScrollEnd each set the paging fields and flags,
 * then run loadData on a new thread. loadData fetches and parses one page and hands it to the
 * handler, which merges it into dataList, icons and names on the handler's thread and updates the
 * adapter and footers by message code. isDownRefreshing and isLoadMore, set before a load, choose
 * whether a page replaces or extends the lists.
 */
package com.talmeria.main.zmit2.comment.fragment;

import android.content.Intent;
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

public class EvnFragment extends Fragment implements PullListView.OnRefreshListener,
		PullListView.OnScrollEndListener {

	private PullListView listView;

	private LogicProxy lc = new LogicProxy();

	private JSONArray jsonArrayGroup = null;

	/**
	 * Item offset of the next request; onScrollEnd sets it to preCurrentPage * 10, so page 2
	 * starts at 10.
	 */
	private int startPos = 0;

	private int shop_id;

	private NewPhotoAdapter adapter;

	/**
	 * Items given to the adapter; icons and names hold each item's url and img_name in the same
	 * order, and only the posted merge Runnable in loadData fills these three lists.
	 */
	private ArrayList<PhotoBean> dataList;

	private ArrayList<String> icons;

	private ArrayList<String> names;

	/**
	 * One page parsed by the latest loadData, reassigned at the start of every load.
	 */
	private ArrayList<PhotoBean> dataListMore;

	private ArrayList<String> iconsMore;

	private ArrayList<String> namesMore;

	// 已经分页的总页数
	private int pageTotal = -1;
	// 当前访问的页面
	private int currentPage = 1;
	// 前一页面
	private int preCurrentPage = 1;

	// 是否已到最后一页
	private boolean isEnd = false;

	// 是否是下拉刷新状态
	private boolean isDownRefreshing = false;

	// 是否加载更多ＩＴＥＭ状态
	private boolean isLoadMore = false;

	private TipsFactory tipsFactory;

	/**
	 * Message 10 swaps the list for noTv only when this is 1.
	 */
	private int isFirst = 0;

	private TextView noTv;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Needs the activity intent to carry a MerchantBean under "bean"; without it bean is null
		// and getShop_id throws.
		Intent i = getActivity().getIntent();
		MerchantBean bean = (MerchantBean) i.getSerializableExtra("bean");
		shop_id = bean.getShop_id();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.photo, null);
		listView = (PullListView) view.findViewById(R.id.pulllistview);
		noTv = (TextView) view.findViewById(R.id.nodata);
		listView.setOnRefreshListener(this);
		listView.setOnScrollEndListener(this);
		noTv = (TextView) view.findViewById(R.id.nodata);
		return view;
	}

	@Override
	public void onResume() {
		// Each resume starts over with fresh lists and page 1, so returning to the fragment
		// reloads the first page instead of keeping appended pages.
		dataList = new ArrayList<>();
		icons = new ArrayList<>();
		names = new ArrayList<>();
		startPos = 0;
		currentPage = 1;
		preCurrentPage = 1;
		new MyThread().start();
		super.onResume();
	}

	/**
	 * Created on the thread that builds the fragment. loadData runs on worker threads and reaches
	 * the lists and views only through this handler: 0 first load, 1 error, 2 pull refresh, 3 load
	 * more, 4 empty page.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Nothing is left to update once the fragment has left its activity.
			if (getActivity() == null) {
				return;
			}
			switch (msg.what) {
			// ui 刷新成功 填充
			case 0:
				if (isEnd) {
					listView.removeFoot();
					listView.addEndFoot();
				} else {
					listView.removeEndFoot();
					listView.footerLoadfinished();
					listView.addFoot();
				}
				// The adapter is built on the first successful message, wrapped in a
				// MultiItemRowListAdapter with items_per_row from resources; later messages only
				// pass it the current dataList.
				if (adapter == null) {
					adapter = new NewPhotoAdapter(getActivity(), dataList,
							handler);
					int spacing = (int) getResources()
							.getDimension(R.dimen.spacing);

					int rowItemCount = getResources().getInteger(
							R.integer.items_per_row);
					MultiItemRowListAdapter wrapperAdapter = new MultiItemRowListAdapter(
							getActivity(), adapter, rowItemCount, 0);
					listView.setAdapter(wrapperAdapter);
				} else {
					adapter.refresh(dataList);
				}
				break;

			// 刷新错误
			case 1:
				if (isEnd) {
					listView.removeFoot();
					listView.addEndFoot();
				} else {
					listView.removeEndFoot();
					listView.footerLoadfinished();
					listView.addFoot();
				}
				Toast.makeText(getActivity(), ((WSError) msg.obj).getTip(getActivity()),
						Toast.LENGTH_LONG).show();
				listView.onRefreshComplete();
				listView.onUpRefreshComplete();
				isDownRefreshing = false;
				// A failed load-more puts currentPage back to the page before onScrollEnd
				// incremented it, so the next scroll requests the same offset again.
				if (isLoadMore) {
					currentPage = preCurrentPage;
				} else if (adapter == null) {
					// Nothing is shown yet, so the footer's next page is the first.
					currentPage = 0;
				}
				isLoadMore = false;
				break;

			// 下拉刷新
			case 2:
				if (isEnd) {
					listView.removeFoot();
					listView.addEndFoot();
				} else {
					listView.removeEndFoot();
					listView.footerLoadfinished();
					listView.addFoot();
				}
				if (adapter == null) {
					adapter = new NewPhotoAdapter(getActivity(), dataList,
							handler);
					int rowItemCount = getResources().getInteger(
							R.integer.items_per_row);
					listView.setAdapter(new MultiItemRowListAdapter(
							getActivity(), adapter, rowItemCount, 0));
				} else {
					adapter.refresh(dataList);
				}
				listView.onRefreshComplete();
				isDownRefreshing = false;
				break;
			// loadMore 成功填充
			case 3:
				if (isEnd) {
					listView.addEndFoot();
					listView.removeFoot();
				} else {
					listView.removeEndFoot();
					listView.footerLoadfinished();
					listView.addFoot();
				}
				if (adapter == null) {
					adapter = new NewPhotoAdapter(getActivity(), dataList,
							handler);
					int rowItemCount = getResources().getInteger(
							R.integer.items_per_row);
					listView.setAdapter(new MultiItemRowListAdapter(
							getActivity(), adapter, rowItemCount, 0));
				} else {
					adapter.refresh(dataList);
				}
				listView.onUpRefreshComplete();
				isLoadMore = false;
				break;
			// 没数据刷新
			case 4:
				listView.removeFoot();
				// This new Handler belongs to the thread running handleMessage; postDelayed calls
				// the Thread's run there after 100 ms without starting it, so addEndFoot follows
				// removeFoot on that same thread.
				Handler handler = new Handler();
				handler.postDelayed(
						new Thread(new Runnable() {
							public void run() {
								listView.addEndFoot();
							}
						}), 100);
				break;

			case 10:
				if (isFirst == 1) {
					noTv.setVisibility(View.VISIBLE);
					listView.setVisibility(View.GONE);
				}
				isLoadMore = false;
				Toast.makeText(getActivity(), "没有更多", Toast.LENGTH_LONG).show();

				break;
			default:
				break;
			}
		}
	};

	private void loadData(int shop_id, int startPos, String str) {
		dataListMore = new ArrayList<>();
		iconsMore = new ArrayList<>();
		namesMore = new ArrayList<>();
		// Each load keeps its own error.
		WSError mWSError = null;
		try {
			// Requests 10 items of type str from offset startPos; a WSError, JSONException or
			// ParseException from here on ends up in mWSError.
			JSONObject result = lc.requestIcon("getPhotos", shop_id, startPos,
					10, str);
			String dataString = result.optString("data");
			int articlecount = result.optInt("count");

			// An empty "data" marks the end and sends message 4; mWSError stays null, so the merge
			// below still runs with empty lists and also sends 0, 2 or 3.
			if (dataString.equals("")) {
				isEnd = true;
				handler.sendEmptyMessage(4);
			} else {
				jsonArrayGroup = new JSONArray(dataString);
				for (int i = 0; jsonArrayGroup != null
						&& i < jsonArrayGroup.length(); i++) {
					PhotoBean bean = new PhotoBean();
					// getString throws JSONException on a missing field, which sends the whole
					// page down the error path and discards the items parsed so far.
					JSONObject jsonObject = (JSONObject) jsonArrayGroup.get(i);
					bean.setType(jsonObject.getString("type"));
					bean.setImg_name(jsonObject.getString("img_name"));
					bean.setUrl(jsonObject.getString("url"));

					iconsMore.add(jsonObject.getString("url"));
					namesMore.add(jsonObject.getString("img_name"));

					dataListMore.add(bean);

				}
				articlecount = result.optInt("count");
				// Pages hold 10 items, e.g. count 25 gives 3 pages and count 30 gives 3. A count
				// of 0 gives 0, so currentPage 1 is already past the end and isEnd is true.
				if (articlecount % 10 == 0) {
					pageTotal = articlecount / 10;
				} else {
					pageTotal = articlecount / 10 + 1;
				}
				// Example: count 25 with currentPage 3 sets isEnd, so onScrollEnd starts no
				// further loads.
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
			// Locals keep this load's lists for the posted Runnable, since the next loadData
			// reassigns the fields.
			final ArrayList<PhotoBean> pageData = dataListMore;
			final ArrayList<String> pageIcons = iconsMore;
			final ArrayList<String> pageNames = namesMore;
			handler.post(new Runnable() {
				public void run() {
					// The flags are read when the Runnable runs on the handler's thread: pull
					// refresh replaces the lists, while load more and the first load append.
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
			// The error travels in msg.obj, where case 1 casts it to WSError for its tip.
			handler.obtainMessage(1, mWSError).sendToTarget();
		}

	}

	class MyThread extends Thread {

		public void run() {
			// Always loads from offset 0, whatever the startPos field holds.
			loadData(shop_id, 0, "env");
			super.run();
		}
	}

	@Override
	public void onScrollEnd() {
		if (!isEnd) {
			// Example: on page 1, preCurrentPage becomes 1, currentPage 2 and startPos 10, the
			// first item of page 2.
			isLoadMore = true;
			preCurrentPage = currentPage;
			currentPage++;
			startPos = (preCurrentPage) * 10;

			// When the list is not already loading at the bottom, the fetch waits for a footer
			// click, which loads the startPos computed here.
			if (listView.isBottomLoading) {
				new Thread(new Runnable() {
					public void run() {
						loadData(shop_id, startPos, "env");
					}
				}).start();
				return;
			}

			listView.footerView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Toast.makeText(getActivity(), "click", Toast.LENGTH_SHORT)
							.show();
					listView.footerIsLoading();
					new Thread(new Runnable() {
						public void run() {
							loadData(shop_id, startPos, "env");
						}
					}).start();
				}
			});

		}
	}

	@Override
	public void onRefresh() {
		// Pull-down restarts at page 1 and sets isDownRefreshing so the result replaces dataList;
		// message 2 or 1 clears the flag.
		startPos = 0;
		listView.addFoot();
		currentPage = 1;
		preCurrentPage = 1;
		pageTotal = 1;
		isDownRefreshing = true;

		new Thread(new Runnable() {
			public void run() {
				loadData(shop_id, startPos, "env");
			}
		}).start();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
