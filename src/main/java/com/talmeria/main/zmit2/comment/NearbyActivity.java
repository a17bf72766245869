/*
 * Shows a pageable list of nearby merchants with three dropdown filters (distance, cuisine, sort
 * order) and pull-down refresh. Every load (first load, filter change, refresh or next page) sets
 * the paging fields on the UI thread and then starts a MyThread. MyThread calls loadData with the
 * current filter fields; loadData builds MerchantBean objects from the JSON reply and posts them
 * to handler, whose message code says whether to append them or replace the list. The flags
 * isDownRefreshing and isLoadMore, together with startPos, currentPage and preCurrentPage, are
 * shared between the UI thread and the loader threads, so they must be set before a thread starts.
 * onCreate builds the label lists before the popup adapter needs them, and the first request is
 * sent from onResume, which also creates dataList.
 */
package com.talmeria.main.zmit2.comment;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.PaintDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talmeria.comm.PullListView;
import com.talmeria.comm.WSError;
import com.talmeria.dianping.R;
import com.talmeria.main.zmit2.adapter.FuJinFragmentAdapter;
import com.talmeria.main.zmit2.adapter.OneTextViewAdapter;
import com.talmeria.main.zmit2.bean.MerchantBean;
import com.talmeria.main.zmit2.commom.TipsFactory;
import com.talmeria.main.zmit2.manager.MBaseActivity;
import com.talmeria.model.LogicProxy;
import com.talmeria.model.StaticString;

import java.util.ArrayList;

import org.apache.http.ParseException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 附近
 */
public class NearbyActivity extends MBaseActivity implements View.OnClickListener, PullListView.OnRefreshListener,
        PullListView.OnScrollEndListener {
    private PullListView listView;
    private TextView titleTv;
    private Button total_back;
    private FuJinFragmentAdapter adapter;
    private ArrayList<MerchantBean> datas;
    private LinearLayout ll_choiceBtn_fujin;//选择按钮
    private RelativeLayout bgm;//点击弹框后，背景颜色变黑
    private TipsFactory tipsFactory;
    /**
     * Used both as the request size and as the end test: a page with fewer than 20 entries sets
     * isEnd.
     */
    private final static int PAGE_SIZE = 20;
    private LogicProxy lc = new LogicProxy();
    private JSONArray jsonArrayGroup = null;
    /**
     * Set by loadData when a load fails and cleared by handler case 0; loadData reads it to choose
     * between error message 0 and the data messages.
     */
    private WSError mWSError = null;
    private Thread myThread = null;
    /**
     * Offset sent to the server: preCurrentPage * PAGE_SIZE when loading more, and reset to 0 for
     * every fresh start.
     */
    private int startPos = 0;//数据流起始位置
    private int pageTotal = -1;//总页数
    private int currentPage = 1;//当前加载的页数
    /**
     * Page count before the pending load-more; handler case 0 restores currentPage to it when that
     * load fails.
     */
    private int preCurrentPage = 1;
    private boolean isEnd = false;//是否后台返回的数据已经全部完事
    private boolean isLoadMore = false;//是否上拉加载更多
    private boolean isDownRefreshing = false;//是否正在下拉刷新
    private FrameLayout nearbyLayout;
    private RelativeLayout noReal;
    private String categoryName = "";
    private int flag = 0;
    private RelativeLayout distance_linear, item_linear, paixu_linear;
    private TextView tv, distance_tv, item_tv, paixu_tv;
    private ArrayList<String> list, list1, list2;
    private View root;
    private View v;
    /**
     * Records which dropdown the shared popup is showing: 1 distance, 2 cuisine, 3 sort. onClick
     * sets it and the popup item handler reads it.
     */
    public int type = 1;
    private OneTextViewAdapter dataAdapter;
    private PopupWindow popup;
    private ListView shopListView;
    private ArrayList<MerchantBean> dataList;
    /**
     * The list of the most recent loadData call; volatile so the UI thread sees the latest list a
     * loader thread wrote. handler drops any list that is not this one.
     */
    private volatile ArrayList<MerchantBean> dataListMore;
    /**
     * distance, item and sortType are the filter codes sent with each request; the defaults apply
     * no distance or cuisine filter and sort by comment_num.
     */
    private String distance = "all";
    private String item = "all";
    private String sortType = "comment_num";
    private boolean two;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.fujin);
        tipsFactory = TipsFactory.getInstance();
        getDataFromLastPage();
        initListViewData();
        initView();
    }

    /**
     * Reads flag (default 0) and categoryName from the launching intent; categoryName is null when
     * the extra is absent.
     */
    private void getDataFromLastPage() {
        flag = getIntent().getIntExtra("flag", 0);
        categoryName = getIntent().getStringExtra("categoryName");
    }

    /**
     * Binds the views and registers this activity for refresh, scroll end and clicks on the three
     * dropdown headers. It inflates the popup content into root before setPopup uses it, then
     * shows the loading dialog, which every handler message case dismisses.
     */
    private void initView() {
        ll_choiceBtn_fujin = (LinearLayout) findViewById(R.id.ll_choiceBtn_fujin);
        total_back = (Button) findViewById(R.id.total_back);
        root = LayoutInflater.from(this).inflate(R.layout.merchant_item_popup, null);
        titleTv = (TextView) findViewById(R.id.title_tv);
        titleTv.setText("附近");
        listView = (PullListView) findViewById(R.id.listview_yimin);
        listView.setOnRefreshListener(this);
        listView.setOnScrollEndListener(this);
        listView.setFadingEdgeLength(0);
        listView.setHeaderDividersEnabled(false);
        bgm = (RelativeLayout) findViewById(R.id.fujin_bgm);
        noReal = (RelativeLayout) findViewById(R.id.no_real);
        nearbyLayout = (FrameLayout) findViewById(R.id.nearbyLayout);
        distance_linear = (RelativeLayout) findViewById(R.id.distancelinear);
        item_linear = (RelativeLayout) findViewById(R.id.itemlinear);
        paixu_linear = (RelativeLayout) findViewById(R.id.paixulinear);
        distance_linear.setOnClickListener(this);
        item_linear.setOnClickListener(this);
        paixu_linear.setOnClickListener(this);
        distance_tv = (TextView) findViewById(R.id.distance);
        item_tv = (TextView) findViewById(R.id.merchant_item);
        paixu_tv = (TextView) findViewById(R.id.merchant_paixu);
        setPopup();
        tipsFactory.showLoadingDialog(this);
    }

    public void setPopup() {
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                235, getResources().getDisplayMetrics());
        popup = new PopupWindow(root, StaticString.dmWidth, height);
        popup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // However the popup closes, the dark overlay bgm that onClick shows is hidden again.
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            public void onDismiss() {
                bgm.setVisibility(View.GONE);
            }
        });
        popup.setFocusable(true);
        // 设置允许在外点击消失
        popup.setOutsideTouchable(true);
        // 这个是为了点击“返回Back”也能使其消失，并且并不会影响你的背景
        popup.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00ffffff")));
        popup.update();
        shopListView = (ListView) root.findViewById(R.id.shop_item_listView);
        // Starts with the cuisine labels; onClick swaps in the label list of the pressed header
        // before the user can pick.
        dataAdapter = new OneTextViewAdapter(NearbyActivity.this, list);
        shopListView.setAdapter(dataAdapter);
        shopListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // type selects the filter that the tapped position sets. Positions index the lists
                // built in initListViewData, so the label order there must match these cases.
                // Example: with type 3, position 3 (人气最高 in list1) sets sortType to visit_num. A
                // position with no case keeps the previous value.
                switch (type) {
                    case 1:
                        distance_tv.setText((CharSequence) parent.getAdapter().getItem(position));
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
                        // A filter change restarts at the first page and clears the shown items
                        // and both flags, so loadData posts message 1 and handler appends to the
                        // now empty list.
                        startPos = 0;
                        dataList.clear();
                        isDownRefreshing = false;
                        isEnd = false;
                        isLoadMore = false;
                        currentPage = 1;
                        preCurrentPage = 1;
                        tipsFactory.showLoadingDialog(NearbyActivity.this);
                        new Thread(new MyThread()).start();
                        break;
                    case 2:
                        item_tv.setText((CharSequence) parent.getAdapter().getItem(position));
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
                        preCurrentPage = 1;
                        tipsFactory.showLoadingDialog(NearbyActivity.this);
                        new Thread(new MyThread()).start();
                        break;
                    case 3:
                        paixu_tv.setText((CharSequence) parent.getAdapter().getItem(position));
                        switch (position) {
                            case 0:
                                sortType = "distance".trim();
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
                        preCurrentPage = 1;
                        tipsFactory.showLoadingDialog(NearbyActivity.this);
                        new Thread(new MyThread()).start();
                        break;
                }
                // dismiss also runs the onDismiss listener, which hides the overlay too.
                bgm.setVisibility(View.GONE);
                popup.dismiss();
            }

        });
    }

    /**
     * Holds the result field of the last reply; it starts at 1.
     */
    int resultCode = 1;

    // 网络加载数据函数
    public void loadData(int startPos, String type, double lng, double lat,
                         String distance, String sortType) {
        // Each call makes a new list and publishes it before the request, so a later call makes
        // this one stale and handler ignores it when it arrives.
        final ArrayList<MerchantBean> more = new ArrayList<MerchantBean>();
        dataListMore = more;
        try {
            JSONObject result = lc.requetFuJinMerchant("shop_search", startPos,
                    PAGE_SIZE, type, lng, lat, distance, StaticString.ENNAME, sortType, "0", "");
            Log.i("result", "--->result:" + result.toString());
            String dataString = result.getString("data");
            resultCode = result.optInt("result");
            result.optInt("count");
            // An empty or "null" data string is treated as a failure, with WSError code 2, and
            // ends in message 0.
            if (dataString.equals("") || "null".equals(dataString)) {
                throw new WSError("NO DATA", 2);
            }
            jsonArrayGroup = new JSONArray(dataString);
            for (int i = 0; i < jsonArrayGroup.length(); i++) {
                ArrayList<String> tag = new ArrayList<String>();
                MerchantBean bean = new MerchantBean();
                JSONObject object = jsonArrayGroup.getJSONObject(i);
                // getString and getInt throw JSONException when a key is missing, so one bad entry
                // fails the whole page; distance and tagList are optional and fall back to an
                // empty string and no tags.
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
                for (int i1 = 0; tagList != null && i1 < tagList.length(); i1++) {
                    tag.add(tagList.getString(i1));
                }
                bean.setTagList(tag);
                more.add(bean);
            }
            // Example: 13 entries set isEnd, and the list shows its end footer. Exactly 20 entries
            // leave isEnd false, so scrolling to the end asks for another page.
            if (more.size() < PAGE_SIZE) {
                isEnd = true;
            } else {
                isEnd = false;
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
            mWSError = new WSError(e1.getMessage(), 1);
        } catch (ParseException e1) {
            e1.printStackTrace();
            mWSError = new WSError(e1.getMessage(), 1);
        } catch (WSError e) {
            e.printStackTrace();
            mWSError = e;
        }

        // The flags pick the message: 3 replaces the list after a pull refresh, 2 appends a
        // further page, and 1 appends after a fresh start. Any failure posts 0 without a list.
        if (mWSError == null) {
            if (isDownRefreshing) {
                handler.obtainMessage(3, more).sendToTarget();
            } else if (isLoadMore) {
                handler.obtainMessage(2, more).sendToTarget();
            } else {
                handler.obtainMessage(1, more).sendToTarget();
            }
        } else {
            handler.sendEmptyMessage(0);
        }
    }

    // 更新界面handler
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            // A result from a load that a newer load has replaced is dropped.
            if (msg.obj instanceof ArrayList && msg.obj != dataListMore) {
                return;
            }
            // Message 0 carries no object, so the stale-list check above never drops an error.
            switch (msg.what) {
                case 0:
                    // With nothing shown, an error swaps the list layout for the noReal view;
                    // items already shown stay visible.
                    if (dataList.size() == 0) {
                        nearbyLayout.setVisibility(View.GONE);
                        noReal.setVisibility(View.VISIBLE);
                    }
                    tipsFactory.dismissLoadingDialog();
                    mWSError = null;
                    if (isDownRefreshing) {
                        listView.onRefreshComplete();
                        isDownRefreshing = false;
                    }
                    if (isLoadMore) {
                        listView.onUpRefreshComplete();
                        // Rollback trace: from currentPage 1, scroll end makes it 2 and startPos
                        // 20. If that load fails, currentPage returns to 1, so the next scroll end
                        // asks for offset 20 again.
                        currentPage = preCurrentPage;
                        isLoadMore = false;
                    }
                    break;
                case 1:
                    dataList.addAll((ArrayList<MerchantBean>) msg.obj);
                    nearbyLayout.setVisibility(View.VISIBLE);
                    noReal.setVisibility(View.GONE);
                    if (isEnd) {// 若已经加载了最后一页
                        listView.removeFoot();
                        listView.addEndFoot();
                    } else {
                        listView.removeEndFoot();
                        listView.addFoot();
                    }
                    // The adapter is created on the first data message and given this handler;
                    // later loads reuse it through refresh.
                    if (adapter == null) {
                        adapter = new FuJinFragmentAdapter(NearbyActivity.this, dataList, handler);
                        listView.setAdapter(adapter);
                    } else {
                        adapter.refresh(dataList);
                    }
                    tipsFactory.dismissLoadingDialog();
                    listView.footerLoadfinished();
                    listView.addFoot();
                    break;
                case 2:
                    // Case 2 relies on the adapter created by an earlier message 1.
                    dataList.addAll((ArrayList<MerchantBean>) msg.obj);
                    nearbyLayout.setVisibility(View.VISIBLE);
                    noReal.setVisibility(View.GONE);
                    Log.i("isEnd", "--->isEnd:" + isEnd);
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
                    listView.footerLoadfinished();
                    listView.addFoot();
                    break;

                case 3:
                    nearbyLayout.setVisibility(View.VISIBLE);
                    noReal.setVisibility(View.GONE);
                    if (isEnd) {// 若已经加载了最后一页
                        listView.removeFoot();
                        listView.addEndFoot();
                    } else {
                        listView.removeEndFoot();
                        listView.addFoot();
                    }
                    tipsFactory.dismissLoadingDialog();
                    listView.onRefreshComplete();
                    // The old items are cleared only once new data has arrived, so a failed
                    // refresh leaves them on screen.
                    dataList.clear();
                    dataList.addAll((ArrayList<MerchantBean>) msg.obj);
                    adapter.refresh(dataList);
                    isDownRefreshing = false;
                    break;
            }
        }
    };

    @Override
    public void onClick(View view) {
        // Each header records its type, shows the shared popup 2 px below itself, darkens the
        // background with bgm and loads its labels: distance uses list2, cuisine uses list, sort
        // uses list1.
        switch (view.getId()) {
            case R.id.total_back:
                finish();
                break;
            case R.id.distancelinear:
                type = 1;
                popup.showAsDropDown(findViewById(R.id.distancelinear), 0, 2);
                // After the popup is shown, its background drawable is replaced with a
                // PaintDrawable.
                popup.setBackgroundDrawable(new PaintDrawable());
                bgm.setVisibility(View.VISIBLE);
                dataAdapter.setData(list2);
                break;
            case R.id.itemlinear:
                type = 2;
                popup.showAsDropDown(findViewById(R.id.itemlinear), 0, 2);
                popup.setBackgroundDrawable(new PaintDrawable());
                bgm.setVisibility(View.VISIBLE);
                dataAdapter.setData(list);
                break;
            case R.id.paixulinear:
                type = 3;
                popup.showAsDropDown(findViewById(R.id.paixulinear), 0, 2);
                popup.setBackgroundDrawable(new PaintDrawable());
                bgm.setVisibility(View.VISIBLE);
                dataAdapter.setData(list1);
                break;
        }
    }

    // 加载线程
    class MyThread implements Runnable {
        /**
         * The fields are read only when run starts, so the values set on the UI thread before
         * start() are the ones sent.
         */
        @Override
        public void run() {
            loadData(startPos, item, StaticString.lng, StaticString.lat, distance, sortType);
        }
    }

    @Override
    public void onScrollEnd() {
        // Nothing happens once isEnd is set. Example: with currentPage 2, preCurrentPage becomes
        // 2, currentPage becomes 3 and startPos becomes 40, which is the third page.
        if (!isEnd) {
            isLoadMore = true;
            preCurrentPage = currentPage;
            currentPage++;
            startPos = (preCurrentPage) * PAGE_SIZE;
            // The footer is always loading here, so the request starts at once. A later tap on the
            // footer comes back through onScrollEnd and asks for the next page.
            if (listView.isBottomLoading) {
                new Thread(new MyThread()).start();
                return;
            }
            // Otherwise the load waits for a tap on the footer, which switches the footer to its
            // loading state and then starts the thread.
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

    /**
     * 刷新方法
     */
    public void reFresh() {
        // Resets paging to the first page. Unlike a filter change, it shows no loading dialog and
        // keeps dataList until message 3 replaces its contents.
        isDownRefreshing = true;
        isEnd = false;
        isLoadMore = false;
        currentPage = 1;
        startPos = 0;
        preCurrentPage = 1;

        new Thread(new MyThread()).start();
    }

    @Override
    public void onResume() {
        // Each resume replaces dataList with an empty list and reloads the first page with the
        // current filters; message 1 then passes the new list to the adapter through refresh.
        dataList = new ArrayList<MerchantBean>();
        startPos = 0;
        currentPage = 1;
        preCurrentPage = 1;
        pageTotal = -1;
        isEnd = false;
        isLoadMore = false;
        isDownRefreshing = false;// 是否正在刷新
        listView.removeEndFoot();
        // When StaticString.lat is exactly 0, sorting falls back to comment_num and the header
        // shows 点评最多, the label at list1 position 1.
        if (StaticString.lat == 0) {
            sortType = "comment_num";
            paixu_tv.setText("点评最多");
        }
        myThread = new Thread(new MyThread());
        myThread.start();
        two = true;
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        // Back only closes the popup and the overlay; super is not called here.
        popup.dismiss();
        bgm.setVisibility(View.GONE);
    }

    /**
     * The order of each list must match the position cases in setPopup: list for cuisine, list1
     * for sort and list2 for distance.
     */
    private void initListViewData() {//为dropdownlist准备数据
        list = new ArrayList<String>();
        list.add("所有菜系");
        list.add("中餐");
        list.add("外卖");
        list.add("火锅");
        list.add("烧烤");
        list.add("快餐");
        list.add("甜品");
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

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key finishes the activity, and the event is then passed on to super.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                this.finish();
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

}
