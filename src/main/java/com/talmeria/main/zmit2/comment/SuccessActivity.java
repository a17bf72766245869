/*
 * Shows the name of a merchant passed in the launching intent and, when the confirm button is
 * tapped, opens that merchant's detail screen and closes itself.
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
import com.talmeria.main.zmit2.bean.MerchantBean;

/**
 * 点评添加商家成功界面
 * 
 * */
public class SuccessActivity extends Activity {
	/** 确定按钮 **/
	private Button yes;
	/** 名称 **/
	private TextView name;
	/** 提示栏 **/
	private TextView tip;
	/** 商户类 **/
	private MerchantBean bean;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activit_addsucc);
		// The launching intent must carry a MerchantBean under "merchant"; init reads it both for
		// the shown name and for the shop id sent on.
		bean = (MerchantBean) getIntent().getSerializableExtra("merchant");
		init();
		super.onCreate(savedInstanceState);
	}

	public void init() {
		name = (TextView) findViewById(R.id.succ_name);
		name.setText(bean.getCnName());

		yes = (Button) findViewById(R.id.yes);
		yes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(SuccessActivity.this,
						MerchantInfoActivity.class);
				intent.putExtra("shop_id", bean.getShop_id());
				startActivity(intent);
				// Finishing right after the start means Back from the detail screen skips this
				// confirmation screen.
				finish();
			}
		});
	}

}
