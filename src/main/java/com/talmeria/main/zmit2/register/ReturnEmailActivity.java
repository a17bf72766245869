/*
 * First step of password recovery by email: it collects a username and the registered email, sends
 * them to LogicProxy.getPsdByEmail, and on success opens ReturnEmailNextActivity with both values.
 * onClick validates the input and starts the request on a new thread. That thread stores any
 * failure text in failDesc, then posts message 0 for success or 1 for failure to mHandler. On the
 * main thread, the handler closes the TipsFactory loading dialog and then either moves to the next
 * screen or shows failDesc in the shared dialog built by createDialog.
 */
package com.talmeria.main.zmit2.register;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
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

import org.json.JSONObject;

public class ReturnEmailActivity extends Activity implements View.OnClickListener {
	
	private String tag = getClass().getName();
	
	private LogicProxy lc = new LogicProxy();
	
	private LinearLayout backLinear;
	
	private TextView title;
	
	private ClearEditText userEt;
	
	private ClearEditText emailEt;
	
	private Button nextBt;
	
	/**
	 * A TextWatcher keeps it in step with the field, and onClick reloads it trimmed; the worker
	 * thread sends it and it is forwarded to the next screen.
	 */
	private String usernameStr;
	
	private String emailStr;
	
	/**
	 * The worker writes it just before posting message 1, so the handler shows the text for that
	 * failure; the validation in onClick also sets it before showing the dialog.
	 */
	private String failDesc;
	
	private AlertDialog.Builder showDialog;
	
	private LoadingData progressDialog;
	
	private TipsFactory tips=TipsFactory.getInstance();
	
	private Handler mHandler;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_returnemail);
		AppApplication.activityList.add(this);
		initView();
		createDialog();
		createHandler();
	}

	private void initView(){
		backLinear=(LinearLayout) findViewById(R.id.title_back);
		title=(TextView) findViewById(R.id.title_tips);
		title.setText("邮箱找回密码");
		userEt=(ClearEditText) findViewById(R.id.username);
		emailEt=(ClearEditText) findViewById(R.id.password);
		nextBt=(Button) findViewById(R.id.return_email_submit);
		
		// Mirrors each edit into usernameStr; onClick still re-reads and trims the field, so the
		// value sent is the trimmed one.
		userEt.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int arg1, int arg2, int arg3) {
				usernameStr=s.toString();
			}
			
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
				
			}
			
			@Override
			public void afterTextChanged(Editable arg0) {
				
			}
		});
		
		emailEt.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int arg1, int arg2, int arg3) {
				emailStr=s.toString();
			}
			
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
				
			}
			
			@Override
			public void afterTextChanged(Editable arg0) {
				
			}
		});
		
		backLinear.setOnClickListener(this);
		nextBt.setOnClickListener(this);
	}
	
	private void createHandler(){
		// The no-argument Handler binds to the looper of the thread running onCreate, the main
		// thread, which is what allows the UI calls inside.
		mHandler=new Handler(){
			public void handleMessage(android.os.Message msg) {
				// Dismissed first for both outcomes, so the spinner started in onClick closes when
				// the request ends.
				tips.dismissLoadingDialog();
				super.handleMessage(msg);
				switch (msg.what) {
				case 0:
					nextBt.setClickable(true);
					Intent intent=new Intent(ReturnEmailActivity.this,ReturnEmailNextActivity.class);
					intent.putExtra("username",usernameStr );
					intent.putExtra("email",emailStr );
					startActivity(intent);
					break;
					
				case 1:
					showDialog.setMessage(failDesc);
					showDialog.show();
					break;
				}
				
			};
		};
	}
	
	private void createDialog() {
		// One builder serves every message: callers set the message and call show, which builds
		// and displays a new dialog each time.
		showDialog = new AlertDialog.Builder(this);
		showDialog.setIcon(R.drawable.title);
		showDialog.setTitle("忘记密码");
		showDialog.setPositiveButton(R.string.ok,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int arg1) {
						// Acknowledging any message re-enables the submit button.
						nextBt.setClickable(true);
						dialog.dismiss();
					}
				});
		showDialog.create();
		progressDialog = new LoadingData(this);
	}
	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			finish();
			break;
			
		case R.id.return_email_submit:
			usernameStr=userEt.getText().toString().trim();
			emailStr=emailEt.getText().toString().trim();
			
			// The strings are trimmed, so whitespace-only input fails here; for example "  " trims
			// to length 0 and brings up the username prompt without any request.
			if(usernameStr.length()<1){
				failDesc="请输入你的用户名";
				showDialog.setMessage(failDesc);
				showDialog.show();
			}else if(emailStr.length()<1){
				failDesc="请输入你注册时的邮箱";
				showDialog.setMessage(failDesc);
				showDialog.show();
			}else{
				tips.showLoadingDialog(this);
				sendData();
			}
			break;
		}
	}
	
	private void sendData(){
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					// Passes null where ReturnEmailNextActivity later passes the code the user
					// types.
					JSONObject result = lc.getPsdByEmail(null, usernameStr, emailStr);
					// Only a "result" of "1" counts as success; any other value, including a
					// missing field (optString gives ""), takes the failure path with the server's
					// "resultDesc".
					if("1".equals(result.optString("result"))){
						mHandler.sendEmptyMessage(0);
					}else{
						failDesc=result.optString("resultDesc");
						mHandler.sendEmptyMessage(1);
					}
				} catch (WSError e) {
					e.printStackTrace();
					// The exception message becomes the dialog text.
					failDesc=e.getMessage();
					mHandler.sendEmptyMessage(1);
				}
			}
		}).start();
	}
}
