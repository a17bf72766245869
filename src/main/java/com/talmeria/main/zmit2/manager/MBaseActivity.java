package com.talmeria.main.zmit2.manager;

import android.app.Activity;
import android.content.Intent;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.talmeria.util.ToastUtil;

/**
 * Base of most screens: toasts, starting a screen, and the optional "swipe right to go back".
 */
public class MBaseActivity extends Activity {

	private GestureDetector backGesture;

	protected void showShortToast(String msg) {
		ToastUtil.showShortToast(this, msg);
	}

	protected void showLongToast(String msg) {
		ToastUtil.showLngToast(this, msg);
	}

	protected void openActivity(Class<?> cls) {
		startActivity(new Intent(this, cls));
	}

	/**
	 * When on, a mostly horizontal fling to the right of at least 100dp acts as the back key.
	 */
	protected void setNeedBackGesture(boolean need) {
		if (!need) {
			backGesture = null;
			return;
		}
		final float min = 100 * getResources().getDisplayMetrics().density;
		backGesture = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				if (e1 == null || e2 == null) {
					return false;
				}
				float dx = e2.getX() - e1.getX();
				if (dx > min && Math.abs(e2.getY() - e1.getY()) < dx / 2) {
					onBackPressed();
					return true;
				}
				return false;
			}
		});
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (backGesture != null) {
			backGesture.onTouchEvent(ev);
		}
		return super.dispatchTouchEvent(ev);
	}
}
