/*
 * Hosts three fragment pages in a swipeable pager with a sliding tab strip above it, plus a back
 * button and a photo button. onCreate reads a MerchantBean and a boolean flag from the launching
 * intent. It gives the pager an adapter that lazily creates and caches one fragment per page, then
 * binds the tab strip and styles it through setTabsValue. The photo button opens PhotoActivity
 * with the current page index and the bean when StaticString.isLogin is set, and opens
 * LoginActivity otherwise.
 */
package com.talmeria.main.zmit2.comment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;

import com.talmeria.dianping.R;
import com.talmeria.main.zmit2.bean.MerchantBean;
import com.talmeria.main.zmit2.comment.fragment.AllFragment;
import com.talmeria.main.zmit2.comment.fragment.DishFragment;
import com.talmeria.main.zmit2.comment.fragment.EvnFragment;
import com.talmeria.main.zmit2.register.LoginActivity;
import com.talmeria.main.zmit2.view.LazyViewPager;
import com.talmeria.main.zmit2.view.PagerSlidingTabStrip;
import com.talmeria.model.StaticString;

public class IconActivity extends FragmentActivity {

	private PagerSlidingTabStrip tabs;

	private DisplayMetrics dm;
	private LinearLayout back;
	private LinearLayout photo;
	private MerchantBean bean;
	private AllFragment quanbu;
	/**
	 * When true, the pager opens on page 1 (DishFragment) instead of page 0.
	 */
	private boolean flag;
	private DishFragment cai;
	private EvnFragment huanjing;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before setContentView adds content, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_icon);
		
		dm = getResources().getDisplayMetrics();
		// Screen size is published through static StaticString fields so other classes can read
		// it.
		StaticString.dmWidth = getResources().getDisplayMetrics().widthPixels;
		StaticString.dmHeight = getResources().getDisplayMetrics().heightPixels;
		Intent intent = getIntent();
		bean = (MerchantBean) intent.getSerializableExtra("bean");
		flag = intent.getBooleanExtra("flag", false);
		back = (LinearLayout) findViewById(R.id.icon_back);
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		photo = (LinearLayout) findViewById(R.id.icon_photo);
		

		LazyViewPager pager = (LazyViewPager) findViewById(R.id.icon_pager);
		pager.setAdapter(new MyPagerAdapter(getSupportFragmentManager()));

		tabs = (PagerSlidingTabStrip) findViewById(R.id.icon_tabs);
		
		tabs.setViewPager(pager);
		photo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (StaticString.isLogin) {
					Intent intent = new Intent(IconActivity.this,
							PhotoActivity.class);
					// The current page index, 0 to 2, is passed along so PhotoActivity knows which
					// tab the user was on.
					intent.putExtra("position", pager.getCurrentItem());
					Log.e("pppppp", "--->position" + pager.getCurrentItem());
					intent.putExtra("bean", bean);
					startActivity(intent);
				} else {
					Intent intent = new Intent(IconActivity.this,
							LoginActivity.class);
					intent.putExtra("postcontent", 12345);
					startActivity(intent);
				}

			}
		});
		// A missing "flag" extra defaults to false, which keeps the pager on page 0.
		if(flag){
			pager.setCurrentItem(1);
		}
		
		setTabsValue();
		super.onCreate(savedInstanceState);
	}

	/**
	 * Converts dp and sp sizes to pixels with the screen metrics; at density 2.0 and default font
	 * scale the underline is 4 px, the indicator 8 px and the text 32 px.
	 */
	private void setTabsValue() {
		// 设置Tab是自动填充满屏幕的
		tabs.setShouldExpand(true);
		// 设置Tab的分割线颜色
		tabs.setDividerColor(Color.GRAY);
		// 设置Tab底部线的高度
		tabs.setUnderlineHeight((int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 2, dm));
		// 设置Tab Indicator的高度
		tabs.setIndicatorHeight((int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 4, dm));
		// 设置Tab标题文字的大小
		tabs.setTextSize((int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_SP, 16, dm));
		// 设置Tab Indicator的颜色
		tabs.setIndicatorColor(Color.RED);
		// 设置选中Tab文字的颜色
		tabs.setSelectedTextColor(Color.BLACK);

		// 取消点击Tab时的背景色
		tabs.setTabBackground(0);
	}

	public class MyPagerAdapter extends FragmentPagerAdapter {

		private final String[] titles = { "全部", "菜", "环境" };

		public MyPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return titles[position];
		}

		@Override
		public int getCount() {
			return titles.length;
		}

		@Override
		public Fragment getItem(int position) {
			Fragment fragment = null;
			// Each fragment is created once and cached in an activity field, so repeated calls
			// return the same instance; positions outside 0 to 2 return null, though getCount
			// limits the pager to those three.
			switch (position) {
			case 0:
				if (quanbu == null) {
					quanbu = new AllFragment();
				}
				fragment = quanbu;
				break;
			case 1:
				if (cai == null) {
					cai = new DishFragment();
				}
				fragment = cai;
				break;
			case 2:
				if (huanjing == null) {
					huanjing = new EvnFragment();
				}
				fragment = huanjing;
				break;
			}
			return fragment;
		}

		// Pages are never destroyed, so the cached fragments stay attached
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
		}
	}

}
