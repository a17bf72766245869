/*
 * Shows a shop's comments in a pull-to-refresh list, either all comments or only those of one star
 * rating picked from a side menu. Loads run on new background threads that parse the JSON into
 * CommentBean lists and post a message code to the main-thread Handler, which fills the list, sets
 * the footers and shows toasts. The flags isDownRefreshing, isLoadMore and isEnd, along with
 * currentPage and startPos, are shared by both threads. They decide which message a load sends and
 * whether another load may start. Each load registers its own list in dataListMore, so the Handler
 * can ignore results from a load that has been replaced.
 */
package com.talmeria.main.zmit2.comment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talmeria.comm.PullListView;
import com.talmeria.comm.WSError;
import com.talmeria.dianping.R;
import com.talmeria.main.zmit2.adapter.CommentListAdpater;
import com.talmeria.main.zmit2.bean.CommentBean;
import com.talmeria.main.zmit2.bean.MerchantBean;
import com.talmeria.main.zmit2.commom.TipsFactory;
import com.talmeria.model.LogicProxy;
import com.talmeria.model.StaticString;
import com.special.ResideMenu.ResideMenu;

import java.util.ArrayList;

import org.apache.http.ParseException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentListActivity extends Activity implements
		PullListView.OnRefreshListener, PullListView.OnScrollEndListener {
	private PullListView listView;
	private CommentListAdpater adapter;// 全部
	private CommentListAdpater scoreAdapter;
	private RelativeLayout noData;
	private ResideMenu resideMenu;
	private CommentListActivity mContext;

	/**
	 * Set to 1 by loadData and to 2 by the menu callbacks and getCommentByScore; onScrollEnd and
	 * reFresh read it to choose which loader to start.
	 */
	private int requestType = 1;// 1,全部评论 2,评分评论
	private ArrayList<CommentBean> datas = new ArrayList<CommentBean>();// 全部
	/**
	 * Written by background loaders and read by the Handler on the main thread; it holds the
	 * result list of the newest load.
	 */
	private volatile ArrayList<CommentBean> dataListMore;// 全部
	/**
	 * Replaced with a new list each time the menu closes, so score results from a previous star
	 * filter are not kept.
	 */
	private ArrayList<CommentBean> scoreDataList;// 评分
	private MerchantBean bean; // 传来的数据

	/**
	 * False until the first onResume, so the resume right after onCreate does not trigger a second
	 * load.
	 */
	private boolean loadAgain;
	private long loadAgainTime;
	private long nowTime;

	private LogicProxy lc = new LogicProxy();
	private JSONArray jsonArrayGroup = null;

	private WSError mWSError = null;
	private Thread myThread = null;

	private TipsFactory tipsFactory;
	private boolean isDownRefreshing = false;
	private boolean isLoadMore = false;
	private boolean isEnd = false;
	/**
	 * Stays -1 until a response with data arrives; derived from the server's total count.
	 */
	private int pageTotal = -1;
	private int currentPage = 1;
	/**
	 * Keeps the page in use before a load-more or refresh, so finishRequest can restore
	 * currentPage if that load fails.
	 */
	private int preCurrentPage = 1;
	private final static int PAGE_SIZE = 10;
	/**
	 * Row offset sent to the server, always a multiple of PAGE_SIZE: page n starts at (n - 1) *
	 * 10.
	 */
	private int startPos = 0;

	private boolean isFirst = true;

	/**
	 * A Handler built with no Looper uses the one of the thread that creates it, which is the main
	 * thread for an Activity field, so the cases below may touch views.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// A result from a load that a newer load has replaced is dropped.
			if (msg.obj instanceof ArrayList && msg.obj != dataListMore) {
				return;
			}
			// Codes 1 to 3 are for the all-comments loader and 11 to 13 for the score loader,
			// meaning first load, refresh and load-more; 0 is failure or no data, and 4 ends a
			// request without new rows.
			switch (msg.what) {
			// Every failure, including a failed load-more, hides the list and shows the empty
			// view.
			case 0:// 出错或没有数据
				if (isEnd) {
					listView.removeFoot();
					listView.addEndFoot();
				} else {
					listView.removeEndFoot();
					listView.addFoot();
				}
				tipsFactory.dismissLoadingDialog();
				mWSError = null;
				finishRequest();
				noData.setVisibility(View.VISIBLE);
				listView.setVisibility(View.GONE);
				break;

			case 1:// 初次加载
				// Appends instead of replacing, because a first load adds to whatever datas
				// already holds.
				datas.addAll((ArrayList<CommentBean>) msg.obj);
				noData.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
				if (isEnd) {
					listView.addEndFoot();
				} else {
					listView.addFoot();
				}
				// The adapter is created once and then given the updated list, so the ListView
				// keeps one adapter instance.
				if (adapter == null) {
					adapter = new CommentListAdpater(CommentListActivity.this,
							datas, handler);
					listView.setAdapter(adapter);
				} else {
					adapter.refresh(datas);
				}
				// 刷新加载更多状态
				listView.footerLoadfinished();
				listView.addFoot();
				tipsFactory.dismissLoadingDialog();
				break;

			case 2: // 刷新
				noData.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
				if (isEnd) {
					listView.removeFoot();
					listView.addEndFoot();
				} else {
					listView.removeEndFoot();
					listView.addFoot();
				}
				listView.onRefreshComplete();
				// Clears before adding, so a refresh replaces the list with page one instead of
				// appending to it.
				datas.clear();
				datas.addAll((ArrayList<CommentBean>) msg.obj);
				if (adapter == null) {
					adapter = new CommentListAdpater(CommentListActivity.this,
							datas, handler);
					listView.setAdapter(adapter);
				} else {
					adapter.refresh(datas);
				}
				tipsFactory.dismissLoadingDialog();
				isDownRefreshing = false;
				break;

			case 3: // 刷新加载更多
				noData.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
				if (isEnd) {
					listView.addEndFoot();
					listView.removeFoot();
				} else {
					listView.removeEndFoot();
					listView.addFoot();
				}
				listView.onUpRefreshComplete();
				// Appends the next page after the rows already shown.
				datas.addAll((ArrayList<CommentBean>) msg.obj);
				adapter.refresh(datas);
				isLoadMore = false;
				listView.footerLoadfinished();
				listView.addFoot();
				break;
			// Sent by the score loader after an empty result or a non-success result code; it
			// clears the running flags so a new pull or scroll can start.
			case 4:
				finishRequest();
				tipsFactory.dismissLoadingDialog();
				break;
			// Cases 5 to 8 show a toast for server result codes 2 to 5; the loader sends 4 right
			// after each one.
			case 5:
				Toast.makeText(CommentListActivity.this, "请添加商铺id",
						Toast.LENGTH_SHORT).show();
				break;
			case 6:
				Toast.makeText(CommentListActivity.this, "对应店铺不存在",
						Toast.LENGTH_SHORT).show();
				break;
			case 7:
				Toast.makeText(CommentListActivity.this, "请输入正确的星等",
						Toast.LENGTH_SHORT).show();
				break;
			case 8:
				Toast.makeText(CommentListActivity.this, "获取评论信息失败",
						Toast.LENGTH_SHORT).show();
				break;
			// Score list counterpart of case 1; it appends to scoreDataList and hands that list to
			// the shared adapter.
			case 11:
				scoreDataList.addAll((ArrayList<CommentBean>) msg.obj);
				noData.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
				if (isEnd) {
					listView.addEndFoot();
				} else {
					listView.removeEndFoot();
					listView.addFoot();
				}
				if (adapter == null) {
					adapter = new CommentListAdpater(CommentListActivity.this,
							scoreDataList, handler);
					listView.setAdapter(adapter);
				} else {
					adapter.refresh(scoreDataList);
				}
				tipsFactory.dismissLoadingDialog();
				break;

			case 12:
				noData.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
				if (isEnd) {
					listView.removeFoot();
					listView.addEndFoot();
				} else {
					listView.removeEndFoot();
					listView.addFoot();
				}
				tipsFactory.dismissLoadingDialog();
				listView.onRefreshComplete();
				scoreDataList.clear();
				scoreDataList.addAll((ArrayList<CommentBean>) msg.obj);
				if (adapter == null) {
					adapter = new CommentListAdpater(CommentListActivity.this,
							scoreDataList, handler);
					listView.setAdapter(adapter);
				} else {
					adapter.refresh(scoreDataList);
				}
				tipsFactory.dismissLoadingDialog();
				isDownRefreshing = false;
				break;

			// Score list counterpart of case 3; it adds the next filtered page to scoreDataList.
			case 13: // 刷新加载更多
				noData.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
				if (isEnd) {
					listView.addEndFoot();
					listView.removeFoot();
				} else {
					listView.removeEndFoot();
					listView.addFoot();
				}
				tipsFactory.dismissLoadingDialog();
				listView.onUpRefreshComplete();
				scoreDataList.addAll((ArrayList<CommentBean>) msg.obj);
				adapter.refresh(scoreDataList);
				isLoadMore = false;
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_comment);

		tipsFactory = TipsFactory.getInstance();

		mContext = this;
		bean = (MerchantBean) getIntent()
				.getSerializableExtra("bean");

		init();
	}

	/**
	 * 初始化控件及数据
	 */
	public void init() {
		// Shows the loading dialog before the first load starts; the Handler dismisses it when the
		// result arrives.
		titleTv = (TextView) findViewById(R.id.comment_list_title);
		listView = (PullListView) findViewById(R.id.pulllistview);
		listView.setFadingEdgeLength(0);
		listView.setOnRefreshListener(this);
		listView.setOnScrollEndListener(this);
		noData = (RelativeLayout) findViewById(R.id.noData);
		tipsFactory.showLoadingDialog(this);
		findViewById(R.id.dianping).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						resideMenu.openMenu(1);
					}
				});
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		// The first load runs with startPos 0 and both flags false, so loadData answers with
		// message 1.
		myThread = new Thread(new MyThread());
		myThread.start();
		// Marks when data was last loaded; onResume compares against this to decide on a reload.
		loadAgainTime = System.currentTimeMillis();
		// 功能列表
		setUpMenu();
	}

	/**
	 * Fills the six menu rows with the per-star counts that loadData last saved in StaticString.
	 * Opening the menu already switches requestType to score loading.
	 */
	private ResideMenu.OnMenuListener menuListener = new ResideMenu.OnMenuListener() {
		@Override
		public void openMenu() {
			resideMenu.setCountText(0, "(" + StaticString.ALLSCORE + ")");
			resideMenu.setCountText(1, "(" + StaticString.FIVESCORE + ")");
			resideMenu.setCountText(2, "(" + StaticString.FOURSCORE + ")");
			resideMenu.setCountText(3, "(" + StaticString.THREESCORE + ")");
			resideMenu.setCountText(4, "(" + StaticString.TWOSCORE + ")");
			resideMenu.setCountText(5, "(" + StaticString.ONESCORE + ")");
			requestType = 2;
		}

		@Override
		public void closeMenu() {
			// 加载评分评论
			requestType = 2;
			// A load still running for the old list is dropped by the handler, so its flags end here.
			finishRequest();
			// A new filter starts from its first page at offset 0 with an empty list, so results
			// and the end state of the previous list are not mixed in.
			startPos = 0;
			currentPage = 1;
			scoreDataList = new ArrayList<CommentBean>();
			new Thread(new Runnable() {

				@Override
				public void run() {
					getCommentByScore(startPos);
				}
			}).start();
			// StaticString.star is the filter sent to the server; its values 1 to 5 label single
			// star ratings and 6 labels all comments.
			switch (StaticString.star) {
			case 1:
				titleTv.setText("一星点评");
				break;
				
			case 2:
				titleTv.setText("二星点评");
				break;
				
			case 3:
				titleTv.setText("三星点评");
				break;
				
			case 4:
				titleTv.setText("四星点评");
				break;
				
			case 5:
				titleTv.setText("五星点评");
				break;
				
			case 6:
				titleTv.setText("全部点评");
				break;
			}
		}
	};
	private TextView titleTv;

	/**
	 * 初始化菜单
	 */
	private void setUpMenu() {
		// Attaches a side menu scaled to half size; its open and close events go to menuListener.
		resideMenu = new ResideMenu(this);
		resideMenu.attachToActivity(this);
		resideMenu.setBackgroundColor(getResources().getColor(R.color.white));

		resideMenu.setShadowVisible(false);

		resideMenu.setMenuListener(menuListener);
		resideMenu.setScaleValue(0.5f);
	}

	/**
	 * 获取评论列表
	 */
	private void loadData(final int startPos, final int pageSize) {
		// Runs on a background thread. It registers a fresh result list as the newest load before
		// the request, so any older load still running is ignored by the Handler.
		requestType = 1;
		final ArrayList<CommentBean> more = new ArrayList<CommentBean>();
		dataListMore = more;
		try {
			JSONObject result = lc
					.requestCommentList("getComments", bean.getShop_id(),
							startPos, pageSize);
			Log.i("commentList", "--->list:" + result.toString());

			// The score field is itself a JSON string; its per-star counts are stored in
			// StaticString for the menu to show.
			String scoreStr = result.getString("score");
			JSONObject scoreObject = new JSONObject(scoreStr);
			StaticString.ALLSCORE = scoreObject.getInt("score_all");
			StaticString.FIVESCORE = scoreObject.getInt("score_5");
			StaticString.FOURSCORE = scoreObject.getInt("score_4");
			StaticString.THREESCORE = scoreObject.getInt("score_3");
			StaticString.TWOSCORE = scoreObject.getInt("score_2");
			StaticString.ONESCORE = scoreObject.getInt("score_1");
			// Total number of comments for the shop, used to compute how many pages exist.
			final int count = result.getInt("count");
			String dataString = result.getString("data");
			if (dataString != "null" && dataString.equals("") == false) {
				final JSONArray dataArray = new JSONArray(dataString);
				for (int i = 0; i < dataArray.length(); i++) {
					final JSONObject object = (JSONObject) dataArray.get(i);
					final CommentBean bean = new CommentBean();
					bean.setName(object.getString("user_name"));
					bean.setTime(object.getString("create_time"));
					bean.setUser_id(object.getInt("user_id"));
					bean.setScore(object.getDouble("avg_score"));
					bean.setPrice(object.getDouble("consume"));
					bean.setDestration(object.getString("content"));
					bean.setHeadImg(object.getString("headimg"));
					bean.setImgs(object.getString("imglist"));

					more.add(bean);
				}
				// pageSize 10 pageTotal 具体数值
				if (count % 10 == 0) {
					pageTotal = count / PAGE_SIZE;
				} else {
					pageTotal = count / PAGE_SIZE + 1;
				}
				// With 3 pages, reaching currentPage 3 sets isEnd, which blocks onScrollEnd and
				// shows the end footer.
				if (currentPage == pageTotal) {
					isEnd = true;
				} else {
					isEnd = false;
				}
			} else {
				throw new WSError("NO DATA", 2);
			}
		} catch (final JSONException e) {
			e.printStackTrace();
			mWSError = new WSError(e.getMessage(), 1);
		} catch (final ParseException e) {
			e.printStackTrace();
			mWSError = new WSError(e.getMessage(), 1);
		} catch (final WSError e) {
			e.printStackTrace();
			mWSError = e;
		}
		// 调用handler
		if (mWSError == null) {
			if (isDownRefreshing) {
				handler.obtainMessage(2, more).sendToTarget();
			} else if (isLoadMore) {
				handler.obtainMessage(3, more).sendToTarget();
			} else {
				handler.obtainMessage(1, more).sendToTarget();
			}
		} else {
			handler.sendEmptyMessage(0);
		}
	}

	/**
	 * 获取评分的评论
	 * 
	 * @param position
	 *            起始位置
	 */
	private void getCommentByScore(final int position) {
		// Same flow as loadData for the star filter in StaticString.star, always asking for 10
		// rows from the given offset.
		requestType = 2;
		final ArrayList<CommentBean> more = new ArrayList<CommentBean>();
		dataListMore = more;
		// 1,有数据 2，shop_id不存在，3,对应店铺不存在，4，请输入正确的星等，5，获取评论信息失败
		int resultCode = 0;
		try {
			JSONObject result = lc.getCommentByScore("getCommentByScore",
					bean.getShop_id(), StaticString.star, position, 10);
			String dataString = result.getString("data");
			// The server's result code is read before the rows are parsed; only code 1 lets the
			// parsed rows reach the list.
			resultCode = result.getInt("result");
			if (dataString.length() > 0) {
				jsonArrayGroup = new JSONArray(dataString);
				for (int i = 0; i < jsonArrayGroup.length(); i++) {
					JSONObject commentJObject = jsonArrayGroup
							.getJSONObject(i);
					CommentBean bean = new CommentBean();
					bean.setName(commentJObject.getString("user_name"));
					bean.setTime(commentJObject.getString("create_time"));
					bean.setUser_id(commentJObject.getInt("user_id"));
					bean.setScore(commentJObject.getDouble("avg_score"));
					bean.setPrice(commentJObject.getDouble("consume"));
					bean.setDestration(commentJObject.getString("content"));
					bean.setHeadImg(commentJObject.getString("headimg"));
					bean.setImgs(commentJObject.getString("imglist"));
					more.add(bean);
				}
				int count = result.optInt("count");
				// pageSize 10 pageTotal 具体数值
				if (count % 10 == 0) {
					pageTotal = count / PAGE_SIZE;
				} else {
					pageTotal = count / PAGE_SIZE + 1;
				}
				if (currentPage == pageTotal) {
					isEnd = true;
				} else {
					isEnd = false;
				}
			} else {
				// 没有数据
				throw new WSError("NO DATA", 2);
			}
		} catch (final JSONException e) {
			e.printStackTrace();
			mWSError = new WSError(e.getMessage(), 1);
		} catch (final ParseException e) {
			e.printStackTrace();
			mWSError = new WSError(e.getMessage(), 1);
		} catch (final WSError e) {
			e.printStackTrace();
			mWSError = e;
		}
		if (mWSError == null) {
			// A success with zero rows sends only message 4, so the flags are cleared and the list
			// is left as it was.
			if (resultCode == 1) {
				if (more.size() == 0) {
					handler.sendEmptyMessage(4);
				} else {
					if (isDownRefreshing) {
						handler.obtainMessage(12, more).sendToTarget();
					} else if (isLoadMore) {
						handler.obtainMessage(13, more).sendToTarget();
					} else {
						handler.obtainMessage(11, more).sendToTarget();
					}
				}
			} else if (resultCode == 2) {
				handler.sendEmptyMessage(5);
			} else if (resultCode == 3) {
				handler.sendEmptyMessage(6);
			} else if (resultCode == 4) {
				handler.sendEmptyMessage(7);
			} else if (resultCode == 5) {
				handler.sendEmptyMessage(8);
			}
			// Non-success codes get message 4 after their toast, so the refresh or load-more state
			// still ends.
			if (resultCode != 1) {
				handler.sendEmptyMessage(4);
			}
		} else {
			handler.sendEmptyMessage(0);
		}
	}

	@Override
	public void onScrollEnd() {
		// Only one load at a time: scrolling to the end does nothing during a refresh, during
		// another load-more, or after the last page.
		if (isDownRefreshing || isEnd || isLoadMore) {
			return;
		}
		isLoadMore = true;
		preCurrentPage = currentPage;
		currentPage++;
		// From page 1, preCurrentPage becomes 1, currentPage becomes 2 and startPos becomes 1 * 10
		// = 10, the first row of page two.
		startPos = preCurrentPage * PAGE_SIZE;
		// The footer is always loading here, so the request starts at once. A later tap on the
		// footer comes back through onScrollEnd and asks for the next page.
		if (listView.isBottomLoading) {
			if (requestType == 1) {
				new Thread(new MyThread()).start();
			} else if (requestType == 2) {
				new Thread(new Runnable() {

					@Override
					public void run() {
						getCommentByScore(startPos);
					}
				}).start();
			}
			return;
		}
		// If the footer is not loading, the next page waits for a tap on the footer, which starts
		// the loader for the current requestType.
		listView.footerView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				listView.footerIsLoading();
				Toast.makeText(CommentListActivity.this, "click",
						Toast.LENGTH_SHORT).show();
				if (requestType == 1) {
					new Thread(new MyThread()).start();
				} else if (requestType == 2) {
					new Thread(new Runnable() {

						@Override
						public void run() {
							getCommentByScore(startPos);
						}
					}).start();
				}
			}
		});
	}

	@Override
	public void onRefresh() {
		// A pull during another load is ignored; otherwise it jumps back to page one at offset 0.
		if (isLoadMore || isDownRefreshing) {
			return;
		}
		preCurrentPage = currentPage;
		currentPage = 1;
		startPos = 0;
		reFresh();
	}

	/**
	 * 刷新数据
	 */
	private void reFresh() {
		// The flag is set before the thread starts, so the loader reads it and answers with a
		// refresh message.
		isDownRefreshing = true;
		if (requestType == 1) {
			new Thread(new MyThread()).start();
		} else if (requestType == 2) {
			new Thread(new Runnable() {

				@Override
				public void run() {
					getCommentByScore(startPos);
				}
			}).start();
		}
	}

	/**
	 * Stops the pull and footer animations that are running and clears both flags; the Handler
	 * calls it on failure or when no rows come back.
	 */
	private void finishRequest() {
		if (isDownRefreshing) {
			listView.onRefreshComplete();
		}
		if (isLoadMore) {
			listView.onUpRefreshComplete();
			// A failed load-more rolls the page back, so the next scroll asks for the same page
			// again.
			currentPage = preCurrentPage;
		}
		isDownRefreshing = false;
		isLoadMore = false;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads page one only on resumes after the first, and only when more than 1800000 ms
		// have passed since the last load.
		if (loadAgain) {
			nowTime = System.currentTimeMillis();
			// 超过30分钟重新加载
			if (nowTime - loadAgainTime > 1800000L) {
				listView.loading();
				preCurrentPage = currentPage;
				currentPage = 1;
				startPos = 0;
				reFresh();
				loadAgainTime = nowTime;
			}
		}
		// Set after the check, so the first resume after onCreate is skipped.
		loadAgain = true;
	}

	/**
	 * Reads startPos when the thread runs, not when it is created, so the offset set by the caller
	 * just before start() is used.
	 */
	class MyThread implements Runnable {

		@Override
		public void run() {
			loadData(startPos, PAGE_SIZE);
		}

	}
}
