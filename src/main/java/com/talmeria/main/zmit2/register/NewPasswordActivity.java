/*
 * Collects a new password twice, checks both entries locally, and sends the first one to the
 * server together with ReturnPhoneActivity.phone. Each field has a watcher that strips a trailing
 * CJK ideograph or space and updates a tip icon beside it; clicking an icon while it is clickable
 * clears that field. The request runs on a worker thread in load, and handler shows the outcome.
 * On success, handler finishes every activity in AppApplication.activityList.
 */
package com.talmeria.main.zmit2.register;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talmeria.comm.WSError;
import com.talmeria.dianping.R;
import com.talmeria.main.zmit2.manager.AppApplication;
import com.talmeria.model.LogicProxy;
import com.talmeria.util.ToastUtil;

import org.apache.http.ParseException;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置新密码页面
 *
 */
public class NewPasswordActivity extends Activity implements View.OnClickListener{
	/**
	 * Despite their names, both fields hold passwords: numberEt holds the new one and authEt the
	 * confirmation.
	 */
	private EditText numberEt, authEt;
	private Button submitBt;
	private LinearLayout backLinear;
	private TextView title;

	private ImageView iv_one_tips;
	private ImageView iv_two_tips;

	/**
	 * Tip icon backgrounds: cancelIv marks a valid length and also acts as a clear button, while
	 * errorIv marks an invalid length.
	 */
	private int cancelIv = R.drawable.emotionstore_progresscancelbtn;
	private int errorIv = R.drawable.input_error;
	private int successIv = R.drawable.input_success;
	
	private LogicProxy lc = new LogicProxy();
	private WSError mWSError;
	private String failDesc;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_newpassword);
		AppApplication.activityList.add(this);
		initView();
	}

	private void initView() {
		backLinear = (LinearLayout) findViewById(R.id.title_back);
		title = (TextView) findViewById(R.id.title_tips);
		title.setText("设置新密码");
		submitBt = (Button) findViewById(R.id.return_phone_submit);
		
		numberEt = (EditText) findViewById(R.id.username);
		authEt = (EditText) findViewById(R.id.password);
		
		iv_one_tips = (ImageView) findViewById(R.id.iv_one_tips);
		iv_two_tips = (ImageView) findViewById(R.id.iv_two_tips);

		numberEt.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				String text = s.toString();
				int length = text.length();
				// Icon state by length: 0 hides the icon, 1 to 5 or 19 and above show the error
				// icon and ignore clicks, and 6 to 18 show the clear icon. Example: 5 characters
				// gives the error icon, 6 gives the clear icon.
				iv_one_tips.setVisibility(View.VISIBLE);
				if (length > 0 && (text.length() < 6 || text.length() > 18)) {
					iv_one_tips.setBackgroundResource(errorIv);
					iv_one_tips.setClickable(false);
				} else if (length == 0) {
					iv_one_tips.setVisibility(View.GONE);
				} else {
					iv_one_tips.setBackgroundResource(cancelIv);
					iv_one_tips.setClickable(true);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// The toast is built on every edit but shown only when a character is removed. The
				// removal fires onTextChanged again, so the icon follows the shortened text.
				Toast toast = Toast.makeText(NewPasswordActivity.this, "不能输入中文或者空格",
						1000);

				if (s.length() >= 1) {
					if (s.subSequence(s.length() - 1, s.length()).toString()
							.matches("^[\u4e00-\u9fa5]")
							|| s.subSequence(s.length() - 1, s.length())
									.toString().equals(" ")) {
						s.delete(s.length() - 1, s.length());
						toast.show();
					}
				}
			}
		});

		authEt.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				String text = s.toString();
				int length = text.length();
				// Same length rules as the first field, applied to the confirmation field and its
				// own icon.
				iv_two_tips.setVisibility(View.VISIBLE);
				if (length > 0 && (text.length() < 6 || text.length() > 18)) {
					iv_two_tips.setBackgroundResource(errorIv);
					iv_two_tips.setClickable(false);
				} else if (length == 0) {
					iv_two_tips.setVisibility(View.GONE);
				} else {
					iv_two_tips.setBackgroundResource(cancelIv);
					iv_two_tips.setClickable(true);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				Toast toast = Toast.makeText(NewPasswordActivity.this, "不能输入中文或者空格",
						1000);

				if (s.length() >= 1) {
					if (s.subSequence(s.length() - 1, s.length()).toString()
							.matches("^[\u4e00-\u9fa5]")
							|| s.subSequence(s.length() - 1, s.length())
									.toString().equals(" ")) {
						s.delete(s.length() - 1, s.length());
						toast.show();
					}
				}
			}
		});
		
		
		
		backLinear.setOnClickListener(this);
		iv_one_tips.setOnClickListener(this);
		iv_two_tips.setOnClickListener(this);
		submitBt.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			finish();
			break;
		case R.id.iv_one_tips:
			// Setting empty text runs the watcher again, which hides the icon.
			numberEt.setText("");

			break;
		case R.id.iv_two_tips:
			authEt.setText("");
			break;
			
		case R.id.return_phone_submit:
			final String pass1 = numberEt.getText().toString();
			final String pass2 = authEt.getText().toString();
			// Checks run in order: each field is non-empty, each is 6 to 18 characters, then the
			// two are equal. The first failure shows a toast and stops.
			if(pass1.equals("")){
				ToastUtil.showShortToast(NewPasswordActivity.this,"请输入密码");
				return;
			}
			if(pass2.equals("")){
				ToastUtil.showShortToast(NewPasswordActivity.this,"请输入确 认密码");
				return;
			}
			if(pass1.length()<6||pass1.length()>18){
				ToastUtil.showShortToast(NewPasswordActivity.this,"请输入6-18位密码");
				return;
			}
			if(pass2.length()<6||pass2.length()>18){
				ToastUtil.showShortToast(NewPasswordActivity.this,"请输入6-18位密码");
				return;
			}
			if(!pass1.equals(pass2)){
				ToastUtil.showShortToast(NewPasswordActivity.this,"2次输入密码不相等");
				return;
			}
			// pass1 is sent because it equals pass2 by this point; the call runs off the main
			// thread.
			new Thread(){
				public void run() {
					load(ReturnPhoneActivity.phone,pass1);
				};
			}.start();
			break;
		default:
			break;
		}
	}

	
	/**
	 * Created as a field on the main thread, so load's messages arrive there.
	 */
	public Handler handler = new Handler(){

		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			// Result 1 is success. Finishing the whole activity list also closes this screen and
			// any earlier screens that added themselves to the list.
			case 1:
				ToastUtil.showShortToast(getApplicationContext(),"修改成功");
				for(Activity act:AppApplication.activityList){
					act.finish();
				}
				break;

			case 0:
				ToastUtil.showShortToast(getApplicationContext(),mWSError != null ? mWSError.getTip(getApplicationContext()) : failDesc);
				break;
			default:
				ToastUtil.showShortToast(getApplicationContext(),
						failDesc);
				break;
			}
		};
	};
	
	/**
	 * Every server result code, including 1, is forwarded to handler. A code of 0 with no
	 * exception shows the server's failDesc, and any JSON, parse or WSError failure becomes
	 * message 0 with its tip.
	 */
	public void load(String phoneNumber,String pass) {
		JSONObject result = null;
		int resultCode = 0;
		mWSError = null;
		try {
			result = lc.requestReturnPassword(3, phoneNumber,pass);
			resultCode = result.getInt("result");
			failDesc = result.optString("failDesc");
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
			handler.sendEmptyMessage(0);
		}else{
			handler.sendEmptyMessage(resultCode);
		}
		
	}
}
