/*
 * Shows one merchant's photos in a pull-to-refresh grid. onResume, a pull (onRefresh) and reaching
 * the list end (onScrollEnd) each start a MyThread that runs loadData off the UI thread. loadData
 * fills the shared lists and flags, then posts a code to handler, which updates the views on the
 * UI thread: 0 for a first load, 1 for an error, 2 for a pull and 3 for a load-more. loadData
 * takes the shop id from the "merchant" intent extra, so the activity must be started with it.
 */
package com.talmeria.main.zmit2.jiaye;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talmeria.comm.PullListView;
import com.talmeria.comm.WSError;
import com.talmeria.dianping.R;
import com.talmeria.main.zmit2.adapter.MultiItemRowListAdapter;
import com.talmeria.main.zmit2.adapter.NewMerchantIconAdapter;
import com.talmeria.main.zmit2.bean.MerchantBean;
import com.talmeria.main.zmit2.bean.MyPhotoBean;
import com.talmeria.main.zmit2.commom.TipsFactory;
import com.talmeria.main.zmit2.manager.MBaseActivity;
import com.talmeria.main.zmit2.wt.ImageCache;
import com.talmeria.main.zmit2.wt.ImageFetcher;
import com.talmeria.main.zmit2.wt.ImageWorker;
import com.talmeria.model.LogicProxy;

import java.util.ArrayList;

import org.apache.http.ParseException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商家相册主页
 */
public class MerchantIconActivity extends MBaseActivity implements
		PullListView.OnRefreshListener, PullListView.OnScrollEndListener {

	private LogicProxy lc = new LogicProxy();
	private JSONArray jsonArrayGroup = null;
	private WSError mWSError = null;
	private PullListView listView;
	private ArrayList<MyPhotoBean> dataList;
	private ArrayList<MyPhotoBean> dataListMore;
	private ArrayList<String> icons;
	private ArrayList<String> names;

	private NewMerchantIconAdapter adapter;
	/**
	 * startPos, currentPage and pageTotal track paging in pages of 10; loadData sets isEnd once
	 * currentPage reaches pageTotal, and the handler then swaps the footer for the end marker.
	 */
	private int startPos = 0;
	private int pageTotal = -1;
	private int currentPage = 1;
	private int preCurrentPage = 1;
	private boolean isEnd = false;
	/**
	 * These two flags tell loadData which message to send; handler code 1 clears both, code 2
	 * clears isDownRefreshing and code 3 clears isLoadMore.
	 */
	private boolean isDownRefreshing = false;
	private boolean isLoadMore = false;

	private ImageView titleBack;
	private TextView titleInfo;
	private Button titleRight;

	private ImageWorker mImageLoader;

	private TipsFactory tipsFactory;

	private MerchantBean bean;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_mycomment);

		tipsFactory = TipsFactory.getInstance();
		mImageLoader = new ImageFetcher(this);
		mImageLoader.setImageCache(ImageCache.getInstance(this));

		bean = (MerchantBean) getIntent().getSerializableExtra("merchant");

		initView();

		super.onCreate(savedInstanceState);
	}

	public void initView() {
		RelativeLayout title = (RelativeLayout) findViewById(R.id.title);
		title.setVisibility(View.VISIBLE);

		titleBack = (ImageView) findViewById(R.id.mit_id_title_change_back);
		titleBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		titleInfo = (TextView) findViewById(R.id.mit_id_title_change_info);
		titleInfo.setText("商家相册");

		titleRight = (Button) findViewById(R.id.mit_id_title_change_right);
		titleRight.setVisibility(View.GONE);

		// The dialog stays up until the handler dismisses it on the first message from the load
		// that onResume starts.
		tipsFactory.showLoadingDialog(MerchantIconActivity.this);
		listView = (PullListView) findViewById(R.id.pulllistview);
		listView.setFadingEdgeLength(0);
		listView.setOnRefreshListener(this);
		listView.setOnScrollEndListener(this);
	}

	public void loadData() {

		// Both lists are replaced on every call, so when the handler reads dataList it holds only
		// the photos from this fetch.
		dataList = new ArrayList<MyPhotoBean>();
		dataListMore = new ArrayList<MyPhotoBean>();

		try {
			JSONObject result = lc.getMyShopsPhotosList("getMyShopsPhotosList",
					bean.getShop_id());
			String dataString = result.getString("data");
			if (dataString != "null" && !dataString.equals("")) {
				jsonArrayGroup = new JSONArray(dataString);
				for (int i = 0; i < jsonArrayGroup.length(); i++) {
					MyPhotoBean bean = new MyPhotoBean();

					JSONObject object = jsonArrayGroup.getJSONObject(i);
					bean.setImg_name(object.getString("img_name"));
					bean.setImg_id(object.getInt("img_id"));
					bean.setUrl(object.getString("url"));
					bean.setType(object.getString("type"));
					bean.setShop_id(this.bean.getShop_id());

					dataListMore.add(bean);
				}

				// pageTotal is count / 10 rounded up: 23 gives 2 with remainder 3, so 3 pages, and
				// 30 gives exactly 3. isEnd is then true only when currentPage equals it, e.g.
				// page 3 of 3.
				int articlecount = result.optInt("count");

				if (articlecount % 10 == 0) {
					pageTotal = (articlecount / 10);
				} else {
					pageTotal = (articlecount / 10) + 1;
				}
				if (currentPage == pageTotal) {
					isEnd = true;
				} else {
					isEnd = false;
				}

			} else {
				// Thrown inside the try so the WSError catch records it in mWSError, and the check
				// below then sends message 1.
				throw new WSError("NO DATA", 2);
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

		// Exactly one message goes out per call; when both flags are set, the pull branch wins
		// over load-more.
		if (mWSError == null) {

			if (isDownRefreshing) {
				dataList.clear();
				dataList.addAll(dataListMore);

				handler.sendEmptyMessage(2);
			} else if (isLoadMore) {
				dataList.addAll(dataListMore);
				handler.sendEmptyMessage(3);
			} else {
				dataList.addAll(dataListMore);
				handler.sendEmptyMessage(0);
			}

		} else {
			handler.sendEmptyMessage(1);
		}

	}

	@Override
	protected void onResume() {
		new Thread(new MyThread()).start();
		super.onResume();
	}

	/**
	 * Created by a field initialiser on the UI thread, so handleMessage runs there and may touch
	 * views.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 0:

				// First success builds NewMerchantIconAdapter over dataList and wraps it in
				// MultiItemRowListAdapter with the items_per_row resource; later successes only
				// call refresh.
				if (adapter == null) {
					adapter = new NewMerchantIconAdapter(MerchantIconActivity.this,
							dataList, handler);
					int gridItemPadding = (int) getResources().getDimension(
							R.dimen.spacing);

					int itemWidth = getResources().getInteger(
							R.integer.items_per_row);
					MultiItemRowListAdapter wrapperAdapter = new MultiItemRowListAdapter(
							getApplicationContext(), adapter, itemWidth, 0);
					listView.setAdapter(wrapperAdapter);

				} else {
					adapter.refresh(dataList);
				}

				tipsFactory.dismissLoadingDialog();
				
				listView.footerLoadfinished();
				listView.addFoot();
				break;

			case 1:
				tipsFactory.dismissLoadingDialog();

				if (isEnd) {
					listView.removeFoot();
					listView.addEndFoot();
				} else {
					listView.removeEndFoot();
					listView.addFoot();
				}

				Toast.makeText(MerchantIconActivity.this,
						mWSError.getTip(MerchantIconActivity.this),
						Toast.LENGTH_LONG).show();
				// Cleared because loadData never resets it and takes the error path whenever it is
				// non-null, so leaving it set would turn every later load into an error.
				mWSError = null;
				listView.onRefreshComplete();
				listView.onUpRefreshComplete();
				isDownRefreshing = false;
				isLoadMore = false;

				break;
			case 2:
				tipsFactory.dismissLoadingDialog();

				if (isEnd) {
					listView.removeFoot();
					listView.addEndFoot();
				} else {
					listView.removeEndFoot();
					listView.addFoot();
				}

				// Falls back to message 0 when no adapter has been created yet.
				if (adapter == null) {
					sendEmptyMessage(0);
				} else {
					adapter.refresh(dataList);
				}
				listView.onRefreshComplete();
				isDownRefreshing = false;

				break;
			case 3:
				tipsFactory.dismissLoadingDialog();

				if (isEnd) {
					listView.addEndFoot();
					listView.removeFoot();
				} else {
					listView.removeEndFoot();
					listView.addFoot();
				}
				// Falls back to message 0 as well, when the first load failed.
				if (adapter == null) {
					sendEmptyMessage(0);
				} else {
					adapter.refresh(dataList);
				}
				listView.onUpRefreshComplete();
				isLoadMore = false;
				listView.footerLoadfinished();
				listView.addFoot();
				break;
			}

		};
	};

	@Override
	public void onScrollEnd() {
		if (!isEnd) {
			isLoadMore = true;
			preCurrentPage = currentPage;
			currentPage += 1;

			// Leaving page 1 for page 2 gives startPos 10, ten times the page just left.
			startPos = 10 * preCurrentPage;
			
			// Starts the load at once when the list is already loading at the bottom; otherwise
			// the footer click below starts it.
			if (listView.isBottomLoading) {
				new Thread(new MyThread()).start();
			}
			
			// The click listener is set again on each scroll end and replaces the previous one.
			listView.footerView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Toast.makeText(MerchantIconActivity.this, "click", Toast.LENGTH_SHORT).show();
					listView.footerIsLoading();
					new Thread(new MyThread()).start();
				}
				
			});
		}
	}

	@Override
	public void onRefresh() {

		startPos = 0;
		listView.addFoot();
		currentPage = 1;
		preCurrentPage = 1;
		// Stays 1 until loadData recomputes it from the count in the fresh response.
		pageTotal = 1;
		isDownRefreshing = true;
		new Thread(new MyThread()).start();
	}

	class MyThread extends Thread {
		@Override
		public void run() {
			loadData();
			super.run();

		}

	}

}
