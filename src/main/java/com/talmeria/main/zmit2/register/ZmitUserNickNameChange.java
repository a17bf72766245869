/*
 * Edits the user's nickname. The field is prefilled from StaticString.nickname. The right title
 * button rejects empty or unchanged input locally, and otherwise sends the new name on a worker
 * thread through LogicProxy.requestChangePassword. The thread reports back through mHandler: 0 for
 * success, 2 for a server refusal, 7 for an invalid login and 1 for a WSError. Messages 0 and 2
 * reuse the two dialog builders prepared in createDialog. MobclickAgent is told of each resume and
 * pause.
 */
package com.talmeria.main.zmit2.register;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.talmeria.comm.WSError;
import com.talmeria.dianping.R;
import com.talmeria.main.zmit2.home.LoadingData;
import com.talmeria.main.zmit2.manager.Person;
import com.talmeria.model.LogicProxy;
import com.talmeria.model.StaticString;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

public class ZmitUserNickNameChange extends Activity {
    private ImageView titleBack;
    private TextView titleInfo;
    private TextView titleRight;

    private EditText nickName;
    private ImageView clearInput;
    private AlertDialog.Builder showDialog;// 显示提示（只关闭对话框）
    private AlertDialog.Builder showDialog1;// 显示提示（关闭后结束界面）
    private Handler mHandler;
    /**
     * Text for the next dialog or toast; the worker thread sets it before posting a message.
     */
    private String failedesc;
    private LoadingData changeNickDialog;
    /**
     * Kept in step with the input by the TextWatcher and re-read in sendChangeNickName; on success
     * it becomes the confirmed nickname.
     */
    private String changeNickName;
    /**
     * Last confirmed nickname. It is used to reject an unchanged entry and to restore the field
     * after a refusal.
     */
    private String nickname;
    private String dialogTitle;
    private Person person;
    private LogicProxy logicProxy = new LogicProxy();
    private boolean isOK = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zmit_layout_userinfo_nick_change);
        getView();// 获取组件
       nickname = StaticString.nickname;
        creatHandler();// 创建消息管理器
        createDialog();

        titleInfo.setText(R.string.zmit_nikename);// 设置标题
        nickName.setText(nickname);// 设置昵称

    }

    /*
	 * 获取组件
	 */
    private void getView() {
        titleBack = (ImageView) findViewById(R.id.mit_id_title_change_back);
        titleInfo = (TextView) findViewById(R.id.mit_id_title_change_info);
        titleRight = (TextView) findViewById(R.id.mit_id_title_change_right);
        nickName = (EditText) findViewById(R.id.zmit_id_change_nickname);
        clearInput = (ImageView) findViewById(R.id.mit_id_change_clear_input);
        setListener();
        // Only afterTextChanged does any work: it copies each edit into changeNickName.
        nickName.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                changeNickName = nickName.getText().toString();

            }
        });
    }

    /*
	 * 返回操作
	 */
    private void goToBack() {
        finish();

    }

    /**
     * Messages that arrive after the activity starts finishing are ignored, so no dialog is shown
     * on a closing window.
     */
    private void creatHandler() {
        mHandler = new Handler() {
            @Override
            public void dispatchMessage(Message msg) {
                super.dispatchMessage(msg);
                if (ZmitUserNickNameChange.this.isFinishing()) {
                    return;
                }
                switch (msg.what) {
                // Success updates both the local and the shared StaticString.nickname before
                // showing showDialog1, whose OK button finishes this screen.
                case 0:// 发送新昵称到服务器成功
                    if(!ZmitUserNickNameChange.this.isFinishing()){
                        StaticString.closeLoading(changeNickDialog);
                        nickName.setText(changeNickName);
                        nickname = changeNickName;
                       StaticString.nickname =nickname;
                        showDialog1.setTitle(R.string.zmit_chagne_nickname);// 设置标题
                        showDialog1.setMessage(failedesc);// 设置内容
                        showDialog1.show();
                    }
                    break;

                // A refusal puts the last confirmed name back into the field and shows the
                // server's reason.
                case 2:// 服务器返回失败。
                    if(!ZmitUserNickNameChange.this.isFinishing()){
                        StaticString.closeLoading(changeNickDialog);
                        nickName.setText(nickname);
                        showDialog.setTitle(R.string.zmit_chagne_nickname);// 设置标题
                        showDialog.setMessage(failedesc);// 设置内容
                        showDialog.show();
                    }
                    break;
                // Result "100": the server's faileDesc is toasted and the login screen is opened.
                case 7:// 登陆失效
                    StaticString.closeLoading(changeNickDialog);
                    Toast.makeText(ZmitUserNickNameChange. this, failedesc, Toast.LENGTH_SHORT).show();
                    goLogin();
                    break;
                // Any other code, such as 1 after a WSError, only closes the spinner and shows no
                // message.
                default://请求失败
                    if(!ZmitUserNickNameChange.this.isFinishing()){
                        StaticString.closeLoading(changeNickDialog);
                    }
                    break;// 请求失败
                }

            }
        };

    }

    protected void goLogin() {
        Intent i = new Intent();
        i.setClass(ZmitUserNickNameChange. this, LoginActivity.class);
        i.putExtra("postcontent", 12345);
        StaticString.myStartActivity(i, ZmitUserNickNameChange. this, false);

    }

    /**
     * Both builders are made once and reused. Each show() builds a dialog from the builder's
     * current message, so callers set the message just before showing.
     */
    private void createDialog() {
        showDialog = new AlertDialog.Builder(ZmitUserNickNameChange. this);

        showDialog.setIcon(R.drawable.title);// 设置图标

        showDialog.setTitle(R.string.zmit_chagne_nickname);// 设置标题

        showDialog.setPositiveButton(R.string.ok,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        showDialog.create();

        showDialog1 = new AlertDialog.Builder(ZmitUserNickNameChange. this);

        showDialog1.setIcon(R.drawable.title);// 设置图标

        showDialog1.setTitle(R.string.zmit_chagne_nickname);// 设置标题

        showDialog1.setPositiveButton(R.string.ok,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }
                });
        showDialog1.create();
        changeNickDialog = new LoadingData(ZmitUserNickNameChange. this);
    }

    /**
     * Returns the confirmed nickname to a caller with result code 200 and closes the screen.
     */
    private void goback() {
        Intent data = new Intent();
        data.putExtra("nickname", nickname);
        setResult(200, data);
        finish();
    }

    /**
     * Validation happens before any network call. An empty entry or one equal to the current
     * nickname only shows showDialog with a resource message. For example, submitting the
     * unchanged prefilled name shows the "same" text.
     */
    private void sendChangeNickName() {
        changeNickName = nickName.getText().toString();
        if (changeNickName != null && changeNickName.length() >= 1) {
            if (changeNickName.equals(nickname)) {
                dialogTitle = getResources().getString(
                        R.string.zmit_chagne_nickname_same);
                showDialog.setMessage(dialogTitle);
                showDialog.show();
                return;
            }
            changeNickDialog.show();
            new Thread(new Runnable() {

                @Override
                public void run() {
                    try {
                        // The new nickname is passed as the third argument, with null for the
                        // first two. The reply's "result" and "faileDesc" fields decide the
                        // message.
                        JSONObject result = logicProxy.requestChangePassword(null, null,
                                changeNickName);
                        Log.e("",
                                "login  result" + result.toString() + "login  :"
                                        + result.optJSONArray("data"));
                        // "100" posts 7. "1" posts 0 with a fixed success text. Any other code
                        // posts 2 with the server's faileDesc.
                        if ("100".equals(result.optString("result"))) {
                            failedesc = result.optString("faileDesc");
                            mHandler.sendEmptyMessage(7);
                        } else {
                            if ("1".equals(result.optString("result"))) {
                                failedesc = "昵称修改成功";
                                isOK = true;
                                mHandler.sendEmptyMessage(0);

                            } else {
                                isOK = false;
                                failedesc = result.optString("faileDesc");
                                mHandler.sendEmptyMessage(2);
                            }
                            isOK=false;
                        }
                    } catch (WSError e) {
                        // A WSError posts 1, which the handler's default case treats as a silent
                        // failure.
                        e.printStackTrace();
                        mHandler.sendEmptyMessage(1);
                    }
                }
            }).start();
        } else {
            dialogTitle = getResources().getString(
                    R.string.zmit_chagne_nickname_empty);
            showDialog.setMessage(dialogTitle);
            showDialog.show();
        }
    }

    private void setListener() {

        titleBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                    goToBack();// 结束当前界面

            }
        });

        titleRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendChangeNickName();
            }
        });

        clearInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nickName.setText("");// 清除输入框内容。
            }
        });

    }
    
    @Override
    public void onResume() {
        super.onResume();
        // Paired with MobclickAgent.onPause in onPause, so each visible period of this screen is
        // reported to the analytics library.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
