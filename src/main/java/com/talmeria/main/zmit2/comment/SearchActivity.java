/*
 * Shows a discovery screen: a header with a ranking entry and an add-merchant entry sits above a
 * pull-to-refresh list of merchants loaded from a web service. onResume and onRefresh each start a
 * worker thread that runs loadData. loadData parses the response into MerchantBean objects and
 * posts them to the handler: what 0 for a normal load, 2 for a pull refresh, or 1 with a WSError
 * on failure. The handler runs on the main thread; it builds the adapter from the first list it
 * receives and refreshes it after that. Both threads write the flags isEnd and isDownRefreshing,
 * and loadData is synchronized, so two loads never run at once.
 */
package com.talmeria.main.zmit2.comment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talmeria.comm.PullListView;
import com.talmeria.comm.WSError;
import com.talmeria.dianping.R;
import com.talmeria.main.zmit2.adapter.FuJinFragmentAdapter;
import com.talmeria.main.zmit2.bean.MerchantBean;
import com.talmeria.main.zmit2.manager.MBaseActivity;
import com.talmeria.main.zmit2.register.LoginActivity;
import com.talmeria.model.LogicProxy;
import com.talmeria.model.StaticString;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @description:发现页（排行榜，添加商家）
 *
 */
public class SearchActivity extends MBaseActivity implements View.OnClickListener,
        PullListView.OnRefreshListener {
    public static final String TAG = "SearchFragment";
    private LinearLayout ll_rank;  //查看排行榜
    private LinearLayout add_linear;  //添加商家

    private PullListView lv_search_recently; //推荐商家列表
    private TextView titleTv; // 标题栏文字
    private RelativeLayout noTv;

    private LogicProxy lc = new LogicProxy();
    private FuJinFragmentAdapter adapter = null;
    /**
     * Set true by loadData when a page has fewer than 10 merchants; only onResume sets it back to
     * false.
     */
    private boolean isEnd = false;// 是否是最后一页
    /**
     * Set by onRefresh before its thread starts, so loadData posts what 2 instead of 0; cleared by
     * the handler and by onResume.
     */
    private boolean isDownRefreshing = false;// 是否在下拉刷新
    /**
     * loadData replaces both lists with new ones on every call; dataListMore collects the parsed
     * merchants and dataList is the list posted to the handler.
     */
    private List<MerchantBean> dataList = null; // 最终的数据源
    private List<MerchantBean> dataListMore = null; // 当前的数据源

    // 需要更新ui
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                // Result of a normal load: msg.obj is the merchant list.
                case 0:
                    if (isEnd)
                        lv_search_recently.addFoot(); //如果是最后一页，出现最后一行加载foot
                    // The adapter is built only once; later lists go through refresh, so the list
                    // view keeps the same adapter.
                    if (adapter == null) {
                        adapter = new FuJinFragmentAdapter(
                                SearchActivity.this, (List<MerchantBean>) msg.obj, handler);
                        lv_search_recently.setAdapter(adapter);
                    } else {
                        adapter.refresh((List<MerchantBean>) msg.obj);
                    }
                    // Ends the pull animation even when the load came from onResume.
                    lv_search_recently.onRefreshComplete();// 下拉刷新结束
                    isDownRefreshing = false;
                    break;
                case 1:// 失败信息
                    if (isDownRefreshing)
                        isDownRefreshing = false;
                    // On failure the end footer is shown and any running pull animation is
                    // stopped, while the list keeps whatever it showed before.
                    lv_search_recently.addEndFoot();
                    lv_search_recently.onRefreshComplete();
                    // loadData sends code 1 with the error of that load, so each failure shows
                    // its own tip.
                    Toast.makeText(SearchActivity.this,
                            ((WSError) msg.obj).getTip(SearchActivity.this),
                            Toast.LENGTH_LONG).show();
                    break;

                case 2:// 下拉刷新
                    if (isEnd)
                        lv_search_recently.addEndFoot();
                    lv_search_recently.onRefreshComplete();
                    // The adapter is created here if no code-0 load has succeeded yet.
                    if (adapter == null) {
                        adapter = new FuJinFragmentAdapter(
                                SearchActivity.this, (List<MerchantBean>) msg.obj, handler);
                        lv_search_recently.setAdapter(adapter);
                    } else {
                        adapter.refresh((List<MerchantBean>) msg.obj);
                    }
                    isDownRefreshing = false;
                    break;
                // loadData never sends 4, so messages with this code come only from other holders
                // of this handler, such as the adapter it is passed to.
                case 4:
                    lv_search_recently.addEndFoot();
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Keeps the soft keyboard hidden when the screen opens.
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        setContentView(R.layout.sousuo);
        super.onCreate(savedInstanceState);
        // initView looks up views by id, so it must run after setContentView has inflated the
        // layout.
        initView();
    }

    private void initView() {
        titleTv = (TextView) findViewById(R.id.title_tv);
        titleTv.setText("发现");
        noTv = (RelativeLayout) findViewById(R.id.no_data_sosuo);
        // The rank and add entries live in a separately inflated header, so they scroll with the
        // list as its first row.
        View headView = getLayoutInflater().inflate(R.layout.search_headview,
                null);
        ll_rank = (LinearLayout) headView.findViewById(R.id.ll_rank);
        add_linear = (LinearLayout) headView.findViewById(R.id.add_linear);
        ll_rank.setOnClickListener(this);
        add_linear.setOnClickListener(this);

        lv_search_recently = (PullListView) findViewById(R.id.lv_search_recently);
        lv_search_recently.setOnRefreshListener(this); // 下拉刷新监听
        // The header is added here, before the handler sets any adapter on the list.
        lv_search_recently.addHeaderView(headView);
    }

    // 点击监听
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_rank: // 查看排行榜
                Intent intent = new Intent(SearchActivity.this,
                        SortActivity.class);
                startActivity(intent);
                break;
            case R.id.add_linear: // 添加商家
                // Adding a merchant needs a logged-in user; otherwise the login screen opens
                // instead and this screen stays in the back stack.
                if (StaticString.isLogin) {
                    Intent it1 = new Intent(SearchActivity.this,
                            AddMerchantActivity.class);
                    // Opens the add form with empty names, an empty flag and shop id 0.
                    it1.putExtra("flag", "");
                    it1.putExtra("shopid", 0);
                    it1.putExtra("cnName", "");
                    it1.putExtra("enName", "");
                    startActivity(it1);
                } else {
                    Intent it1 = new Intent(SearchActivity.this,
                            LoginActivity.class);
                    it1.putExtra("postcontent", 12345);
                    startActivity(it1);
                }

                break;

            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Both flags are reset before each reload, so the result counts as a normal load (what 0)
        // and isEnd is decided afresh from the new page.
        isEnd = false;
        isDownRefreshing = false;
        // Every resume, including the first one after onCreate, starts a new fetch on a worker
        // thread, because loadData makes a network request.
        new Thread(new MyThread()).start();
    }

    // 通过一个线程执行
    class MyThread implements Runnable {
        @Override
        public void run() {
            loadData();
        }
    }

    /**
     * 从Ws获取数据
     *
     */
    public synchronized void loadData() {
        // Fresh lists on each call mean the adapter always gets a new list object holding only
        // this call's merchants.
        dataList = new ArrayList<MerchantBean>();
        dataListMore = new ArrayList<MerchantBean>();
        WSError error = null;
        try {
            // 拿到json对象
            JSONObject result = lc.requestNewShop(StaticString.ENNAME);
            Log.i("result", "--->result:" + result.toString());
            // getString throws JSONException when "data" is missing, which ends up as message 1.
            String dataString = result.getString("data");
            // An empty data string is treated as an error: the WSError thrown here is caught below
            // and posted as message 1.
            if (dataString != null && !dataString.equals("")) {
                // 解析data
                JSONArray ja = new JSONArray(dataString);
                // Every listed field is read with a throwing getter, so one merchant missing any
                // of them aborts the whole load and no partial list is posted.
                for (int i = 0; ja != null && i < ja.length(); i++) {
                    JSONObject obj1 = ja.getJSONObject(i);
                    MerchantBean merchantBean = new MerchantBean();
                    merchantBean.setAvg_pay(obj1.getString("avg_pay"));
                    merchantBean.setShop_id(obj1.getInt("shop_id"));
                    merchantBean.setLocation(obj1.getString("location"));
                    merchantBean.setCnName(obj1.getString("cnName"));
                    merchantBean.setIcon(obj1.getString("topimg"));
                    merchantBean.setComment_num(obj1.getInt("comment_num"));
                    merchantBean.setLat(obj1.getDouble("lat"));
                    merchantBean.setLng(obj1.getDouble("lng"));
                    merchantBean.setType(obj1.getString("type"));
                    merchantBean.setContact(obj1.getString("contact"));
                    merchantBean.setAvg_score(obj1.getString("avg_score"));

                    List<String> tag = new ArrayList<String>();
                    // tagList is optional: optJSONArray gives null when it is absent, and the
                    // merchant then gets an empty tag list.
                    JSONArray tagList = obj1.optJSONArray("tagList");
                    for (int j = 0; tagList != null && j < tagList.length(); j++) {
                        tag.add((String) tagList.get(j));
                    }
                    merchantBean.setTagList(tag);
                    dataListMore.add(merchantBean);
                }
                // A short page marks the end: with 7 merchants isEnd becomes true and the handler
                // adds the footer; with 10 or more it keeps its value.
                if (dataListMore.size() < 10) {
                    isEnd = true;
                }
            } else {
                throw new WSError("No Data", 2);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            error = new WSError(e.getMessage(), 1);
        } catch (WSError e) {
            e.printStackTrace();
            error = e;
        }
        if (error == null) {
            // isDownRefreshing picks the message code: 2 when the load came from a pull refresh, 0
            // otherwise, and both carry the same new list.
            if (isDownRefreshing) {
                dataList.clear();
                dataList.addAll(dataListMore);
                handler.obtainMessage(2, dataList).sendToTarget();
            } else {
                dataList.addAll(dataListMore);
                handler.obtainMessage(0, dataList).sendToTarget();
            }
        } else {
            handler.obtainMessage(1, error).sendToTarget();
        }
    }
    /**
     * 下拉刷新数据
     */
    @Override
    public void onRefresh() {
        // The flag must be set before the thread starts, so that loadData, which reads it after
        // the request, posts what 2.
        isDownRefreshing = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                loadData();
            }
        }).start();
    }
}
