/*
 * Shows the user's favourite merchants in a pull-to-refresh list that is loaded page by page.
 * Network work runs on background threads (MyThread, the refresh Runnable and the unfavourite
 * thread), and each one posts a message code to the handler, which updates the list, footer,
 * dialogs and toasts on the handler's thread. The shared flags isDownRefreshing and isLoadMore
 * decide which code loadData posts, and while either is set new refresh or scroll loads are
 * ignored. currentPage, preCurrentPage and startPos track paging. The adapter is given the
 * handler, and a message 10 carrying a row position opens a confirm dialog whose yes button
 * unfavourites that merchant and then reloads from the first page.
 */
package com.talmeria.main.zmit2.comment.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.talmeria.comm.PullListView;
import com.talmeria.comm.WSError;
import com.talmeria.dianping.R;
import com.talmeria.main.zmit2.adapter.MerchantSortAdapter;
import com.talmeria.main.zmit2.bean.MerchantBean;
import com.talmeria.main.zmit2.commom.TipsFactory;
import com.talmeria.main.zmit2.register.LoginActivity;
import com.talmeria.model.LogicProxy;

import java.util.ArrayList;

import org.apache.http.ParseException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyCollectMerchant extends Fragment implements PullListView.OnRefreshListener,PullListView.OnScrollEndListener {

	private PullListView listView;
	private TipsFactory tipsFactory;
	/**
	 * The list behind the adapter: messages 1 and 2 append to it in place, and message 3 clears
	 * and refills the same object.
	 */
	private ArrayList<MerchantBean> dataList=new ArrayList<MerchantBean>();
	/**
	 * The page parsed by the latest loadData; it is a new list on every call and is handed to the
	 * handler as msg.obj.
	 */
	private ArrayList<MerchantBean> dataListMore;
	private LogicProxy lc = new LogicProxy();
	private WSError mWSError = null;
	private JSONArray jsonArrayGroup = null;
	/**
	 * Offset sent to the server; onScrollEnd sets it to preCurrentPage * PAGE_SIZE, and a refresh
	 * or unfavourite sets it back to 0.
	 */
	private int startPos = 0;
	private static final int PAGE_SIZE = 10;
	private int pageSize = PAGE_SIZE;
	/**
	 * Stays -1 until a response with a non-empty "data" string sets it.
	 */
	private int pageTotal = -1;
	private int currentPage = 1;
	/**
	 * The page before the latest load-more; a failed load-more restores currentPage from it.
	 */
	private int preCurrentPage = 1;
	private boolean isDownRefreshing = false;
	private boolean isEnd = false;
	private boolean isLoadMore = false;
	private MerchantSortAdapter adapter;
	/**
	 * The unfavourite thread declares its own resultCode, which shadows this field.
	 */
	private int resultCode = 1;
	/**
	 * The row picked by message 10; the dialog's yes button and message 8 both act on it.
	 */
	private MerchantBean bean;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate so the helper is ready before any view or load exists.
		tipsFactory = TipsFactory.getInstance();
		Toast.makeText(getActivity(), "长按获取更多操作", Toast.LENGTH_SHORT).show();
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with no parent, so the layout's root parameters are not applied from a
		// container.
		View view = inflater.inflate(R.layout.fragment_collect, null);
		
		listView = (PullListView)view.findViewById(R.id.listview);		
		listView.setOnRefreshListener(this);
		listView.setOnScrollEndListener(this);
		listView.setFadingEdgeLength(0);
		
		// Both flags are still false here, so this first load posts message 1 and its rows are
		// appended.
		new MyThread().start();
		return view;
	}

	/**
	 * Created as a field with the no-argument constructor, so it is bound to the Looper of the
	 * thread that constructs the fragment, and every UI change in this class goes through it.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			tipsFactory.dismissLoadingDialog();
			// Nothing is left to update once the fragment has left its activity.
			if (getActivity() == null) {
				return;
			}
			switch (msg.what) {
			case 100:// 未登录
				showShortToast("请登录");
				Intent intent=new Intent(getActivity(), LoginActivity.class);
				intent.putExtra("postcontent", 12345);
				startActivity(intent);
				break;
			case 0:// 请求异常
				if (isEnd) {
					// isEnd still holds the result of the last successful load, so the footer
					// matches the data already shown.
					listView.removeFoot();
					listView.addEndFoot();
				} else {
					listView.removeEndFoot();
					listView.addFoot();
				}
				tipsFactory.dismissLoadingDialog();
				Toast.makeText(getActivity(),
						mWSError.getTip(getActivity()), Toast.LENGTH_LONG)
						.show();
				// loadData never clears mWSError itself, so clearing it here is what lets the next
				// successful load post a data message instead of another 0.
				mWSError = null;
				if (isDownRefreshing) {
					listView.onRefreshComplete();
				}
				if (isLoadMore) {
					// Rolls back the page advanced by onScrollEnd. Example: page 1 moves to 2 with
					// startPos 10; on failure currentPage returns to 1, so the next scroll end
					// computes startPos 10 again.
					currentPage = preCurrentPage;
					listView.onUpRefreshComplete();
					listView.footerLoadfinished();
				} else if (adapter == null) {
					// Nothing is shown yet, so the footer's next page is the first.
					currentPage = 0;
				}
				isDownRefreshing = false;
				isLoadMore = false;
				break;
			case 1:// 第一次加载
				// A first load appends without clearing, so rows already in dataList stay.
				dataList.addAll((ArrayList<MerchantBean>) msg.obj);
				if (isEnd) {
					listView.removeFoot();
					listView.addEndFoot();
				} else {
					listView.removeEndFoot();
					listView.addFoot();
				}
				if (adapter == null) {
					// The adapter is created once around dataList; later results reach it through
					// refresh.
					adapter = new MerchantSortAdapter(getActivity(),
							dataList,handler);					
					listView.setAdapter(adapter);
				} else {
					adapter.refresh(dataList);					
				}
				tipsFactory.dismissLoadingDialog();

				listView.footerLoadfinished();
				listView.addFoot();
				break;
			case 2:// 加载更多
				dataList.addAll((ArrayList<MerchantBean>) msg.obj);
				if (isEnd) {
					listView.removeFoot();
					listView.addEndFoot();
				} else {
					listView.removeEndFoot();
					listView.addFoot();
				}
				tipsFactory.dismissLoadingDialog();

				listView.onUpRefreshComplete();
				if (adapter == null) {
					adapter = new MerchantSortAdapter(getActivity(),
							dataList,handler);
					listView.setAdapter(adapter);
				} else {
					adapter.refresh(dataList);
				}
				// Clearing the flag lets the next onScrollEnd start another page.
				isLoadMore = false;
				
				listView.footerLoadfinished();
				listView.addFoot();
				break;
			case 3:
				// Clearing in place keeps the same list object that was handed to the adapter.
				dataList.clear();
				dataList.addAll((ArrayList<MerchantBean>) msg.obj);
				if (isEnd) {
					listView.removeFoot();
					listView.addEndFoot();
				} else {
					listView.removeEndFoot();
					listView.addFoot();
				}
				tipsFactory.dismissLoadingDialog();

				listView.onRefreshComplete();
				if (adapter == null) {
					adapter = new MerchantSortAdapter(getActivity(),
							dataList,handler);
					listView.setAdapter(adapter);
				} else {
					adapter.refresh(dataList);
				}
				isDownRefreshing = false;
				break;
			case 4:
				showShortToast("请添加商铺id");
				break;
			case 5:
				showShortToast("对应店铺不存在");
				break;
			case 6:
				showShortToast("对应店铺没有被收藏");
				break;
			case 7:
				showShortToast("店铺取消收藏失败");
				break;
			case 8:
				showShortToast("取消收藏成功");
				// delectShouCang left isDownRefreshing set on success, so the reload started here
				// posts message 3 and replaces the whole list from page 1.
				bean.setFav(0);
				startPos = 0;
				currentPage = 1;
				new MyThread().start();
				break;
			case 10:// 确认是否取消收藏该条目
				// msg.obj must be an Integer row index into dataList.
				int position=(Integer) msg.obj;
				// Kept in the field rather than a local so that the yes listener and the later
				// message 8 use the same merchant.
				bean=dataList.get(position);
				View cusView = LayoutInflater.from(getActivity()).inflate(
						R.layout.addcancel, null);
				((Button)cusView.findViewById(R.id.tips_content)).setText("是否取消收藏？");
				final Dialog dialog = new Dialog(getActivity(),
						R.style.dialog);
				dialog.setContentView(cusView);
				dialog.show();
				
				Button cancel = (Button) cusView.findViewById(R.id.dialog_cancel);
				Button yes = (Button) cusView.findViewById(R.id.dialog_ok);
				cancel.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				yes.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
						delectShouCang(bean);
					}
				});
				break;
			default:
				break;
			}
		};
	};

	class MyThread extends Thread {
		@Override
		public void run() {
			loadData();
			// Thread.run with no Runnable target does nothing, so this call adds no work.
			super.run();
		}
	}

	/**
	 * Fetches pageSize items from startPos. The list is replaced if isDownRefreshing is set, else
	 * appended, and isDownRefreshing is checked before isLoadMore. An empty "data" string adds
	 * nothing and marks the end.
	 */
	public void loadData() {
		// A new list on every call, so the list already posted to the handler is not changed by a
		// later load.
		dataListMore = new ArrayList<MerchantBean>();
		try {
			JSONObject result = lc.getMyCollectMerchant(
					"getFavShop", startPos, pageSize);
			
			// A missing "data" key throws JSONException and is reported as an error; a missing
			// "result" gives optInt's default of 0.
			String dataString = result.getString("data");
			resultCode = result.optInt("result");
			if (!dataString.equals("")) {
				jsonArrayGroup = new JSONArray(dataString);
				for (int i = 0; i < jsonArrayGroup.length(); i++) {
					ArrayList<String> tag=new ArrayList<String>();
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
					// optString returns an empty string when "distance" is absent, so the bean
					// never gets null here.
					bean.setDistance(object.optString("distance"));
					JSONArray tagList=object.optJSONArray("tagList");
					// tagList is optional; when it is absent the loop body never runs and the bean
					// gets an empty tag list.
					for(int j=0;tagList!=null&&j<tagList.length(); j++){
						tag.add((String)tagList.get(j));						
					}
					bean.setTagList(tag);
					dataListMore.add(bean);
				}					
				
				// count is the server's total, and pageTotal is its ceiling over 10: 25 gives 3
				// and 20 gives 2. isEnd is set once currentPage is at or past pageTotal. count 0
				// gives pageTotal 0, so isEnd is true on page 1.
				int count=result.getInt("count");
				if (count % 10 == 0) {
					pageTotal = count / 10;
				} else {
					pageTotal = count / 10 + 1;
				}
				if (currentPage >= pageTotal) {
					isEnd = true;
				} else {
					isEnd = false;
				}
			} else {
				isEnd = true;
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
		// Any caught exception sets mWSError and posts 0 in place of data, and the flags are
		// tested in the order refresh, load-more, first load.
		if (mWSError == null) {
			if (isDownRefreshing) {
				// 如果是下拉刷新
				handler.obtainMessage(3, dataListMore).sendToTarget();
			} else if (isLoadMore) {
				// 第一次刷新拖动后导致的刷新数据
				handler.obtainMessage(2, dataListMore).sendToTarget();
			} else {
				// 第一次加载
				handler.obtainMessage(1, dataListMore).sendToTarget();
			}
		} else {
			// 异常
			handler.sendEmptyMessage(0);
		}
	}

	public void onClick(View v) {
	}

	@Override
	public void onScrollEnd() {
		// Ignores the scroll end while any load is running or the last page has already been
		// reached.
		if (isDownRefreshing || isEnd || isLoadMore) {
			return;
		}
		
		isLoadMore = true;
		preCurrentPage = currentPage;
		currentPage++;
		// preCurrentPage is the page count already shown, so page 1 becomes startPos 10 and
		// currentPage 2.
		startPos = preCurrentPage * PAGE_SIZE;
		if (listView.isBottomLoading) {
			// If the footer is already loading, the next page is fetched at once.
			new MyThread().start();
			return;
		}
		// Otherwise the fetch waits for a tap on the footer; isLoadMore is already true, so
		// further scroll ends are ignored until that load finishes.
		listView.footerView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Toast.makeText(getActivity(), "click", Toast.LENGTH_SHORT).show();
				listView.footerIsLoading();
				new MyThread().start();
			}
		});
	}

	@Override
	public void onRefresh() {
		if (isLoadMore || isDownRefreshing) {
            return;
        }

        // 下拉刷新
		isDownRefreshing = true;
		new Thread(new Runnable() {
        	
            @Override
            public void run() {
                // The offset and currentPage both return to the first page.
                startPos = 0;                
                currentPage = 1;
                loadData();
            }
        }).start();
	}
	public void delectShouCang(final MerchantBean bean){
		// Set before the request so scroll and refresh gestures are blocked while it runs, and so
		// that a success reloads as a refresh.
		isDownRefreshing=true;
		// The handler dismisses this dialog when it gets any message.
		tipsFactory.showLoadingDialog(getActivity());
		new Thread() {
			// Starts at 0, so if the request throws, the value stays 0 and only the mWSError
			// branch runs.
			int resultCode = 0;
			@Override
			public void run() {
				try {
					resultCode=lc.favShop("deleteFav", bean.getShop_id()).getInt("result");
				} catch (JSONException e) {
					e.printStackTrace();
					mWSError = new WSError(e.getMessage(),1);
				} catch (ParseException e) {
					e.printStackTrace();
					mWSError = new WSError(e.getMessage(),1);
				} catch (WSError e) {
					e.printStackTrace();
					mWSError = e;
				}
				// Result mapping: 1→8, 100→100, 2→4, 3→5, 4→6, 5→7. Any other value sends
				// nothing, so the loading dialog stays up.
				if(mWSError!=null||resultCode!=1){
					// Any failure clears the flag so gestures work again; on success it stays set
					// for the reload that message 8 starts.
					isDownRefreshing=false;
				}
				if(mWSError!=null){
					handler.sendEmptyMessage(0);
				}else if(resultCode==1){
					handler.sendEmptyMessage(8);
				}else if(resultCode==100){
					handler.sendEmptyMessage(100);
				}else if(resultCode==2){
					handler.sendEmptyMessage(4);
				}else if(resultCode==3){
					handler.sendEmptyMessage(5);
				}else if(resultCode==4){
					handler.sendEmptyMessage(6);
				}else if(resultCode==5){
					handler.sendEmptyMessage(7);
				}
			}
		}.start();
		
	}
	protected void showShortToast(String pMsg) {
		// The toast is built with empty text and the message is set afterwards with setText.
		Toast toast = Toast.makeText(getActivity(), "", Toast.LENGTH_SHORT);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setText(pMsg);
		toast.show();
	}

	

}
