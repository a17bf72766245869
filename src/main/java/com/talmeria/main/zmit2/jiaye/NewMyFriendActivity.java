/*
 * Hosts one fragment area that switches between a friend-list fragment and a black-name-list
 * fragment, chosen by two tab buttons in a title bar. onCreate shows the friend fragment first,
 * then init binds the views and click handlers and calls setListener, which adds touch handlers
 * that swap the title background and the button text colours. Each tab click builds a new fragment
 * instance and replaces whatever occupies friend_linear.
 */
package com.talmeria.main.zmit2.jiaye;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.talmeria.dianping.R;

public class NewMyFriendActivity extends FragmentActivity{
	private ImageView cancel;
	private Button hot,all;
	private LinearLayout city_title;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The no-title feature has to be requested before setContentView, so it comes ahead of the
		// layout call.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_friend);
		ZmitMyFriendFragment friend = new ZmitMyFriendFragment();
		// The friend fragment is opened before init, so it is shown before any tab has been
		// touched.
		openFragment(friend);
		init();
	}
	public void init() {
		cancel = (ImageView)findViewById(R.id.city_cancel);
		hot = (Button)findViewById(R.id.hot);
		all = (Button)findViewById(R.id.all);
		city_title = (LinearLayout)findViewById(R.id.city_title);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				NewMyFriendActivity.this.finish();
			}
		});
		hot.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				ZmitMyFriendFragment friend = new ZmitMyFriendFragment();
				openFragment(friend);
			}
		});
		all.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				ZmitMyBlackNameFragment black = new ZmitMyBlackNameFragment();
				openFragment(black);
			}
		});
		setListener();
	}
	private void setListener() {
		hot.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Down and up both set this tab's background and white text; only up resets the
				// other tab's text to blue. Returning false leaves the touch unconsumed, so the
				// click listener set in init still fires and opens the fragment.
				if(event.getAction() == MotionEvent.ACTION_DOWN){
				 city_title.setBackgroundResource(R.drawable.friend1);
				 hot.setTextColor(Color.WHITE);
				}else if(event.getAction() == MotionEvent.ACTION_UP){
					city_title.setBackgroundResource(R.drawable.friend1);
					hot.setTextColor(Color.WHITE);
					all.setTextColor(Color.parseColor("#0072bb"));
				}
				return false;
			}

		});
		all.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					city_title.setBackgroundResource(R.drawable.friend2);
					all.setTextColor(Color.WHITE);
				}else if(event.getAction() == MotionEvent.ACTION_UP){
					city_title.setBackgroundResource(R.drawable.friend2);
					all.setTextColor(Color.WHITE);
					hot.setTextColor(Color.parseColor("#0072bb"));
				}
				return false;
			}

		});
	}
	public void openFragment(Fragment fragment){
		// replace removes any fragment already in friend_linear, and nothing is added to the back
		// stack, so switching tabs leaves no history.
		getSupportFragmentManager().beginTransaction().replace(R.id.friend_linear, fragment).commit();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key returns false here without reaching super.onKeyDown, so it is reported as
		// unhandled; every other key gets the default handling.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
}
