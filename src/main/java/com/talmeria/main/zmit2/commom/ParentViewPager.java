/*
 * A ViewPager that can leave touches in a band at its top to child views instead of starting a
 * page swipe from there. setItem chooses the page where the band applies, and while item stays at
 * -1 the band applies on every page.
 */
package com.talmeria.main.zmit2.commom;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.WindowManager;

public class ParentViewPager extends ViewPager {
	float density;
	private int childVPHeight = 0;
	/**
	 * Page index whose top band is protected; -1 means no page was chosen.
	 */
	int item = -1;
	
	public ParentViewPager(Context context) {
		super(context);
		init(context);
	}

	public ParentViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	private void init(Context context) {
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		int disWidth = wm.getDefaultDisplay().getWidth();
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		density = metrics.density;
		childVPHeight = (int) (disWidth * density + 0.5f);
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Touches with y below 202 × density pixels (404 px at density 2.0) return false, so the
		// pager never takes the gesture from that band and children keep it.
		if (this.item<0) {
			if (ev.getY()<202f*density) {
				return false;
			}else{
				return super.onInterceptTouchEvent(ev);
			}
		}else if(this.getCurrentItem()==this.item){
			if (ev.getY()<202f*density) {
				return false;
			}else{
				return super.onInterceptTouchEvent(ev);
			}
		}else {
			// On any other page the default ViewPager interception applies over the whole height.
			return super.onInterceptTouchEvent(ev);
		}
		
	}
	public void setItem(int item) {
		this.item = item;
	}
	
}
