/*
 * Edits one shop field, chosen by the "flag" extra: 1 Chinese name, 2 English name, 4 phone, 5
 * opening hours, 7 address. onCreate sets the title and tip and prefills the field from "input",
 * or from "address" for flag 7. The text watcher copies the field into context on every change.
 * Confirming puts context under "content" in the launching intent and returns it with the flag as
 * result code; cancel closes without a result, and the clear icon empties the field.
 */
package com.talmeria.main.zmit2.comment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talmeria.dianping.R;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 输入 内容页面
 * **/
public class InputActivity extends Activity implements View.OnClickListener {
	private RelativeLayout cancel_reLayout;
	private RelativeLayout yes_reLayout;
	private EditText ed;
	private ImageView cancel_iv;
	/**
	 * Latest text of the edit field, kept up to date by the watcher; unrelated to Android's
	 * Context.
	 */
	private String context = "";
	private String input;
	private TextView tipsTv;
	/**
	 * Chooses both the labels shown and the result code returned; a value outside 1, 2, 4, 5 and 7
	 * leaves the default labels and makes confirm do nothing.
	 */
	private int flag;
	private Button titleButton;
	private int falg;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_input);
		initView();
		Intent intent=getIntent();
		flag=intent.getIntExtra("flag", 0);
		input=intent.getStringExtra("input");
		if(flag==1){//中文名
			titleButton.setText("中文名");
			// A non-empty "input" is placed in the field with the cursor at its end; an empty one
			// shows a hint instead.
			if (!input.equals("")) {
				ed.setText(input);
				ed.setSelection(input.length());
			}else {
				ed.setHint("输入店铺的中文名");
			}
			tipsTv.setText("输入店铺的中文名");
		}else if(flag==2){//英文名
			titleButton.setText("英文名");
			tipsTv.setText("输入店铺的英文名");
			if (!input.equals("")) {
				ed.setText(input);
				ed.setSelection(input.length());
			}else {
				ed.setHint("输入店铺的英文名");
			}
		}else if(flag==7){//地址
			// Flag 7 reads the "address" extra instead of "input" and sets neither a hint nor a
			// cursor position.
			String address=intent.getStringExtra("address");
			titleButton.setText("地址");
			tipsTv.setText("输入店铺的详细地址");
				ed.setText(address);
		}else if(flag==4){//电话
			titleButton.setText("电话");
			tipsTv.setText("输入店铺的电话");
			if (!input.equals("")) {
				ed.setText(input);
				ed.setSelection(input.length());
			}else {
				ed.setHint("输入店铺的电话");
			}
		}else if(flag==5){//时间
			titleButton.setText("时间");
			tipsTv.setText("输入店铺的营业时间");
			if (!input.equals("")) {
				ed.setText(input);
				ed.setSelection(input.length());
			}else {
				ed.setHint("输入店铺的营业时间");
			}
		}
	}

	/**
	 * 初始化控件元素
	 */
	public void initView() {
		titleButton = (Button)findViewById(R.id.title);
		cancel_reLayout = (RelativeLayout) findViewById(R.id.cancel);
		cancel_reLayout.setOnClickListener(this);
		yes_reLayout = (RelativeLayout) findViewById(R.id.yes);
		yes_reLayout.setOnClickListener(this);
		ed = (EditText) findViewById(R.id.filter_edit);
		// Shows the soft keyboard for the field after 998 ms; the TimerTask runs on the Timer's
		// own background thread.
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				InputMethodManager inputmanager = (InputMethodManager) ed
						.getContext().getSystemService(
								Context.INPUT_METHOD_SERVICE);
				inputmanager.showSoftInput(ed, 0);
			}
		}, 998);
		ed.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// context follows the field's text; it starts empty, so an untouched empty field
				// returns "".
				context = s.toString();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		tipsTv=(TextView)findViewById(R.id.input_tips);
		cancel_iv=(ImageView)findViewById(R.id.text_cancel);
		cancel_iv.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancel:
			finish();
			break;
		// On confirm, each flag returns its own number as result code, e.g. flag 4 gives result
		// code 4 with the phone text under "content".
		case R.id.yes:
			switch (flag) {
			case 1:
				// getIntent reuses the launch intent, so the result also carries the original
				// extras such as "flag" and "input".
				Intent intent1 = getIntent();
				intent1.putExtra("content", context);
				InputActivity.this.setResult(1, intent1);
				finish();
				break;
			case 2:
				Intent intent2= getIntent();
				intent2.putExtra("content", context);
				InputActivity.this.setResult(2, intent2);
				finish();
				break;
			case 7:
				Intent intent3= getIntent();
				intent3.putExtra("content", context);
				InputActivity.this.setResult(7, intent3);
				finish();
				break;
			case 4:
				Intent intent4 = getIntent();
				intent4.putExtra("content", context);
				InputActivity.this.setResult(4, intent4);
				finish();
				break;
			case 5:
				Intent intent5= getIntent();
				intent5.putExtra("content", context);
				InputActivity.this.setResult(5, intent5);
				finish();
				break;
			default:
				break;
			}
			break;
		case R.id.text_cancel:
			// Clearing the field goes through the text watcher, so context becomes "" as well.
			ed.setText("");
			break;
		}
	}
}
