/*
 * Shows a paged list of nearby merchants that three popup filters (distance, category, sort order)
 * narrow and reorder. Filter picks, pull-down refresh, scrolling to the end and onResume each
 * start a worker thread that runs loadData. loadData queries LogicProxy, parses one page of JSON
 * into MerchantBean objects, updates pageTotal and isEnd, and posts a message to handler. handler
 * runs on the main thread and merges that page into dataList according to the mode flags, then
 * updates the list footers and the empty view. The paging counters and flags are written on the
 * main thread and read by the worker, and onResume must run first because it creates dataList.
 */
package com.talmeria.main;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.PaintDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talmeria.comm.WSError;
import com.talmeria.dianping.R;
import com.talmeria.main.zmit2.adapter.FuJinFragmentAdapter;
import com.talmeria.main.zmit2.adapter.OneTextViewAdapter;
import com.talmeria.main.zmit2.bean.MerchantBean;
import com.talmeria.main.zmit2.commom.TipsFactory;
import com.talmeria.main.zmit2.manager.MBaseActivity;
import com.talmeria.comm.PullListView;
import com.talmeria.model.LogicProxy;
import com.talmeria.model.StaticString;

import java.util.ArrayList;

import org.apache.http.ParseException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FujinActivity extends MBaseActivity implements View.OnClickListener,
		PullListView.OnRefreshListener, PullListView.OnScrollEndListener{
	
	private LogicProxy lc = new LogicProxy();
	private JSONArray jsonArrayGroup = null;

	private View v, root;
	private PullListView listView;
	private RelativeLayout noReal,bgm;
	private FrameLayout nearbyLayout;
	private RelativeLayout distance_linear,item_linear,paixu_linear;
	private TextView distance_tv, item_tv,paixu_tv;
	private ArrayList<MerchantBean> datas, dataList;
	/**
	 * Buffer of the most recent loadData call; handler compares each posted list against it, so it
	 * is volatile because the worker writes it and the main thread reads it.
	 */
	private volatile ArrayList<MerchantBean> dataListMore;
	private FuJinFragmentAdapter adapter;
	private TextView titleTv;
	private static final int PAGE_SIZE = 20;
	private TipsFactory tipsFactory;
	private WSError mWSError = null;
	private Thread myThread = null;

	/**
	 * startPos is the row offset sent to the server; pageTotal stays -1 until a response arrives;
	 * preCurrentPage lets a failed load-more roll currentPage back.
	 */
	private int startPos = 0;
	private int pageTotal = -1;
	private int currentPage = 1;
	private int preCurrentPage = 1;

	/**
	 * isDownRefreshing and isLoadMore decide which message loadData posts: 3 for pull refresh, 2
	 * for load-more, otherwise 1; isEnd stops onScrollEnd from requesting further pages.
	 */
	private boolean isEnd = false;
	private boolean isLoadMore = false;
	private boolean isDownRefreshing = false;
	
	/**
	 * Which filter the popup is showing, set in onClick before the popup opens: 1 distance, 2
	 * category, 3 sort order; onItemClick reads positions by this value.
	 */
	public int type=1;
	
	/**
	 * Query values passed to loadData, where "all" means no filter for distance and category.
	 */
	private String distance="all";
	private String item="all";
	private String sortType="distance";
	
	private ArrayList<String> list;
	private ArrayList<String> list2;
	private ArrayList<String> list1;
	private ListView shopListView;
	private OneTextViewAdapter dataAdapter;
	private PopupWindow popup;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fujin_test);
		tipsFactory = TipsFactory.getInstance();
		initListViewData();
		initView();
	}

	private void initView() {
		// One popup view is inflated and reused for all three filters; setPopup needs root, so it
		// must be inflated before setPopup runs.
		root=LayoutInflater.from(this).inflate(R.layout.merchant_item_popup, null);
		titleTv = (TextView) findViewById(R.id.title_tv);
		titleTv.setText("附近");
		listView = (PullListView) findViewById(R.id.listview_yimin);
		listView.setOnRefreshListener(this);
		listView.setOnScrollEndListener(this);
		listView.setFadingEdgeLength(0);
        listView.setHeaderDividersEnabled(false);
        bgm=(RelativeLayout) findViewById(R.id.fujin_bgm);
        noReal=(RelativeLayout) findViewById(R.id.no_real);
		nearbyLayout = (FrameLayout) findViewById(R.id.nearbyLayout);
		distance_linear = (RelativeLayout) findViewById(R.id.distancelinear);
		item_linear = (RelativeLayout) findViewById(R.id.itemlinear);
		paixu_linear = (RelativeLayout) findViewById(R.id.paixulinear);
	
		// distance filter only works with a known location
		if((int)StaticString.lat!=0)
			distance_linear.setOnClickListener(this);
		item_linear.setOnClickListener(this);
		paixu_linear.setOnClickListener(this);
		distance_tv=(TextView) findViewById(R.id.distance) ;
		item_tv=(TextView) findViewById(R.id.merchant_item);
		paixu_tv=(TextView) findViewById(R.id.merchant_paixu);
		setPopup();
		// The dialog stays up until handler receives the first result or error from the load that
		// onResume starts.
		tipsFactory.showLoadingDialog(this);	
	}
	
	public void setPopup(){
		// Popup height is 235dp converted to pixels, e.g. 470 px at a density of 2.0; the width is
		// the stored screen width.
		int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                235, getResources().getDisplayMetrics());  
		popup=new PopupWindow(root, StaticString.dmWidth, height);
		popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
			
			@Override
			public void onDismiss() {
				bgm.setVisibility(View.GONE);					
			}
		});
		popup.setFocusable(true);
		popup.setOutsideTouchable(true);
		popup.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
		popup.update();
		
		shopListView=(ListView) root.findViewById(R.id.shop_item_listView);
		dataAdapter=new OneTextViewAdapter(this, list);
		shopListView.setAdapter(dataAdapter);
		shopListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Each branch maps the clicked position to its query value, resets paging to page
				// one, clears dataList and starts a new load. Both mode flags are false, so the
				// result arrives as message 1 and fills the emptied list. The new loadData call
				// replaces dataListMore, so any result still in flight is discarded.
				switch (type) {
				case 1:
					distance_tv.setText((String)parent.getAdapter().getItem(position));
					switch (position) {
					case 0:
						distance="all";
						break;
					case 1:
						distance="1";
						break;
					case 2:
						distance="2";
						break;
					case 3:
						distance="3";
						break;
					case 4:
						distance="4";
						break;
					case 5:
						distance="5";
						break;
					case 6:
						distance="6";
						break;
					case 7:
						distance="7";
						break;
					default:
						break;
					}
					startPos = 0;			
					dataList.clear();
					isDownRefreshing = false;
					isEnd = false;
					isLoadMore = false;
					currentPage = 1;
					preCurrentPage = 1;
					tipsFactory.showLoadingDialog(FujinActivity.this);
					new Thread(new MyThread()).start();
					break;
				case 2:
					item_tv.setText((String)parent.getAdapter().getItem(position));
					switch (position) {
					case 0:
						item="all";
						break;
					case 1:
						item="zc";
						break;
					case 2:
						item="wm";
						break;
					case 3:
						item="hg";
						break;
					case 4:
						item="zzc";
						break;
					case 5:
						item="qt";
						break;
					default:
						break;
					}
					startPos = 0;			
					dataList.clear();
					isDownRefreshing = false;
					isEnd = false;
					isLoadMore = false;
					currentPage = 1;
					preCurrentPage = 1;
					tipsFactory.showLoadingDialog(FujinActivity.this);
					new Thread(new MyThread()).start();
					break;
				case 3:
					paixu_tv.setText((String)parent.getAdapter().getItem(position));
					switch (position) {
					case 0:
						sortType="distance".trim();
						break;
					case 1:
						sortType="comment_num";
						break;
					case 2:
						sortType="avg_score";
						break;
					case 3:
						sortType="visit_num";
						break;
					case 4:
						sortType="taste_score";
						break;
					case 5:
						sortType="env_score";
						break;
					case 6:
						sortType="sev_score";
						break;
					case 7:
						sortType="pay_asc";
						break;
					case 8:
						sortType="pay_desc";
						break;
					default:
						break;
					}
					startPos = 0;			
					dataList.clear();
					isDownRefreshing = false;
					isEnd = false;
					isLoadMore = false;
					currentPage = 1;
					preCurrentPage = 1;
					tipsFactory.showLoadingDialog(FujinActivity.this);
					new Thread(new MyThread()).start();
					break;
				default:
					break;
				}
				
				// The dim layer is hidden and the popup closed after every pick, including an
				// unknown type.
				bgm.setVisibility(View.GONE);	
				popup.dismiss();
			}
		});
	}
	
	/**
	 * Runs on a worker thread. The parameter named type carries the category filter (the item
	 * field), not the popup's type field.
	 */
	public void loadData(int startPos, String type, double lng, double lat, String distance, String sortType) {
		// A fresh buffer for each call, merged into dataList by the handler only on success.
		final ArrayList<MerchantBean> more = new ArrayList<MerchantBean>();
		dataListMore = more;
		try {	
			JSONObject result = lc.requetFuJinMerchant("shop_search", startPos, PAGE_SIZE, type,lng, lat, distance, StaticString.ENNAME, sortType,"0","");
			String dataString = result.getString("data");
			resultCode=result.optInt("result");
			int count=result.optInt("count");
			// An empty data string becomes WSError code 2, which handler shows as the empty view
			// through message 0.
			if (dataString.equals("") || dataString == "null") {
				throw new WSError("NO DATA", 2);
			} else {
				jsonArrayGroup = new JSONArray(dataString);
				for (int i = 0; i < jsonArrayGroup.length(); i++) {
					ArrayList<String>tag=new ArrayList<String>();
					MerchantBean bean = new MerchantBean();
					JSONObject object = jsonArrayGroup.getJSONObject(i);
					bean.setAvg_pay(object.getString("avg_pay"));
					bean.setShop_id(object.getInt("shop_id"));
					bean.setLocation(object.getString("location"));
					bean.setCnName(object.getString("cnName"));
					bean.setIcon(object.getString("topimg"));
					bean.setComment_num(object.getInt("comment_num"));
					bean.setType(object.getString("type"));
					bean.setContact(object.getString("contact"));
					bean.setAvg_score(object.getString("avg_score"));
					bean.setDistance(object.optString("distance"));
					JSONArray tagList = object.optJSONArray("tagList");
					// tagList is optional; when it is absent the bean gets an empty list.
					for(int j=0;tagList!=null&&(j<tagList.length());j++){
						tag.add((String)tagList.get(j));
					}
					bean.setTagList(tag);
					more.add(bean);
				}
				// Ceiling division: count 45 gives 45 % 20 = 5, so pageTotal = 2 + 1 = 3; count 40
				// gives exactly 2.
				if(count%PAGE_SIZE==0){
					pageTotal = count / PAGE_SIZE;
				}else{
					pageTotal = count / PAGE_SIZE+1;
				}
				Log.e("eror", "count:"+count+"  cun:"+currentPage+"  pre:"+preCurrentPage+"  total:"+pageTotal);
				// With pageTotal 3, isEnd becomes true only when the page just requested is page
				// 3, and then onScrollEnd stops loading.
				if (currentPage == pageTotal) {
					isEnd = true;
				} else {
					isEnd = false;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			mWSError = new WSError(e.getMessage(), 1);
		} catch (org.apache.http.ParseException e) {
			e.printStackTrace();
			mWSError = new WSError(e.getMessage(), 1);
		} catch (WSError e) {
			e.printStackTrace();
			mWSError = e;
		}

		// mWSError is a field that only handler case 0 clears, so any caught error sends message 0
		// and the page is not posted.
		if (mWSError != null) {
			handler.sendEmptyMessage(0);
			return;
		}

		// Pull refresh takes priority over load-more, and a plain load is the fallback.
		if (isDownRefreshing) {
			handler.obtainMessage(3, more).sendToTarget();
		} else if (isLoadMore) {
			handler.obtainMessage(2, more).sendToTarget();
		} else {
			handler.obtainMessage(1, more).sendToTarget();
		}
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// A result from a load that a newer load has replaced is dropped.
			if (msg.obj instanceof ArrayList && msg.obj != dataListMore) {
				return;
			}
			switch (msg.what) {
			// Shows the empty view and ends any running spinner. A failed load-more restores
			// currentPage from preCurrentPage, so the next scroll end requests the same page
			// again.
			case 0:
				nearbyLayout.setVisibility(View.GONE);
				noReal.setVisibility(View.VISIBLE);
				tipsFactory.dismissLoadingDialog();
				if (isDownRefreshing) {
					listView.onRefreshComplete();
					isDownRefreshing = false;
				}
				if (isLoadMore) {
					listView.onUpRefreshComplete();
					currentPage = preCurrentPage;
					isLoadMore = false;
				}
				mWSError=null;
				break;
			case 1:
				// Appends the page to dataList. The adapter is created on the first successful
				// load and is afterwards refreshed with dataList, which onResume may have
				// replaced.
				dataList.addAll((ArrayList<MerchantBean>) msg.obj);
				nearbyLayout.setVisibility(View.VISIBLE);
				noReal.setVisibility(View.GONE);
				// At the last page the load-more footer is swapped for the end footer; otherwise
				// the reverse.
				if (isEnd) {
					listView.removeFoot();
					listView.addEndFoot();
				} else {
					listView.removeEndFoot();
					listView.addFoot();
				}
				if (adapter == null) {
					adapter = new FuJinFragmentAdapter(FujinActivity.this, dataList, handler);
					listView.setAdapter(adapter);
				} else {
					adapter.refresh(dataList);
				}
				tipsFactory.dismissLoadingDialog();
				break;
			case 2:
				// Load-more appends the next page and then clears isLoadMore, so a later scroll
				// end can trigger another request.
				dataList.addAll((ArrayList<MerchantBean>) msg.obj);
				nearbyLayout.setVisibility(View.VISIBLE);
				noReal.setVisibility(View.GONE);
				if (isEnd) {
					listView.removeFoot();
					listView.addEndFoot();
				} else {
					listView.removeEndFoot();
					listView.addFoot();
				}
				tipsFactory.dismissLoadingDialog();
				listView.onUpRefreshComplete();
				adapter.refresh(dataList);
				isLoadMore = false;
				break;
			case 3:
				nearbyLayout.setVisibility(View.VISIBLE);
				noReal.setVisibility(View.GONE);
				if (isEnd) {
					listView.removeFoot();
					listView.addEndFoot();
				} else {
					listView.removeEndFoot();
					listView.addFoot();
				}
				tipsFactory.dismissLoadingDialog();
				listView.onRefreshComplete();
				// Pull refresh replaces the whole list with page one instead of appending to it.
				dataList.clear();
				dataList.addAll((ArrayList<MerchantBean>) msg.obj);
				adapter.refresh(dataList);
				isDownRefreshing = false;
				break;

			default:
				break;
			}

		}
	};

	@Override
	public void onClick(View view) {
		// Each header sets type, opens the shared popup below itself and swaps in its own option
		// list, so the positions in onItemClick match what the user sees.
		switch (view.getId()) {
		case R.id.distancelinear:
			type=1;			
			popup.showAsDropDown(findViewById(R.id.distancelinear), 0, 2);
			popup.setBackgroundDrawable(new PaintDrawable());
			bgm.setVisibility(View.VISIBLE);		
			dataAdapter.setData(list2);			
			break;
		case R.id.itemlinear:
			type=2;
			popup.showAsDropDown(findViewById(R.id.itemlinear), 0, 2);
			popup.setBackgroundDrawable(new PaintDrawable());
			bgm.setVisibility(View.VISIBLE);	
			dataAdapter.setData(list);
			break;
		case R.id.paixulinear:
			type=3;
			popup.showAsDropDown(findViewById(R.id.paixulinear), 0, 2);
			popup.setBackgroundDrawable(new PaintDrawable());
			bgm.setVisibility(View.VISIBLE);
			dataAdapter.setData(list1);
			break;
		default:
			break;
		}
	}

	@Override
	public void onScrollEnd() {
		// Example: on page 1, preCurrentPage becomes 1, currentPage 2 and startPos 1 * 20 = 20, so
		// rows 20 to 39 are requested.
		if (!isEnd) {
			Log.e("listview", "fujin load");
			isLoadMore = true;
			preCurrentPage = currentPage;
			currentPage = currentPage + 1;
			startPos = preCurrentPage * PAGE_SIZE;
			new Thread(new MyThread()).start();
		}
	}
	
	@Override
	public void onRefresh() {
		reFresh();
	}

	/**
	 * Reads startPos and the filters when the thread runs, not when the Runnable is created.
	 */
	class MyThread implements Runnable {

		@Override
		public void run() {
			loadData(startPos, item, StaticString.lng, StaticString.lat, distance, sortType);
		}

	}
	
	/**
	 * Setting isDownRefreshing makes loadData post message 3, which replaces dataList instead of
	 * appending to it.
	 */
	public void reFresh(){
		isDownRefreshing = true;
		isEnd = false;
		isLoadMore = false;
		currentPage = 1;
		startPos = 0;
		preCurrentPage = 1;

		new Thread(new Runnable() {
			@Override
			public void run() {
				loadData(startPos, item, StaticString.lng, StaticString.lat, distance, sortType);
			}
		}).start();

	}
	
	@Override
	public void onResume() {
		// Each resume starts from a new empty list and page one, then loads it with a new thread,
		// so the list is rebuilt every time the activity returns to the foreground.
		dataList = new ArrayList<MerchantBean>();
		startPos = 0;
		currentPage = 1;
		preCurrentPage = 1;
		pageTotal = -1;
		isEnd = false;
		isLoadMore = false;
		isDownRefreshing = false;
		listView.removeEndFoot();
		// without a location, sorting by distance is meaningless
		if(StaticString.lat==0.0){
			sortType="comment_num";
			paixu_tv.setText("点评最多");
		}	
		myThread = new Thread(new MyThread());
		myThread.start();
		two = true;
		super.onResume();
	}
	
	private boolean two;
	int resultCode = 1;

	@Override
	public void onBackPressed() {
		popup.dismiss();
		bgm.setVisibility(View.GONE);
	}

	/**
	 * Entry order must match the position switches in onItemClick: list2 has 8 distance entries (0
	 * to 7), list has 6 categories (0 to 5), and list1 has 9 sort orders (0 to 8).
	 */
	private void initListViewData() {
		list = new ArrayList<String>();
		list.add("所有菜系");
		list.add("中餐");
		list.add("外卖");
		list.add("火锅");
		list.add("自助餐");
		list.add("其他");
		list1 = new ArrayList<String>();
		list1.add("离我最近");
		list1.add("点评最多");
		list1.add("评价最好");
		list1.add("人气最高");
		list1.add("口味最佳");
		list1.add("环境最佳");
		list1.add("服务最佳");
		list1.add("人均最低");
		list1.add("人均最高");
		list2 = new ArrayList<String>();
		list2.add("全部");
		list2.add("<200m");
		list2.add("500m");
		list2.add("1km");
		list2.add("2km");
		list2.add("5km");
		list2.add("10km");
		list2.add("50km");
		
	}
}
