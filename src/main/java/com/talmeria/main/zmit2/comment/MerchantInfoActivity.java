/*
 * Shows one shop's detail page: each onResume starts a worker thread that calls loadData, which
 * fetches the shop record and its newest photos and comments through LogicProxy into a fresh
 * MerchantBean and lists. loadData then posts message 10, and the handler calls init on the main
 * thread to fill the views, binds the comment adapter and records the shop in the recently-viewed
 * database. The favourite toggle and the error report also run on worker threads and report back
 * through numbered handler messages. The shared field mWSError carries a network failure to
 * message 0. onCreate must read the extras and build the views before any message arrives.
 */
package com.talmeria.main.zmit2.comment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talmeria.comm.WSError;
import com.talmeria.dianping.R;
import com.talmeria.main.zmit2.adapter.CommentListAdpater;
import com.talmeria.main.zmit2.bean.CommentBean;
import com.talmeria.main.zmit2.bean.GreensBean;
import com.talmeria.main.zmit2.bean.MerchantBean;
import com.talmeria.main.zmit2.bean.RecentlyBean;
import com.talmeria.main.zmit2.commom.TipsFactory;
import com.talmeria.main.zmit2.dao.DBManagerRecently;
import com.talmeria.main.zmit2.manager.MBaseActivity;
import com.talmeria.main.zmit2.map.GoogleMerchantInfoActivity;
import com.talmeria.main.zmit2.register.LoginActivity;
import com.talmeria.main.zmit2.view.MyListView;
import com.talmeria.model.LogicProxy;
import com.talmeria.model.StaticString;
import com.talmeria.util.ToastUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.apache.http.ParseException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商铺信息页
 */
public class MerchantInfoActivity extends MBaseActivity implements View.OnClickListener {

    private MyListView lv_dp_newdetail;
    /**
     * Comments parsed from "newComments"; loadData replaces the list on every load, and message 10
     * hands it to a new adapter.
     */
    private ArrayList<CommentBean> datas;
    private CommentListAdpater adapter;
    private LinearLayout back;
    private LinearLayout btn_error_newdetail;
    private RelativeLayout dianping;
    private ImageView fav_image, fav_share;
    private ImageView zxing_image;
    private TextView address;
    private TextView photonumber;
    private TextView shopName_CN, shopName_EN;
    private TextView picNum;// 图片数量
    private TextView newdetails_comment_counts;// 网友点评
    private LinearLayout newdetails_star_counts;// 星级
    private TextView newdetail_price;// 价格
    private TextView tv_commentNum;// 点评数量
    private TextView tv_signNum;// 签到
    private TextView tv_businessTime;// 营业时间
    private TextView tv_park;
    private TextView tv_wifi;
    private ImageView iv_big_newtitle;
    private LinearLayout merchant_address;// 地址
    private LinearLayout call;// 电话
    /**
     * Shop id taken from the launching intent, 0 when absent; it is the key for the request and
     * for the recently-viewed record.
     */
    private int default_shop_id;
    private TipsFactory tipsFactory;
    /**
     * Replaced by a new MerchantBean at the start of every loadData, so click handlers always read
     * the most recent load.
     */
    private MerchantBean bean;
    private ImageLoader mImageLoader;
    private DisplayImageOptions options;
    private LinearLayout qiandao_netfriends;
    private LinearLayout qiandao_bottom;
    private LinearLayout dianping_bottom;
    private LinearLayout photo_bottom;
    private TextView tv_current_distance;
    /**
     * Carries every network call here (shop info, favourite, error report) and the distance
     * calculation.
     */
    private LogicProxy lc = new LogicProxy();
    /**
     * icons, icon and names are filled together from "newPhotos", so index i in each refers to the
     * same photo.
     */
    private ArrayList<String> icons;// 图片地址集合
    private ArrayList<GreensBean> icon;
    private ArrayList<String> names;// 图片名字集合
    /**
     * Set by init from the shop's coordinates; the bottom sign-in button only proceeds when it is
     * below 500.
     */
    private double distance;// 当前距离
    private RelativeLayout rl_img_top;
    private DBManagerRecently db;
    /**
     * When the caller passes "again", message 10 skips writing the recently-viewed entry.
     */
    private String flag = "";
    /**
     * Shared by the worker threads and the handler: each request clears it first, sets it on
     * failure and then sends message 0, which reads its tip.
     */
    private WSError mWSError = null;// 网络访问异常
    /**
     * Written by loadErrorData just before message 11, which shows it.
     */
    private String failDesc = "";
    /**
     * Extra text from the favourite response that is appended to the success toast.
     */
    private String point_msg = "";

    /**
     * Created on the main thread, so every worker-thread result is handled here where views may be
     * touched. Each message first dismisses the loading dialog, then acts on its code: 0 network
     * error, 1 to 9 and 11 outcomes of favourites and error reports, 10 shop data loaded, 100
     * login required.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            tipsFactory.dismissLoadingDialog();
            switch (msg.what) {
                case 0:// 网络异常
                    showShortToast(mWSError.getTip(MerchantInfoActivity.this));
                    break;
                case 1:// 收藏成功
                    showShortToast("收藏成功!" + point_msg);
                    // Updating both the icon and the bean's fav flag makes the next tap on the
                    // favourite icon take the remove branch.
                    fav_image.setBackgroundResource(R.drawable.shoucang2);
                    bean.setFav(1);
                    break;
                case 2:// 请添加商铺id
                    showShortToast("请添加商铺id");
                    break;
                case 3:// 对应店铺不存在
                    tipsFactory.dismissLoadingDialog();
                    showShortToast("对应店铺不存在");
                    break;
                case 4:// 对应店铺已经收藏
                    showShortToast("对应店铺已经收藏");
                    break;
                case 5:// 店铺收藏失败
                    showShortToast("店铺收藏失败");
                    break;
                case 6:// 对应店铺没有被收藏
                    showShortToast("对应店铺没有被收藏");
                    break;
                case 7:// 店铺取消收藏失败
                    showShortToast("店铺取消收藏失败");
                    break;
                case 8:// 取消收藏成功
                    showShortToast("取消收藏成功");
                    fav_image.setBackgroundResource(R.drawable.collect_null);
                    bean.setFav(0);
                    break;
                case 9:// 错误信息提交成功
                    tipsFactory.dismissLoadingDialog();
                    showShortToast("已提交");
                    break;
                case 10:
                    // Views are filled here rather than in loadData because loadData runs on a
                    // worker thread. init needs the bean that loadData just filled.
                    init();
                    adapter = new CommentListAdpater(MerchantInfoActivity.this, datas, handler);
                    lv_dp_newdetail.setAdapter(adapter);
                    if (!flag.equals("again")) {
                        // The old entry for this shop is deleted before the insert, so the table
                        // holds one row per shop, carrying the latest visit.
                        db.delectItem(default_shop_id);
                        RecentlyBean localRecentlyBean = new RecentlyBean();
                        localRecentlyBean.id = default_shop_id;
                        localRecentlyBean.name = bean.getCnName();
                        int i = 0;
                        try {
                            // The average score is rounded to a whole star count, e.g. "4.6"
                            // becomes 5. An unparsable score leaves 0.
                            long l = Math.round(Double.parseDouble(bean
                                    .getAvg_score()));
                            i = (int) l;
                        } catch (Exception localException) {
                        }
                        localRecentlyBean.score = i;
                        localRecentlyBean.address = bean.getLocation();
                        // The visit date is stored as year/month/day separated by slashes.
                        localRecentlyBean.time = new SimpleDateFormat(
                                "yyyy/MM/dd").format(new Date());
                        db.insert(localRecentlyBean);
                    }
                    break;
                case 11:
                    tipsFactory.dismissLoadingDialog();
                    showShortToast(failDesc);
                    break;
                case 100:
                    showShortToast("请登录");
                    Intent mIntent = new Intent(MerchantInfoActivity.this,
                            LoginActivity.class);
                    // 启动loginactivity的请求标识
                    mIntent.putExtra("postcontent", 12345);
                    startActivity(mIntent);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Extras are read first because initView and the later load depend on the shop id. The
        // loading dialog shown in initUtils stays up until the first handler message. The data
        // load itself starts in onResume.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_newdetail);
        getDataFromLastPage();
        initUtils();
        initView();
    }

    /**
     * 获取上个页面传递过来的值
     */
    private void getDataFromLastPage() {
        // Requires the caller to pass extras, since getInt is called on the returned bundle
        // directly.
        Bundle extras = getIntent().getExtras();
        // 商铺id
        default_shop_id = extras.getInt("shop_id", 0);
        if (extras.containsKey("flag")) {
            flag = extras.getString("flag");
        }
    }

    /**
     * 初始化工具类
     */
    private void initUtils() {
        tipsFactory = TipsFactory.getInstance();
        // This dialog is dismissed by whichever handler message arrives first after the load
        // started in onResume.
        tipsFactory.showLoadingDialog(this);
        mImageLoader = ImageLoader.getInstance();
        options = new DisplayImageOptions.Builder().cacheInMemory(true)
                .showImageOnLoading(R.drawable.loading_pic)
                .showImageOnFail(R.drawable.loading_pic).build();

        // Screen size is stored globally; initView uses the width to size the top image.
        StaticString.dmWidth = getResources().getDisplayMetrics().widthPixels;
        StaticString.dmHeight = getResources().getDisplayMetrics().heightPixels;
        // 最近查看
        db = DBManagerRecently.getInstance(this);
    }

    /**
     * 初始化页面视图
     */
    private void initView() {
        back = (LinearLayout) findViewById(R.id.back);
        back.setOnClickListener(this);
        back.setFocusable(true);
        back.setFocusableInTouchMode(true);
        back.requestFocus();
        rl_img_top = (RelativeLayout) findViewById(R.id.rl_img_top);

        iv_big_newtitle = (ImageView) findViewById(R.id.iv_big_newtitle);
        // The top image fills the screen width at half that height, e.g. 1080 pixels wide gives
        // 1080×540.
        iv_big_newtitle.setLayoutParams(new RelativeLayout.LayoutParams(
                StaticString.dmWidth, StaticString.dmWidth / 2));

        fav_image = (ImageView) findViewById(R.id.fav_image);// 收藏
        fav_share = (ImageView) findViewById(R.id.fav_share);// 分享
        zxing_image = (ImageView) findViewById(R.id.zxing_image);// 二维码

        qiandao_bottom = (LinearLayout) findViewById(R.id.qiandao_bottom);// 签到
        // 网友点评按钮
        dianping_bottom = (LinearLayout) findViewById(R.id.dianping_bottom);
        // 图片按钮
        photo_bottom = (LinearLayout) findViewById(R.id.photo_bottom);

        // 点评星星布局
        newdetails_star_counts = (LinearLayout) findViewById(R.id.newdetails_star_counts);
        dianping = (RelativeLayout) findViewById(R.id.dianping);
        qiandao_netfriends = (LinearLayout) findViewById(R.id.qiandao_netfriend);
        // 报错
        btn_error_newdetail = (LinearLayout) findViewById(R.id.btn_error_newdetail);
        call = (LinearLayout) findViewById(R.id.call);
        merchant_address = (LinearLayout) findViewById(R.id.merchant_address);

        shopName_CN = (TextView) findViewById(R.id.name_CN);
        shopName_EN = (TextView) findViewById(R.id.name_EN);
        picNum = (TextView) findViewById(R.id.picNum);
        newdetails_comment_counts = (TextView) findViewById(R.id.newdetails_comment_counts);
        newdetail_price = (TextView) findViewById(R.id.newdetail_price);
        newdetails_star_counts = (LinearLayout) findViewById(R.id.newdetails_star_counts);
        address = (TextView) findViewById(R.id.address);// 商家地址
        photonumber = (TextView) findViewById(R.id.phoneNumber);// 商家电话
        lv_dp_newdetail = (MyListView) findViewById(R.id.lv_dp_newdetail);// 商铺详情评论listview

        tv_businessTime = (TextView) findViewById(R.id.tv_businessTime);// 营业时间
        tv_commentNum = (TextView) findViewById(R.id.tv_commentNum);
        tv_signNum = (TextView) findViewById(R.id.tv_qiandao_counts);
        tv_current_distance = (TextView) findViewById(R.id.tv_current_distance);// 当前距离
        tv_park = (TextView) findViewById(R.id.tv_park);
        tv_wifi = (TextView) findViewById(R.id.tv_wifi);

        rl_img_top.setOnClickListener(this);
        dianping.setOnClickListener(this);// 点评星星总布局
        fav_image.setOnClickListener(this);
        fav_share.setOnClickListener(this);
        zxing_image.setOnClickListener(this);
        dianping_bottom.setOnClickListener(this);
        qiandao_netfriends.setOnClickListener(this);
        qiandao_bottom.setOnClickListener(this);
        photo_bottom.setOnClickListener(this);
        btn_error_newdetail.setOnClickListener(this);
        call.setOnClickListener(this);
        merchant_address.setOnClickListener(this);
    }

    /**
     * Fills every view from bean and must only run after loadData succeeded; its only caller is
     * handler message 10. The favourite icon is only switched when isFav is non-zero, so otherwise
     * the layout's default stays.
     */
    protected void init() {
        // 是否收藏
        if (bean.isFav() != 0) {
            fav_image.setBackgroundResource(R.drawable.shoucang2);
        }
        // 店铺名称
        shopName_CN.setText(bean.getCnName());
        shopName_EN.setText(bean.getEnName());
        picNum.setText(bean.getIconCount() + "");
        // An empty business time shows "未知" and an empty contact shows "-". A null from either
        // getter would throw here.
        if (bean.getTime().equals("")) {
            tv_businessTime.setText("未知");
        } else {
            tv_businessTime.setText(bean.getTime());
        }
        if (bean.getContact().equals("")) {
            photonumber.setText("-");
        } else {
            photonumber.setText(bean.getContact());
        }
        // Park and WiFi use the same codes: N none, F free, C paid. Null or any other value shows
        // "未知".
        String haspark = bean.getPark();
        if (haspark != null) {
            if (haspark.equals("N"))
                tv_park.setText("无车位");
            else if (haspark.equals("F"))
                tv_park.setText("有免费车位");
            else if (haspark.equals("C"))
                tv_park.setText("有收费车位");
            else
                tv_park.setText("未知");
        } else
            tv_park.setText("未知");

        String haswifi = bean.getWifi();
        if (haswifi != null) {
            if (haswifi.equals("N"))
                tv_wifi.setText("无WiFi");
            else if (haswifi.equals("F"))
                tv_wifi.setText("有免费WiFi");
            else if (haswifi.equals("C"))
                tv_wifi.setText("有收费WiFi");
            else
                tv_wifi.setText("未知");
        } else
            tv_wifi.setText("未知");

        // 商家地址
        address.setText(bean.getLocation());
        // 评论数
        newdetails_comment_counts.setText(bean.getComment_num() + "条评论");
        // 平均消费
        newdetail_price.setText(sub(bean.getAvg_pay()));

        int imgCount = bean.getIconCount();
        // With no shop photos, a default picture chosen by shop type is shown. Otherwise the top
        // image URL is loaded asynchronously by ImageLoader.
        if (imgCount == 0) {
            String type = bean.getType();
            setDefaultPic(type);
        } else {
            mImageLoader.displayImage(bean.getIcon(), iv_big_newtitle);
        }
        // Stars are lit from child 0 up. A score of "3.5" rounds to 4 and lights children 0 to 3,
        // so the star layout needs at least as many children as the highest score. A score that
        // does not parse lights none.
        int starNum = 0;
        try {
            starNum = (int) Math.round(Double.parseDouble(bean
                    .getAvg_score()));
        } catch (Exception e) {
        }
        if (starNum != 0) {
            for (int i = 0; i < starNum; i++) {
                newdetails_star_counts.getChildAt(i).setBackgroundResource(
                        R.drawable.star);
            }
        }
        tv_commentNum.setText("网友点评(" + bean.getComment_num() + ")");
        tv_signNum.setText("网友签到(" + bean.getSignNum() + ")");

        // 根据手机定位计算当前商家与你的距离
        distance = lc.getDistance(bean.getLat(), bean.getLng());
        String distanceInfo = lc.getDistanceInfo(
                bean.getLat(), bean.getLng());
        tv_current_distance.setText(distanceInfo);
    }

    /**
     * 商铺默认图片设置
     * 
     * @param type
     *            商铺类型
     */
    private void setDefaultPic(String type) {
        // Matches the type string exactly; any other type, including an empty one, falls back to
        // default_icon.
        if (type.equals("中餐")) {
            iv_big_newtitle.setImageResource(R.drawable.shop_default_zhongcan);
        } else if (type.equals("外卖")) {
            iv_big_newtitle.setImageResource(R.drawable.shop_default_waimai);
        } else if (type.equals("火锅")) {
            iv_big_newtitle.setImageResource(R.drawable.shop_default_huoguo);
        } else if (type.equals("自助餐")) {
            iv_big_newtitle.setImageResource(R.drawable.shop_default_zizhu);
        } else if (type.equals("烧烤")) {
            iv_big_newtitle.setImageResource(R.drawable.shop_default_shaokao);
        } else if (type.equals("甜点")) {
            iv_big_newtitle.setImageResource(R.drawable.shop_default_tiandian);
        } else if (type.equals("快餐")) {
            iv_big_newtitle.setImageResource(R.drawable.shop_default_kuaican);
        } else {
            iv_big_newtitle.setImageResource(R.drawable.default_icon);
        }
    }

    @Override
    protected void onResume() {
        // Runs on every resume, so coming back from a child page triggers a fresh fetch. That
        // fetch ends in message 10, which rebuilds the adapter and rewrites the recently-viewed
        // entry unless flag is "again".
        new Thread(new MyThread()).start();
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back: // 返回上个界面
                finish();
                break;
            case R.id.dianping: // 网友点评
                Intent d = new Intent(MerchantInfoActivity.this,
                        CommentListActivity.class);
                d.putExtra("bean", bean);
                startActivity(d);
                break;
            case R.id.fav_image: // 收藏
                // With isFav 0, adding a favourite needs a login and otherwise opens the login
                // page. With any other value, the removal request is sent directly.
                if (bean.isFav() == 0) {
                    if (StaticString.isLogin) {
                        shoucang();
                    } else {
                        Intent intent = new Intent(MerchantInfoActivity.this,
                                LoginActivity.class);
                        startActivity(intent);
                    }
                } else {
                    delectShouCang();
                }
                break;

            case R.id.fav_share:// 分享
                if (bean != null) {
                    int id = bean.getShop_id();
                    String shopName = bean.getEnName();
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    // Shop id and English name are inserted as they are, e.g. id 42 and name "Foo"
                    // give BASE_URL + "/dianping/user/shopcontent/shop_id/42/location/Foo.html".
                    String content = StaticString.BASE_URL
                            + "/dianping/user/shopcontent/shop_id/" + id
                            + "/location/" + shopName + ".html";
                    intent.putExtra(Intent.EXTRA_TEXT, content);
                    intent.setType("text/plain");
                    startActivity(intent);
                }

                break;
            case R.id.zxing_image://二维码
                Intent zxing = new Intent(MerchantInfoActivity.this, ZxingActivity.class);
                zxing.putExtra("bean", bean);
                startActivity(zxing);
                break;
            case R.id.rl_img_top:// 查看大图
                Intent iconIntent = new Intent(MerchantInfoActivity.this,
                        IconActivity.class);
                iconIntent.putExtra("bean", bean);
                startActivity(iconIntent);
                break;
            case R.id.merchant_address: // 查看地图
                Intent intent = new Intent(MerchantInfoActivity.this,
                        GoogleMerchantInfoActivity.class);
                intent.putExtra("merchant", bean);
                // Passes the full bean plus a boolean flag to the map page.
                intent.putExtra("flag", true);
                startActivity(intent);
                break;
            case R.id.call: // 拨打电话
                // ACTION_DIAL opens the dialer with the number filled in but does not place the
                // call.
                Intent call = new Intent(Intent.ACTION_DIAL,
                        Uri.parse("tel:" + bean.getContact()));
                startActivity(call);
                break;
            case R.id.qiandao_netfriend: // 查看网友签到
                if (StaticString.isLogin) {
                    Intent qiandaointent = new Intent(this,
                            QianDaoListActivity.class);
                    qiandaointent.putExtra("flag", "qiandaolist");
                    qiandaointent.putExtra("shop_id", bean.getShop_id());
                    qiandaointent.putExtra("cnName", bean.getCnName());
                    qiandaointent.putExtra("city_type", bean.getCityType());
                    qiandaointent.putExtra("distance", distance);
                    startActivity(qiandaointent);
                } else {
                    Intent loginintent = new Intent(this, LoginActivity.class);
                    startActivity(loginintent);
                }
                break;

            case R.id.qiandao_bottom:// 底部签到
                if (StaticString.isLogin) {
                    // Sign-in is allowed only when distance is below 500, which the toast calls
                    // 500 m. For example, 499.9 passes and 500 is refused.
                    if (distance < 500) {
                        Intent qiandao = new Intent(this, QianDaoActivity.class);
                        qiandao.putExtra("shopid", bean.getShop_id());
                        qiandao.putExtra("cnName", bean.getCnName());
                        qiandao.putExtra("city_type", bean.getCityType());
                        qiandao.putExtra("distance", distance);
                        startActivity(qiandao);
                    } else {
                        ToastUtil.showShortToast(this, "超出签到范围,500m内可以签到!");
                    }
                } else {
                    Intent loginintent = new Intent(this, LoginActivity.class);
                    startActivity(loginintent);
                }
                break;
            case R.id.photo_bottom: // 底部图片按钮
                if (StaticString.isLogin) {
                    Intent photo = new Intent(this, PhotoActivity.class);
                    photo.putExtra("bean", bean);
                    startActivity(photo);
                } else {
                    Intent loginintent = new Intent(this, LoginActivity.class);
                    startActivity(loginintent);
                }
                
                break;
            case R.id.dianping_bottom: // 网友点评
                if (StaticString.isLogin) {
                    Intent dianpingdetail = new Intent(this, DianPingActivity.class);
                    dianpingdetail.putExtra("merchantbean", bean);
                    dianpingdetail.putExtra("flag", "test");
                    startActivity(dianpingdetail);
                } else {
                    Intent loginintent = new Intent(this, LoginActivity.class);
                    startActivity(loginintent);
                }
                break;
            case R.id.btn_error_newdetail: // 报错
                if (StaticString.isLogin)
                    initErrorDialog();
                else {
                    Intent loginintent = new Intent(this, LoginActivity.class);
                    startActivity(loginintent);
                }
                break;
        }
    }

    /***
     * 自定义错误信息提交列表
     */
    private void initErrorDialog() {
        // Builds a list dialog from the error_info string array. Positions 0 to 3 map to the codes
        // sent to the server.
        final Dialog dialog = new AlertDialog.Builder(this).create();
        String[] errItem = getResources().getStringArray(R.array.error_info);
        View view = getLayoutInflater().inflate(R.layout.dialog_error_title,
                null);
        MyListView errorList = (MyListView) view.findViewById(R.id.errorlist);
        errorList.setAdapter(new ArrayAdapter<String>(this,
                R.layout.lv_item_error, errItem));
        errorList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {
                // A position beyond 3 keeps this empty string and still submits it.
                String errInfo = "";
                // 点击事件处理
                switch (position) {
                    case 0: // 已经关闭
                        errInfo = "closed";
                        break;
                    case 1: // 位置错误
                        errInfo = "map";
                        break;
                    case 2: // 信息错误
                        errInfo = "info";
                        break;
                    case 3: // 重复地点
                        errInfo = "duplicate";
                        break;
                }
                // The loading dialog is shown before the worker starts, and the handler's message
                // 9, 11 or 0 dismisses it.
                tipsFactory.showLoadingDialog(MerchantInfoActivity.this);
                dialog.dismiss();
                new Thread(new ErrorThread(errInfo)).start();
            }
        });
        Button btn_err_cancle = (Button) view.findViewById(R.id.err_cancle);
        btn_err_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
        dialog.getWindow().setContentView(view);
    }

    // 收藏
    public void shoucang() {
        tipsFactory.showLoadingDialog(this);
        // Worker thread. resultCode stays 0 if the response cannot be read as JSON, and then no
        // branch below sends a message.
        new Thread() {
            int resultCode = 0;

            @Override
            public void run() {
                mWSError = null;
                try {
                    JSONObject result = lc.favShop(
                            "createFavShop", bean.getShop_id());
                    resultCode = result.getInt("result");
                    // optString gives an empty string when "points_msg" is absent, so the success
                    // toast then shows only "收藏成功!".
                    point_msg = result.optString("points_msg");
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
                    handler.sendEmptyMessage(0);
                } else {
                    // Server codes map to handler messages of the same number: 1 success, 100 not
                    // logged in, 2 to 5 the listed failures.
                    if (resultCode == 1) {
                        handler.sendEmptyMessage(1);
                    } else if (resultCode == 100) {// 未登录
                        handler.sendEmptyMessage(100);
                    } else if (resultCode == 2) {// 商铺id为空
                        handler.sendEmptyMessage(2);
                    } else if (resultCode == 3) {// 对应店铺不存在
                        handler.sendEmptyMessage(3);
                    } else if (resultCode == 4) {// 对应店铺已经收藏
                        handler.sendEmptyMessage(4);
                    } else if (resultCode == 5) {// 店铺收藏失败
                        handler.sendEmptyMessage(5);
                    }
                }
            }
        }.start();

    }

    // 取消收藏
    public void delectShouCang() {
        tipsFactory.showLoadingDialog(this);
        // Same pattern as shoucang with the "deleteFav" action. The codes are remapped so the
        // toasts fit removal: 1 goes to 8, 4 to 6 and 5 to 7, while 2, 3 and 100 keep their
        // numbers.
        new Thread() {
            int resultCode = 0;

            @Override
            public void run() {
                mWSError = null;
                try {
                    JSONObject jo = lc.favShop(
                            "deleteFav", bean.getShop_id());
                    resultCode = jo.getInt("result");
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
                    handler.sendEmptyMessage(0);
                } else {
                    if (resultCode == 1) {
                        handler.sendEmptyMessage(8);
                    } else if (resultCode == 100) {
                        handler.sendEmptyMessage(100);
                    } else if (resultCode == 2) {// 请添加商铺id
                        handler.sendEmptyMessage(2);
                    } else if (resultCode == 3) {// 对应店铺不存在
                        handler.sendEmptyMessage(3);
                    } else if (resultCode == 4) {// 对应店铺没有被收藏
                        handler.sendEmptyMessage(6);
                    } else if (resultCode == 5) {// 店铺取消收藏失败
                        handler.sendEmptyMessage(7);
                    }
                }
            }
        }.start();
    }

    /***
     * 获取商铺信息以及热门评论
     */
    private void loadData() {
        // Runs on the MyThread worker and must not touch views. The lists are rebuilt on every
        // call so a repeated resume does not append to the previous load.
        bean = new MerchantBean();
        bean.setShop_id(default_shop_id);
        icons = new ArrayList<String>();// 图片
        icon = new ArrayList<GreensBean>();
        datas = new ArrayList<CommentBean>();// 评论
        names = new ArrayList<String>();
        mWSError = null;

        try {
            JSONObject result = lc.requestMerchant("shop_info", default_shop_id, 2,2);
            Log.i("result", "--->result:"+result.toString());
            String dataString = result.getString("data");
            // A JSON null "data" reads back as the text "null"; it is turned into a WSError with
            // code 2 so the handler reports it like a network failure.
            if ("null".equals(dataString)) {
                throw new WSError("NO DATA", 2);
            }
            JSONObject object = new JSONObject(dataString);
            // Fields read with getX are required, and a missing key throws JSONException, which
            // becomes a WSError with code 1. Photo count, photos and comments use optX and may be
            // absent.
            bean.setShop_id(object.getInt("shop_id"));
            bean.setCnName(object.getString("cnName"));
            bean.setEnName(object.getString("enName"));
            bean.setCityType(object.getString("city"));
            bean.setContact(object.getString("contact"));
            String timeStr = object.getString("business_time");
            bean.setTime(timeStr);
            bean.setIcon(object.getString("topimg"));
            bean.setTaste_score(object.getString("taste_score"));
            bean.setAvg_score(object.getString("avg_score"));
            bean.setEnv_score(object.getString("env_score"));
            bean.setSev_score(object.getString("sev_score"));
            bean.setLocation(object.getString("location"));
            bean.setAvg_pay(object.getString("avg_pay"));
            bean.setComment_num(object.getInt("comment_num"));
            bean.setSignNum(object.getInt("sign_num"));
            bean.setPark(object.getString("park"));
            bean.setWifi(object.getString("wifi"));
            bean.setFav(object.getInt("isFav"));

            bean.setLng(object.getDouble("lng"));
            bean.setLat(object.getDouble("lat"));
            bean.setType(object.getString("type"));
            // optInt yields 0 when "shopPhotoNum" is missing, which makes init show the default
            // picture for the shop type.
            bean.setIconCount(object.optInt("shopPhotoNum"));
            JSONArray photos = object.optJSONArray("newPhotos"); // 最新图片
            // The null check sits in the loop condition, so a missing photo array simply skips the
            // loop.
            for (int i = 0; photos != null && i < photos.length(); i++) {
                GreensBean greens = new GreensBean();
                JSONObject photoObject = photos.getJSONObject(i);
                greens.setType(photoObject.getString("type"));
                greens.setUrl(photoObject.getString("url"));
                greens.setDescription(photoObject.getString("description"));
                greens.setName(photoObject.getString("img_name"));
                icons.add(photoObject.getString("url"));
                names.add(photoObject.getString("img_name"));
                icon.add(greens);
            }
            JSONArray comment = object.optJSONArray("newComments"); // 最新评论
            for (int j = 0; comment != null && j < comment.length(); j++) {
                JSONObject commentJObject = comment.getJSONObject(j);
                CommentBean commentbean = new CommentBean();
                commentbean.setTime(commentJObject.getString("create_time"));
                commentbean.setDestration(commentJObject.getString("content"));
                commentbean.setHeadImg(commentJObject.getString("headimg"));
                commentbean.setName(commentJObject.getString("user_name"));
                commentbean
                        .setScore(commentJObject.getInt("avg_score"));
                commentbean
                        .setPrice(commentJObject.getDouble("consume"));
                commentbean.setImgs(commentJObject.getString("imglist"));
                datas.add(commentbean);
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
        // Each call posts exactly one message: 0 on any failure, otherwise 10 so the handler binds
        // the new data.
        if (mWSError != null) {
            handler.sendEmptyMessage(0);
        } else {
            handler.sendEmptyMessage(10);
        }
    }

    /**
     * Sends the error report for the loaded shop on the ErrorThread worker, so bean must already
     * be filled. Result 1 posts message 9. Any other result posts message 11 with "failDesc". A
     * missing "failDesc" raises JSONException and ends in message 0.
     */
    private void loadErrorData(String errorInfo) {
        mWSError = null;
        try {
            JSONObject result = lc.requestErrorData("shopError", bean.getCnName(),
                    bean.getEnName(), bean.getCityType(), errorInfo,
                    bean.getShop_id());
            int resultCode = result.getInt("result");
            if (resultCode == 1) {
                handler.sendEmptyMessage(9);
            } else {
                failDesc = result.getString("failDesc");
                handler.sendEmptyMessage(11);
            }
        } catch (WSError e) {
            // Server errors are re-wrapped with code 1 and JSON errors with code 0 before message
            // 0 reads the tip.
            mWSError = new WSError(e.getMessage(), 1);
            e.printStackTrace();
        } catch (JSONException e) {
            mWSError = new WSError(e.getMessage(), 0);
            e.printStackTrace();
        }
        if (mWSError != null) {
            handler.sendEmptyMessage(0);
        }
    }

    /**
     * Works from bean's avg_pay, rounded to whole units. For example, "12.6" gives "$13/人", while
     * "0.4" rounds to 0 and gives "-". An empty value, null or text that does not parse also gives
     * "-".
     */
    private String sub(String avg_pay2) {
        String s = avg_pay2;
        String avgPay = bean.getAvg_pay();
        if (avgPay == null || avgPay.equals("")) {
            s = "-";
            return s;
        }
        int avgTemp = 0;
        try {
            avgTemp = (int) Math.round(Double.parseDouble(bean
                    .getAvg_pay()));
        } catch (Exception e) {
        }
        if (avgTemp != 0)
            s = "$" + avgTemp + "/人";
        else
            s = "-";
        return s;
    }

    /**
     * Runnable that onResume starts on a new thread to run loadData off the main thread.
     */
    class MyThread implements Runnable {
        @Override
        public void run() {
            loadData();
        }
    }

    /**
     * Carries the chosen error code from the dialog's item click to loadErrorData on a new thread.
     */
    class ErrorThread implements Runnable {
        private String errorInfo;

        public ErrorThread(String errorInfo) {
            this.errorInfo = errorInfo;
        }

        @Override
        public void run() {
            loadErrorData(errorInfo);
        }
    }

}
