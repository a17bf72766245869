/*
 * Keeps a TabHost and a LazyViewPager in step. The constructor makes this object the pager's
 * adapter and the change listener of both widgets. addTab appends a fragment class and its
 * arguments alongside the tab, and each widget's selection event moves the other to the same
 * index. Tabs get empty placeholder views, while getItem builds each page's fragment by class
 * name. Because a tab's index doubles as its page index, tabs must be added in page order.
 */
package com.talmeria.util;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TabWidget;

import com.talmeria.main.zmit2.view.LazyViewPager;

import java.util.ArrayList;

/**
 * 把TabHost的标签和LazyViewPager的页面一一对应：切换标签翻页，翻页切换标签。
 * 标签本身不带内容，页面由各自的Fragment提供。
 */
public class TabsAdapter extends FragmentPagerAdapter implements
		TabHost.OnTabChangeListener, LazyViewPager.OnPageChangeListener {
	private final Context mContext;
	private final TabHost mTabHost;
	private final LazyViewPager mViewPager;
	/**
	 * Entry i describes the page for tab i, because addTab appends here and to the TabHost
	 * together.
	 */
	private final ArrayList<TabInfo> mTabs = new ArrayList<TabInfo>();

	static final class TabInfo {
		private final Class<?> clss;
		private final Bundle args;

		TabInfo(Class<?> clss, Bundle args) {
			this.clss = clss;
			this.args = args;
		}
	}

	/**
	 * TabHost要求每个标签有内容，这里给一个空View
	 */
	static class DummyTabFactory implements TabHost.TabContentFactory {
		private final Context mContext;

		DummyTabFactory(Context context) {
			mContext = context;
		}

		@Override
		public View createTabContent(String tag) {
			return new View(mContext);
		}
	}

	public TabsAdapter(FragmentActivity activity, TabHost tabHost, LazyViewPager pager) {
		super(activity.getSupportFragmentManager());
		mContext = activity;
		mTabHost = tabHost;
		mViewPager = pager;
		mTabHost.setOnTabChangedListener(this);
		mViewPager.setAdapter(this);
		mViewPager.setOnPageChangeListener(this);
	}

	public void addTab(TabHost.TabSpec tabSpec, Class<?> clss, Bundle args) {
		tabSpec.setContent(new DummyTabFactory(mContext));
		mTabs.add(new TabInfo(clss, args));
		mTabHost.addTab(tabSpec);
		// Tells the pager that getCount has grown so it can lay out the new page.
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mTabs.size();
	}

	@Override
	public Fragment getItem(int position) {
		TabInfo info = mTabs.get(position);
		// Creates a new instance of the stored class by name, with the stored Bundle as its
		// arguments; FragmentPagerAdapter calls this only when it holds no fragment for the
		// position.
		return Fragment.instantiate(mContext, info.clss.getName(), info.args);
	}

	/**
	 * 翻走的页面不拆下：各页的Fragment只在第一次加载时给列表设adapter，拆下后重建的列表会一直是空的
	 */
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
	}

	@Override
	public void onTabChanged(String tabId) {
		// The tab index is used directly as the page index.
		mViewPager.setCurrentItem(mTabHost.getCurrentTab());
	}

	@Override
	public void onPageSelected(int position) {
		// 切换标签时不让标签栏抢走焦点
		TabWidget widget = mTabHost.getTabWidget();
		int oldFocusability = widget.getDescendantFocusability();
		widget.setDescendantFocusability(TabWidget.FOCUS_BLOCK_DESCENDANTS);
		mTabHost.setCurrentTab(position);
		// Restores the saved setting, so focus stays blocked only for the setCurrentTab call.
		widget.setDescendantFocusability(oldFocusability);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
