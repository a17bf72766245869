// Stand-in for the ResideMenu widget (with the score-filter rows this app's fork added): the
// activity's content shrinks aside and a list of six score rows appears beside it. Not the vendor's code.
package com.special.ResideMenu;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talmeria.model.StaticString;

public class ResideMenu extends FrameLayout {
	public interface OnMenuListener {
		void openMenu();

		void closeMenu();
	}

	private static final String[] LABELS = { "全部点评", "五星点评", "四星点评", "三星点评", "二星点评", "一星点评" };
	private final LinearLayout menu;
	private final TextView[] counts = new TextView[LABELS.length];
	private View content;
	private OnMenuListener listener;
	private float scaleValue = 0.5f;
	private boolean shadowVisible = true;
	private boolean opened;

	public ResideMenu(Context context) {
		super(context);
		menu = new LinearLayout(context);
		menu.setOrientation(LinearLayout.VERTICAL);
		menu.setGravity(Gravity.CENTER_VERTICAL);
		menu.setVisibility(View.GONE);
		int pad = dp(14);
		for (int i = 0; i < LABELS.length; i++) {
			LinearLayout row = new LinearLayout(context);
			row.setPadding(pad * 2, pad, pad, pad);
			TextView label = new TextView(context);
			label.setText(LABELS[i]);
			label.setTextSize(18);
			counts[i] = new TextView(context);
			counts[i].setTextSize(18);
			row.addView(label);
			row.addView(counts[i]);
			// Row 0 is "all" (star 6); rows 1..5 are 5 stars down to 1 star.
			final int star = i == 0 ? 6 : 6 - i;
			row.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					StaticString.star = star;
					closeMenu();
					if (listener != null) {
						listener.closeMenu();
					}
				}
			});
			menu.addView(row);
		}
		addView(menu, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	/** Moves the activity's decor content into this view, which takes its place in the decor. */
	public void attachToActivity(Activity activity) {
		ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
		content = decor.getChildAt(0);
		decor.removeView(content);
		addView(content);
		decor.addView(this, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public void setShadowVisible(boolean visible) {
		shadowVisible = visible;
	}

	public void setMenuListener(OnMenuListener listener) {
		this.listener = listener;
	}

	public void setScaleValue(float scaleValue) {
		this.scaleValue = scaleValue;
	}

	public void setCountText(int index, String text) {
		counts[index].setText(text);
	}

	/** Direction 1 puts the rows on the right, 0 on the left. */
	public void openMenu(int direction) {
		boolean right = direction == 1;
		// The shrunk content keeps this much width; the rows take the rest.
		int covered = Math.round(getWidth() * scaleValue);
		menu.setPadding(right ? covered : 0, 0, right ? 0 : covered, 0);
		menu.setVisibility(View.VISIBLE);
		opened = true;
		if (content != null) {
			content.setPivotX(right ? 0 : content.getWidth());
			content.setPivotY(content.getHeight() / 2f);
			content.setElevation(shadowVisible ? dp(8) : 0);
			content.animate().scaleX(scaleValue).scaleY(scaleValue).setDuration(250).start();
		}
		if (listener != null) {
			listener.openMenu();
		}
	}

	private void closeMenu() {
		opened = false;
		menu.setVisibility(View.GONE);
		if (content != null) {
			content.animate().scaleX(1f).scaleY(1f).setDuration(250).start();
			content.setElevation(0);
		}
	}

	/** While open, a touch on the shrunk content closes the menu without choosing a row. */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (opened && content != null && ev.getAction() == MotionEvent.ACTION_DOWN) {
			Rect r = new Rect();
			content.getHitRect(r);
			if (r.contains((int) ev.getX(), (int) ev.getY())) {
				closeMenu();
				return true;
			}
		}
		return super.onInterceptTouchEvent(ev);
	}

	private int dp(int v) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, getResources().getDisplayMetrics());
	}
}
