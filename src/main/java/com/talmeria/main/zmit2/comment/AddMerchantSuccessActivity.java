/*
 * Confirmation screen shown after a merchant is added or modified. It displays the name passed in,
 * switches its texts to the modify wording when flag is "modify", and its button opens
 * MerchantInfoActivity for the passed shop_id and then closes itself.
 */
package com.talmeria.main.zmit2.comment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.talmeria.dianping.R;

/**
 * @desc:添加商户成功页面
 */
public class AddMerchantSuccessActivity extends Activity {

	private TextView tip;
	private Button yes;
	private int shop_id;
	private String flag = "";
	private TextView name;
	private String nameStr;
	private TextView tv1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_adddmerchantsuccess);
		Intent intent = getIntent();
		// Defaults to 0 when the extra is absent.
		shop_id = intent.getIntExtra("shop_id", 0);
		nameStr = intent.getStringExtra("name");
		flag = intent.getStringExtra("flag");
		init();
	}

	public void init() {
		name = (TextView) findViewById(R.id.succ_name);
		tip = (TextView) findViewById(R.id.succ_tip);
		tv1=(TextView)findViewById(R.id.textView1);
		name.setText(nameStr);
		// Any flag other than "modify" keeps the layout's default add texts.
		if(flag.equals("modify")){
			tip.setText("修改成功");
			tv1.setText("修改店铺成功");
		}
		yes = (Button) findViewById(R.id.yes);
		yes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(AddMerchantSuccessActivity.this,
						MerchantInfoActivity.class);
				intent.putExtra("shop_id", shop_id);
				startActivity(intent);
				finish();
			}
		});
	}
}
