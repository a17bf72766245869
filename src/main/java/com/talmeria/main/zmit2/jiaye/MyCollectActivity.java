/*
 * Lists the user's favourite shops with paging and lets the user remove one. onResume, pulls
 * (onRefresh, through reFresh) and scroll-end events start worker threads that call loadData with
 * startPos. loadData fetches PAGE_SIZE shops, parses them into MerchantBean rows and posts handler
 * codes 0 to 3, and the handler on the UI thread builds or refreshes FuJinAdapter and sets the
 * footer. The handler is also passed to FuJinAdapter: code 10 opens a confirm dialog, and
 * delectShouCang reports the server's answer through codes 11 to 16 and 100. The isLoadMore and
 * isDownRefreshing flags are shared between the threads and the handler, and reFresh checks them
 * before it starts a pull.
 */
package com.talmeria.main.zmit2.jiaye;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.talmeria.comm.PullListView;
import com.talmeria.comm.WSError;
import com.talmeria.dianping.R;
import com.talmeria.main.zmit2.adapter.FuJinAdapter;
import com.talmeria.main.zmit2.bean.MerchantBean;
import com.talmeria.main.zmit2.commom.TipsFactory;
import com.talmeria.main.zmit2.manager.MBaseActivity;
import com.talmeria.main.zmit2.register.LoginActivity;
import com.talmeria.model.LogicProxy;

import java.util.ArrayList;

import org.apache.http.ParseException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户收藏的商家列表
 *
 */
public class MyCollectActivity extends MBaseActivity implements View.OnClickListener,
        PullListView.OnRefreshListener,PullListView.OnScrollEndListener {

    private LinearLayout backLinear;
    private LogicProxy lc = new LogicProxy();
    private PullListView listView;
    private JSONArray jsonArrayGroup = null;
    private ArrayList<MerchantBean> dataList;

    private FuJinAdapter adapter;
    private WSError mWSError = null;
    private ArrayList<MerchantBean> datas;
    private ArrayList<MerchantBean> dataListMore;
    private Thread myThread = null;
    private MerchantBean bean;
    /**
     * Each request asks for this many shops, startPos moves by this amount per page, and the page
     * count divides by it.
     */
    private static final int PAGE_SIZE = 10;
    private int startPos = 0;
    private int pageTotal = -1;
    /**
     * currentPage counts from 1 and is compared with pageTotal to set isEnd; preCurrentPage keeps
     * the page from before a load-more so a failed load can roll back to it.
     */
    private int currentPage = 1;
    private int preCurrentPage = 1;
    private boolean isDownRefreshing = false;
    private boolean isEnd = false;
    private boolean isLoadMore = false;
    private TipsFactory tipsFactory;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collect);
        setNeedBackGesture(true);
        tipsFactory = TipsFactory.getInstance();
        backLinear = findViewById(R.id.back);
        backLinear.setOnClickListener(this);
        listView = findViewById(R.id.listview_yimin);
        listView.setOnRefreshListener(this);
        listView.setOnScrollEndListener(this);
        listView.setFadingEdgeLength(0);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Shows the loading dialog and reloads from the first page each time the activity
        // returns to the front. Messages 0 and 1 dismiss the dialog.
        startPos = 0;
        currentPage = 1;
        tipsFactory.showLoadingDialog(this);

        new MyThread().start();
    }

    /**
     * Runs on a worker thread and fetches PAGE_SIZE favourites starting at startPos. Views are
     * touched only in the handler. Message 2 appends a load-more's page to dataList; any other
     * load starts it anew.
     */
    private void loadData(int startPos) {

        if (!isLoadMore) dataList = new ArrayList<MerchantBean>();
        dataListMore = new ArrayList<MerchantBean>();

        try {
            // Runs on the worker thread; a WSError thrown here is caught below and reported
            // through message 0.
            JSONObject result = lc.getFavShop("getFavShop", startPos, PAGE_SIZE);
            String dataString = result.getString("data");
            // An empty data string marks the end. Message 0 updates the footer, and because
            // mWSError stays null the check below then also sends 1, 2 or 3 with an empty page.
            if (!dataString.equals("")) {
                jsonArrayGroup = new JSONArray(dataString);
                for (int i = 0; i < jsonArrayGroup.length(); i++) {
                    ArrayList<String> tag = new ArrayList<String>();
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
                    bean.setLat(object.getDouble("lat"));
                    bean.setLng(object.getDouble("lng"));
                    // optJSONArray gives null when tagList is missing or not an array, and the
                    // loop guard then leaves tag empty.
                    JSONArray tagList = object.optJSONArray("tagList");
                    for (int j = 0; tagList != null && j < tagList.length(); j++) {
                        tag.add((String) tagList.get(j));
                    }
                    bean.setTagList(tag);
                    this.dataListMore.add(bean);
                }

                int count =	result.getInt("count");

                // 算出页数
                if (count % PAGE_SIZE == 0) {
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
                isEnd = true;
                handler.sendEmptyMessage(0);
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

            // A pull swaps the list contents here, a load-more hands its page to the handler as
            // msg.obj, and the first load fills the new list.
            if (isDownRefreshing) {

                dataList.clear();
                dataList.addAll(dataListMore);
                handler.sendEmptyMessage(3);

            } else if (isLoadMore) {
                // The handler does the appending, so the list the adapter holds grows on the UI
                // thread during a load-more.
                handler.obtainMessage(2, dataListMore).sendToTarget();
            } else {
                dataList.addAll(dataListMore);
                handler.sendEmptyMessage(1);
            }

        } else {
            // With mWSError set, message 0 runs the handler's failure branch, which resets the
            // flags and the page.
            handler.sendEmptyMessage(0);
        }

    }

    @Override
    public void onScrollEnd() {

        if (!isEnd) {
            isLoadMore = true;
            preCurrentPage = currentPage;
            currentPage++;
            // Gives the offset of the page being requested: moving from page 2 to page 3 sets
            // startPos to 20. MyThread reads the field when it runs.
            startPos = PAGE_SIZE * preCurrentPage;
            // Loads at once and returns when the list is already loading at the bottom; otherwise
            // the footer click below starts the load, with the page already advanced.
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

        reFresh();

    }

    class MyThread extends Thread {

        @Override
        public void run() {
            // Reads the startPos field when the thread runs, so it uses the offset that onResume
            // or onScrollEnd set just before start().
            loadData(startPos);
        }

    }

    public void reFresh() {
        // Ignored while a load-more or another refresh is pending. The flags are cleared when
        // messages 2 and 3, or a failed message 0, are handled.
        if (!isLoadMore && !isDownRefreshing) {
            isDownRefreshing = true;
            currentPage = 1;
            new Thread(new Runnable() {

                @Override
                public void run() {
                    // Set on the worker thread right before loading, so the first page is fetched
                    // even if onScrollEnd had moved startPos.
                    startPos = 0;
                    loadData(startPos);

                }
            }).start();
        }


    }

    Handler handler = new Handler() {

        public void handleMessage(Message msg) {

            // Only message 10 sets bean. Message 10 must
            // carry the chosen MerchantBean in obj, and delectShouCang later reads it from this
            // field.
            if (msg.what == 10) bean = (MerchantBean) msg.obj;

            switch (msg.what) {
                case 0:

                    // Handles both failed loads and empty data strings; in each case the footer
                    // follows isEnd.
                    if (isEnd) {
                        listView.removeFoot();
                        listView.addEndFoot();
                    } else {
                        listView.removeEndFoot();
                        listView.addFoot();
                    }
                    tipsFactory.dismissLoadingDialog();
                    // Only a failure resets the flags here. After an empty page mWSError is null,
                    // and the message 1, 2 or 3 that follows handles them.
                    if (mWSError != null) {
                        if (isDownRefreshing) listView.onRefreshComplete();
                        if (isLoadMore) {
                            listView.onUpRefreshComplete();
                            // Rolls back so the next scroll end asks for the same page again: if
                            // the move to page 3 fails, currentPage returns to 2, and the retry
                            // sets currentPage to 3 and startPos to 20.
                            currentPage = preCurrentPage;
                        } else if (adapter == null) {
                            // Nothing is shown yet, so the footer's next page is the first.
                            currentPage = 0;
                        }
                        isDownRefreshing = false;
                        isLoadMore = false;
                    }
                    // Cleared because loadData takes the error path whenever this field is
                    // non-null.
                    mWSError = null;

                    break;

                case 1:
                    if (isEnd) {
                        listView.removeFoot();
                        listView.addEndFoot();
                    } else {
                        listView.removeEndFoot();
                        listView.addFoot();
                    }
                    // On the first load this creates FuJinAdapter over dataList; on later onResume
                    // reloads it calls refresh with the new list.
                    if (adapter == null) {

                        adapter = new FuJinAdapter(MyCollectActivity.this,
                                dataList, handler);
                        listView.setAdapter(adapter);

                    } else {
                        adapter.refresh(dataList);
                    }
                    tipsFactory.dismissLoadingDialog();
                    listView.footerLoadfinished();
                    listView.addFoot();
                    break;
                case 2:
                    // msg.obj is the page list that loadData sent for a load-more.
                    dataList.addAll((ArrayList<MerchantBean>) msg.obj);
                    if (isEnd) {

                        listView.removeFoot();
                        listView.addEndFoot();
                    } else {
                        listView.removeEndFoot();
                        listView.addFoot();
                    }
                    listView.onUpRefreshComplete();
                    // Built here when neither the first load nor a pull has created the adapter.
                    if (adapter == null) {
                        adapter = new FuJinAdapter(MyCollectActivity.this,
                                dataList, handler);
                        listView.setAdapter(adapter);
                    } else {
                        adapter.refresh(dataList);
                    }
                    isLoadMore = false;
                    listView.footerLoadfinished();
                    listView.addFoot();
                    break;
                case 3:

                    if (isEnd) {
                        listView.removeFoot();
                        listView.addEndFoot();
                    } else {
                        listView.removeEndFoot();
                        listView.addFoot();
                    }
                    listView.onRefreshComplete();
                    if (adapter == null) {
                        adapter = new FuJinAdapter(MyCollectActivity.this,
                                dataList, handler);
                        listView.setAdapter(adapter);
                    } else {
                        adapter.refresh(dataList);
                    }
                    // Clearing the flag lets reFresh accept the next pull.
                    isDownRefreshing = false;
                    break;

                // Opens a yes/no dialog. 是 dismisses it and removes the shop in bean from
                // favourites through delectShouCang; 否 only dismisses it.
                case 10:
                    final View view = LayoutInflater.from(MyCollectActivity.this)
                            .inflate(R.layout.addcancel, null);

                    final Dialog dialog = new Dialog(MyCollectActivity.this,
                            R.style.dialog);
                    dialog.setContentView(view);
                    dialog.show();

                    Button cancel = view.findViewById(R.id.dialog_cancel); // 否
                    cancel.setText("否");
                    Button yes = view.findViewById(R.id.dialog_ok);// 是
                    yes.setText("是");
                    Button tips_content = view.findViewById(R.id.tips_content);
                    tips_content.setText("是否取消收藏？");

                    cancel.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View arg0) {
                            dialog.dismiss();
                        }
                    });
                    yes.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View arg0) {
                            // 取消收藏
                            dialog.dismiss();
                            delectShouCang();

                        }

                    });
                    break;
                case 11:
                    // mWSError was set by delectShouCang's worker thread; it is shown and then
                    // cleared so later loads are not treated as failed.
                    showShortToast(mWSError.getTip(MyCollectActivity.this));
                    mWSError = null;
                    break;
                case 12:
                    showShortToast("取消收藏成功");
                    // Reloads from the first page; reFresh skips this if a load-more or a refresh
                    // is still pending.
                    onRefresh();
                    break;
                case 13:
                    showShortToast("请添加商铺id");
                    break;

                case 14:
                    showShortToast("对应店铺不存在");
                    break;

                case 15:
                    showShortToast("对应店铺没有被收藏");
                    break;
                case 16:
                    showShortToast("店铺取消收藏失败");
                    break;

                case 100:
                    showShortToast("请登录");
                    Intent i = new Intent(MyCollectActivity.this,
                            LoginActivity.class);
                    i.putExtra("postcontent", 12345);
                    startActivity(i);
                    break;

            }
            ;
        }

    };

    @Override
    public void onClick(View arg0) {
        switch (arg0.getId()) {
            case R.id.back:
                finish();
                break;

            default:
                break;
        }

    }

    /**
     * Sends a deleteFav request on a new thread for the shop in bean, which message 10 must have
     * set. It maps the result code to a handler message: 1 to 12, 100 to 100, and 2 to 5 to 13 to
     * 16. A JSONException leaves resultCode at 0 without setting mWSError, so no message follows
     * unless an earlier error is still pending; codes not listed also send nothing.
     */
    public void delectShouCang() {
        new Thread() {
            int resultCode = 0;

            @Override
            public void run() {
                try {

                    JSONObject result = lc.favShop("deleteFav", bean.getShop_id());
                    resultCode = result.getInt("result");

                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (ParseException e) {
                    e.printStackTrace();
                    mWSError = new WSError(e.getMessage(), 1);
                } catch (WSError e) {
                    e.printStackTrace();
                    mWSError = e;
                }
                if (mWSError != null) {
                    handler.sendEmptyMessage(11);
                } else if (resultCode == 1) {
                    handler.sendEmptyMessage(12);
                } else if (resultCode == 100) {
                    handler.sendEmptyMessage(100);
                } else if (resultCode == 2) {
                    handler.sendEmptyMessage(13);
                } else if (resultCode == 3) {
                    handler.sendEmptyMessage(14);
                } else if (resultCode == 4) {
                    handler.sendEmptyMessage(15);
                } else if (resultCode == 5) {
                    handler.sendEmptyMessage(16);
                }
            }

        }.start();
    }

}
