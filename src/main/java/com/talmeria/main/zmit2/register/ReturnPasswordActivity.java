/*
 * Entry screen for password recovery: it adds itself to AppApplication.activityList, sets the
 * title and sends its two buttons to ReturnPhoneActivity or ReturnEmailActivity. The back area in
 * the title bar simply finishes it. Because it is in the shared list, a successful email recovery
 * closes it together with the later screens.
 */
package com.talmeria.main.zmit2.register;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talmeria.dianping.R;
import com.talmeria.main.zmit2.manager.AppApplication;

public class ReturnPasswordActivity extends Activity implements View.OnClickListener {

	private LinearLayout backLinear;
	
	private TextView title;
	
	private Button phoneBt;
	
	private Button emailBt;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_returnpassword);
		AppApplication.activityList.add(this);
		initView();
	}
	
	private void initView(){
		backLinear=(LinearLayout) findViewById(R.id.title_back);
		title=(TextView) findViewById(R.id.title_tips);
		title.setText("忘记密码");
		phoneBt=(Button) findViewById(R.id.return_phonenumber);
		emailBt=(Button) findViewById(R.id.return_email);
		backLinear.setOnClickListener(this);
		phoneBt.setOnClickListener(this);
		emailBt.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			finish();
			break;
		case R.id.return_phonenumber:
			Intent intent=new Intent(ReturnPasswordActivity.this,ReturnPhoneActivity.class);
			// This screen is not finished, so it stays beneath the recovery screen and backing out
			// returns here.
			startActivity(intent);
			break;
		case R.id.return_email:
			Intent intentt=new Intent(ReturnPasswordActivity.this,ReturnEmailActivity.class);
			startActivity(intentt);
			break;
		}
	}

}
