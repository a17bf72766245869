/*
 * Shows one image, fetched from the URL in the launching intent's "iconUrl" extra. It is stretched
 * to the screen width, with a height derived from that width. Loading goes through an ImageFetcher
 * given the ImageCache instance for this context. Tapping either the image or the back text closes
 * the screen.
 */
package com.talmeria.main.zmit2.comment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talmeria.dianping.R;
import com.talmeria.main.zmit2.manager.MBaseActivity;
import com.talmeria.main.zmit2.wt.ImageCache;
import com.talmeria.main.zmit2.wt.ImageFetcher;
import com.talmeria.main.zmit2.wt.ImageWorker;
import com.talmeria.model.StaticString;

public class WatchIconActivity extends MBaseActivity {

	private ImageWorker mImageLoader;
	private TextView backTv;
	private String[] icons;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_watch);
		mImageLoader = new ImageFetcher(WatchIconActivity.this);
		mImageLoader.setImageCache(ImageCache.getInstance(this));
		Intent intent = getIntent();
		String iconUrl = intent.getStringExtra("iconUrl");
		icons = intent.getStringArrayExtra("icons");
		ImageView icon = (ImageView) findViewById(R.id.imageView1);
		// 图片宽度占满屏幕，高度为宽度减 20 后的一半
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) icon
				.getLayoutParams();
		int width = StaticString.dmWidth;
		// For example, a width of 1080 gives a height of (1080 - 20) / 2 = 530.
		int height = (width - 20) / 2;
		params.width = width;
		params.height = height;
		icon.setLayoutParams(params);
		// The URL, the view and the drawable resource are handed together to the loader.
		mImageLoader.loadImage(iconUrl, icon, R.drawable.zmit_yimin_article);
		// Tapping the image closes the screen, just as the back text does.
		icon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		backTv = (TextView) findViewById(R.id.back);
		backTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

	}

}
