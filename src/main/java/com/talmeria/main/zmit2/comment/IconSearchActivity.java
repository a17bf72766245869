/*
 * Shows a paged list of merchants found by a keyword or a category code passed in the launching
 * intent, with three dropdown filters for distance, category and sort order. Every load runs on a
 * background thread through MyThread and loadData, which asks LogicProxy for 10 rows, parses them
 * into MerchantBean objects, works out the page count and the end flag, and posts a message code
 * from 0 to 4 to the handler on the main thread. The handler then fills or replaces dataList,
 * updates the adapter and swaps the list footer. The paging fields startPos, currentPage, isEnd,
 * isDownRefreshing and isLoadMore are shared by both threads and pick which message code a load
 * sends, so each new query sets them before its thread starts. dataListMore holds the result list
 * of the newest load, so that results from loads it has replaced are ignored.
 */
package com.talmeria.main.zmit2.comment;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.PaintDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talmeria.comm.PullListView;
import com.talmeria.comm.WSError;
import com.talmeria.dianping.R;
import com.talmeria.main.zmit2.adapter.FuJinFragmentAdapter;
import com.talmeria.main.zmit2.adapter.OneTextViewAdapter;
import com.talmeria.main.zmit2.bean.MerchantBean;
import com.talmeria.main.zmit2.commom.TipsFactory;
import com.talmeria.main.zmit2.register.LoginActivity;
import com.talmeria.model.LogicProxy;
import com.talmeria.model.StaticString;

import java.util.ArrayList;

import org.apache.http.ParseException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IconSearchActivity extends FragmentActivity implements
		View.OnClickListener, PullListView.OnRefreshListener, PullListView.OnScrollEndListener {
	// 适配器
	private FuJinFragmentAdapter adapter;
	private PullListView listView;
	private EditText search;
	private ListView listView1;
	private RelativeLayout bgm;
	private RelativeLayout distance_linear, item_linear, paixu_linear;
	private RelativeLayout no_rela, add_rela, content;
	private TextView distance_tv, item_tv, paixu_tv;
	private View root, v;
	/**
	 * Labels for the popup list, each list in the same order as the position switch in
	 * onItemClick: list holds categories, list1 sort orders and list2 distances.
	 */
	private ArrayList<String> list = new ArrayList<String>();
	private ArrayList<String> list1 = new ArrayList<String>();
	private ArrayList<String> list2 = new ArrayList<String>();
	private OneTextViewAdapter dataAdapter;
	private PopupWindow popup;
	private TextView tv;
	/**
	 * Which popup is open (1 distance, 2 category, 3 sort), set in onClick and read in onItemClick
	 * to pick how a tapped position is mapped.
	 */
	public int type = 1;
	/**
	 * Replaced in onCreate by the "name" extra before any load reads it.
	 */
	private String keyword = "中国";
	private String distance = "all";
	private String item = "all";
	private String sortType = "comment_num";
	/**
	 * Passed to keySearchMerchant on every load; onCreate sets it to 0 when the screen is opened
	 * with flag "Type".
	 */
	private int hasLike = 1;
	int resultCode = 1;
	private LinearLayout back_lin;
	private Bundle bundle;
	private ImageView back;
	private ArrayList<MerchantBean> dataList = new ArrayList<MerchantBean>();
	private LogicProxy lc = new LogicProxy();
	private JSONArray jsonArrayGroup = null;
	private WSError mWSError = null;
	private TipsFactory tipsFactory;
	/**
	 * Written by the worker thread at the start of each load and read by the handler on the main
	 * thread, hence volatile.
	 */
	private volatile ArrayList<MerchantBean> dataListMore;
	
	/**
	 * Row offset of the next request; page n (counting from 1) starts at (n - 1) * 10, so page 3
	 * starts at 20.
	 */
	private int startPos = 0;// 记录开始位置
	/**
	 * Set to count / 10 rounded up after each successful load, and compared with currentPage to
	 * set isEnd.
	 */
	private int pageTotal = -1;// 一共分多少页
	private int currentPage = 1;// 当前页数
	private int preCurrentPage = 1;// 上一页
	private boolean isDownRefreshing = false;// 是否下拉刷新
	private boolean isEnd = false;// 是否到最后一页
	private boolean isLoadMore = false;// 是否正在加载更多
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_iconsearch);
		// The extras must contain "flag", because flag.equals below is called without a null
		// check.
		bundle = getIntent().getExtras();
		keyword = bundle.getString("name");
		String flag = bundle.getString("flag");
		tipsFactory = TipsFactory.getInstance();
		// The dialog stays up until the first handler message, and every handler case from 0 to 4
		// dismisses it.
		tipsFactory.showLoadingDialog(IconSearchActivity.this);
		initListViewData();
		back_lin = (LinearLayout) findViewById(R.id.icon_back);
		back_lin.setOnClickListener(this);
		search = (EditText) findViewById(R.id.search_name);
		search.setText(keyword);
		
		no_rela = (RelativeLayout) findViewById(R.id.title_layout_no_friends);
		add_rela = (RelativeLayout) findViewById(R.id.fault);
		add_rela.setOnClickListener(this);
		content = (RelativeLayout) findViewById(R.id.content);
		content.setBackgroundDrawable(new ColorDrawable());
		listView = (PullListView) findViewById(R.id.merchant_listview);
		listView.setOnRefreshListener(this); 
		listView.setFadingEdgeLength(0);
		listView.setOnScrollEndListener(this);
		bgm = (RelativeLayout) findViewById(R.id.icon_bgm);
		distance_linear = (RelativeLayout) findViewById(R.id.distance_icon);
		item_linear = (RelativeLayout) findViewById(R.id.item_icon);
		paixu_linear = (RelativeLayout) findViewById(R.id.paixu_icon);
		// 没有定位时不能按距离筛选
		if (StaticString.lat != 0.0) {
			distance_linear.setOnClickListener(this);
		}
		item_linear.setOnClickListener(this);
		paixu_linear.setOnClickListener(this);

		distance_tv = (TextView) findViewById(R.id.distance);
		item_tv = (TextView) findViewById(R.id.merchant_item);
		paixu_tv = (TextView) findViewById(R.id.merchant_paixu);

		LayoutInflater inflater = getLayoutInflater();
		root = LayoutInflater.from(this).inflate(
				R.layout.merchant_item_popup, null);
		// 235dp becomes pixels through the screen density, for example 470px at density 2.0; the
		// two setters below then replace both sizes with MATCH_PARENT and WRAP_CONTENT.
		int popupHight = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 235, getResources()
						.getDisplayMetrics());
		popup = new PopupWindow(root, StaticString.dmWidth, popupHight);
		popup.setWidth(LayoutParams.MATCH_PARENT);
		popup.setHeight(LayoutParams.WRAP_CONTENT);
		setPopup();
		// With flag "Type" the category code from the "type" extra becomes the item filter and
		// both labels show its name. An unknown code leaves the labels unchanged but is still sent
		// as the filter.
		if (flag.equals("Type")) {
			item = bundle.getString("type");
			if (item.equals("all")) {
				search.setText("所有菜系");
				item_tv.setText("所有菜系");				
			} else if (item.equals("zc")) {
				search.setText("中餐");
				item_tv.setText("中餐");
			} else if (item.equals("wm")) {
				search.setText("外卖");
				item_tv.setText("外卖");
			} else if (item.equals("hg")) {
				search.setText("火锅");
				item_tv.setText("火锅");
			} else if (item.equals("zzc")) {
				search.setText("自助餐");
				item_tv.setText("自助餐");
			} else if (item.equals("qt")) {
				search.setText("其他");
				item_tv.setText("其他");
			} else if (item.equals("sk")) {
				search.setText("烧烤");
				item_tv.setText("烧烤");
			} else if (item.equals("kc")) {
				search.setText("快餐");
				item_tv.setText("快餐");
			} else if (item.equals("tp")) {
				search.setText("甜品");
				item_tv.setText("甜品");
			}
			hasLike=0;
		}
		// Without a location fix the default sort changes from comment_num to visit_num, and the
		// label is updated to match.
		if (StaticString.lat == 0.0) {
			sortType = "visit_num";
			paixu_tv.setText("人气最高");
			
		}
		// The first load runs with startPos 0, currentPage 1 and both refresh flags false, so
		// loadData answers with message 1 or 4.
		new MyThread().start();
	}

	public void setPopup() {
		popup.setOutsideTouchable(true);
		popup.setFocusable(true);
		// A transparent background together with the outside-touchable and focusable settings lets
		// a touch outside the popup close it.
		popup.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
		
		// bgm is made visible in onClick each time a popup opens, and this hides it again however
		// the popup closes.
		popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
			public void onDismiss() {
				bgm.setVisibility(View.GONE);
			}
		});
		// This local ListView is the one inside the popup and hides the PullListView field of the
		// same name.
		ListView listView = (ListView) root
				.findViewById(R.id.shop_item_listView);
		dataAdapter = new OneTextViewAdapter(this, list);
		listView.setAdapter(dataAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The tapped position becomes a request code through the order of the label lists,
				// for example category position 4 ("烧烤") becomes "sk" and distance position 3
				// becomes "3". Each branch then clears dataList and resets paging so the next load
				// starts at page 1 and message 1 fills an empty list.
				switch (type) {
				case 1:
					distance_tv.setText((CharSequence) parent.getAdapter()
							.getItem(position));
					switch (position) {
					case 0:
						distance = "all";
						break;
					case 1:
						distance = "1";
						break;
					case 2:
						distance = "2";
						break;
					case 3:
						distance = "3";
						break;
					case 4:
						distance = "4";
						break;
					case 5:
						distance = "5";
						break;
					case 6:
						distance = "6";
						break;
					case 7:
						distance = "7";
						break;
					}
					startPos = 0;
					dataList.clear();
					isDownRefreshing = false;
					isEnd = false;
					isLoadMore = false;
					currentPage = 1;
					// MyThread is itself a Thread; wrapping it in another Thread only runs its run
					// method on that new thread.
					new Thread(new MyThread()).start();
					break;
				case 2:
					item_tv.setText((CharSequence) parent.getAdapter().getItem(
							position));
					switch (position) {
					case 0:
						item = "all";
						break;
					case 1:
						item = "zc";
						break;
					case 2:
						item = "wm";
						break;
					case 3:
						item = "hg";
						break;
					case 4:
						item = "sk";
						break;
					case 5:
						item = "kc";
						break;
					case 6:
						item = "tp";
						break;
					case 7:
						item = "zzc";
						break;
					case 8:
						item = "qt";
						break;
					}
					startPos = 0;
					dataList.clear();
					isDownRefreshing = false;
					isEnd = false;
					isLoadMore = false;
					currentPage = 1;
					new Thread(new MyThread()).start();
					break;
				case 3:
					paixu_tv.setText((CharSequence) parent.getAdapter()
							.getItem(position));
					switch (position) {
					case 0:
						sortType = "distance";
						break;
					case 1:
						sortType = "comment_num";
						break;
					case 2:
						sortType = "avg_score";
						break;
					case 3:
						sortType = "visit_num";
						break;
					case 4:
						sortType = "taste_score";
						break;
					case 5:
						sortType = "env_score";
						break;
					case 6:
						sortType = "sev_score";
						break;
					case 7:
						sortType = "pay_asc";
						break;
					case 8:
						sortType = "pay_desc";
						break;
					}
					startPos = 0;
					dataList.clear();
					isDownRefreshing = false;
					isEnd = false;
					isLoadMore = false;
					currentPage = 1;
					new Thread(new MyThread()).start();
					break;
				}
				// Dismissing triggers the dismiss listener set above, which hides bgm.
				popup.dismiss();
			}
		});
	}

	// 点击监听器
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 点击返回按钮
		case R.id.icon_back:
			finish();
			break;
		// 距离
		case R.id.distance_icon:
			type = 1;
			// Opens the popup 2px below the tapped bar; type is set first so that a later item tap
			// is read as a distance choice.
			popup.showAsDropDown(findViewById(R.id.distance_icon), 0, 2);
			// 清空阴影
			popup.setBackgroundDrawable(new PaintDrawable());
			bgm.setVisibility(View.VISIBLE);

			// Switches the shared popup adapter to the label list that matches type.
			dataAdapter.setData(list2);
			break;
		// 菜系
		case R.id.item_icon:
			type = 2;
			popup.showAsDropDown(findViewById(R.id.item_icon), 0, 2);
			// 清空阴影
			popup.setBackgroundDrawable(new PaintDrawable());
			bgm.setVisibility(View.VISIBLE);

			dataAdapter.setData(list);
			break;
		// 排序
		case R.id.paixu_icon:
			type = 3;
			popup.showAsDropDown(findViewById(R.id.distance_icon), 0, 2);
			// 清空阴影
			popup.setBackgroundDrawable(new PaintDrawable());
			bgm.setVisibility(View.VISIBLE);
			dataAdapter.setData(list1);
			break;
		case R.id.icon_bgm:
			bgm.setVisibility(View.GONE);
			break;
		// 添加餐馆
		case R.id.fault:
			// isLogin is read on the UI thread; result 1 opens AddMerchantActivity, result 2 opens
			// LoginActivity, any other value does nothing, and any exception is shown as a toast.
			try {
				int resultCode2 = lc
						.isLogin("isLogin")
						.getInt("result");
				if (resultCode2 == 1) {
					Intent intent4 = new Intent(IconSearchActivity.this,
							AddMerchantActivity.class);
					intent4.putExtra("flag", "");
					startActivity(intent4);
				} else if (resultCode2 == 2) {
					Intent intent6 = new Intent(IconSearchActivity.this,
							LoginActivity.class);
					intent6.putExtra("postcontent", 12345);
					startActivity(intent6);
				}
			} catch (WSError e) {
				Toast.makeText(IconSearchActivity.this, e.getMessage(),
						Toast.LENGTH_SHORT).show();
			} catch (Exception e) {
				Toast.makeText(IconSearchActivity.this, e.getMessage(),
						Toast.LENGTH_SHORT).show();
			}
			break;
		default:
		}
	}

	/**
	 * Reads startPos, item, distance, keyword, sortType and the static location when run starts,
	 * so the fields must be set before start is called.
	 */
	class MyThread extends Thread {
		@Override
		public void run() {
			Log.i("distance", "--->" + distance + "," + keyword + ","
					+ sortType);
			loadData(startPos, item, StaticString.lng, StaticString.lat,
					distance, keyword, sortType);
			super.run();
		}
	};

	/**
	 * 
	 * @param startPos
	 *            开始的位置
	 * @param type
	 *            被搜索的商户类型
	 * @param lng
	 *            经度
	 * @param lat
	 *            维度
	 * @param distance
	 *            经纬度搜索多少公里内的指定的关键字搜索
	 * @param keywords
	 *            搜索关键字
	 * @param sortType
	 *            排序类型:
	 *            distance：离我最近；comment_num：点评最多；avg_score：评价最好；
	 *            visit_num：人气最高；taste_score：口味最佳；env_score：环境最佳；
	 *            sev_score：服务最佳；pay_asc：人均最低；pay_desc：人均最高；
	 */
	private void loadData(int startPos, String type, double lng, double lat,
			String distance, String keywords, String sortType) {
		// A new list is published before the request is sent, so that the handler drops any
		// message still carrying the list of an earlier load.
		final ArrayList<MerchantBean> more = new ArrayList<MerchantBean>();
		dataListMore = more;
		JSONObject result;
		try {
			// Asks for a page of 10 rows starting at startPos; the same 10 is used below to work
			// out pageTotal.
			result = lc.keySearchMerchant("shop_search", startPos, 10, type,
					lng, lat, distance, keywords, StaticString.ENNAME, hasLike,
					sortType);
			Log.i("result", "--->result:" + result.toString());
			String dataString = result.getString("data");
			if (!dataString.equals("") && dataString != null) {
				jsonArrayGroup = new JSONArray(dataString);
				for (int i = 0; i < jsonArrayGroup.length(); i++) {
					ArrayList<String> tag = new ArrayList<String>();
					MerchantBean bean = new MerchantBean();
					JSONObject object = jsonArrayGroup.getJSONObject(i);
					bean.setAvg_pay(object.getString("avg_pay"));
					bean.setShop_id(object
							.getInt("shop_id"));
					bean.setLocation(object
							.getString("location"));
					bean.setCnName(object.getString("cnName"));
					bean.setIcon(object.getString("topimg"));
					bean.setComment_num(object
							.getInt("comment_num"));
					bean.setType(object.getString("type"));
					bean.setContact(object
							.getString("contact"));
					bean.setAvg_score(object.getString("avg_score"));
					bean.setDistance(object.optString("distance"));
					JSONArray tagList = object.optJSONArray("tagList");
					// A missing tagList gives the bean an empty tag list.
					for (int j = 0; tagList != null && j < tagList.length(); j++) {
						tag.add(tagList.getString(j));
					}
					bean.setTagList(tag);
					more.add(bean);
				}
				// 一共返回多少条 如果是10的倍数pageTotal就是10的倍数单位页
				int count = result.optInt("count");
				if (count % 10 == 0) {
					pageTotal = count / 10;
				} else {
					pageTotal = count / 10 + 1;
				}
				if (currentPage == pageTotal) {
					isEnd = true;
				} else {
					isEnd = false;
				}
			} else {
				isEnd = true;
				handler.sendEmptyMessage(4);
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
		// The message code follows the state the caller set: 4 for no rows, 2 for pull-down
		// refresh, 3 for load more and 1 otherwise. The rows travel as msg.obj so the handler can
		// match them against dataListMore.
		if (mWSError == null) {
			if (more.size() == 0) {
				handler.sendEmptyMessage(4);
			} else {
				if (isDownRefreshing) {
					//更新数据
					handler.obtainMessage(2, more).sendToTarget();
				} else if (isLoadMore) {
					//加载更多
					handler.obtainMessage(3, more).sendToTarget();
				} else {
					handler.obtainMessage(1, more).sendToTarget();
				}
			}
		} else {
			// Message 0 carries no list, so the stale-result check in the handler never drops it.
			handler.sendEmptyMessage(0);
			isEnd = true;
		}
	}

	/**
	 * Created as a field while the activity is built, so it handles messages on the main thread,
	 * where the views and dataList are changed.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// A result from a load that a newer load has replaced is dropped.
			if (msg.obj instanceof ArrayList && msg.obj != dataListMore) {
				return;
			}
			switch (msg.what) {
			case 0:// error
				tipsFactory.dismissLoadingDialog();
				listView.setVisibility(View.VISIBLE);
				no_rela.setVisibility(View.GONE);
				// A finished list gets the end footer, and one with more pages gets the loading
				// footer instead.
				if (isEnd) {
					listView.removeFoot();
					listView.addEndFoot();
				} else {
					// 删除假的footer
					listView.removeEndFoot();
					// 真的假的footer
					listView.addFoot();
				}
				if (isDownRefreshing) {
					listView.onRefreshComplete();
					isDownRefreshing = false;
				}
				if (isLoadMore) {
					listView.onUpRefreshComplete();
					isLoadMore = false;
				}
				mWSError = null;
				break;
			case 1:// 正常
				// Appends, so callers clear dataList before a fresh query. The adapter is created
				// once and keeps a reference to dataList and the handler.
				dataList.addAll((ArrayList<MerchantBean>) msg.obj);
				tipsFactory.dismissLoadingDialog();
				// 显示列表内容
				listView.setVisibility(View.VISIBLE);
				no_rela.setVisibility(View.GONE);
				if (isEnd) {
					// 删除真的假的footer
					listView.removeFoot();
					// 真的假的footer
					listView.addEndFoot();
				} else {
					// 删除假的footer
					listView.removeEndFoot();
					// 真的假的footer
					listView.addFoot();
				}
				if (adapter == null) {
					adapter = new FuJinFragmentAdapter(IconSearchActivity.this,
							dataList, handler);
					listView.setAdapter(adapter);
				} else {
					adapter.refresh(dataList);
				}
				// 恢复上拉状态
				listView.footerLoadfinished();
				// 真的假的footer
				listView.addFoot();
				break;
			case 2:// refresh
					// 关闭提示框
				tipsFactory.dismissLoadingDialog();
				// 显示列表内容
				listView.setVisibility(View.VISIBLE);
				no_rela.setVisibility(View.GONE);
				if (isEnd) {
					// 删除真的假的footer
					listView.removeFoot();
					// 真的假的footer
					listView.addEndFoot();
				} else {
					// 删除假的footer
					listView.removeEndFoot();
					// 真的假的footer
					listView.addFoot();
				}
				listView.onRefreshComplete();
				// A pull-down refresh replaces the whole list with the first page.
				dataList.clear();
				dataList.addAll((ArrayList<MerchantBean>) msg.obj);
				// The adapter is created here if no earlier load created it.
				if (adapter == null) {
					adapter = new FuJinFragmentAdapter(IconSearchActivity.this,
							dataList, handler);
					listView.setAdapter(adapter);
				} else {
					adapter.refresh(dataList);
				}
				isDownRefreshing = false;
				break;
			case 3:// loadmore
					// 关闭提示框
				tipsFactory.dismissLoadingDialog();
				// 显示列表内容
				listView.setVisibility(View.VISIBLE);
				no_rela.setVisibility(View.GONE);
				// isEnd = true就说明到了最后一页了。
				if (isEnd) {
					// 删除真的假的footer
					listView.removeFoot();
					// 真的假的footer
					listView.addEndFoot();
				} else {
					// 删除假的footer
					listView.removeEndFoot();
					// 真的假的footer
					listView.addFoot();
				}
				listView.onUpRefreshComplete();
				dataList.addAll((ArrayList<MerchantBean>) msg.obj);
				// No null check here, so an adapter from message 1 or 2 must already exist when
				// load more runs.
				adapter.refresh(dataList);
				// 设置上拉刷新标志为false 下次才能 再次下拉刷新。
				isLoadMore = false;
				// 恢复上拉状态
				listView.footerLoadfinished();
				// 真的假的footer
				listView.addFoot();
				break;
			// No rows: the list is hidden and the empty view no_rela is shown instead.
			case 4:
				if (isEnd) {
					// 删除真的假的footer
					listView.removeFoot();
					// 真的假的footer
					listView.addEndFoot();
				} else {
					// 删除假的footer
					listView.removeEndFoot();
					// 真的假的footer
					listView.addFoot();
				}
				tipsFactory.dismissLoadingDialog();
				listView.setVisibility(View.GONE);
				no_rela.setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}
		};
	};

	/**
	 * Moves one page forward, for example from page 2 to page 3 with startPos 20. When isEnd is
	 * set this does nothing.
	 */
	public void onScrollEnd() {
		// 是否到最后一页了
		if (!isEnd) {
			isLoadMore = true;
			preCurrentPage = currentPage;
			currentPage = currentPage + 1;
			startPos = preCurrentPage * 10;
			// The footer is always loading here, so the request starts at once. A later tap on the
			// footer comes back through onScrollEnd and asks for the next page.
			if (listView.isBottomLoading) {
				new Thread(new MyThread()).start();
				return;
			}
				// When the footer is not already loading, no request is made yet; a tap on the
				// footer marks it loading and starts the load for the page chosen above.
				listView.footerView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Toast.makeText(IconSearchActivity.this, "click", Toast.LENGTH_SHORT).show();
						listView.footerIsLoading();
						new Thread(new MyThread()).start();	
					}
				});
		}
	}

	@Override
	public void onRefresh() {
		reFresh();
	}
	/**
	 * Setting isDownRefreshing makes loadData answer with message 2, which replaces dataList, so
	 * the list is not cleared here.
	 */
	private void reFresh() {
		isDownRefreshing = true;
		startPos = 0;
		isEnd = false;
		isLoadMore = false;
		currentPage = 1;
		new Thread(new Runnable() {
			public void run() {
				new Thread(new MyThread()).start();
			}
		}).start();
	}

	/**
	 * The order of each list must match the position cases in onItemClick, for example list1 index
	 * 0 "离我最近" maps to sortType "distance" and list2 index 0 "全部" maps to distance "all".
	 */
	public void initListViewData() {
		list.add("所有菜系");
		list.add("中餐");
		list.add("外卖");
		list.add("火锅");
		list.add("烧烤");
		list.add("快餐");
		list.add("甜品");
		list.add("自助餐");
		list.add("其他");

		list1.add("离我最近");
		list1.add("点评最多");
		list1.add("评价最好");
		list1.add("人气最高");
		list1.add("口味最佳");
		list1.add("环境最佳");
		list1.add("服务最佳");
		list1.add("人均最低");
		list1.add("人均最高");

		list2.add("全部");
		list2.add("<200m");
		list2.add("500m");
		list2.add("1km");
		list2.add("2km");
		list2.add("5km");
		list2.add("10km");
		list2.add("50km");
	};
}
