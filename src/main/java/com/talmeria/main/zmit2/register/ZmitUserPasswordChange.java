/*
 * Lets a user change their password: three fields take the old password and the new one twice, and
 * the title bar's right button checks them on the UI thread before a background thread sends the
 * request through LogicProxy. The worker turns the server's result code into a message number. The
 * Handler built in creatHandler turns that number into a dialog or toast and closes the loading
 * dialog. onCreate must run getView, creatHandler and createDialog before any click, because the
 * submit path uses the views, mHandler, showDialog and changePasswordDialog that they create.
 */
package com.talmeria.main.zmit2.register;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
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
import com.talmeria.model.LogicProxy;
import com.talmeria.model.StaticString;

import org.json.JSONObject;

public class ZmitUserPasswordChange extends Activity {

	private TextView titleInfo;
	private ImageView titleBack;
	private TextView titleRight;

	private EditText passwordOld;
	private EditText passwordNew;
	private EditText passwordNewAgain;

	/**
	 * Called only from the worker thread started in sendChangePassword.
	 */
	private LogicProxy logicProxy = new LogicProxy();
	private Handler mHandler;

	private boolean changePasswordSuccess = false;
	/**
	 * The text watchers keep these in step with the fields, but sendChangePassword reads the
	 * fields again before checking them. The worker thread then reads oldPassword and newPassword.
	 */
	private String oldPassword, newPassword, newPasswordAgain, dialogTitle;
	private SharedPreferences SP;
	private LoadingData changePasswordDialog;
	/**
	 * A single builder is reused for every message. The handler sets both title and message before
	 * show(), but the input checks set only the message, so the title stays whatever was set last.
	 */
	private AlertDialog.Builder showDialog;
	/**
	 * Written by the worker thread just before it sends message 7, so the handler can show the
	 * server's exception_desc in a toast.
	 */
	private String faildesc="";


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zmit_layout_userinfo_password_change);

		getView();
		creatHandler();
		createDialog();
		titleInfo.setText(R.string.zmit_home_change_password);
	}

	private void getView() {
		// Mode 0 is Context.MODE_PRIVATE. The same "login" preferences are read in
		// SendMsgSlidButton.
		SP = getSharedPreferences("login", 0);

		titleBack = (ImageView) findViewById(R.id.mit_id_title_change_back);
		titleInfo = (TextView) findViewById(R.id.mit_id_title_change_info);
		titleRight = (TextView) findViewById(R.id.mit_id_title_change_right);

		passwordOld = (EditText) findViewById(R.id.zmit_id_change_password_old);
		passwordNew = (EditText) findViewById(R.id.zmit_id_change_password_new);
		passwordNewAgain = (EditText) findViewById(R.id.zmit_id_change_password_new_again);
		// The stored default "Y" applies when the key is missing. Only an explicit "N" prefills
		// the old-password field with StaticString.user_passwd_new_user.
		if ("N".equals(SP.getString("modifyKeyF", "Y"))) {
			oldPassword = StaticString.user_passwd_new_user;
			passwordOld.setText(oldPassword);
		}
		// Must run after the title views above are found, because it attaches click handlers to
		// them.
		setListener();

		passwordOld.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// The old password gets no character filtering; the watcher only stores the
				// current text.
				oldPassword = passwordOld.getText().toString();
			}
		});
		passwordNew.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				newPassword = passwordNew.getText().toString();
				// Only the last character is checked. If it is a CJK ideograph in U+4E00–U+9FA5 or
				// a space, it is deleted and the toast is shown; for example, typing "ab " leaves
				// "ab". Deleting inside afterTextChanged runs this watcher again on the shorter
				// text.
				Toast toast = Toast.makeText(ZmitUserPasswordChange.this,
						"不能输入中文或者空格", 1000);
				if (s.length() >= 1) {
					if (s.subSequence(s.length() - 1, s.length()).toString()
							.matches("^[\u4e00-\u9fa5]")) {
						s.delete(s.length() - 1, s.length());
						toast.show();
					} else if (s.subSequence(s.length() - 1, s.length())
							.toString().equals(" ")) {
						s.delete(s.length() - 1, s.length());
						toast.show();
					}
				}
			}
		});
		passwordNewAgain.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Uses the same last-character filter as the new-password field, so both fields
				// reject the same input.
				newPasswordAgain = passwordNewAgain.getText().toString();
				Toast toast = Toast.makeText(ZmitUserPasswordChange.this,
						"不能输入中文或者空格", 1000);
				if (s.length() >= 1) {
					if (s.subSequence(s.length() - 1, s.length()).toString()
							.matches("^[\u4e00-\u9fa5]")) {
						s.delete(s.length() - 1, s.length());
						toast.show();
					} else if (s.subSequence(s.length() - 1, s.length())
							.toString().equals(" ")) {
						s.delete(s.length() - 1, s.length());
						toast.show();
					}
				}
			}
		});
	}

	private void goToBack() {
		ZmitUserPasswordChange.this.finish();
	}

	private void creatHandler() {

		// Created in onCreate on the UI thread, so messages sent from the worker are handled
		// there. The call to super.dispatchMessage runs first, then the switch acts on msg.what.
		mHandler = new Handler() {
			@Override
			public void dispatchMessage(Message msg) {
				super.dispatchMessage(msg);
				// Messages that arrive after the activity has started finishing are dropped, so no
				// dialog opens on a closing window.
				if (ZmitUserPasswordChange.this.isFinishing())
					return;
				switch (msg.what) {
				// Success also clears StaticString.isNewUser, so the new-user toast in case 2 no
				// longer appears.
				case 0:// success
					if (!ZmitUserPasswordChange.this.isFinishing()) {
						StaticString.closeLoading(changePasswordDialog);
						changePasswordSuccess = true;
						StaticString.isNewUser = false;
						showDialog.setTitle(R.string.zmit_home_change_password);
						showDialog
								.setMessage(R.string.zmit_change_password_success);
						showDialog.show();
					}
					break;
				case 1:// request error
					if (!ZmitUserPasswordChange.this.isFinishing()) {
						StaticString.closeLoading(changePasswordDialog);
						changePasswordSuccess = false;
						Toast.makeText(ZmitUserPasswordChange.this,
								R.string.net_bad, Toast.LENGTH_LONG).show();
					}
					break;
				// While StaticString.isNewUser is still set, a toast naming the initial password
				// appears before the wrong-password dialog.
				case 2:// old password is wrong
					if (!ZmitUserPasswordChange.this.isFinishing()) {
						StaticString.closeLoading(changePasswordDialog);
						changePasswordSuccess = false;
						if (StaticString.isNewUser) {
							Toast.makeText(getApplicationContext(), "新用户初始密码为!@#$%", Toast.LENGTH_LONG).show();
						}
						showDialog.setTitle(R.string.zmit_home_change_password);
						showDialog
								.setMessage(R.string.zmit_change_old_password_wrong);
						showDialog.show();
					}
					break;
				case 3:// failed
					if (!ZmitUserPasswordChange.this.isFinishing()) {
						StaticString.closeLoading(changePasswordDialog);
						changePasswordSuccess = false;
						showDialog.setTitle(R.string.zmit_home_change_password);
						showDialog
								.setMessage(R.string.zmit_change_password_faild);
						showDialog.show();
					}
					break;
				// The text comes from faildesc, which the worker fills from the server's
				// exception_desc.
				case 7:
					StaticString.closeLoading(changePasswordDialog);
					Toast.makeText(ZmitUserPasswordChange.this,faildesc, Toast.LENGTH_SHORT).show();
					break;
				// Any other code only closes the loading dialog.
				default:
					if (!ZmitUserPasswordChange.this.isFinishing()) {
						StaticString.closeLoading(changePasswordDialog);
						changePasswordSuccess = false;
					}
					break;
				}
			}
		};
	}

	private void createDialog() {
		showDialog = new AlertDialog.Builder(ZmitUserPasswordChange.this);
		showDialog.setIcon(R.drawable.title);
		showDialog.setTitle(R.string.zmit_home_change_password);
		showDialog.setPositiveButton(R.string.ok,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		showDialog.create();
		changePasswordDialog = new LoadingData(ZmitUserPasswordChange.this);
	}

	private void sendChangePassword() {
		changePasswordSuccess = false;
		oldPassword = passwordOld.getText().toString();
		newPassword = passwordNew.getText().toString();
		newPasswordAgain = passwordNewAgain.getText().toString();
		// Checks run in order and the first failure shows its message and stops: old password
		// empty, new password empty, new password length, then confirmation mismatch.
		if (oldPassword == null || oldPassword.length() < 1) {
			dialogTitle = getResources().getString(
					R.string.zmit_change_old_password_empty);
			showDialog.setMessage(dialogTitle);
			showDialog.show();

		} else if (newPassword == null || newPassword.length() < 1) {
			dialogTitle = getResources().getString(
					R.string.zmit_change_new_password_empty);
			showDialog.setMessage(dialogTitle);
			showDialog.show();

		} else if (newPassword.length() < 6 || newPassword.length() > 18) {
			dialogTitle = getResources().getString(
					R.string.zmit_change_old_password_count_error);
			showDialog.setMessage(dialogTitle);
			showDialog.show();
		} else if (!newPassword.equals(newPasswordAgain)) {
			dialogTitle = getResources().getString(
					R.string.zmit_change_new_again_password_no_marry);
			showDialog.setMessage(dialogTitle);
			showDialog.show();
			passwordNew.clearComposingText();
			passwordNewAgain.clearComposingText();
		} else {
			// The loading dialog opens before the request, and each handler branch closes it.
			changePasswordDialog.show();
			// The network call runs off the UI thread, and its outcome goes back only through
			// mHandler.
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						JSONObject result = logicProxy.requestChangePassword(
								oldPassword, newPassword, null);
						Log.e("", "login  result" + result.toString()
								+ "login  :" + result.optJSONArray("data"));
						
						// Result codes map to messages as "100"→7, "1"→0, "2"→2 and "3"→3.
						// optString returns an empty string for a missing key, which matches none
						// of them.
						if("100".equals(result.optString("result"))){
							faildesc=result
									.optString("exception_desc");
						
							mHandler.sendEmptyMessage(7);
						}
						else if ("1".equals(result.optString("result"))) {//密码修改成功
							Log.e("wt", "0");
							mHandler.sendEmptyMessage(0);
						} else if ("2".equals(result.optString("result"))) {//旧密码错误
							mHandler.sendEmptyMessage(2);
						} else if ("3".equals(result.optString("result"))) {//密码修改失败
							mHandler.sendEmptyMessage(3);
						}
					} catch (WSError e) {
						e.printStackTrace();
						mHandler.sendEmptyMessage(1);
					}
				}
			}).start();
		}
	}

	/**
	 * The back arrow finishes the activity; the right title button submits the change.
	 */
	private void setListener() {
		titleBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				goToBack();
			}
		});
		titleRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendChangePassword();
			}
		});
	}
}
