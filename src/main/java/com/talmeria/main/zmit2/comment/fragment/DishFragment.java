/*
 * Shows a shop's "dish" photos as a grid, ten per page, with pull-to-refresh and load-more at the
 * bottom. shop_id comes from the MerchantBean in the activity's intent. onResume, onRefresh and
 * onScrollEnd each start a worker thread that runs loadData with a start offset. loadData parses
 * one page, works out pageTotal and isEnd, and posts the merge into dataList, icons and names to
 * the main thread. There the handler builds or refreshes a NewPhotoAdapter wrapped in a
 * MultiItemRowListAdapter, and isDownRefreshing and isLoadMore decide whether a page replaces the
 * list or is appended.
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

public class DishFragment extends Fragment implements PullListView.OnRefreshListener,
		PullListView.OnScrollEndListener {
	private PullListView listView;
	private LogicProxy lc = new LogicProxy();
	private JSONArray jsonArrayGroup = null;
	private int shop_id;
	/**
	 * Offset of the first photo to request. It is set to 0, or to preCurrentPage times 10 for a
	 * load-more.
	 */
	private int startPos = 0;
	private int pageTotal = -1;
	/**
	 * Counts the pages requested so far, starting at 1. preCurrentPage keeps the value from before
	 * a load-more so that a failed load can roll it back.
	 */
	private int currentPage = 1;
	private int preCurrentPage = 1;
	private boolean isEnd = false;
	private boolean isDownRefreshing = false;
	private boolean isLoadMore = false;
	private ArrayList<PhotoBean> dataList;
	private ArrayList<PhotoBean> dataListMore;
	private int isFirst = 0;
	private NewPhotoAdapter adapter;
	private TextView noTv;
	private ArrayList<String> icons;
	private ArrayList<String> names;
	private ArrayList<String> iconsMore;
	private ArrayList<String> namesMore;
	private TipsFactory tipsFactory;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Expects the hosting activity to carry a MerchantBean under "bean". If the extra is
		// absent, the cast yields null and getShop_id throws a NullPointerException.
		MerchantBean bean = (MerchantBean) getActivity().getIntent()
				.getSerializableExtra("bean");
		shop_id = bean.getShop_id();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.photo, null);
		listView = (PullListView) view
				.findViewById(R.id.pulllistview);
		noTv = (TextView) view.findViewById(R.id.nodata);
		listView.setOnRefreshListener(this);
		listView.setOnScrollEndListener(this);
		noTv = (TextView) view.findViewById(R.id.nodata);
		return view;
	}

	@Override
	public void onResume() {
		// Each resume starts from empty lists and page 1 before loading offset 0. isEnd keeps
		// whatever the last load set.
		dataList = new ArrayList<PhotoBean>();
		icons = new ArrayList<String>();
		names = new ArrayList<String>();
		startPos = 0;
		currentPage = 1;
		preCurrentPage = 1;
		MyThread thread = new MyThread();
		thread.start();

		super.onResume();
	}

	/**
	 * The handler is bound to the thread that builds the fragment, normally the main thread. Every
	 * view change and every change to dataList, icons and names happens on it.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Nothing is left to update once the fragment has left its activity.
			if (getActivity() == null) {
				return;
			}
			switch (msg.what) {
			// First page after onResume. The footer shows either the end marker or a load-more
			// footer, and the grid wrapper takes items_per_row from resources.
			case 0:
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
					int spacing = (int) getResources().getDimension(
							R.dimen.spacing);
					int itemsPerRow = getResources().getInteger(
							R.integer.items_per_row);
					MultiItemRowListAdapter wrapperAdapter = new MultiItemRowListAdapter(
							getActivity(), adapter, itemsPerRow,
							0);
					listView.setAdapter(wrapperAdapter);
				} else {
					adapter.refresh(dataList);
				}
				break;
			// On a failed load-more, currentPage moves back, for example from 2 to 1. The next
			// scroll to the end then asks for offset 10 again.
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
				if (isLoadMore) {
					currentPage = preCurrentPage;
				} else if (adapter == null) {
					// Nothing is shown yet, so the footer's next page is the first.
					currentPage = 0;
				}
				isLoadMore = false;
				break;
			// Result of a pull refresh. The lists were replaced, so the top refresh state is
			// ended.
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
					int itemsPerRow = getResources().getInteger(
							R.integer.items_per_row);
					listView.setAdapter(new MultiItemRowListAdapter(
							getActivity(), adapter, itemsPerRow, 0));
				} else {
					adapter.refresh(dataList);
				}
				listView.onRefreshComplete();
				isDownRefreshing = false;
				break;
			// Result of a load-more. The page was appended, the bottom loading state ends and
			// isLoadMore is cleared so that the next page starts a new load-more.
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
					int itemsPerRow = getResources().getInteger(
							R.integer.items_per_row);
					listView.setAdapter(new MultiItemRowListAdapter(
							getActivity(), adapter, itemsPerRow, 0));
				} else {
					adapter.refresh(dataList);
				}
				listView.onUpRefreshComplete();
				isLoadMore = false;
				break;
			// Empty reply: the load-more footer is removed and the end footer is added 100 ms
			// later through a new Handler on this thread.
			case 4:
				listView.removeFoot();
				new Handler().postDelayed(new Thread(new Runnable() {
					public void run() {
						listView.addEndFoot();
					}
				}), 100);
				break;
			// Shows the empty-state text in place of the list only when isFirst is 1.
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

		};
	};

	class MyThread extends Thread {
		@Override
		public void run() {
			loadData(shop_id, 0, "dish");
			super.run();
		}
	}

	/**
	 * Runs on a worker thread and is not synchronized, so loads may overlap. The page is parsed
	 * here, but the shared lists are merged only on the handler thread.
	 */
	private void loadData(final int shop_id, final int startPos,final String type) {
		dataListMore = new ArrayList<PhotoBean>();
		iconsMore = new ArrayList<String>();
		namesMore = new ArrayList<String>();
		// Each load keeps its own error.
		WSError mWSError = null;
		try {
			JSONObject result = lc.requestIcon("getPhotos",shop_id,startPos,10,type);
			String dataString = result.optString("data");
			result.optInt("count");
				// An empty data string ends paging with message 4. Because no error is set, it
				// still reaches the success path below and posts a merge of an empty page.
				if (dataString.equals("")) {
					isEnd = true;
					handler.sendEmptyMessage(4);
				} else {
					jsonArrayGroup = new JSONArray(dataString);
					for (int i = 0; jsonArrayGroup != null && i < jsonArrayGroup.length(); i++) {
						PhotoBean photoBean = new PhotoBean();
						JSONObject jsonObject = (JSONObject) jsonArrayGroup.get(i);
						photoBean.setType(jsonObject.getString("type"));
						photoBean.setImg_name(jsonObject.getString("img_name"));
						photoBean.setUrl(jsonObject.getString("url"));
						iconsMore.add(jsonObject.getString("url"));
						namesMore.add(jsonObject.getString("img_name"));
						dataListMore.add(photoBean);
					}
					// Page count rounds up. A count of 25 gives 3 pages and 30 gives 3. A count of
					// 0 gives 0 pages, so currentPage 1 is already past the end and isEnd is true.
					int articlecount = result.optInt("count");
					if (articlecount % 10 == 0) {
						pageTotal = articlecount / 10;
					} else {
						pageTotal = articlecount / 10 + 1;
					}
					// With a count of 25 (3 pages), a first load at currentPage 1 leaves isEnd
					// false. After two load-mores currentPage is 3 and isEnd becomes true.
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
		}catch(WSError e){
			e.printStackTrace();
			mWSError = e;
		}
		if (mWSError == null) {
			// 请求成功
			final ArrayList<PhotoBean> pageData = dataListMore;
			final ArrayList<String> pageIcons = iconsMore;
			final ArrayList<String> pageNames = namesMore;
			handler.post(new Runnable() {
				public void run() {
					// A pull refresh replaces all three lists, while load-more and the first load
					// append to them. Each photo adds one icon and one name, so icons and names
					// stay index-aligned with dataList.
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
			handler.obtainMessage(1, mWSError).sendToTarget();
		}
	}

	@Override
	public void onScrollEnd() {
		// Does nothing once isEnd is set. Starting from page 1, currentPage becomes 2 and startPos
		// 10.
		if (!isEnd) {
			isLoadMore = true;
			preCurrentPage = currentPage;
			currentPage++;
			startPos = preCurrentPage * 10;
			// If the list is already in its bottom loading state, the next page loads at once.
			// Otherwise the load waits for a tap on the footer.
			if (listView.isBottomLoading) {
				new Thread(new Runnable() {
					public void run() {
						loadData(shop_id, startPos,"dish");
					}
				}).start();
				return;
			}

			// A tap loads the startPos computed here.
			listView.footerView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Toast.makeText(getActivity(), "click", Toast.LENGTH_SHORT)
							.show();
					listView.footerIsLoading();
					new Thread(new Runnable() {
						public void run() {
							loadData(shop_id, startPos,"dish");
						}
					}).start();
				}
			});
		}
	}

	@Override
	public void onRefresh() {
		// Resets paging so the reload fetches offset 0 at page 1. pageTotal stays 1 until the
		// reply recomputes it.
		startPos = 0;
		listView.addFoot();
		currentPage = 1;
		preCurrentPage = 1;
		pageTotal = 1;
		// The flag is set before the thread starts, so the posted merge replaces the lists and
		// sends 2.
		isDownRefreshing = true;
		new Thread(new Runnable() {
			public void run() {
				loadData(shop_id, startPos,"dish");
			}
		}).start();

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
