/*
 * Hosts a city-selection screen with two tabs, HotFragment and AllFragment, stacked in the
 * R.id.city_linear container. Tabs are switched by hiding both fragments and then adding or
 * showing the chosen one in one transaction, so each fragment is created once and keeps its state.
 * Touch-down on the hot or all button swaps the title background and text colours and switches the
 * tab. The cancel button finishes the activity.
 */
package com.talmeria.main.zmit2.comment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.talmeria.dianping.R;

/**
 * 选择城市界面
 *
 */
public class CitySearchActivity extends FragmentActivity {
	private Button cancel;
	private Button hot;
	private Button all;
	private LinearLayout city_title;
	private HotFragment hotFragment;
	private AllFragment allFragment;
	/**
	 * Records the selected tab, 0 for hot and 1 for all.
	 */
	private int flag = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_citysearch);
		// 初始化views
		init();
		setListener();
		// After recreation, the fragment manager has already re-added both fragments, so they are
		// looked up by tag instead of being added a second time.
		if (savedInstanceState != null) {
			hotFragment = (HotFragment) getSupportFragmentManager()
					.findFragmentByTag("hot");
			allFragment = (AllFragment) getSupportFragmentManager()
					.findFragmentByTag("all");
		}
		setTabSelection(0);
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	public void init() {
		cancel = (Button) findViewById(R.id.city_cancel);
		hot = (Button) findViewById(R.id.hot);
		all = (Button) findViewById(R.id.all);
		city_title = (LinearLayout) findViewById(R.id.city_title);

		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}

	private void setListener() {
		hot.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				// The tab switches on touch-down. Returning false lets the button keep its normal
				// touch handling.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					city_title.setBackgroundResource(R.drawable.city_select1);
					hot.setTextColor(Color.WHITE);
					all.setTextColor(Color.RED);
					setTabSelection(0);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					city_title.setBackgroundResource(R.drawable.city_select1);
					hot.setTextColor(Color.WHITE);
				}
				flag = 0;
				return false;
			}
		});
		all.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					city_title.setBackgroundResource(R.drawable.city_select2);
					all.setTextColor(Color.WHITE);
					hot.setTextColor(Color.RED);
					setTabSelection(1);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					city_title.setBackgroundResource(R.drawable.city_select2);
					all.setTextColor(Color.WHITE);
				}
				flag = 1;
				return false;
			}
		});
	}

	/**
	 * Replaces whatever is in the container and records the change on the back stack, so Back
	 * undoes it.
	 */
	public void openFragment(Fragment fragment) {
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.city_linear, fragment).addToBackStack(null)
				.commit();
	}

	/**
	 * 根据传入的index参数来设置选中的tab页。
	 *
	 * @param index
	 *            每个tab页对应的下标。0表示热门，1表示全部。
	 */
	private void setTabSelection(int index) {
		// 开启一个Fragment事务
		FragmentTransaction transaction = getSupportFragmentManager()
				.beginTransaction();
		// 先隐藏掉所有的Fragment，以防止有多个Fragment显示在界面上的情况
		hideFragments(transaction);
		// On the first visit the fragment is added with its tag ("hot" or "all") so onCreate can
		// find it later, and on later visits it is only shown.
		switch (index) {
		case 0:
			if (hotFragment == null) {
				hotFragment = new HotFragment();
				transaction.add(R.id.city_linear, hotFragment, "hot");

			} else {
				transaction.show(hotFragment);
			}
			flag = 0;
			break;
		case 1:
			if (allFragment == null) {
				allFragment = new AllFragment();
				transaction.add(R.id.city_linear, allFragment, "all");
			} else {
				transaction.show(allFragment);
			}
			flag = 1;
			break;

		default:
			break;
		}
		transaction.commit();
	}

	/**
	 * 将所有的Fragment都置为隐藏状态。
	 *
	 * @param transaction
	 *            用于对Fragment执行操作的事务
	 */
	private void hideFragments(FragmentTransaction transaction) {

		// Only fragments that already exist are hidden, and nothing is hidden before the first tab
		// is added.
		if (hotFragment != null) {
			transaction.hide(hotFragment);
		}
		if (allFragment != null) {
			transaction.hide(allFragment);
		}
	}

}
