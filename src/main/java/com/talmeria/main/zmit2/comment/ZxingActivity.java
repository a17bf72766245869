/*
 * Turns a merchant's shop id into a QR code image and shows it, with a title bar back button that
 * closes the screen. The encoded text is a path built from the shop id and StaticString.ENNAME.
 */
package com.talmeria.main.zmit2.comment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.WriterException;
import com.talmeria.dianping.R;
import com.talmeria.main.zmit2.bean.MerchantBean;
import com.talmeria.main.zmit2.manager.MBaseActivity;
import com.talmeria.main.zmit2.zxing.EncodingHandler;
import com.talmeria.model.StaticString;

/**
 *二维码界面
 * 
 * */
public class ZxingActivity extends MBaseActivity {

	/** 返回 **/
	private ImageView titleBack;
	/** 标题 **/
	private TextView titleInfo;
	/** 完成 **/
	private Button titleRight;
	/** 图标 **/
	private ImageView icon;
	private MerchantBean bean;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_zxing);
		// The launching intent must carry a MerchantBean under "bean".
		bean = (MerchantBean) getIntent().getSerializableExtra("bean");
		init();
	}

	public void init() {
		titleBack = (ImageView) findViewById(R.id.mit_id_title_change_back);
		titleBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
		icon = (ImageView) findViewById(R.id.zxing_icon);
		// For shop id 12 the text is "dianping/user/shopcontent/shop_id/12/location/" followed by
		// ENNAME.
		String url = "dianping/user/shopcontent/shop_id/" + bean.getShop_id() + "/location/"
				+ StaticString.ENNAME;
		Bitmap bmap = null;
		try {
			bmap = EncodingHandler.createQRCode(url, 350);
		} catch (WriterException e) {
			// If encoding fails, bmap stays null and the image view is given no bitmap.
			e.printStackTrace();
		}
		icon.setImageBitmap(bmap);
	}
}
