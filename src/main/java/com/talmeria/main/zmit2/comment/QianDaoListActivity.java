/*
 * Shows a paged list of sign-in entries, either for one shop (flag "qiandaolist", shop data taken
 * from the intent) or for the current user (flag "mysign"). Each load runs on a worker thread: it
 * calls LogicProxy, parses the JSON into QianDaoBean items and posts a message code to the
 * Handler. The Handler then merges the items into totalList and updates the PullListView footers
 * and the adapter on the UI thread. The code posted depends on isDownRefreshing and isLoadMore,
 * which are set before the thread starts. onResume resets paging and loads the first page whenever
 * the user is logged in.
 */
package com.talmeria.main.zmit2.comment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talmeria.comm.PullListView;
import com.talmeria.comm.WSError;
import com.talmeria.dianping.R;
import com.talmeria.main.zmit2.adapter.QianDaoListAdapter;
import com.talmeria.main.zmit2.bean.QianDaoBean;
import com.talmeria.main.zmit2.commom.TipsFactory;
import com.talmeria.main.zmit2.register.LoginActivity;
import com.talmeria.model.LogicProxy;
import com.talmeria.model.StaticString;
import com.talmeria.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 签到列表页面
 */
public class QianDaoListActivity extends Activity implements View.OnClickListener,PullListView.OnRefreshListener,PullListView.OnScrollEndListener {

	private LinearLayout ll_back;
	private LogicProxy lc = new LogicProxy();
	private PullListView lv_qiandaolist;
	/**
	 * Selects both the data source and the layout; the starting intent must carry a "flag" extra,
	 * because onCreate calls equals on it.
	 */
	private String flag = "";
	private TextView tv_title;
	private Button btn_clickToQianDao;
	private QianDaoListAdapter adapter = null;
	private TipsFactory tipsFactory;
	private RelativeLayout no_data;
	/**
	 * Stays 0 and the other shop fields stay empty unless flag is "qiandaolist".
	 */
	private int shop_id = 0;
	private String city_type = "";
	private String cnName = "";
	private double distance;

	//分页
	private List<QianDaoBean> totalList = null;
	/**
	 * A page with fewer items than this marks the end of the list.
	 */
	private static final int  PAGE_SIZE = 20;
	/**
	 * Item offset sent to the server: 0 for the first page, otherwise preCurrentPage * PAGE_SIZE.
	 */
	private int startPos = 0;
	/**
	 * Page number before the last increment, kept so a failed load-more can roll back.
	 */
	private int preCurrentPage = 1;
	private int currentPage = 1;
	/**
	 * Written by the worker thread before it posts its result, then read by the Handler to pick
	 * the footer.
	 */
	private boolean isEnd = false;
	private boolean isLoadMore = false;
	private boolean isDownRefreshing = false;
	/**
	 * Guards startLoadMore so only one page load runs at a time; every Handler result path except
	 * 4 clears it.
	 */
	private boolean isFootLoading = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qiandaolist);
		tipsFactory  = TipsFactory.getInstance();
		flag = getIntent().getStringExtra("flag");//获取从上个页面传过来的值，用于展示相应页面数据
		if (flag.equals("qiandaolist")) {//从评论列表按钮进来，直接获取当前页面传过来的数据
			getDataFromLastPage();
		}
		initViews();
	}

	/**
	 * 获取从评论列表中传过来的数据
	 */
	private void getDataFromLastPage() {
		shop_id = getIntent().getIntExtra("shop_id", 0);
		city_type = getIntent().getStringExtra("city_type");
		cnName = getIntent().getStringExtra("cnName");
		distance = getIntent().getDoubleExtra("distance", 0);
	}

	/**
	 * 初始化页面控件
	 */
	private void initViews(){
		no_data = (RelativeLayout) findViewById(R.id.no_data);
		lv_qiandaolist = (PullListView) findViewById(R.id.lv_qiandaolist);
		lv_qiandaolist.setOnRefreshListener(this);
		lv_qiandaolist.setOnScrollEndListener(this);
		lv_qiandaolist.setFadingEdgeLength(0);
		lv_qiandaolist.setHeaderDividersEnabled(false);
		ll_back = (LinearLayout) findViewById(R.id.ll_qiandao_back);
		tv_title = (TextView) findViewById(R.id.tv_qiandaolist_title);
		btn_clickToQianDao = (Button) findViewById(R.id.btn_clickToqiandao);
		//根据flag的标示来显示相应页面的内容
		if (flag.equals("mysign")) {
			tv_title.setText("我的签到");
			btn_clickToQianDao.setVisibility(View.GONE);
		}
		ll_back.setOnClickListener(this);
		btn_clickToQianDao.setOnClickListener(this);
		// The dialog stays up until the Handler handles message 0, 1, 2 or 3.
		tipsFactory.showLoadingDialog(this);
	}

	/**
	 * 通过Handler更新UI
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:// 请求出错
				// 如果列表为空，则显示空数据界面
				if (totalList.size() == 0) {
					lv_qiandaolist.setEmptyView(no_data);
				}
				tipsFactory.dismissLoadingDialog();
				lv_qiandaolist.footerLoadfinished();
				lv_qiandaolist.addFoot();
				lv_qiandaolist.onRefreshComplete();
				isDownRefreshing = false;
				isFootLoading = false;
				// A failed load-more restores the page count so a retry asks for the same offset.
				// Example: pre 1, current 2 goes back to 1, and the next startLoadMore again uses
				// offset 20.
				if (isLoadMore) {
					currentPage = preCurrentPage;
				} else if (adapter == null) {
					// Nothing is shown yet, so the footer's next page is the first.
					currentPage = 0;
				}
				break;
			case 1://未下拉刷新、上拉加载更多时，分页加载数据
				// msg.obj is the new list built by one loadData call, so appending never shares it
				// with another load.
				totalList.addAll((List<QianDaoBean>) msg.obj);
				if (isEnd) {
					lv_qiandaolist.removeFoot();
					lv_qiandaolist.addEndFoot();
				} else {
					lv_qiandaolist.removeEndFoot();
					lv_qiandaolist.addFoot();
				}
				// The first successful load creates the adapter, unless a pull or a page after a
				// failed first load has made it.
				if (adapter == null) {
					adapter = new QianDaoListAdapter(QianDaoListActivity.this, totalList,handler,flag);
					lv_qiandaolist.setAdapter(adapter);
				} else {
					adapter.refresh(totalList);
				}
				tipsFactory.dismissLoadingDialog();
				lv_qiandaolist.footerLoadfinished();
				lv_qiandaolist.addFoot();
				isFootLoading = false;
				break;
			case 2://加载更多时更新数据
				totalList.addAll((List<QianDaoBean>) msg.obj);
				if (isEnd) {
					lv_qiandaolist.removeFoot();
					lv_qiandaolist.addEndFoot();
				} else {
					lv_qiandaolist.removeEndFoot();
					lv_qiandaolist.addFoot();
				}
				tipsFactory.dismissLoadingDialog();
				lv_qiandaolist.onRefreshComplete();
				if (adapter == null) {
					adapter = new QianDaoListAdapter(QianDaoListActivity.this, totalList,handler,flag);
					lv_qiandaolist.setAdapter(adapter);
				} else {
					adapter.refresh(totalList);
				}
				isLoadMore = false;
				isFootLoading = false;
				lv_qiandaolist.footerLoadfinished();
				lv_qiandaolist.addFoot();
				break;
			case 3://下拉刷新时更新数据
				// A pull refresh replaces everything shown with the first page.
				totalList.clear();
				totalList.addAll((List<QianDaoBean>) msg.obj);
				if (isEnd) {
					lv_qiandaolist.removeFoot();
					lv_qiandaolist.addEndFoot();
				} else {
					lv_qiandaolist.removeEndFoot();
					lv_qiandaolist.addFoot();
				}
				tipsFactory.dismissLoadingDialog();
				lv_qiandaolist.onRefreshComplete();
				if (adapter == null) {
					adapter = new QianDaoListAdapter(QianDaoListActivity.this, totalList,handler,flag);
					lv_qiandaolist.setAdapter(adapter);
				} else {
					adapter.refresh(totalList);
				}
				isDownRefreshing = false;
				isFootLoading = false;
				break;
			case 4://data数据为空
				// Only a toast; an empty data string still counts as success, so a 1, 2 or 3
				// message follows and does the list updates.
				ToastUtil.showShortToast(QianDaoListActivity.this, "已显示全部");
				break;
			default:
				break;
			}
		};
	};

	/**
	 * 下拉刷新
	 */
	@Override
	public void onRefresh() {
		refresh();
	}

	private void refresh() {
		// isDownRefreshing makes loadData post code 3, which replaces rather than appends.
		isDownRefreshing = true;
		isEnd = false;//下拉刷新时为false
		isLoadMore = false;
		currentPage = 1;
		startPos = 0;
		preCurrentPage = 1;
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (flag.equals("qiandaolist")) {
					loadData(shop_id,startPos);
				} else if (flag.equals("mysign")) {
					loadData(startPos);
				}
			}
		}).start();
	}

	/**
	 * 上拉加载更多
	 */
	@Override
	public void onScrollEnd() {
		// Once the last page has arrived, scrolling to the end does nothing.
		if (!isEnd) {
			// Makes the next result post code 2 unless a pull refresh is running, since loadData
			// checks isDownRefreshing first.
			isLoadMore = true;
			// With isBottomLoading set the next page starts at once; otherwise it waits for a
			// footer tap.
			if (lv_qiandaolist.isBottomLoading) {
				startLoadMore();
			}
			// The listener is set again on every scroll end; a tap starts the next page only when
			// no page load is running.
			lv_qiandaolist.footerView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					lv_qiandaolist.footerIsLoading();
					startLoadMore();
				}
			});
		}

	}

	/**
	 * 开始加载下一页
	 */
	private void startLoadMore() {
		if (isFootLoading) {
			return;
		}
		isFootLoading = true;
		// Example: after the first page currentPage is 1, so pre becomes 1, current 2 and startPos
		// 20; after a failed first load currentPage is 0, giving startPos 0.
		preCurrentPage = currentPage;
		currentPage++;
		startPos = (preCurrentPage) * PAGE_SIZE;
		new Thread(new MyThread()).start();
	}

	/**
	 * 点击事件监听
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		//返回上一页面
		case R.id.ll_qiandao_back:
			finish();
			break;
		//进入签到页面
		case R.id.btn_clickToqiandao:
			// The button is hidden for "mysign", so this only runs with the shop data read in
			// onCreate.
			Intent intent = new Intent(this, QianDaoActivity.class);
			intent.putExtra("shopid", shop_id);
			intent.putExtra("cnName", cnName);
			intent.putExtra("city_type", city_type);
			intent.putExtra("distance", distance);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	/**
	 * 数据加载线程
	 */
	class MyThread implements Runnable {
		/**
		 * Reads startPos when it runs, so it uses the offset set just before the thread was
		 * started.
		 */
		@Override
		public void run() {
			if (flag.equals("qiandaolist")) {
				loadData(shop_id,startPos);
			} else if (flag.equals("mysign")) {
				loadData(startPos);
			}
		}
	}

	/**
	 * Runs on every return to the page, including coming back from QianDaoActivity, so the list is
	 * rebuilt from page one into a new totalList. isDownRefreshing is false here, so the result is
	 * posted as code 1.
	 */
	protected void onResume() {
		//判断用户是否登录，未登录则进入登录页面
		if (StaticString.isLogin) {
			totalList = new ArrayList<QianDaoBean>();
			startPos = 0;
			currentPage = 1;
			preCurrentPage = 1;
			isEnd = false;
			isLoadMore = false;
			isDownRefreshing = false;
			lv_qiandaolist.removeEndFoot();
			new Thread(new MyThread()).start();
		} else {
			// Without a login no load starts, and totalList is not created here.
			startActivity(new Intent(QianDaoListActivity.this, LoginActivity.class));
		}
		super.onResume();
	}
	
	/**
	 * 签到列表数据加载
	 */
	public void loadData(int shop_id,int startPos) {
		// Fetches one page of a shop's sign-ins starting at startPos. It builds a bean from each
		// element of the "data" array and posts the outcome to the Handler.
		List<QianDaoBean> dataList = new ArrayList<QianDaoBean>();
		// Each load keeps its own page and error.
		WSError mWSError = null;
		try {
			JSONObject result = lc.requestQianDaoList(shop_id, startPos);
			Log.i("签到列表", "--->result:"+result.toString());
			// The value is discarded, but a missing "result" key throws JSONException and the load
			// is treated as failed.
			result.getInt("result");
			// Each bean gets the shop id from the response, or 0 if the key is absent.
			int shopid = result.optInt("shopid");
			String dataString = result.getString("data");
			// An empty data string leaves dataList empty, so isEnd becomes true below.
			if (dataString != null && !dataString.equals("")) {
				JSONArray dataArray = new JSONArray(dataString);
				for (int i = 0; i < dataArray.length(); i++) {
					JSONObject obj = dataArray.getJSONObject(i);
					QianDaoBean bean = new QianDaoBean();
					bean.setContent(obj.getString("content"));
					bean.setImgList(obj.getString("imglist"));
					bean.setUserName(obj.getString("user_id"));
					bean.setPublishTime(obj.getString("sign_time"));
					bean.setShopId(shopid);
					dataList.add(bean);
				}
			} else {
				handler.sendEmptyMessage(4);
			}
			// Example: 20 items means more may follow; 7 items or 0 marks the end.
			if (dataList.size() < PAGE_SIZE) {
				isEnd = true;
			} else {
				isEnd = false;
			}
		} catch (WSError e) {
			e.printStackTrace();
			mWSError = e;
		} catch (JSONException e) {
			e.printStackTrace();
			// JSON errors are wrapped like server errors, so both reach the Handler as message 0.
			mWSError = new WSError(e.getMessage(), 1);
		}
		if (mWSError == null) {
			// Refresh is checked before load-more, so a refresh takes priority when both flags are
			// set.
			if (isDownRefreshing) {//如果为下拉刷新，则用新得到的数据替换之前的集合
				handler.obtainMessage(3, dataList).sendToTarget();
			} else if (isLoadMore) {//如果为加载更多，则将新得到的数据加入集合
				handler.obtainMessage(2, dataList).sendToTarget();
			} else {//刚进入页面时将当前得到的数据加入集合
				handler.obtainMessage(1, dataList).sendToTarget();
			}

		} else {
			handler.sendEmptyMessage(0);
		}	
	}
	
	/**
	 * 我的签到数据加载
	 */
	public void loadData(int startPos) {
		// Same flow as the shop version, but it requests the user's own sign-ins by offset only.
		// Beans get the shop's cnName instead of a user and shop id.
		List<QianDaoBean> dataList = new ArrayList<QianDaoBean>();
		// Each load keeps its own page and error.
		WSError mWSError = null;
		try {
			JSONObject result = lc.requestMySign(startPos);
			Log.i("签到列表", "--->result:"+result.toString());
			result.getInt("result");
			String dataString = result.getString("data");
			if (dataString != null && !dataString.equals("")) {
				JSONArray dataArray = new JSONArray(dataString);
				for (int i = 0; i < dataArray.length(); i++) {
					JSONObject obj = dataArray.getJSONObject(i);
					QianDaoBean bean = new QianDaoBean();
					bean.setContent(obj.getString("content"));
					bean.setImgList(obj.getString("imglist"));
					bean.setPublishTime(obj.getString("sign_time"));
					bean.setCnName(obj.getString("cnName"));
					dataList.add(bean);
				}
			} else {
				handler.sendEmptyMessage(4);
			}
			// Uses the same end rule: a page shorter than PAGE_SIZE ends paging.
			if (dataList.size() < PAGE_SIZE) {
				isEnd = true;
			} else {
				isEnd = false;
			}
		} catch (WSError e) {
			e.printStackTrace();
			mWSError = e;
		} catch (JSONException e) {
			e.printStackTrace();
			// A JSON error gets code 1, the same as in the shop version.
			mWSError = new WSError(e.getMessage(), 1);
		}
		if (mWSError == null) {
			// Posts the same codes as the shop version, so the Handler treats both sources alike.
			if (isDownRefreshing) {//如果为下拉刷新，则用新得到的数据替换之前的集合
				handler.obtainMessage(3, dataList).sendToTarget();
			} else if (isLoadMore) {//如果为加载更多，则将新得到的数据加入集合
				handler.obtainMessage(2, dataList).sendToTarget();
			} else {//刚进入页面时将当前得到的数据加入集合
				handler.obtainMessage(1, dataList).sendToTarget();
			}

		} else {
			handler.sendEmptyMessage(0);
		}	
	}
	
}
