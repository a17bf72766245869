/*
 * Activity for composing a mail to another user and sending it. The recipient field can start
 * empty, be filled from a "userinfo" extra, or hold a reply to a passed EmailBean with the
 * original quoted. Pressing send checks the fields on the UI thread, then a worker thread calls
 * LogicProxy.sendEmailToFriend. The worker stores the message text in failedesc and posts a code
 * to mHandler, which closes the loading dialog, re-enables send and shows the outcome. Cancel and
 * the back key share one discard check.
 */
package com.talmeria.main.zmit2.home;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.talmeria.comm.EmailBean;
import com.talmeria.comm.WSError;
import com.talmeria.dianping.R;
import com.talmeria.main.zmit2.register.LoginActivity;
import com.talmeria.model.LogicProxy;
import com.talmeria.model.StaticString;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

public class ZmitSendEmail extends Activity {
	private EmailBean mEmailItem;
	/**
	 * Set only by handler case 0 and read by go(), so pressing OK closes the screen only after a
	 * successful send.
	 */
	private boolean isSendEmailOk =  false;
	private LoadingData progressDialog;
	/**
	 * One builder serves every validation and result message, and its OK button calls go().
	 */
	private AlertDialog.Builder showDialog;
	private AlertDialog.Builder backDialog;
	private Handler mHandler;
	/**
	 * Holds the text to show. Validation sets it on the UI thread, and the worker thread sets it
	 * just before posting a message, so the handler always reads the value meant for that message.
	 */
	private String failedesc;
	
	private EditText friendIDET;
	private EditText emailTitleET;
	private EditText emailTextET;
	private LogicProxy lc = new LogicProxy();
	
	private TextView titleCancle;
	private TextView titleSend;

	private SharedPreferences SP;
	private String friendIds;
	private String emailTITLE;
	private String emailContent;
	private String emailText;
	private String type;
	private String userId;
	private String myId;
	/**
	 * Starts empty and is built once by intEmailData into the quoted reply body.
	 */
	private String emailContentreturn = "";
	private boolean isgoback = false;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zmit_layout_send_email);
		getView();
		// "userinfo" fills the recipient from friendID, and "email" prefills a reply from the
		// serialized EmailBean. Any other type leaves every field blank.
		Bundle bun = getIntent().getExtras();
		type = bun.getString("type");
		if ("userinfo".equals(type)) {
			userId = bun.getString("friendID");
			friendIDET.setText(userId);
		} else if ("email".equals(type)) {
			mEmailItem = (EmailBean) bun.getSerializable("emailInfo");
			intEmailData();
		}else if ("sendEmail".equals(bun.getString("sendemail"))){
			
		}
		// These must run before any click, because sending uses progressDialog, showDialog and
		// mHandler.
		creatHandler();
		creatDialog();
	}
	private void intEmailData(){
		friendIDET.setText(mEmailItem.getSender());
		// A trimmed title that already starts with "Re:" is kept as is, so "Re: Hi" stays "Re:
		// Hi", while "Hi" becomes " Re: Hi".
		if (mEmailItem.getTitle().trim().startsWith("Re:")) {
			emailTitleET.setText(mEmailItem.getTitle());
		}else {
			emailTitleET.setText(" Re: " + mEmailItem.getTitle());	
		}
		emailContent = mEmailItem.getContent();
		// This header line names the original sender and comes before the quoted lines.
		emailContentreturn += "\n【 在 " + mEmailItem.getSender() + " 的来信中提到: 】\n";
		emailTextET.requestFocus();
		emailTextET.setGravity(Gravity.TOP);
		// quote at most the first six lines of the original mail
		String[] strs = emailContent.split("\n");
		// split drops trailing empty strings, so content made only of newlines, such as "\n\n",
		// gives zero elements and gets a lone ":".
		if (strs.length < 1) {
			emailContentreturn += ":" ;
		} else if (strs.length < 6) {
			for (String st : strs) {
				emailContentreturn += ": " + st + "\n";
			}
		} else {
			for(int i = 0; i < 6; i++) {
				emailContentreturn += ": " + strs[i] + "\n";
			}
		}
		emailTextET.setText(emailContentreturn);	
	}
	private void creatDialog() {

		showDialog = new AlertDialog.Builder(this);
		showDialog.setIcon(R.drawable.title);
		showDialog.setPositiveButton(R.string.ok,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    		dialog.dismiss();
                    		go();
                    }
                });
		
		// Each later show() builds a new dialog from this builder, so setMessage affects only the
		// next dialog shown.
		showDialog.create();
		// sendEmail shows this dialog, and each validation failure and each handler case closes
		// it.
		progressDialog = new LoadingData(this);
	}
	private void go(){
		// After any other outcome, OK only dismisses the dialog and the screen stays open for
		// editing.
		if (isSendEmailOk == true) {
			finish();
		}
	}
	private void creatHandler() {
		// Created on the main thread, so handleMessage runs there and the worker thread reaches
		// the views only through it.
		mHandler = new Handler(){
			
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch(msg.what){
				
				// Posted when the server result is "100". It shows the text as a toast, opens
				// LoginActivity and leaves this screen open.
				case 7:
					StaticString.closeLoading(progressDialog);
					titleSend.setClickable(true);
					Toast.makeText(ZmitSendEmail.this, failedesc, Toast.LENGTH_SHORT).show();
					goLogin();
					break;
				case 1:
					Log.e("", "tupian chushihua  notify");
					StaticString.closeLoading(progressDialog);
					titleSend.setClickable(true);
					showDialog.setMessage(failedesc);
					showDialog.show();
					break;
				// The flag is set before the dialog appears, so its OK button finishes the
				// activity.
				case 0:
					isSendEmailOk = true;
					StaticString.closeLoading(progressDialog);
					titleSend.setClickable(true);
					showDialog.setMessage(failedesc);
					showDialog.show();
					break;
				// Posted for a WSError or JSONException, and shows that exception's message.
				case 2:
					StaticString.closeLoading(progressDialog);
					titleSend.setClickable(true);
					showDialog.setMessage(failedesc);
					showDialog.show();
					break;
				}
			}

		};
	}
	protected void goLogin() {
		Intent i = new Intent();
		i.setClass(this, LoginActivity.class);
		i.putExtra("postcontent", 12345);
		StaticString.myStartActivity(i, this, false);
	}
	
	private void getView() {
		titleCancle = (TextView) findViewById(R.id.mit_id_title_cancle);
		titleSend = (TextView) findViewById(R.id.mit_id_title_send_email);
		friendIDET = (EditText) findViewById(R.id.zmit_id_friendsID);
		emailTitleET = (EditText) findViewById(R.id.zmit_id_titleET);
		emailTextET = (EditText) findViewById(R.id.zmit_id_email_text);
		// These watchers mirror the text into fields, but isEmpty and inputDataIsOK read the views
		// again, so those values are replaced before use.
		emailTitleET.addTextChangedListener(new TextWatcher() {
			
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			public void afterTextChanged(Editable s) {
				emailTITLE = emailTitleET.getText().toString();
				
			}
		});
		emailTextET.addTextChangedListener(new TextWatcher() {
			
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			public void afterTextChanged(Editable s) {
				emailText = emailTextET.getText().toString();
				
			}
		});
		friendIDET.addTextChangedListener(new TextWatcher() {
			
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			public void afterTextChanged(Editable s) {
				friendIds = friendIDET.getText().toString();
				
			}
		});
		
		setListener();
		
		// The sender id is read once from the "login" preferences and is null when no username is
		// stored.
		SP = getSharedPreferences("login", 0);
		myId = SP.getString("username", null);
		
	}

	private void setListener() {
		titleCancle.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				isEmpty();
			}
		});
		titleSend.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				sendEmail();
			}
		});
		
	}
	protected void sendEmail() {
		// Send stays disabled until a validation failure or a handler case re-enables it, which
		// prevents a double submit.
		titleSend.setClickable(false);
		progressDialog.show();
		inputDataIsOK();
		
	}
	
	/**
	 * Asks before discarding when any field has text. Choosing cancel in that dialog, or
	 * dismissing it, re-enables the cancel button.
	 */
	private void isEmpty() {
		// This stays disabled until the dialog is cancelled or its neutral button is pressed. The
		// positive button finishes the activity instead.
		titleCancle.setClickable(false);
		friendIds = friendIDET.getText().toString();
		emailTITLE = emailTitleET.getText().toString();
		emailText = emailTextET.getText().toString();
		// In reply mode the body already holds the quote, so the confirmation appears even when
		// nothing was typed.
		if (friendIds.length() > 0 || emailTITLE.length() > 0 || emailText.length() > 0) {
			backDialog = new AlertDialog.Builder(this);
			backDialog.setIcon(R.drawable.title);
			backDialog.setTitle("确定放弃当前输入吗？");
			backDialog.setPositiveButton(R.string.ok,
	                new DialogInterface.OnClickListener() {
	                    public void onClick(DialogInterface dialog, int which) {
	                    		dialog.dismiss();
	                    		goBack();
	                    }
	                });
			backDialog.setNeutralButton("取消", 
					new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							titleCancle.setClickable(true);
						}
					}); 
			backDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					titleCancle.setClickable(true);
				}
			});
			backDialog.create();
			backDialog.show();
		}else {
			goBack();
		}
	}

	private void inputDataIsOK() {
		friendIds = friendIDET.getText().toString();
		emailTITLE = emailTitleET.getText().toString();
		emailText = emailTextET.getText().toString();
		// Checks run in order: recipient, then body, then title. Only the first failure is
		// reported, and it undoes what sendEmail did.
		if (friendIds.length() < 1) {
			failedesc = "请输入收信人";
			StaticString.closeLoading(progressDialog);
			titleSend.setClickable(true);
			showDialog.setMessage(failedesc);
			showDialog.show();
		} else if (emailText.length() < 1) {
			failedesc = "请输入邮件内容";
			StaticString.closeLoading(progressDialog);
			titleSend.setClickable(true);
			showDialog.setMessage(failedesc);
			showDialog.show();
		} else if (emailTITLE.length() < 1) {
			failedesc = "请输入邮件标题";
			StaticString.closeLoading(progressDialog);
			titleSend.setClickable(true);
			showDialog.setMessage(failedesc);
			showDialog.show();
		} else {
			send();
		}
		
	}

	private void send() {
		// The network call runs off the main thread, and its results reach the UI only through
		// mHandler.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				lc = new LogicProxy();
				try {
					JSONObject result = lc.sendEmailToFriend(myId, friendIds, emailText,emailTITLE);
					String resultcode = result.optString("result");
					// "100" is checked before "data" is read. Any other code needs a "data" key,
					// or getString throws JSONException and message 2 follows.
					if ("100".equals(resultcode)) {
						failedesc = result.optString("exception_desc");
						mHandler.sendEmptyMessage(7);
					} else {
						String data = result.getString("data");
						Log.e("", "nicheng aa " + data.toString());
						Log.e("", "nicheng aa " + result.toString());
						// "1" posts a fixed success text, and any other code posts the server's
						// exception_desc through message 1.
						if ("1".equals(resultcode)) {
							failedesc = "邮件发送成功";
							mHandler.sendEmptyMessage(0);
						} else {
							failedesc = result.optString("exception_desc");
							mHandler.sendEmptyMessage(1);
						}
					}
				} catch (WSError e) {
					e.printStackTrace();
					failedesc = e.getMessage();
					mHandler.sendEmptyMessage(2);
				} catch (JSONException e) {
					failedesc = e.getMessage();
					mHandler.sendEmptyMessage(2);
					e.printStackTrace();
				}
			}
		}).start();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back goes through the same discard check as the cancel button, which finishes the
		// screen itself.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			isEmpty();
			// Returning true consumes the key, so the default back handling never finishes the
			// activity directly.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	protected void goBack() {
		finish();
	}

	@Override
	public void onResume() {
		super.onResume();
		// The analytics session calls are paired in onResume and onPause.
		MobclickAgent.onResume(this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
