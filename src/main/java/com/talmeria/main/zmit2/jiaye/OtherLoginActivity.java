/*
 * Keeps track of which outside accounts (Facebook, Twitter, Sina Weibo and QZone) are bound to the
 * current user, and shows one switch and one status label for each account type. On start, a
 * worker thread fetches the bound list and posts it to the main-thread handler. The handler checks
 * the matching switches and only then attaches the switch listeners. Turning a switch on starts
 * that platform's login: ShareSDK for Weibo and QZone, and the Facebook and Twitter SDKs for the
 * other two. The user id that comes back is sent to bind on a worker thread, while turning a
 * switch off calls unBind, after a confirmation dialog when modifyKey is "Y". Worker threads
 * report only through handler messages, and the shared field type, set by whichever switch or
 * callback ran last, tells each handler case which switch, label and flag to update.
 */
package com.talmeria.main.zmit2.jiaye;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.talmeria.comm.WSError;
import com.talmeria.dianping.R;
import com.talmeria.main.UserSelect;
import com.talmeria.main.zmit2.commom.TipsFactory;
import com.talmeria.main.zmit2.home.LoadingData;
import com.talmeria.main.zmit2.manager.MBaseActivity;
import com.talmeria.main.zmit2.view.UISwitchButton;
import com.talmeria.model.LogicProxy;
import com.talmeria.model.StaticString;
import com.talmeria.util.ToastUtil;
import com.mob.tools.utils.UIHandler;
import com.twitter.sdk.android.Twitter;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.apache.http.ParseException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the Handler.Callback for ShareSDK results that UIHandler routes back to handleMessage,
 * as the click listener for the back row, and as the PlatformActionListener passed to each
 * ShareSDK platform in authorize.
 */
public class OtherLoginActivity extends MBaseActivity implements Handler.Callback,
        View.OnClickListener, PlatformActionListener {
    private String tag = "other";

    private RelativeLayout back;
    private TipsFactory tipsFactory;

    /**
     * Does the server requests, and is called only from load, bind and unBind, which run on worker
     * threads started by this class.
     */
    private LogicProxy logic = new LogicProxy();
    private JSONArray jsonArrayGroup = null;
    /**
     * Error from the most recent load, bind or unBind. Handler case 1 reads its tip text, so it
     * must be assigned before message 1 is sent; bind and unBind reset it to null before their
     * request.
     */
    private WSError mWSError = null;
    private TextView tv_sina, tv_facebook, tv_twitter, tv_weixin;
    private UISwitchButton switch_sina, switch_face, switch_twitter,
            switch_weixin;
    private RelativeLayout rl_sina, rl_facebook, rl_twitter, rl_QQ;

    /**
     * Last known server binding state per type, where bookIsBind is the Facebook flag and
     * weixinIsBind the QZone flag. A switch turned off only offers unbinding when its flag is
     * true; otherwise the flag is just set false again.
     */
    private boolean sinaIsBind = false;
    private boolean bookIsBind = false;
    private boolean twitterIsBind = false;
    private boolean weixinIsBind = false;
    /**
     * Type code of the operation in flight: "1" Facebook, "2" Twitter, "3" Sina Weibo, "5" QZone
     * (driven by switch_weixin). Listeners, SDK callbacks and handler cases all share it, and the
     * handler parses it with Integer.parseInt, so it must be set before any bind or unbind message
     * arrives.
     */
    private String type;
    /**
     * Binding id built as typeName + "_" + userId, for example "weibo_12345". toUserSelect passes
     * it on.
     */
    private String UUID;
    private JSONObject result;
    /**
     * Filled in step by load, so index i of types and index i of uuids come from the same server
     * entry.
     */
    private ArrayList<String> types;
    private ArrayList<String> uuids;
    /**
     * Read from the "login" preferences under "modifyKeyF". "Y", which is also the default when
     * the key is missing, makes an unbind ask for confirmation first; any other value unbinds at
     * once.
     */
    private String modifyKey;
    private SharedPreferences share;
    

    /**
     * Handler message codes. bind and unBind map server result codes onto these, and the handler
     * also receives 0, 1 and 2 from load and 20 from bind.
     */
    private static final int LOGIN_ERROR = 10;

    private static final int UNBIND_SUCCESS = 16;
    private static final int BIND_SUCCESS = 14;
    private static final int BIND_FAIL = 13;
    private static final int USER_IS_LOGIN = 9;
    private static final int UNBIND_FAIL = 15;
    private static final int OVER_BIND = 8;
    private static final int NEVER_BIND = 7;
    private static final String TWITTER_KEY = "YOUR_TWITTER_KEY";
    private static final String TWITTER_SECRET = "YOUR_TWITTER_SECRET";
    /**
     * One-shot guard against re-authorizing. When code turns a switch back on after a cancelled or
     * failed unbind, that switch's listener sees isChecked true. With this flag false, the
     * listener only resets it to true instead of starting a login.
     */
    private boolean isGoBind = true;
    private boolean isTips = false;

    // <-------第三方登陆 start----------->
    private LoadingData mProgressDialog;
    private Platform platform;
    /**
     * Codes that the PlatformActionListener callbacks post through UIHandler to handleMessage;
     * they are separate from the codes the field handler processes.
     */
    private static final int MSG_USERID_FOUND = 1;
    private static final int MSG_LOGIN = 2;
    private static final int MSG_AUTH_CANCEL = 3;
    private static final int MSG_AUTH_ERROR = 4;
    private static final int MSG_AUTH_COMPLETE = 5;
    /**
     * Raw user-info map from the last ShareSDK onComplete; handleMessage takes the user id from
     * platform.getDb() instead.
     */
    private HashMap<String, Object> resHashMap;
    // 第三方登陆回调
    private CallbackManager faceBookCallback;
    private LoginManager faceBookmanager;
    /**
     * Prefix of the binding id: "facebook", "twitter", "weibo" or "qzone".
     */
    private String typeName;

    /**
     * Runs on the main thread for ShareSDK outcomes that onCancel, onError and onComplete post
     * through UIHandler, so it may update switches and dismiss the progress dialog.
     */
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
        case MSG_AUTH_CANCEL: {
            dismissDialog();
            Toast.makeText(this, R.string.auth_cancel, Toast.LENGTH_SHORT)
                    .show();
            // Cancel and error both turn the switch for the pending type back off and mark it
            // unbound. A code other than 1, 2, 3 or 5 leaves every switch unchanged.
            switch (Integer.parseInt(type)) {
            case 1:
                switch_face.setChecked(false);
                setText(tv_facebook, false);
                break;
            case 2:
                switch_twitter.setChecked(false);
                setText(tv_twitter, false);
                break;
            case 3:
                switch_sina.setChecked(false);
                setText(tv_sina, false);
                break;
            case 5:
                switch_weixin.setChecked(false);
                setText(tv_weixin, false);
                break;
            default:
                break;
            }
        }
            break;
        case MSG_AUTH_ERROR: {
            dismissDialog();
            Toast.makeText(this, R.string.auth_error, Toast.LENGTH_SHORT)
                    .show();
            switch (Integer.parseInt(type)) {
            case 1:
                switch_face.setChecked(false);
                setText(tv_facebook, false);
                break;
            case 2:
                switch_twitter.setChecked(false);
                setText(tv_twitter, false);
                break;
            case 3:
                switch_sina.setChecked(false);
                setText(tv_sina, false);
                break;
            case 5:
                switch_weixin.setChecked(false);
                setText(tv_weixin, false);
                break;
            default:
                break;
            }
        }
            break;
        case MSG_AUTH_COMPLETE: {
            // authorize stored the platform that was just authorized, so its Db holds that
            // account's user id.
            String userId = platform.getDb().getUserId();

            // For example, typeName "qzone" and user id "987" give "qzone_987".
            UUID = typeName + "_" + userId;

            // The server request must not run on the main thread. This thread reads the UUID and
            // type fields when it runs, not when it is created.
            new Thread() {
                public void run() {
                    bind(UUID, type);
                }
            }.start();

        }
            break;
        default:
            break;
        }
        return false;
    }

    // <-------第三方登陆 end----------->

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The Facebook SDK and the Fabric Twitter kit are set up before the layout is inflated,
        // and ShareSDK is initialized before initView starts the load thread.
        initOtherLoginSDK();
        setContentView(R.layout.activity_otherlogin);
        tipsFactory = TipsFactory.getInstance();
        mProgressDialog = new LoadingData(this);
        ShareSDK.initSDK(this);
        initView();
        // modifyKey is read after the load thread has started. The listeners that use it are only
        // attached inside a handler message, which the main looper cannot process until onCreate
        // returns.
        share = getSharedPreferences("login", MODE_PRIVATE);
        modifyKey = share.getString("modifyKeyF", "Y");
    }

    // 初始化第三方登陆sdk
    private void initOtherLoginSDK() {
        // 初始化facebook第三方登陆
        FacebookSdk.sdkInitialize(getApplicationContext());
        faceBookmanager = LoginManager.getInstance();
        // This manager only learns the Facebook login outcome when onActivityResult forwards the
        // activity result to it.
        faceBookCallback = CallbackManager.Factory.create();

        // 初始化twitter第三方登陆
        TwitterAuthConfig authConfig = new TwitterAuthConfig(TWITTER_KEY,
                TWITTER_SECRET);
        // Registers the Twitter kit with the key pair that Twitter.logIn uses in twitterAuthorize.
        Fabric.with(this, new Twitter(authConfig));
    }

    /**
     * Finds the views, hides rows according to StaticString.TAG, shows every switch as unbound,
     * then fetches the real bindings on a worker thread.
     */
    public void initView() {
        back = (RelativeLayout) findViewById(R.id.back);
        back.setOnClickListener(this);
        tv_sina = (TextView) findViewById(R.id.tv_sina);
        tv_facebook = (TextView) findViewById(R.id.tv_facebook);
        tv_twitter = (TextView) findViewById(R.id.tv_twitter);
        tv_weixin = (TextView) findViewById(R.id.tv_weixin);
        switch_face = (UISwitchButton) findViewById(R.id.switch1);
        switch_twitter = (UISwitchButton) findViewById(R.id.switch2);
        switch_sina = (UISwitchButton) findViewById(R.id.switch3);
        switch_weixin = (UISwitchButton) findViewById(R.id.switch4);

        rl_facebook = (RelativeLayout) findViewById(R.id.rl_facebook);
        rl_twitter = (RelativeLayout) findViewById(R.id.rl_twitter);
        rl_QQ = (RelativeLayout) findViewById(R.id.rl_QQ);
        rl_sina = (RelativeLayout) findViewById(R.id.rl_sina);

        // "foreign" shows only the Facebook and Twitter rows, "local" shows only the QQ and Sina
        // rows, and any other value shows all four.
        if (StaticString.TAG.equals("foreign")) {
            rl_facebook.setVisibility(View.VISIBLE);
            rl_twitter.setVisibility(View.VISIBLE);
            rl_QQ.setVisibility(View.GONE);
            rl_sina.setVisibility(View.GONE);
        } else if (StaticString.TAG.equals("local")) {
            rl_facebook.setVisibility(View.GONE);
            rl_twitter.setVisibility(View.GONE);
            rl_QQ.setVisibility(View.VISIBLE);
            rl_sina.setVisibility(View.VISIBLE);
        } else {
            rl_facebook.setVisibility(View.VISIBLE);
            rl_twitter.setVisibility(View.VISIBLE);
            rl_QQ.setVisibility(View.VISIBLE);
            rl_sina.setVisibility(View.VISIBLE);
        }
        // 默认未选中状态
        switch_sina.setChecked(false);
        // No listeners are attached yet, so these calls change only the visual state and start no
        // authorization.
        switch_weixin.setChecked(false);
        switch_face.setChecked(false);
        switch_twitter.setChecked(false);

        setText(tv_facebook, false);
        setText(tv_sina, false);
        setText(tv_twitter, false);
        setText(tv_weixin, false);
        // load blocks on a server request, so it runs here off the main thread and reports back
        // through handler.
        new Thread() {
            public void run() {
                load();
            }
        }.start();

    }

    /**
     * Attaches the four switch listeners, each with the same shape: store the type code, start
     * that platform's login when checked, and offer unbinding when unchecked if the type is bound.
     * handler calls this after every message it processes, so each call sets new listener objects
     * on all four switches.
     */
    public void setListener() {
        switch_sina.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                    boolean isChecked) {
                // Stored before anything else so that handler messages and the unbind thread
                // started below refer to the Sina switch.
                type = "3";
                try {
                    if (isChecked) {
                        // 调用微博登陆
                        if (isGoBind) {
                            // Reached only when the user turned the switch on. A switch turned
                            // back on by code arrives with isGoBind false and starts no login.
                            authorize(new SinaWeibo(getApplicationContext()),
                                    "3");
                        } else {
                            isGoBind = true;
                        }

                    } else {
                        // Unbinding applies only when the server reported Sina as bound. Otherwise
                        // the switch simply stays off.
                        if (sinaIsBind) {
                            // With modifyKey "Y", a confirmation dialog asks before unbinding, and
                            // each of its two buttons decides what happens next.
                            if (modifyKey.equals("Y")) {
                                LayoutInflater factory = LayoutInflater
                                        .from(OtherLoginActivity.this);
                                final View view = factory.inflate(
                                        R.layout.addcancel, null);
                                final Dialog dialog = new Dialog(
                                        OtherLoginActivity.this, R.style.dialog);
                                dialog.setContentView(view);
                                dialog.show();
                                Button tips_content = (Button) view
                                        .findViewById(R.id.tips_content);
                                tips_content.setText("解绑后账号不能找回,是否继续解绑?");
                                final Button cancel = (Button) view
                                        .findViewById(R.id.dialog_cancel);
                                Button yes = (Button) view
                                        .findViewById(R.id.dialog_ok);

                                cancel.setOnClickListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        // Cancel restores the checked state. isGoBind is cleared
                                        // first, so the listener's checked branch, fired by
                                        // setChecked(true), skips authorization and sets the flag
                                        // back to true.
                                        dismissDialog();
                                        isGoBind = false;
                                        switch_sina.setChecked(true);
                                        dialog.dismiss();
                                    }
                                });

                                yes.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View arg0) {
                                        // The dialog closes right away while unBind runs, and the
                                        // outcome returns as UNBIND_SUCCESS, UNBIND_FAIL,
                                        // NEVER_BIND or message 1. unBind receives the type field
                                        // as it is when the thread runs.
                                        new Thread() {
                                            @Override
                                            public void run() {
                                                unBind(type);
                                            }
                                        }.start();
                                        dialog.dismiss();
                                    }

                                });

                            } else {
                                // Without confirmation, the unbind request starts as soon as the
                                // switch goes off.
                                new Thread() {
                                    @Override
                                    public void run() {
                                        unBind(type);
                                    }
                                }.start();
                            }
                        } else {
                            sinaIsBind = false;
                        }

                    }

                } catch (Exception e) {
                    // Any exception thrown inside the listener is reported as a toast with its
                    // message.
                    Toast.makeText(OtherLoginActivity.this, e.getMessage(),
                            Toast.LENGTH_SHORT).show();
                }

            }
        });

        switch_weixin.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                    boolean isChecked) {
                // switch_weixin drives the QZone account, type "5", through the ShareSDK QZone
                // platform.
                type = "5";
                try {
                    if (isChecked) {
                        // 调用qq登陆
                        if (isGoBind) {
                            authorize(new QZone(getApplicationContext()), "5");
                        } else {
                            isGoBind = true;
                        }
                    } else {
                        if (weixinIsBind) {

                            if (modifyKey.equals("Y")) {
                                LayoutInflater factory = LayoutInflater
                                        .from(OtherLoginActivity.this);
                                final View view = factory.inflate(
                                        R.layout.addcancel, null);
                                final Dialog dialog = new Dialog(
                                        OtherLoginActivity.this, R.style.dialog);
                                dialog.setContentView(view);
                                dialog.show();
                                Button tips_content = (Button) view
                                        .findViewById(R.id.tips_content);
                                tips_content.setText("解绑后账号不能找回,是否继续解绑?");
                                final Button cancel = (Button) view
                                        .findViewById(R.id.dialog_cancel);
                                Button yes = (Button) view
                                        .findViewById(R.id.dialog_ok);

                                cancel.setOnClickListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        // Same restore sequence as the Sina cancel path, applied
                                        // to the QZone switch.
                                        dismissDialog();
                                        isGoBind = false;
                                        switch_weixin.setChecked(true);
                                        dialog.dismiss();
                                    }
                                });

                                yes.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View arg0) {
                                        new Thread() {
                                            @Override
                                            public void run() {
                                                unBind(type);
                                            }
                                        }.start();
                                        dialog.dismiss();
                                    }

                                });

                            } else {
                                new Thread() {
                                    @Override
                                    public void run() {
                                        unBind(type);
                                    }
                                }.start();
                            }
                        } else {
                            weixinIsBind = false;
                        }
                    }
                } catch (Exception e) {
                    Toast.makeText(OtherLoginActivity.this, e.getMessage(),
                            Toast.LENGTH_SHORT).show();
                }

            }
        });

        switch_face.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                    boolean isChecked) {
                // Facebook uses its own SDK rather than ShareSDK, so no progress dialog is shown
                // for this type.
                type = "1";
                try {
                    if (isChecked) {
                        // 调用facebook登陆
                        if (isGoBind) {
                            // The result comes back asynchronously through the FacebookCallback
                            // registered in facebookAuthorize.
                            facebookAuthorize();
                        } else {
                            isGoBind = true;
                        }

                    } else {
                        if (bookIsBind) {
                            if (modifyKey.equals("Y")) {
                                LayoutInflater factory = LayoutInflater
                                        .from(OtherLoginActivity.this);
                                final View view = factory.inflate(
                                        R.layout.addcancel, null);
                                final Dialog dialog = new Dialog(
                                        OtherLoginActivity.this, R.style.dialog);
                                dialog.setContentView(view);
                                dialog.show();
                                Button tips_content = (Button) view
                                        .findViewById(R.id.tips_content);
                                tips_content.setText("解绑后账号不能找回,是否继续解绑?");
                                final Button cancel = (Button) view
                                        .findViewById(R.id.dialog_cancel);
                                Button yes = (Button) view
                                        .findViewById(R.id.dialog_ok);

                                cancel.setOnClickListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        dismissDialog();
                                        isGoBind = false;
                                        switch_face.setChecked(true);
                                        dialog.dismiss();
                                    }
                                });

                                yes.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View arg0) {
                                        new Thread() {
                                            @Override
                                            public void run() {
                                                unBind(type);
                                            }
                                        }.start();
                                        dialog.dismiss();
                                    }

                                });

                            } else {
                                new Thread() {
                                    @Override
                                    public void run() {
                                        unBind(type);
                                    }
                                }.start();
                            }

                        } else {
                            bookIsBind = false;
                        }
                    }
                } catch (Exception e) {
                    Toast.makeText(OtherLoginActivity.this, e.getMessage(),
                            Toast.LENGTH_SHORT).show();
                }

            }
        });

        switch_twitter.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                    boolean isChecked) {
                // Twitter also uses its own SDK, and the bind is started from the login success
                // callback.
                type = "2";
                try {
                    if (isChecked) {
                        // 调用twitter登陆
                        if (isGoBind) {
                            twitterAuthorize();
                        } else {
                            isGoBind = true;
                        }

                    } else {
                        if (twitterIsBind) {
                            if (modifyKey.equals("Y")) {
                                LayoutInflater factory = LayoutInflater
                                        .from(OtherLoginActivity.this);
                                final View view = factory.inflate(
                                        R.layout.addcancel, null);
                                final Dialog dialog = new Dialog(
                                        OtherLoginActivity.this, R.style.dialog);
                                dialog.setContentView(view);
                                dialog.show();
                                Button tips_content = (Button) view
                                        .findViewById(R.id.tips_content);
                                tips_content.setText("解绑后账号不能找回,是否继续解绑?");
                                final Button cancel = (Button) view
                                        .findViewById(R.id.dialog_cancel);
                                Button yes = (Button) view
                                        .findViewById(R.id.dialog_ok);

                                cancel.setOnClickListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        dismissDialog();
                                        isGoBind = false;
                                        switch_twitter.setChecked(true);
                                        dialog.dismiss();
                                    }
                                });

                                yes.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View arg0) {
                                        new Thread() {
                                            @Override
                                            public void run() {
                                                unBind(type);
                                            }
                                        }.start();
                                        dialog.dismiss();
                                    }

                                });

                            } else {
                                new Thread() {
                                    @Override
                                    public void run() {
                                        unBind(type);
                                    }
                                }.start();
                            }

                        } else {
                            twitterIsBind = false;
                        }
                    }
                } catch (Exception e) {
                    Toast.makeText(OtherLoginActivity.this, e.getMessage(),
                            Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    // twitter授权
    private void twitterAuthorize() {
        // The login result reaches these callbacks after onActivityResult hands the activity
        // result to a TwitterAuthClient.
        Twitter.logIn(this, new com.twitter.sdk.android.core.Callback<TwitterSession>() {
            @Override
            public void success(Result<TwitterSession> result) {
                // Setting type and typeName again here makes the bind and the handler message that
                // follows refer to Twitter, whichever listener ran last.
                type = "2";
                typeName = "twitter";
                long userId = result.data.getUserId();
                // For example, user id 42 gives "twitter_42". The field is updated, so
                // toUserSelect can pass it on.
                UUID = typeName + "_" + userId;
                // BindThread copies the id and type now, so later changes to the shared fields do
                // not affect this bind.
                new Thread(new BindThread(UUID, type)).start();
            }

            @Override
            public void failure(TwitterException e) {
                // A failed login only shows a toast; the switch keeps the state the user gave it.
                ToastUtil.showShortToast(OtherLoginActivity.this, "twitter授权失败");
            }
        });
    }

    // 开启线程进行绑定
    class BindThread implements Runnable {
        /**
         * Per-thread copies taken at construction; they shadow the activity fields of the same
         * names.
         */
        private String type;
        private String UUID;

        public BindThread(String UUId, String type) {
            this.type = type;
            this.UUID = UUId;
        }

        @Override
        public void run() {
            bind(UUID, type);
        }
    }

    // facebook授权
    private void facebookAuthorize() {
        // Asks for the user_friends read permission and then registers the callback. The result is
        // delivered to faceBookCallback only through onActivityResult.
        faceBookmanager.logInWithReadPermissions(this,
                Arrays.asList("user_friends"));
        faceBookmanager.registerCallback(faceBookCallback,
                new FacebookCallback<LoginResult>() {

                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        type = "1";
                        typeName = "facebook";
                        String userId = loginResult.getAccessToken()
                                .getUserId();
                        // This local UUID shadows the field, so after a Facebook login the field
                        // UUID keeps its earlier value.
                        String UUID = typeName + "_" + userId;
                        new Thread(new BindThread(UUID, type)).start();
                    }

                    @Override
                    public void onCancel() {
                        // Cancel and error only show a toast and leave the switch as it is.
                        Toast.makeText(getApplicationContext(), "授权操作取消",
                                Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onError(FacebookException e) {
                        Log.i("facdebook", "facebookError:" + e.getMessage());
                        Toast.makeText(getApplicationContext(), "facebook授权错误",
                                Toast.LENGTH_SHORT).show();
                    }
                });
    }

    @Override
    public void onClick(View v) {
        // Only the back row registers this activity as its click listener, so every other id falls
        // through.
        switch (v.getId()) {
        case R.id.back:
            finish();
            break;
        default:
            break;
        }
    }

    /**
     * Fetches the bound accounts, fills types and uuids from the returned entries, then posts 1 if
     * an error was recorded and 2 otherwise. On message 2 the handler checks the bound switches.
     */
    public void load() {
        types = new ArrayList<String>();
        uuids = new ArrayList<String>();

        try {
            // The response's "data" member is a string that holds a JSON array, so it is parsed a
            // second time here.
            String dataStr = logic.requestUserBoundList("1204", "dianping")
                    .getString("data");
            jsonArrayGroup = new JSONArray(dataStr);
            if (jsonArrayGroup != null && !jsonArrayGroup.equals("")) {
                for (int i = 0; jsonArrayGroup != null && i < jsonArrayGroup.length(); i++) {
                    JSONObject object = jsonArrayGroup.getJSONObject(i);
                    // An entry without "type" or "UUID" throws JSONException, which ends the loop
                    // and is reported as message 1.
                    types.add(object.getString("type"));
                    uuids.add(object.getString("UUID"));
                }
            } else {
                handler.sendEmptyMessage(0); // 未获取到数据
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // JSON and parse failures are wrapped in a WSError so that handler case 1 can show a
            // single tip for every error source.
            mWSError = new WSError(e.getMessage(), 1);
        } catch (ParseException e) {
            e.printStackTrace();
            mWSError = new WSError(e.getMessage(), 1);
        } catch (WSError e) {
            e.printStackTrace();
            mWSError = e;
        }

        // load does not reset mWSError, so the choice between 1 and 2 depends on whatever value
        // the field holds after this call.
        if (mWSError != null) {

            handler.sendEmptyMessage(1);
        } else {
            handler.sendEmptyMessage(2);

        }
    }

    /**
     * Created during field initialization on the main thread, so it processes messages on the main
     * looper and may touch views. All worker threads in this class report only through it.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 1:
                // Shows the tip text of the WSError recorded by load, bind or unBind.
                Toast.makeText(OtherLoginActivity.this,
                        mWSError.getTip(OtherLoginActivity.this),
                        Toast.LENGTH_SHORT).show();
                break;
            case 0:
                Toast.makeText(OtherLoginActivity.this, "获取数据失败",
                        Toast.LENGTH_SHORT).show();
                break;
            case 2:
                // Here type is a local variable holding each bound entry's code, not the shared
                // field. On the first load no listener is attached yet, because setListener only
                // runs at the end of this message, so checking these switches starts no login.
                for (int i = 0; i < types.size(); i++) {

                    String type = types.get(i);
                    switch (Integer.parseInt(type)) {
                    case 1:
                        switch_face.setChecked(true);
                        setText(tv_facebook, true);
                        bookIsBind = true;
                        break;
                    case 2:
                        switch_twitter.setChecked(true);
                        setText(tv_twitter, true);
                        twitterIsBind = true;
                        break;
                    case 3:
                        switch_sina.setChecked(true);
                        setText(tv_sina, true);
                        sinaIsBind = true;
                        break;
                    case 5:
                        switch_weixin.setChecked(true);
                        setText(tv_weixin, true);
                        weixinIsBind = true;
                        break;
                    default:
                        break;
                    }
                }
                break;
            // Server result 5 from bind. The switch goes off and the label reads unbound, while
            // the flag is set true and a toast says the account is already bound.
            case OVER_BIND: // 已被绑定
                dismissDialog();
                switch (Integer.parseInt(type)) {
                case 1:
                    switch_face.setChecked(false);
                    setText(tv_facebook, false);
                    bookIsBind = true;
                    Toast.makeText(OtherLoginActivity.this, "FaceBook已绑定",
                            Toast.LENGTH_SHORT).show();
                    break;
                case 2:
                    switch_twitter.setChecked(false);
                    setText(tv_twitter, false);
                    twitterIsBind = true;
                    Toast.makeText(OtherLoginActivity.this, "Twitter已绑定",
                            Toast.LENGTH_SHORT).show();
                    break;
                case 3:
                    switch_sina.setChecked(false);
                    setText(tv_sina, false);
                    sinaIsBind = true;
                    Toast.makeText(OtherLoginActivity.this, "新浪微博已绑定",
                            Toast.LENGTH_SHORT).show();
                    break;
                case 5:
                    switch_weixin.setChecked(false);
                    setText(tv_weixin, false);
                    weixinIsBind = true;
                    Toast.makeText(OtherLoginActivity.this, "QQ已绑定",
                            Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
                }

                break;
            // Server result 2 from bind: the pending switch, label and flag all go back to
            // unbound.
            case BIND_FAIL: // 绑定失败
                dismissDialog();
                Toast.makeText(OtherLoginActivity.this, "绑定失败",
                        Toast.LENGTH_SHORT).show();
                switch (Integer.parseInt(type)) {
                case 1:
                    switch_face.setChecked(false);
                    setText(tv_facebook, false);
                    bookIsBind = false;
                    break;
                case 2:
                    switch_twitter.setChecked(false);
                    setText(tv_twitter, false);
                    twitterIsBind = false;
                    break;
                case 3:
                    switch_sina.setChecked(false);
                    setText(tv_sina, false);
                    sinaIsBind = false;
                    break;
                case 5:
                    switch_weixin.setChecked(false);
                    setText(tv_weixin, false);
                    weixinIsBind = false;
                    break;
                default:
                    break;
                }

                break;
            // Server result 5 from unBind. After the toast, toUserSelect opens UserSelect with the
            // current UUID, type and typeName.
            case NEVER_BIND: // 该类型未绑定
                dismissDialog();
                Toast.makeText(getApplicationContext(),
                        "无绑定账号，请选择用户类型进行绑定或注册", Toast.LENGTH_SHORT)
                        .show();
                toUserSelect();
                break;
            // Server result 1 from bind: the pending type's switch is checked, its label reads
            // bound, and its flag is set.
            case BIND_SUCCESS: // 绑定成功
                dismissDialog();
                Toast.makeText(OtherLoginActivity.this, "绑定成功",
                        Toast.LENGTH_SHORT).show();
                switch (Integer.parseInt(type)) {
                case 1:
                    switch_face.setChecked(true);
                    setText(tv_facebook, true);
                    bookIsBind = true;
                    break;
                case 2:
                    switch_twitter.setChecked(true);
                    setText(tv_twitter, true);
                    twitterIsBind = true;
                    break;
                case 3:
                    switch_sina.setChecked(true);
                    setText(tv_sina, true);
                    sinaIsBind = true;
                    break;
                case 5:
                    switch_weixin.setChecked(true);
                    setText(tv_weixin, true);
                    weixinIsBind = true;
                    break;
                default:
                    break;
                }

                break;
            // Server result 2 from unBind. isGoBind is cleared before each switch is turned back
            // on, so the listener's checked branch starts no new login.
            case UNBIND_FAIL: // 解绑失败
                dismissDialog();
                Toast.makeText(OtherLoginActivity.this, "解绑失败",
                        Toast.LENGTH_SHORT).show();
                isGoBind = false;
                switch (Integer.parseInt(type)) {
                case 1:
                    switch_face.setChecked(true);
                    setText(tv_facebook, true);
                    bookIsBind = true;
                    break;
                case 2:
                    switch_twitter.setChecked(true);
                    setText(tv_twitter, true);
                    twitterIsBind = true;
                    break;
                case 3:
                    switch_sina.setChecked(true);
                    setText(tv_sina, true);
                    sinaIsBind = true;
                    break;
                case 5:
                    switch_weixin.setChecked(true);
                    setText(tv_weixin, true);
                    weixinIsBind = true;
                    break;
                default:
                    break;
                }

                break;
            // Server result 1 from unBind: the pending type's switch, label and flag go to
            // unbound.
            case UNBIND_SUCCESS: // 解绑成功
                dismissDialog();
                Toast.makeText(OtherLoginActivity.this, "解绑成功",
                        Toast.LENGTH_SHORT).show();
                switch (Integer.parseInt(type)) {
                case 1:
                    switch_face.setChecked(false);
                    setText(tv_facebook, false);
                    bookIsBind = false;
                    break;
                case 2:

                    switch_twitter.setChecked(false);
                    setText(tv_twitter, false);
                    twitterIsBind = false;
                    break;
                case 3:
                    switch_sina.setChecked(false);
                    setText(tv_sina, false);
                    sinaIsBind = false;
                    break;
                case 5:
                    switch_weixin.setChecked(false);
                    setText(tv_weixin, false);
                    weixinIsBind = false;
                    break;
                default:
                    break;
                }

                break;
            case LOGIN_ERROR:
                dismissDialog();
                Toast.makeText(OtherLoginActivity.this, "系统错误，请稍后重试！",
                        Toast.LENGTH_SHORT).show();
                break;
            // Sent by bind for server results 6 and 9. A toast says this outside account is
            // already bound to another account, and the type is marked unbound.
            case 20:
                dismissDialog();
                switch (Integer.parseInt(type)) {
                case 1:
                    setText(tv_facebook, false);
                    bookIsBind = false;
                    ToastUtil.showShortToast(OtherLoginActivity.this, "当前Fackbook账号已绑定其他账号");
                    switch_face.setChecked(false);
                    break;
                case 2:
                    ToastUtil.showShortToast(OtherLoginActivity.this, "当前Twitter账号已绑定其他账号");
                    switch_twitter.setChecked(false);
                    setText(tv_twitter, false);
                    twitterIsBind = false;
                    break;
                case 3:
                    ToastUtil.showShortToast(OtherLoginActivity.this, "当前Sina账号已绑定其他账号");
                    switch_sina.setChecked(false);
                    setText(tv_sina, false);
                    sinaIsBind = false;
                    break;
                case 5:
                    ToastUtil.showShortToast(OtherLoginActivity.this, "当前QQ账号已绑定其他账号");
                    switch_weixin.setChecked(false);
                    setText(tv_weixin, false);
                    weixinIsBind = false;
                    break;
                default:
                    break;
                }

                break;
            default:
                break;

            }
            // Runs after every message, including error messages, which is how the listeners first
            // get attached once load reports back.
            setListener();

        }
    };

    /**
     * A bound label reads "已绑定" in green #4dd963; an unbound one reads "未绑定" in grey #bbbbbb.
     */
    public void setText(TextView tv, boolean isBound) {

        if (isBound) {
            tv.setText("已绑定");
            tv.setTextColor(Color.parseColor("#4dd963"));
        } else {
            tv.setText("未绑定");
            tv.setTextColor(Color.parseColor("#bbbbbb"));
        }

    }

    /**
     * ShareSDK login for Sina Weibo and QZone. It records the type and platform, clears any
     * earlier authorization, requests the user info and shows the progress dialog. The outcome
     * comes back through onComplete, onCancel or onError.
     */
    private void authorize(Platform plat, String loadType) {
        // A null platform returns early, with no state changed and no dialog shown.
        if (plat == null) {
            return;
        }

        type = loadType;
        // Maps the code to the binding-id prefix; the listeners pass only "3" and "5". An unknown
        // code leaves typeName as it was.
        if ("1".equals(type)) {
            typeName = "facebook";
        } else if ("2".equals(type)) {
            typeName = "twitter";
        } else if ("3".equals(type)) {
            typeName = "weibo";
        } else if ("5".equals(type)){
              typeName="qzone";
        }

        // Kept so that handleMessage can read the authorized user id from this platform's Db.
        platform = plat;

        // 如果此平台已经登录过了，先删除该平台的授权信息
        if (plat.isValid()) {
            // An existing authorization is removed so that showUser always goes through a fresh
            // login.
            plat.removeAccount();
        }

        ShareSDK.removeCookieOnAuthorize(true);

        // Routes this platform's results to onComplete, onCancel and onError below.
        plat.setPlatformActionListener(this);

        plat.SSOSetting(false);
        // 获取用户信息，结果通过PlatformActionListener回调
        plat.showUser(null);

        // Dismissed by handleMessage on cancel or error, or by the handler case that processes the
        // bind result.
        mProgressDialog.show();// 显示进度条
    }

    /**
     * Runs on a worker thread. It sends the binding id and type to the server and turns the result
     * code into a handler message: 1 gives BIND_SUCCESS, 2 gives BIND_FAIL, 5 gives OVER_BIND, and
     * 6 or 9 give 20. Any other code posts nothing, so the switch and progress dialog stay as they
     * are.
     */
    public void bind(String uuid, String type) {
        Log.i("111111", "--->3333333333");
        // Starts at 0, which matches no handled code, so it only matters if the request fails
        // before resultCode is assigned; mWSError then decides the message.
        int resultCode = 0;
        // Cleared first so that an error left by load or an earlier call does not turn this result
        // into message 1.
        mWSError = null;
        try {
            JSONObject result = logic.requestBound("1205", uuid, type,
                    "dianping");
            resultCode = result.getInt("result");
            Log.i("result", "--->result:" + result.toString());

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

        if (mWSError != null) {
            handler.sendEmptyMessage(1);
        } else {
            if (resultCode == 5) {
                handler.sendEmptyMessage(OVER_BIND);
            } else if (resultCode == 2) {
                handler.sendEmptyMessage(BIND_FAIL);
            } else if (resultCode == 1) {
                handler.sendEmptyMessage(BIND_SUCCESS);
            } else if (resultCode == 6) {
                handler.sendEmptyMessage(20);

            } else if (resultCode == 9) {
                handler.sendEmptyMessage(20);
            }
        }
    }

    /**
     * Worker-thread counterpart of bind, sending only the type: 1 gives UNBIND_SUCCESS, 2 gives
     * UNBIND_FAIL and 5 gives NEVER_BIND. Any other code posts nothing.
     */
    public void unBind(String type) {
        int resultCode = 0;
        // Cleared for the same reason as in bind, so that only this request's failure produces
        // message 1.
        mWSError = null;

        try {
            JSONObject result = logic.requestUnBound("1207", type);
            resultCode = result.getInt("result");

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
        if (mWSError != null) {
            handler.sendEmptyMessage(1);
        } else {
            if (resultCode == 5) {
                handler.sendEmptyMessage(NEVER_BIND);
            } else if (resultCode == 2) {
                handler.sendEmptyMessage(UNBIND_FAIL);
            } else if (resultCode == 1) {
                handler.sendEmptyMessage(UNBIND_SUCCESS);
            }
        }

    }

    @Override
    public void onCancel(Platform plat, int action) {
        // Only the user-info action started by showUser in authorize is handled; results of other
        // actions are ignored.
        if (action == Platform.ACTION_USER_INFOR) {
            UIHandler.sendEmptyMessage(MSG_AUTH_CANCEL, this);
        }
    }

    @Override
    public void onComplete(Platform plat, int action,
            HashMap<String, Object> res) {
        if (action == Platform.ACTION_USER_INFOR) {
            // UIHandler hands the code to this activity's handleMessage, which builds the binding
            // id and starts bind.
            UIHandler.sendEmptyMessage(MSG_AUTH_COMPLETE, this);
        }
        // Stored after the message is posted; handleMessage does not read it.
        resHashMap = res;

    }

    @Override
    public void onError(Platform plat, int action, Throwable t) {
        if (action == Platform.ACTION_USER_INFOR) {
            UIHandler.sendEmptyMessage(MSG_AUTH_ERROR, this);
        }
        // The stack trace is printed for every action, not only the user-info one.
        t.printStackTrace();
    }

    private void dismissDialog() {

        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }

    }

    /**
     * Opens UserSelect with the binding id, type and typeName of the most recent operation; for a
     * Facebook login the UUID field is the one from an earlier non-Facebook login, if any.
     */
    private void toUserSelect() {
        Intent intent = new Intent();
        intent.setClass(OtherLoginActivity.this, UserSelect.class);
        intent.putExtra("UUID", UUID);
        intent.putExtra("type", type);
        intent.putExtra("typeName", typeName);
        StaticString.myStartActivity(intent, OtherLoginActivity.this, true);
    }

    /**
     * Shows an alert with a title, a message and an OK button that only closes it.
     */
    private void showTipDialog(String title, String message) {
        new AlertDialog.Builder(OtherLoginActivity.this).setTitle(title)
                .setMessage(message)
                .setPositiveButton(getString(R.string.ok),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                    int which) {
                            }
                        }).show();
    };

    /**
     * The Facebook and Twitter logins both return through the activity result, so it is passed to
     * the Facebook callback manager and to a new TwitterAuthClient, which delivers the outcome to
     * the callbacks set up in facebookAuthorize and twitterAuthorize.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        faceBookCallback.onActivityResult(requestCode, resultCode, data);
        TwitterAuthClient authClient = new TwitterAuthClient();
        authClient.onActivityResult(requestCode, resultCode, data);
    }
}
