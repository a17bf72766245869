/*
 * Shows the user terms page from a fixed layout with a set title; the back area in the title bar
 * is the only control, and it finishes the activity. Unlike the other screens, it does not add
 * itself to AppApplication.activityList.
 */
package com.talmeria.main.zmit2.register;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talmeria.dianping.R;

public class RulesActivity extends Activity implements View.OnClickListener {
	private TextView title;
	
	private LinearLayout backLinear;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ruel);
		initView();
	}
	
	private void initView(){
		backLinear=(LinearLayout) findViewById(R.id.title_back);
		title=(TextView) findViewById(R.id.title_tips);
		title.setText("未名空间用户使用条款");
		backLinear.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			finish();
		}
	}
}
