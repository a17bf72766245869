/*
 * Shows the screen after registration. onCreate adds the activity to the shared
 * AppApplication.activityList, wires the views and greets the user by the "username" extra from
 * the launching intent. The click handler can close only this screen. It can instead close every
 * activity in that shared list, and it can first launch HomeIndexActivity so the app lands on the
 * home screen.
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
import com.talmeria.main.zmit2.manager.HomeIndexActivity;

public class RegisterSuccessActivity extends Activity implements
		View.OnClickListener {

	private LinearLayout backLinear;
	private TextView titleTextView;

	private TextView usernameText;
	private Button goRegister;
	private Button goHome;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_success);
		// Being in the list lets the loops in onClick finish this screen together with the rest of
		// the flow.
		AppApplication.activityList.add(this);

		initView();
		// If the extra is absent, getStringExtra returns null and the greeting starts with "null".
		String name = getIntent().getStringExtra("username");
		usernameText.setText(name + ",恭喜你注册成功并已经登录本站");

	}

	private void initView() {
		backLinear = (LinearLayout) findViewById(R.id.title_back);
		titleTextView = (TextView) findViewById(R.id.title_tips);
		titleTextView.setText(getResources().getString(
				R.string.register_success));
		usernameText = (TextView) findViewById(R.id.regiser_name);
		goRegister = (Button) findViewById(R.id.backgoregister);
		goHome = (Button) findViewById(R.id.go_home);

		backLinear.setOnClickListener(this);
		goRegister.setOnClickListener(this);
		goHome.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			finish();
			break;
		case R.id.backgoregister:
			// Finishes every listed activity, this one included, so the whole registration flow
			// closes.
			for (Activity item : AppApplication.activityList) {
				item.finish();
			}
			break;
		case R.id.go_home:
			// The home screen is started before the list is finished, so a screen remains once the
			// flow closes; it receives "flag" set to "1".
			Intent intent = new Intent(RegisterSuccessActivity.this,
					HomeIndexActivity.class);
			intent.putExtra("flag", "1");
			startActivity(intent);
			for (Activity item : AppApplication.activityList) {
				item.finish();
			}
			break;
		}
	}
}
