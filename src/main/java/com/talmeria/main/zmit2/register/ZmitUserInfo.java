/*
 * Shows one user's profile. The user name comes from the launching Intent, and a worker thread
 * asks LogicProxy for that user's record. The thread stores the parsed fields in activity fields,
 * then posts an integer code to mHandler, which runs on the main thread and either fills the views
 * through setTextData or shows a toast or dialog. The title's right button opens the editing
 * screen when the shown user equals the name saved in the "login" preferences; otherwise it pops
 * up a PopWindowTest1 menu whose choices start friend and blacklist requests. Those requests
 * follow the same thread, shared failDesc and flags, then handler-code pattern.
 */
package com.talmeria.main.zmit2.register;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talmeria.comm.WSError;
import com.talmeria.dianping.R;
import com.talmeria.main.zmit2.commom.TipsFactory;
import com.talmeria.main.zmit2.home.CircleImageView2;
import com.talmeria.main.zmit2.home.LoadingData;
import com.talmeria.main.zmit2.home.PopWindowTest1;
import com.talmeria.main.zmit2.home.ZmitSendEmail;
import com.talmeria.main.zmit2.manager.MBaseActivity;
import com.talmeria.main.zmit2.view.JiaYeRefreshableView;
import com.talmeria.model.LogicProxy;
import com.talmeria.model.StaticString;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements JiaYeRefreshListener so that pulling down the view registered in getView calls
 * onRefresh, which reloads the profile.
 */
public class ZmitUserInfo extends MBaseActivity implements JiaYeRefreshableView.JiaYeRefreshListener {

    private ImageView titleBack;
    private ImageView titleRight;
    private TextView titleInfo;
    /**
     * nickname through instructiontext hold the profile text; getData's worker thread writes them
     * and setTextData copies them into the views on the main thread, so they hold data only after
     * a code 0 or 4 message.
     */
    private String nickname;
    private String shenfen;
    private String money;
    private String usemoney;
    private String loginnum;
    private String postarticlenum;
    private String experiencenum;
    private String instructiontext;
    /**
     * Filled from the "zaixzt" field, split at each newline.
     */
    private String[] ztArray;
    private String headimaurl;
    private TextView nickNameIcon;
    private TextView luntanNickName;
    private TextView ShenFen;
    private TextView Money;
    private TextView canUseMoney;
    private TextView loginNum;
    private TextView postArticleNum;
    private TextView experienceNum;
    private TextView instruction;
    private CircleImageView2 userIcon;
    /**
     * Created in onCreate on the main thread, so the handler runs there even though every request
     * thread posts to it.
     */
    private Handler mHandler;
    /**
     * The profile being viewed, taken from the "userName" extra; it is sent in the profile,
     * add-friend and blacklist requests.
     */
    private String username;
    private String usericon;
    /**
     * Name of the logged-in user from the "login" preferences, or null when none is stored;
     * comparing it with username decides between the own-profile and other-user title button.
     */
    private String myname;
    private SharedPreferences SP;
    private DisplayImageOptions options;
    private ImageLoader imageLoader;
    private AlertDialog.Builder showDialog;
    /**
     * Text handed from worker threads to the handler: it starts as "fail" and is overwritten with
     * the server's exception_desc, an exception message or a fixed success text before the
     * matching code is posted.
     */
    private String failDesc = "fail";
    private PopWindowTest1 menuWindow; // 弹出框
    /**
     * isBlack and isFriend come from the profile's "isblack" and "isfriend" fields and are flipped
     * by the request threads; they choose which request a menu item starts and are passed to each
     * new PopWindowTest1.
     */
    private boolean isBlack;
    private boolean isFriend;
    private String num_userid;
    private TextView userinfoFriend;
    private TextView userinfoBlack;
    /**
     * Overlay made visible while the popup menu is open; each menu choice hides it again.
     */
    private LinearLayout frameLayout;
    /**
     * progressDialog covers friend and blacklist requests and is closed by
     * StaticString.closeLoading in the error and result codes; the tipsFactory dialog covers the
     * profile load.
     */
    private LoadingData progressDialog;
    private TipsFactory tipsFactory;
    /**
     * numeral_user_id from the loaded profile; deleteFriend and deletFromBlack send it, while
     * addFriend and sendToBalck send username, so it stays null until a load succeeds.
     */
    private String numeral_userId;
    private JiaYeRefreshableView mRefreshableView;
    /**
     * Set by onRefresh before getData starts, so the load reports through codes 4 and 5, which
     * also end the pull-down animation; those codes reset it.
     */
    private boolean isDownrefresh = false;

    /**
     * Replaced by a new LogicProxy in every request thread.
     */
    private LogicProxy lc = null;
    private JSONObject inf = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Order matters: the views and handler must exist before getData starts its thread,
        // because that thread posts to mHandler and setTextData writes to the views.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zmit_layout_user_info);
        imageLoader = ImageLoader.getInstance();
        setNeedBackGesture(true);
        getView();
        creatHandler();
        creatDialog();
        // Mode 0 is Context.MODE_PRIVATE.
        SP = this.getSharedPreferences("login", 0);
        myname = SP.getString("username", null);
        Intent intent = getIntent();
        // The launching Intent must carry extras, since userName, userIconUrl and num_userid are
        // read from this bundle without a check.
        Bundle bundle = intent.getExtras();
        username = bundle.getString("userName");// 获得传递过来的好友名字
        usericon = bundle.getString("userIconUrl");
        num_userid = bundle.getString("num_userid");
        // The login flag is re-read here, and the title button stays invisible when it is false,
        // so logged-out users get neither the edit screen nor the menu.
        StaticString.isLogin = SP.getBoolean("isLogin", false);
        titleInfo.setText(R.string.zmit_userinfo_title);
        // A null name on either side counts as viewing someone else.
        if (myname != null && username != null && myname.equals(username)) {

            titleRight.setImageResource(R.drawable.zmit_email_write);
        } else {
            titleRight.setImageResource(R.drawable.user_info_title);
        }
        if (!StaticString.isLogin) {
            titleRight.setVisibility(View.INVISIBLE);
        } else {
            titleRight.setVisibility(View.VISIBLE);
        }

        // Shows the user name at once, before any server data arrives.
        nickNameIcon.setText(username);

        // onResume runs after onCreate and also calls getData, so a fresh start issues two profile
        // loads.
        getData();

    }

    private void creatDialog() {
        // One reused builder for generic messages; each handler case sets its message before
        // calling show().
        showDialog = new AlertDialog.Builder(this);
        showDialog.setIcon(R.drawable.title);
        showDialog.setPositiveButton(R.string.ok,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        showDialog.create();
        progressDialog = new LoadingData(this);

        tipsFactory = TipsFactory.getInstance();
        // The loading dialog opened here is dismissed through tipsFactory when the first load
        // reports back.
        tipsFactory.showLoadingDialog(this);

    }

    /**
     * Loads the profile on a new thread and routes the server's "result" string: "100" posts 6,
     * "7" posts 7, "1" parses the record, and any other value posts 10. The non-"1" branches
     * return early, so codes 6, 7 and 10 are then the only report and the 0/1/4/5 dispatch below
     * is skipped.
     */
    private void getData() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                lc = new LogicProxy();
                WSError loadError = null;
                try {

                    JSONObject result = lc.requestUserInfo(0, username);
                    String str = result.optString("result");
                    if ("100".equals(str)) {
                        failDesc = result.optString("exception_desc");
                        mHandler.sendEmptyMessage(6);
                        return;
                    } else if ("7".equals(str)) {
                        failDesc = result.optString("exception_desc");
                        mHandler.sendEmptyMessage(7);
                        return;
                    } else if ("1".equals(str)) {


                        String _str = result.optString("data");
                        // "data" holds a JSON array as text and only element 0 is read; an empty
                        // array makes getJSONObject throw, which the JSONException catch turns
                        // into code 1, or 5 while refreshing.
                        JSONArray jsonarr = new JSONArray(_str);

                        inf = jsonarr.getJSONObject(0);
                        // getString throws when "zaixzt" is absent, so that field, unlike the
                        // optString ones, sends the load down the error path.
                        ztArray = inf.getString("zaixzt").split("\n");
                        Log.e("", "nicheng  " + inf.optString("nickname"));
                        // optString returns "" for a missing nickname, so fall back to the user name
                        if (inf.optString("nickname").length() == 0) {
                            nickname = username;
                        } else {

                            nickname = inf.optString("nickname");
                        }
                        headimaurl = inf.optString("headimgURL");
                        // Written to shared static fields, so each successful load replaces the
                        // image URL other code reads from StaticString.
                        StaticString.head_image_url = headimaurl;
                        StaticString.user_image_url = headimaurl;
                        shenfen = inf.optString("shenf");
                        money = inf.optString("weib");
                        usemoney = inf.optString("keyongwb");
                        // optInt yields 0 for a missing count, so loginnum becomes "0"; for
                        // example, jingyz 35 and jingyjb "x" give experiencenum "35(x)".
                        loginnum = inf.optInt("numlogins") + "";
                        postarticlenum = inf.optString("numposts");
                        experiencenum = inf.optInt("jingyz") + "("
                                + inf.optString("jingyjb") + ")";
                        instructiontext = inf.optString("shuomd");
                        numeral_userId = inf.optString("numeral_user_id");
                        // Only the exact string "1" sets a flag; a missing field or any other
                        // value leaves it false.
                        if ("1".equals(inf.optString("isfriend"))) {
                            isFriend = true;
                        } else
                            isFriend = false;
                        if ("1".equals(inf.optString("isblack"))) {
                            isBlack = true;

                        } else
                            isBlack = false;
                    } else {
                        failDesc = result.optString("exception_desc");
                        mHandler.sendEmptyMessage(10);
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Wraps the parse error as a WSError with code 1 so both catch branches fill
                    // failDesc the same way.
                    loadError = new WSError(e.getMessage(), 1);
                    failDesc = loadError.getMessage();
                } catch (WSError e) {
                    e.printStackTrace();
                    loadError = e;
                    failDesc = loadError.getMessage();
                }
                // loadError stays null unless an exception was caught. With isDownrefresh set, the
                // codes are 4 or 5 so the pull-refresh view also gets finishRefresh.
                if (loadError == null) {
                    if (isDownrefresh) {
                        mHandler.sendEmptyMessage(4);
                    } else
                        mHandler.sendEmptyMessage(0);
                } else {
                    if (isDownrefresh) {
                        mHandler.sendEmptyMessage(5);
                    } else
                        mHandler.sendEmptyMessage(1);
                }
            }
        }).start();
    }

    private void creatHandler() {
        // Overrides dispatchMessage and calls super first, then switches on msg.what; the
        // isFinishing check drops late results so no dialog or view update is attempted on a
        // closing activity.
        mHandler = new Handler() {

            @Override
            public void dispatchMessage(Message msg) {
                super.dispatchMessage(msg);
                if (!isFinishing()) {
                    switch (msg.what) {
                        // Initial load succeeded: show the data and close the loading dialog
                        // opened in creatDialog.
                        case 0:
                            setTextData();
                            tipsFactory.dismissLoadingDialog();
                            break;
                        // Initial load threw: a toast plus the shared dialog with the exception
                        // text.
                        case 1:
                            Toast.makeText(ZmitUserInfo.this, R.string.net_bad,
                                    Toast.LENGTH_LONG).show();
                            StaticString.closeLoading(progressDialog);
                            tipsFactory.dismissLoadingDialog();
                            showDialog.setMessage(failDesc);
                            showDialog.show();
                            break;
                        case 2:
                            Toast.makeText(ZmitUserInfo.this, "图片下载失败",
                                    Toast.LENGTH_LONG).show();
                            break;
                        // Codes 4 and 5 are the refresh counterparts of 0 and 1; both finish the
                        // pull-down view and clear isDownrefresh so a later onResume load reports
                        // through 0 or 1 again.
                        case 4:
                            setTextData();
                            mRefreshableView.finishRefresh();
                            isDownrefresh = false;
                            break;
                        case 5:
                            mRefreshableView.finishRefresh();
                            isDownrefresh = false;
                            Toast.makeText(ZmitUserInfo.this, failDesc,
                                    Toast.LENGTH_SHORT).show();
                            break;
                        // Any request whose result is "100" lands here: the server text is shown,
                        // then LoginActivity is started with a "postcontent" extra.
                        case 6:
                            StaticString.closeLoading(progressDialog);
                            tipsFactory.dismissLoadingDialog();
                            new AlertDialog.Builder(ZmitUserInfo.this)
                                    .setIcon(R.drawable.title)
                                    .setTitle("个人信息")
                                    .setMessage(failDesc)
                                    .setPositiveButton(R.string.ok,
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(
                                                        DialogInterface dialog,
                                                        int arg1) {
                                                    dialog.dismiss();
                                                }
                                            }).create().show();

                            Intent i = new Intent();
                            i.setClass(ZmitUserInfo.this, LoginActivity.class);
                            i.putExtra("postcontent", 12345);
                            StaticString.myStartActivity(i, ZmitUserInfo.this, true);
                            break;
                        // Result "7" from the profile load: the dialog's OK button also finishes
                        // this screen.
                        case 7:
                            StaticString.closeLoading(progressDialog);
                            tipsFactory.dismissLoadingDialog();
                            new AlertDialog.Builder(ZmitUserInfo.this)
                                    .setIcon(R.drawable.title)
                                    .setTitle("该用户不存在")

                                    .setPositiveButton(R.string.ok,
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(
                                                        DialogInterface dialog,
                                                        int arg1) {
                                                    dialog.dismiss();
                                                    finish();
                                                }
                                            }).create().show();
                            break;

                        // Codes 8 and 9 report friend or blacklist requests; the thread has
                        // already updated isFriend or isBlack, so the next menu opened reflects
                        // the outcome.
                        case 8:
                            StaticString.closeLoading(progressDialog);
                            showDialog.setMessage(failDesc);
                            showDialog.show();
                            break;
                        case 9:
                            showDialog.setMessage(failDesc);
                            showDialog.show();
                            StaticString.closeLoading(progressDialog);
                            break;
                        // Profile load with an unrecognised result code: close both loading
                        // dialogs and show the server's exception_desc.
                        case 10:
                            StaticString.closeLoading(progressDialog);
                            tipsFactory.dismissLoadingDialog();
                            showDialog.setMessage(failDesc);
                            showDialog.show();
                            break;


                    }
                }

            }

        };
    }

    /**
     * Touches views, so it must run on the main thread; the handler calls it for codes 0 and 4. It
     * also publishes the nickname to StaticString.nickname.
     */
    protected void setTextData() {
        imageLoader.displayImage(headimaurl, userIcon, options);
        luntanNickName.setText(nickname);
        StaticString.nickname = nickname;
        ShenFen.setText(shenfen);
        Money.setText(money);
        canUseMoney.setText(usemoney);
        loginNum.setText(loginnum);
        postArticleNum.setText(postarticlenum);
        experienceNum.setText(experiencenum);
        instruction.setText(instructiontext);

    }

    /**
     * Looks up every view and wires the title buttons; it must run before any code that reads
     * these fields.
     */
    private void getView() {
        mRefreshableView = (JiaYeRefreshableView) findViewById(R.id.refresh_root);
        mRefreshableView.setRefreshListener(this);
        titleInfo = (TextView) findViewById(R.id.mit_id_title_info);
        titleRight = (ImageView) findViewById(R.id.mit_id_title_right);
        userIcon = (CircleImageView2) findViewById(R.id.mit_id_user_info_ima_phone);
        frameLayout = (LinearLayout) findViewById(R.id.mit_id_info_above);
        titleRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Own profile: open ZmitUserInfoChange with the loaded nickname, which is still
                // null if no load has finished, and the icon URL from the Intent.
                if (myname != null && myname.equals(username)) {
                    Intent userinfo = new Intent();
                    userinfo.setClass(ZmitUserInfo.this,
                            ZmitUserInfoChange.class);
                    userinfo.putExtra("nickName", nickname);
                    userinfo.putExtra("userIcon", usericon);
                    StaticString.myStartActivity(userinfo, ZmitUserInfo.this, false);
                } else {
                    frameLayout.setVisibility(View.VISIBLE);
                    // A new popup is built on every click so it gets the current isFriend and
                    // isBlack values, and it is shown at the bottom of mit_id_framelayout.
                    menuWindow = new PopWindowTest1(ZmitUserInfo.this,
                            itemsOnClick, frameLayout, isFriend, isBlack);
                    menuWindow.showAtLocation(
                            (View) findViewById(R.id.mit_id_framelayout),
                            Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                }
            }
        });
        titleBack = (ImageView) findViewById(R.id.mit_id_title_back);
        titleBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                goBack();
            }
        });
        nickNameIcon = (TextView) findViewById(R.id.mit_id_userinfo_nick_username);
        luntanNickName = (TextView) findViewById(R.id.mit_id_userinfo_luntan_nickname);
        ShenFen = (TextView) findViewById(R.id.mit_id_userinfo_shenfen);
        Money = (TextView) findViewById(R.id.mit_id_userinfo_moneynum);
        canUseMoney = (TextView) findViewById(R.id.mit_id_userinfo_use_moneynum);
        loginNum = (TextView) findViewById(R.id.mit_id_userinfo_login_num);
        postArticleNum = (TextView) findViewById(R.id.mit_id_userinfo_post_article_num);
        experienceNum = (TextView) findViewById(R.id.mit_id_userinfo_experience_num);
        instruction = (TextView) findViewById(R.id.mit_id_userinfo_instruction_info);

    }

    // 为弹出窗口实现监听类
    private View.OnClickListener itemsOnClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Each branch dismisses the popup and hides the overlay; the request branches also
            // show progressDialog, which the result codes later close.
            switch (v.getId()) {
                case R.id.mit_id_info_above:
                    frameLayout.setVisibility(View.GONE);
                    menuWindow.dismiss();
                    break;
                // 点击删除好友按钮
                case R.id.mit_id_delete_friend:
                    frameLayout.setVisibility(View.GONE);
                    menuWindow.dismiss();

                    progressDialog.show();
                    // One menu item both adds and removes a friend, chosen by isFriend.
                    if (isFriend) {
                        deleteFriend();

                    } else {
                        addFriend();
                    }
                    break;
                case R.id.mit_id_send_email:
                    // Opens ZmitSendEmail with type "userinfo" and friendID set to username.
                    sendEmail();
                    frameLayout.setVisibility(View.GONE);
                    menuWindow.dismiss();
                    break;
                case R.id.mit_id_send_blackname:
                    frameLayout.setVisibility(View.GONE);
                    menuWindow.dismiss();

                    progressDialog.show();
                    // The blacklist item toggles the same way, chosen by isBlack.
                    if (isBlack) {
                        deletFromBlack();
                    } else
                        sendToBalck();
                    break;
                case R.id.mit_id_manager_cancel:
                    menuWindow.dismiss();
                    frameLayout.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }

        }

    };

    /**
     * Removes the user from the blacklist by numeral_userId: "100" posts 6, "1" clears isBlack and
     * posts 9, any other result sets isBlack back to true and posts 8. A WSError also posts 8 with
     * its message.
     */
    private void deletFromBlack() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                lc = new LogicProxy();
                try {
                    JSONObject result = lc.deleteFromBlack(myname, numeral_userId);
                    String resultcode = result.optString("result");
                    if ("100".equals(resultcode)) {
                        failDesc = result.optString("exception_desc");
                        mHandler.sendEmptyMessage(6);
                    } else if ("1".equals(resultcode)) {
                        failDesc = "移除黑名单成功";
                        isBlack = false;
                        mHandler.sendEmptyMessage(9);
                    } else {
                        failDesc = result.optString("exception_desc");
                        isBlack = true;
                        mHandler.sendEmptyMessage(8);
                    }

                } catch (WSError e) {
                    e.printStackTrace();
                    failDesc = e.getMessage();
                    mHandler.sendEmptyMessage(8);
                }
            }
        }).start();

    }

    /**
     * Adds a friend by username: "1" sets isFriend and posts 9, any other result except "100"
     * clears it and posts 8.
     */
    private void addFriend() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                lc = new LogicProxy();
                try {
                    JSONObject result = lc.addFriend(myname, username);

                    String resultcode = result.optString("result");
                    if ("100".equals(resultcode)) {
                        failDesc = result.optString("exception_desc");
                        mHandler.sendEmptyMessage(6);
                    } else if ("1".equals(resultcode)) {
                        failDesc = "添加好友成功";
                        isFriend = true;
                        mHandler.sendEmptyMessage(9);
                    } else {
                        failDesc = result.optString("exception_desc");
                        Log.e("", "nichengaaaaa " + failDesc.toString());
                        isFriend = false;
                        mHandler.sendEmptyMessage(8);
                    }

                } catch (WSError e) {
                    e.printStackTrace();
                    failDesc = e.getMessage();
                    mHandler.sendEmptyMessage(8);
                }
            }
        }).start();

    }

    @Override
    public void onResume() {
        super.onResume();
        getData();
    }

    /**
     * Puts the user on the blacklist by username: "1" sets isBlack and posts 9, any other result
     * except "100" clears it and posts 8.
     */
    protected void sendToBalck() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                lc = new LogicProxy();
                try {
                    JSONObject result = lc.sendBlackList(myname, username);

                    String resultcode = result.optString("result");
                    if ("100".equals(resultcode)) {
                        failDesc = result.optString("exception_desc");
                        mHandler.sendEmptyMessage(6);
                    } else if ("1".equals(resultcode)) {//拉入黑名单成功
                        failDesc = "拉入黑名单成功";
                        isBlack = true;
                        mHandler.sendEmptyMessage(9);
                    } else {
                        failDesc = result.optString("exception_desc");
                        isBlack = false;
                        mHandler.sendEmptyMessage(8);
                    }

                } catch (WSError e) {
                    e.printStackTrace();
                    failDesc = e.getMessage();
                    mHandler.sendEmptyMessage(8);
                }
            }
        }).start();

    }

    protected void sendEmail() {
        Intent intent = new Intent(ZmitUserInfo.this, ZmitSendEmail.class);
        intent.putExtra("type", "userinfo");
        intent.putExtra("friendID", username);
        StaticString.myStartActivity(intent, ZmitUserInfo.this, false);
    }

    /**
     * Removes the friend by numeral_userId: "1" clears isFriend and posts 9, any other result
     * except "100" sets it back to true and posts 8.
     */
    protected void deleteFriend() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                lc = new LogicProxy();
                try {
                    JSONObject result = lc.deleteFriend(myname, numeral_userId);
                    String resultcode = result.optString("result");
                    if ("100".equals(resultcode)) {
                        failDesc = result.optString("exception_desc");
                        mHandler.sendEmptyMessage(6);
                    } else if ("1".equals(resultcode)) {//删除好友成功
                        failDesc = "删除好友成功";
                        isFriend = false;
                        mHandler.sendEmptyMessage(9);
                    } else {
                        failDesc = result.optString("exception_desc");
                        isFriend = true;
                        mHandler.sendEmptyMessage(8);
                    }

                } catch (WSError e) {
                    e.printStackTrace();
                    failDesc = e.getMessage();
                    mHandler.sendEmptyMessage(8);
                }
            }
        }).start();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                goBack();
                break;
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Shared by the title back button and the back key.
     */
    private void goBack() {
        finish();
    }

    @Override
    public void onRefresh(JiaYeRefreshableView view) {
        // The flag is set before the thread starts, so the thread sees it when it picks its result
        // code.
        isDownrefresh = true;
        getData();
    }
}
