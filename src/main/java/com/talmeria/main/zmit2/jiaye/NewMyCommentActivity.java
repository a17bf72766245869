/*
 * Hosts two swipeable pages, comments (MyCommentFragment) and photos (NewMyPhotoFragment), through
 * a TabHost and a LazyViewPager joined by TabsAdapter. A RadioGroup at the top is kept in step
 * with the pager. Checking a button selects the tab by tag, and a page change checks the matching
 * button and slides the underline image with loadAnimation. Hand touches on the radio group and on
 * the horizontal strip are swallowed, so the strip moves only through loadAnimation's
 * smoothScrollTo. The current tab tag is saved and restored across recreation.
 */
package com.talmeria.main.zmit2.jiaye;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.talmeria.dianping.R;
import com.talmeria.main.zmit2.view.LazyViewPager;
import com.talmeria.util.TabsAdapter;

@SuppressWarnings("deprecation")
public class NewMyCommentActivity extends FragmentActivity {

	private TabHost mTabHost;
	private TabsAdapter mTabsAdapter;
	private LazyViewPager mViewPager;

	private int currIndex = 0;// 当前页卡编号
	private int position_one;// 单个水平动画位移
	private int position_two;// 单个水平动画位移
	private int position_prepic, position_pretit;// 上个页卡位移
	private int position_nowpic, position_nowtit;// 当前页卡位移
	private ImageView ivBottomLine;// 动画图片
	/**
	 * Page indices; they must match the order in which initView adds the tabs.
	 */
	private static final int PAGE_COMMENT = 0;
	private static final int PAGE_PHOTO = 1;
	private long exitTime = 0;
	private int y = 0;
	private int position_xpic;

	private RelativeLayout back;

	private RadioGroup mTabButtonGroup;

	private TextView titleTv;

	private RelativeLayout title_rela;

	private LinearLayout hsv_linlay;

	private HorizontalScrollView HSV;
	private static final String COMMENT = "COMMENT";
	private static final String PHOTO = "PHOTO";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.new_my_comment);

		// Must run before initView, since loadAnimation reads ivBottomLine and position_one, which
		// are set here.
		initTabBottomLine();

		initView(savedInstanceState);
	}

	/**
	 * 初始化bottomLine
	 */
	private void initTabBottomLine() {
		// Converts 50dp to pixels, adding 0.1 before truncation. With density 2.0, 50 * 2.0 + 0.1
		// = 100.1, which gives 100 px. Both step sizes equal this value, and the underline gets
		// that width and a height of 4 px.
		float scale = getResources().getDisplayMetrics().density;
		int wight_one = (int) (50 * scale + 0.1f);
		int wight_two = (int) (50 * scale + 0.1f);
		ivBottomLine = (ImageView) findViewById(R.id.iv_bottom_line);
		position_one = wight_one;
		position_two = wight_two;
		position_prepic = 0;
		position_nowpic = 0;
		position_pretit = 0;
		position_nowtit = 0;
		position_xpic = 0;
		ViewGroup.LayoutParams p = ivBottomLine.getLayoutParams();
		p.width = position_one;
		p.height = 4;
		ivBottomLine.setLayoutParams(p);
	}

	private void initView(Bundle savedInstanceState) {

		back = (RelativeLayout) findViewById(R.id.back);
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
		//设置RadioGroup滑动无效果
		mTabButtonGroup = (RadioGroup) findViewById(R.id.top_radio_button_group);
		// Returning true consumes touches that reach the group itself.
		mTabButtonGroup.setOnTouchListener(new OnTouchListener () {

			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				return true;
			}
		});

		hsv_linlay = (LinearLayout) findViewById(R.id.mit_hsv_linlay);

		mTabHost = (TabHost) findViewById(android.R.id.tabhost);
		mTabHost.setup();

		mViewPager = (LazyViewPager) findViewById(R.id.pager);
		HSV = (HorizontalScrollView) findViewById(R.id.mit_hsv);
		// Consuming every touch keeps the user from scrolling the strip by hand; it moves only
		// through smoothScrollTo in loadAnimation.
		HSV.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		mTabsAdapter = new TabsAdapter(this, mTabHost, mViewPager);
		mTabsAdapter.addTab(mTabHost.newTabSpec(COMMENT).setIndicator( COMMENT), MyCommentFragment.class, null);
		mTabsAdapter.addTab(mTabHost.newTabSpec(PHOTO).setIndicator(PHOTO), NewMyPhotoFragment.class, null);

		// Restored only after both tabs are added, so the tag saved in onSaveInstanceState names a
		// tab that exists.
		if (savedInstanceState != null) {
			mTabHost.setCurrentTabByTag(savedInstanceState.getString("tab"));
		}

		mTabButtonGroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {

				case R.id.tab_yimin_article:
					mTabHost.setCurrentTabByTag(COMMENT);
					break;

				case R.id.tab_yimin_law:
					mTabHost.setCurrentTabByTag(PHOTO);
					break;
				default:
					break;
				}
			}
		});

		mViewPager.setOnPageChangeListener(new LazyViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {
				// Checking a button fires the group's listener above, which selects the same tab
				// by tag.
				switch (arg0) {
				case PAGE_COMMENT:
					((RadioButton) findViewById(R.id.tab_yimin_article)).setChecked(true);
					break;
				case PAGE_PHOTO:
					((RadioButton) findViewById(R.id.tab_yimin_law)).setChecked(true);
					break;

				default:
					break;
				}
				
				loadAnimation(arg0);
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
		});

	}

	/**
	 * Switches tabs by the id of the clicked view and records the page number in y.
	 */
	public void myClick(View v) {
		switch (v.getId()) {
		case R.id.tab_yimin_article:
			mTabHost.setCurrentTabByTag(COMMENT);
			y = 0;
			break;
		case R.id.tab_yimin_law:
			mTabHost.setCurrentTabByTag(PHOTO);
			y = 1;
			break;
		default:
			break;
		}
	}

	/**
	 * Moves the underline from position_prepic to position_nowpic. With position_one at 100 and
	 * the line at 0 on page 0, selecting PHOTO sets nowpic to 100 and slides the line from 0 to
	 * 100. Going back to COMMENT gives 100 - 100 = 0 and slides it back. If stepping back would go
	 * below 0, the line stops at 0 and the shortfall is added to position_nowtit, which drives the
	 * strip scroll instead.
	 */
	private void loadAnimation(int position) {
		ViewGroup.LayoutParams p = ivBottomLine.getLayoutParams();
		switch (position) {
		case PAGE_COMMENT:
			if (currIndex == 1) {
				if (position_prepic - position_one < 0) {
					position_xpic = position_prepic - position_one;
					position_nowtit = position_pretit - position_xpic;
					position_nowpic = 0;
				} else {
					position_nowpic = position_prepic - position_one;
				}
			}
			p.width = position_one;
			break;
		case PAGE_PHOTO:
			if (currIndex == 0) {
				position_nowpic = position_prepic + position_one;
			}
			p.width = position_one;
			break;
		}
		p.height = 4;
		ivBottomLine.setLayoutParams(p);

		Animation animation = new TranslateAnimation(position_prepic,
				position_nowpic, 0f, 0f);
		// Updated only after the animation is built, so the next animation starts where this one
		// ends; setFillAfter keeps the line drawn there.
		position_prepic = position_nowpic;
		position_pretit = position_nowtit;
		currIndex = position;
		animation.setFillAfter(true);// True:图片停在动画结束位置
		animation.setDuration(300);
		ivBottomLine.startAnimation(animation);
		HSV.smoothScrollTo(-position_nowtit, 0);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("tab", mTabHost.getCurrentTabTag());
	}

}
