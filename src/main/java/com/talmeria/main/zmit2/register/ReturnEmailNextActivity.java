/*
 * Second step of email password recovery: it shows the username and email passed from
 * ReturnEmailActivity, takes a 10-character code, and sends all three to LogicProxy.getPsdByEmail
 * on a background thread. The worker stores any failure text in failDesc and posts 0 or 1 to
 * mHandler. On the main thread, the handler hides the loading indicators, records the outcome in
 * isok and shows the shared dialog. Acknowledging that dialog after a success finishes every
 * activity in AppApplication.activityList; after a failure it only dismisses the dialog.
 */
package com.talmeria.main.zmit2.register;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talmeria.comm.WSError;
import com.talmeria.dianping.R;
import com.talmeria.main.zmit2.commom.TipsFactory;
import com.talmeria.main.zmit2.home.LoadingData;
import com.talmeria.main.zmit2.manager.AppApplication;
import com.talmeria.main.zmit2.sortListview.ClearEditText;
import com.talmeria.model.LogicProxy;
import com.talmeria.model.StaticString;

import org.json.JSONObject;

public class ReturnEmailNextActivity extends Activity implements View.OnClickListener {
	
	private String tag=getClass().getName();
	
	private LogicProxy lc=new LogicProxy();
	
	private LinearLayout backLinear;
	
	private TextView title;
	
	private TextView userTv;
	
	private TextView emailTv;
	
	private ClearEditText inputEt;
	
	private Button nextBt;
	
	private String user;
	
	private String email;
	
	private String failDesc;
	
	private String inputStr;
	
	private AlertDialog.Builder showDialog;
	
	private Handler mHandler;

	private LoadingData progressDialog;
	
	private TipsFactory tips=TipsFactory.getInstance();
	/**
	 * Set only by the length check and the handler; the dialog's OK button reads it to choose
	 * between closing the flow and closing only the dialog.
	 */
	private boolean isok=false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_returnemailnext);
		AppApplication.activityList.add(this);
		
		Intent intent=getIntent();
		// Both extras are displayed and later reused as request arguments without further checks.
		user=intent.getStringExtra("username");
		email=intent.getStringExtra("email");
		
		initView();
		createHandler();
		createDialog();
		
		userTv.setText(user);
		emailTv.setText(email);
	}
	
	private void initView(){
		backLinear=(LinearLayout) findViewById(R.id.title_back);
		title=(TextView) findViewById(R.id.title_tips);
		title.setText("邮箱找回密码");
		
		userTv=(TextView) findViewById(R.id.next_user);
		emailTv=(TextView) findViewById(R.id.next_email);
		inputEt=(ClearEditText) findViewById(R.id.username);
		nextBt=(Button) findViewById(R.id.return_email_submit);
		
		backLinear.setOnClickListener(this);
		nextBt.setOnClickListener(this);
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			finish();
			break;
		case R.id.return_email_submit:
			inputStr=inputEt.getText().toString();
			inputStr=inputStr.trim();
			
			// Exactly ten characters are required after trimming; "12345" or an eleven-character
			// entry is rejected locally and no request is sent.
			if(inputStr.length()!=10){
				failDesc="验证码不合法";
				showDialog.setMessage(failDesc);
				showDialog.show();
				// Resetting the flag keeps an earlier success from making this error dialog close
				// the flow.
				isok=false;
				
			}else{
				tips.showLoadingDialog(this);
				send();
			}
			break;
		}
	}
	
	private void createDialog() {
		showDialog = new AlertDialog.Builder(this);
		showDialog.setIcon(R.drawable.title);
		showDialog.setTitle("忘记密码");
		showDialog.setPositiveButton(R.string.ok,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int arg1) {
						nextBt.setClickable(true);
						// After message 0 sets isok, OK finishes every listed activity, including
						// this screen and ReturnEmailActivity, since both add themselves in
						// onCreate.
						if(isok){
							dialog.dismiss();
							for (Activity item : AppApplication.activityList) {
								item.finish();
							}
						}else{
							dialog.dismiss();
						}
					}
				});
		showDialog.create();
		progressDialog = new LoadingData(this);
	}
	
	private void createHandler(){
		mHandler=new Handler(){
			public void handleMessage(android.os.Message msg) {
				// The TipsFactory spinner started in onClick is dismissed first for both outcomes,
				// before the result is shown.
				tips.dismissLoadingDialog();
				super.handleMessage(msg);
				switch (msg.what) {
				case 0:
					nextBt.setClickable(true);
					isok=true;
					StaticString.closeLoading(progressDialog);
					// The success text goes through failDesc, so the same dialog path displays it.
					failDesc="密码已经发送到您的注册邮箱，请注意查收";
					showDialog.setMessage(failDesc);
					showDialog.show();
					break;
					
				case 1:
					nextBt.setClickable(true);
					isok=false;
					StaticString.closeLoading(progressDialog);
					showDialog.setMessage(failDesc);
					showDialog.show();
					break;
				}
			};
		};
	}
	
	private void send(){
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					// Unlike the first step, the entered code is passed as the first argument.
					JSONObject result = lc.getPsdByEmail(inputStr, user, email);
					// Only "1" counts as success; any other value shows the server's "resultDesc".
					if("1".equals(result.optString("result"))){
						mHandler.sendEmptyMessage(0);
					}else{
						failDesc=result.optString("resultDesc");
						mHandler.sendEmptyMessage(1);
					}
				} catch (WSError e) {
					e.printStackTrace();
					failDesc=e.getMessage();
					mHandler.sendEmptyMessage(1);
				}
			}
		}).start();
	}
}
