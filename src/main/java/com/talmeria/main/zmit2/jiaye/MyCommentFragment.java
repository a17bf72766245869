/*
 * Shows the signed-in user's comments in a pull-to-refresh list and lets them delete one. Pages of
 * 10 are fetched through LogicProxy on worker threads, turned into MerchantBean items, and posted
 * to the handler, which updates the list and footer on the main thread. onResume starts the first
 * page, onRefresh reloads page one, onScrollEnd fetches the next page, and the adapter's message 5
 * starts a confirmed delete. The flags isDownRefreshing and isLoadMore, the page counters and
 * mWSError are shared between worker threads and the handler; the flags decide which message a
 * finished load sends.
 */
package com.talmeria.main.zmit2.jiaye;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.talmeria.comm.PullListView;
import com.talmeria.comm.WSError;
import com.talmeria.dianping.R;
import com.talmeria.main.zmit2.adapter.MyCommentListAdpater;
import com.talmeria.main.zmit2.bean.MerchantBean;
import com.talmeria.main.zmit2.commom.TipsFactory;
import com.talmeria.model.LogicProxy;

import java.util.ArrayList;

import org.apache.http.ParseException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyCommentFragment extends Fragment implements
		PullListView.OnRefreshListener, PullListView.OnScrollEndListener{
	private View view;
	private PullListView listView;
	private MyCommentListAdpater adapter;
	private LogicProxy lc = new LogicProxy();
	private JSONArray jsonArrayGroup = null;
	private WSError mWSError = null;
	private int startPos = 0;
	private int pageTotal = -1;
	private int currentPage = 1;
	private int preCurrentPage = 1;
	private boolean isDownRefreshing = false;
	private boolean isEnd = false;
	private boolean isLoadMore = false;
	private ArrayList<MerchantBean> dataList;
	private ArrayList<MerchantBean> dataListMore;
	private TipsFactory tipsFactory;

	/**
	 * Main-thread receiver for every worker result and for adapter requests, keyed by message
	 * code: 0 error, 1 first or next page, 2 refreshed page one, 3 appended page, 5 delete prompt,
	 * 6 delete succeeded, 7 delete refused, 8 no more data.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Nothing is left to update once the fragment has left its activity.
			if (getActivity() == null) {
				return;
			}
			switch (msg.what) {
			// Failure path from a load or a delete. It shows the stored error, ends both refresh
			// animations and clears the loading flags so another load can start.
			case 0:
				listView.removeFoot();
				new Handler().postDelayed(
						new Thread(new Runnable() {
							@Override
							public void run() {
								listView.addEndFoot();
							}
						}), 300);
				tipsFactory.dismissLoadingDialog();
				if (mWSError != null) {
					Toast.makeText(getActivity(), mWSError.getTip(getActivity()),
							Toast.LENGTH_LONG).show();
				}
				mWSError = null;
				listView.onRefreshComplete();
				listView.onUpRefreshComplete();
				isDownRefreshing = false;
				// A failed next-page load rolls the counter back, e.g. currentPage 2 with
				// preCurrentPage 1 returns to 1, so the next scroll asks for the same page again.
				if (isLoadMore) {
					currentPage = preCurrentPage;
				}
				isLoadMore = false;
				break;
			case 1:
				dataList.addAll((ArrayList<MerchantBean>) msg.obj);
				if(isEnd){
					listView.removeFoot();
					listView.addEndFoot();
				}else{
					listView.removeEndFoot();
					listView.addFoot();
				}
				tipsFactory.dismissLoadingDialog();
				// The adapter is built on the first result, or by message 2 if that load failed. Later
				// results hand it the current list, which onResume replaces on every resume.
				if (adapter == null) {
					createAdapter();
					listView.setAdapter(adapter);
				} else {
					adapter.refresh(dataList);
				}
				listView.footerLoadfinished();
				listView.addFoot();
				break;

			// Pull-down result: the list is emptied first, so page one replaces the old rows.
			case 2:
				dataList.clear();
				dataList.addAll((ArrayList<MerchantBean>) msg.obj);
				if(isEnd){
					listView.removeFoot();
					listView.addEndFoot();
				}else{
					listView.removeEndFoot();
					listView.addFoot();
				}
				tipsFactory.dismissLoadingDialog();
				if (adapter == null) {
					createAdapter();
					listView.setAdapter(adapter);
				} else {
					adapter.refresh(dataList);
				}
				listView.onRefreshComplete();
				isDownRefreshing = false;
				break;
			case 3:
				dataList.addAll((ArrayList<MerchantBean>) msg.obj);
				if(isEnd){
					listView.addEndFoot();
					listView.removeFoot();
				}else{
					listView.removeEndFoot();
					listView.addFoot();
				}
				tipsFactory.dismissLoadingDialog();
				adapter.refresh(dataList);
				listView.onUpRefreshComplete();
				listView.footerLoadfinished();
				listView.addFoot();
				isLoadMore = false;
				break;
			case 4:
				if(isEnd){
					listView.addEndFoot();
					listView.removeFoot();
				}else{
					listView.removeEndFoot();
					listView.addFoot();
				}
				Toast.makeText(getActivity(), "数据为空", Toast.LENGTH_SHORT)
						.show();
				break;
			case 5: {
				// msg.obj holds the row index sent by the adapter; the dialog reads dataList at
				// that index only when the user confirms.
				final int position = (Integer) msg.obj;
				View view = LayoutInflater.from(getActivity()).inflate(
						R.layout.addcancel, null);
				final Dialog dialog = new Dialog(getActivity(), R.style.dialog);
				dialog.setContentView(view);
				dialog.show();

				Button tipContent = (Button) view
						.findViewById(R.id.tips_content);
				tipContent.setText("确认删除此条点评？");
				Button cancel = (Button) view.findViewById(R.id.dialog_cancel);
				Button yes = (Button) view.findViewById(R.id.dialog_ok);

				cancel.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						dialog.dismiss();

					}
				});
				yes.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						MerchantBean temp = dataList
								.get(position);
						deleteThread(temp);
						dialog.dismiss();
					}
				});
				break;
			}
			case 6: {
				Toast.makeText(getActivity(), "删除成功", Toast.LENGTH_SHORT)
						.show();
				// Setting this flag makes the reload from offset 0 arrive as message 2, so the
				// list is replaced rather than appended.
				isDownRefreshing = true;
				reLoadData(0);
				break;
			}
			case 7: {
				tipsFactory.dismissLoadingDialog();
				Toast.makeText(getActivity(), "您没有权限删除", Toast.LENGTH_SHORT)
						.show();
				break;
			}

			// Sent before the list message when the server returns no data; the empty list that
			// follows still reaches case 1, 2 or 3.
			case 8:
				// 数据加载到底了
				listView.removeFoot();
				new Handler()
						.postDelayed(
								new Thread(new Runnable() {
									@Override
									public void run() {
										listView.addEndFoot();
									}
								}), 100);
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		tipsFactory = TipsFactory.getInstance();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.activity_mycomment, null);
		listView = (PullListView) view.findViewById(R.id.pulllistview);
		listView.setFadingEdgeLength(0);
		listView.setOnRefreshListener(this);
		listView.setOnScrollEndListener(this);
		// The dialog stays up until the handler gets message 0, 1, 2, 3 or 7.
		tipsFactory.showLoadingDialog(getActivity());
		return view;
	}

	protected void createAdapter() {
		adapter = new MyCommentListAdpater(getActivity(), dataList, handler);

	}

	/**
	 * 回滚到原始位置重新加载
	 */
	private void reLoadData(final int startPos) {
		new Thread(new Runnable() {
			public void run() {
				loadData(startPos);
			}
		}).start();
	}

	// 读取服务器数据
	private void loadData(int startPos) {
		// Runs on a worker thread. The request asks for 10 rows from startPos, and the handler
		// message that follows depends on which load started it.
		JSONObject jsonObject;
		dataListMore = new ArrayList<MerchantBean>();
		try {
			jsonObject = lc.userComment("userComment", startPos, 10);

			String dataString = jsonObject.getString("data");
			Log.i("dataString", "--->data:" + dataString);
			// A literal "null" or an empty "data" string means no rows, which marks the end and
			// posts message 8.
			if (!"null".equals(dataString) && !dataString.equals("")) {
				jsonArrayGroup = new JSONArray(dataString);

				for (int i = 0; i < jsonArrayGroup.length(); i++) {
					JSONObject commentJObject = jsonArrayGroup
							.getJSONObject(i);
					MerchantBean bean = new MerchantBean();
					bean.setTime(commentJObject.getString("create_time"));
					bean.setDescription(commentJObject.getString("content"));
					bean.setTaste_score(commentJObject.getString("taste_score"));
					bean.setEnv_score(commentJObject.getString("env_score"));
					bean.setSev_score(commentJObject.getString("sev_score"));
					bean.setCnName(commentJObject.getString("cnName"));
					bean.setAvg_score(commentJObject.getString("avg_score"));
					bean.setAvg_pay(commentJObject.getString("consume"));
					bean.setComment_id(commentJObject.getInt("comment_id"));
					bean.setShop_id(commentJObject.getInt("shop_id"));
					dataListMore.add(bean);
				}
				// A short page means the server has nothing more, e.g. 7 rows sets isEnd, while 10
				// rows allows another load.
				if (dataListMore.size() < 10) {
					isEnd = true;
				} else {
					isEnd = false;
				}
			} else {
				isEnd = true;
				handler.sendEmptyMessage(8);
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
		// Refresh takes precedence over load-more. With neither flag set, as in the first load
		// from onResume, the rows go to message 1.
		if (mWSError == null) {
			if (isDownRefreshing) {
				handler.obtainMessage(2, dataListMore).sendToTarget();
			} else if (isLoadMore) {
				handler.obtainMessage(3, dataListMore).sendToTarget();
			} else {
				handler.obtainMessage(1, dataListMore).sendToTarget();
			}
		} else {
			handler.sendEmptyMessage(0);
		}
	}

	// 监听加载
	@Override
	public void onScrollEnd() {
			// Ignored while any load is running or after the last page.
			if (!isDownRefreshing && !isEnd && !isLoadMore) {
				isLoadMore = true;
				preCurrentPage = currentPage;
				currentPage++;
				// The offset comes from the page just loaded, e.g. after page 1 the counter moves
				// to 2 and the fetch starts at row 10.
				startPos = preCurrentPage * 10;
				// If the list is already showing its loading footer the fetch starts at once.
				// Otherwise it waits for a tap on the footer, and isLoadMore stays set until then,
				// which blocks other loads.
				if (listView.isBottomLoading) {
					new Thread(new MyThread()).start();
					return;
				}
			listView.footerView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					listView.footerIsLoading();
					new Thread(new MyThread()).start();
				}
			});
			}
	}

	@Override
	public void onRefresh() {
		// A refresh is skipped while a load is running, so two pages never arrive for the same
		// list.
		if (!isLoadMore && !isDownRefreshing) {
			reFresh();
		}
	}

	private void reFresh() {
		isDownRefreshing = true;
		startPos = 0;
		currentPage = 1;
		new Thread(new Runnable() {
			public void run() {
				loadData(startPos);
			}
		}).start();
	}

	/**
	 * Reads the startPos field when it runs, so it fetches whatever offset the caller set just
	 * before starting it.
	 */
	class MyThread extends Thread {
		@Override
		public void run() {
			loadData(startPos);
			super.run();
		}
	}

	@Override
	public void onResume() {
		// Each resume builds a fresh list and resets the paging state, so the list is always
		// reloaded from the first page.
		dataList = new ArrayList<MerchantBean>();
		isDownRefreshing = false;
		isLoadMore = false;
		isEnd=false;
		startPos = 0;
		currentPage = 1;
		// 初始读取10条数据
		new MyThread().start();
		super.onResume();
	}
	
	private void deleteThread(final MerchantBean bean) {
		tipsFactory.showLoadingDialog(getActivity());
		new Thread(new Runnable() {
			public void run() {
				delectMyComment(bean);
			}
		}).start();
	}
	/**
	 * Runs on a worker thread. Only a "result" of 1 counts as success; any other value means the
	 * server refused the delete. A missing field or a request error goes to message 0 instead.
	 */
	public void delectMyComment(MerchantBean bean) {
		JSONObject jsonObject;
		// Stays 0 if the request throws, but then mWSError is set and the code is not used.
		int resultCode = 0;
		try {
			jsonObject = lc.requestDelectMyComment("deleteComment",
					bean.getComment_id());
			jsonObject.getString("data");
			resultCode = jsonObject.getInt("result");
			}  catch (JSONException e) {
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
			if(resultCode==1){
				handler.sendEmptyMessage(6);
			} else{
				handler.sendEmptyMessage(7);
			}
			
		} else {
			handler.sendEmptyMessage(0);
		}
		
	}
}
