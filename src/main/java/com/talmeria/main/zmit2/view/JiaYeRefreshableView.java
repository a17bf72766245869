/*
 * Turns a vertical LinearLayout into a pull-to-refresh container: a header view is inflated and
 * added as the first child, pushed fully above the top edge by a negative top margin equal to its
 * measured height. onInterceptTouchEvent takes over downward drags only when the second child is
 * scrolled to its top, and onTouchEvent then moves the header margin through doMovement while
 * updating the arrow and labels. On release, fling either starts refresh or scrolls the header
 * back out, with the Scroller animating the margin in computeScroll. Callers must call
 * finishRefresh after onRefresh, because isRefreshing blocks further drags and flings until then.
 */
package com.talmeria.main.zmit2.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.Scroller;
import android.widget.TextView;

import com.talmeria.dianping.R;

import java.util.Date;

public class JiaYeRefreshableView extends LinearLayout {
	private static final String TAG = "LILITH";
	/**
	 * Set by finishRefresh to the time it ran; it stays 0 until the first refresh ends, and the
	 * elapsed-time labels measure from it.
	 */
	private long oldTime = 0;
	private long oldTime1 = 0;

	private Context mContext;
	private View headView;
	private ImageView arrowImageView;
	private ProgressBar progressBar;
	private TextView downTextView;
	private String downTextString;
	private String releaseTextString;
	private TextView tipsTextviewtime;
	private int headContentHeight;
	private int headContentWidth;

	private LayoutParams lp;
	private Scroller scroller;
	private boolean isDragging = false;
	private JiaYeRefreshListener refreshListener;
	private RotateAnimation animation;
	private RotateAnimation reverseAnimation;

	private boolean isRefreshEnabled = true;
	private boolean isRefreshing = false;
	/**
	 * Shared by onInterceptTouchEvent and onTouchEvent, so a drag the parent intercepts keeps
	 * measuring from the last raw Y the interceptor saw.
	 */
	private int lastY;
	private int lastX;

	/**
	 * Equals the header's measured height; the margin -refreshTargetTop is the fully hidden
	 * resting position and the lower clamp in computeScroll.
	 */
	private int refreshTargetTop;

	private long preTime = 0;
	private Long refreshTime = null;

	public JiaYeRefreshableView(Context context) {
		super(context);
		mContext = context;
		init();
	}

	public JiaYeRefreshableView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();
	}

	private void init() {

		scroller = new Scroller(mContext);
		headView = LayoutInflater.from(mContext).inflate(
				R.layout.pulllistview_head, null);
		arrowImageView = (ImageView) headView
				.findViewById(R.id.head_arrowImageView);
		progressBar = (ProgressBar) headView.findViewById(R.id.head_progressBar);
		downTextView = (TextView) headView.findViewById(R.id.head_tipsTextView);
		tipsTextviewtime = (TextView) headView
				.findViewById(R.id.head_lastUpdatedTextView);
		tipsTextviewtime.setVisibility(View.VISIBLE);

		// The header must be measured by hand here, before any layout pass, so its height is known
		// when the hiding margin is set below.
		measureView(headView);
		headContentHeight = headView.getMeasuredHeight();
		headContentWidth = headView.getMeasuredWidth();
		refreshTargetTop = headContentHeight;

		animation = new RotateAnimation(0, -180f, Animation.RELATIVE_TO_SELF,
				0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		animation.setInterpolator(new LinearInterpolator());
		animation.setDuration(250);
		animation.setFillAfter(true);
		reverseAnimation = new RotateAnimation(-180f, 0,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		reverseAnimation.setInterpolator(new LinearInterpolator());
		reverseAnimation.setDuration(200);
		reverseAnimation.setFillAfter(true);
		LayoutParams lp = new LayoutParams(LayoutParams.FILL_PARENT,
				refreshTargetTop);
		lp.topMargin = -(refreshTargetTop);
		lp.gravity = Gravity.CENTER;
		addView(headView, lp);
		downTextString = "下拉刷新";
	}

	/**
	 * Both specs end up unconstrained unless the header's layout params give a positive height, so
	 * the measured height is the header's natural content height.
	 */
	private void measureView(View child) {
		ViewGroup.LayoutParams p = child.getLayoutParams();
		if (p == null)
			p = new ViewGroup.LayoutParams(-1, -2);

		int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
		int lpHeight = p.height;
		int childHeightSpec;
		if (lpHeight > 0) {
			childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight,
					MeasureSpec.EXACTLY);
		} else
			childHeightSpec = MeasureSpec.makeMeasureSpec(0,
					MeasureSpec.UNSPECIFIED);
		child.measure(childWidthSpec, childHeightSpec);
	}

	private void setRefreshText(String time) {
		tipsTextviewtime.setVisibility(View.VISIBLE);
		// oldTime is 0 until the first finishRefresh, so that case shows zero seconds instead of
		// the time since the epoch.
		if (oldTime != 0) {
			long nowTime = System.currentTimeMillis();
			long time1 = nowTime - oldTime;
			// Picks the largest whole unit: for example, 150000 ms is 150 s, which is not under
			// 60, so it shows 2 minutes; 3 h 10 min shows 3 hours.
			if (time1 / 1000 < 60) {
				tipsTextviewtime.setText("距离上次刷新:" + time1 / 1000 + "秒");
			} else if (60 > time1 / (1000 * 60) && time1 / (1000 * 60) >= 1) {
				tipsTextviewtime.setText("距离上次刷新:" + time1 / (1000 * 60)
						+ "分钟");
			} else if (24 > time1 / (1000 * 60 * 60)
					&& time1 / (1000 * 60 * 60) >= 1) {
				tipsTextviewtime.setText("距离上次刷新:" + time1 / (1000 * 60 * 60)
						+ "小时");
			} else {
				tipsTextviewtime.setText("距离上次刷新:" + time1 / (1000 * 60 * 60 * 24)
						+ "天");
			}
		} else {
			tipsTextviewtime.setText("距离上次刷新:0秒");
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int y = (int) event.getRawY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = y;
			break;
		// Skipping fling while refreshing leaves the header parked at margin 0 until finishRefresh
		// scrolls it away.
		case MotionEvent.ACTION_UP:
			Log.i(TAG, "ACTION_UP");
			if (!isRefreshing) {
				fling();
			}
			break;
		case MotionEvent.ACTION_MOVE:
			Log.i(TAG, "ACTION_MOVE");
			// Raw screen coordinates are used, so the delta stays correct even though the header
			// margin moves this view's children during the drag.
			int m = y - lastY;
			if (isRefreshEnabled && !isRefreshing
					&& ((m < 6 && m > -1) || (m < -6) || (!isDragging))) {
				doMovement(m);
			}
			lastY = y;
			break;
		default:
			break;
		}
		// Always consumes the event, so the drag sequence stays with this view once it has been
		// intercepted.
		return true;
	}

	private void fling() {
		LayoutParams lp = (LayoutParams) headView.getLayoutParams();
		Log.i(TAG, "fling()" + lp.topMargin);
		// Only a header pulled past its full height (margin above 0) refreshes; any shorter pull
		// springs back.
		if (lp.topMargin > 0 && isRefreshEnabled) {
			refresh();
		} else {
			returnInitState();
		}
	}

	private void returnInitState() {
		LayoutParams lp = (LayoutParams) headView.getLayoutParams();
		int i = lp.topMargin;
		// Scrolls up by a full header height from the current margin. For example, with height 80
		// and margin -30, the target is -110, which computeScroll clamps to -80.
		scroller.startScroll(0, i, 0, -refreshTargetTop);
		progressBar.setVisibility(View.GONE);
		arrowImageView.clearAnimation();
		arrowImageView.setImageResource(R.drawable.goicon);
		downTextView.setText("下拉刷新");
		invalidate();
	}

	public void refresh() {
		LayoutParams lp = (LayoutParams) headView.getLayoutParams();
		int i = lp.topMargin;
		progressBar.setVisibility(View.VISIBLE);
		arrowImageView.clearAnimation();
		arrowImageView.setVisibility(View.GONE);
		downTextView.setText("正在刷新...");
		// dy of -i animates the margin from i to 0, so the header settles fully visible. Called
		// from code with the header hidden at -80, this reveals it.
		scroller.startScroll(0, i, 0, -i);
		invalidate();
		if (refreshListener != null) {
			// isRefreshing is set only when a listener exists, just before onRefresh runs.
			isRefreshing = true;
			refreshListener.onRefresh(this);
		}
	}

	@Override
	public void computeScroll() {
		// Scroller only computes positions, so each frame copies the current Y into the header
		// margin, and invalidate() keeps frames coming until the scroll ends.
		if (scroller.computeScrollOffset()) {
			int currY = scroller.getCurrY();
			LayoutParams lp = (LayoutParams) headView.getLayoutParams();
			int topMargin = Math.max(currY, -refreshTargetTop);
			lp.topMargin = topMargin;
			headView.setLayoutParams(lp);
			headView.invalidate();
			invalidate();
		}
	}

	private void doMovement(int moveY) {
		LayoutParams lp = (LayoutParams) headView.getLayoutParams();
		float margin = lp.topMargin;
		// Damps the finger motion to 30%: a 20 px drag moves the margin by 6 px.
		float offset = moveY * 0.3f;
		lp.topMargin = (int) (margin + offset);
		headView.setLayoutParams(lp);
		headView.invalidate();
		invalidate();

		// While the header is partly shown, the arrow and labels are reset. The elapsed-time text
		// here has no days case, so anything of a day or more, including the first pull when
		// oldTime is 0, falls to the zero-seconds text.
		if (lp.topMargin > -headContentHeight && lp.topMargin < 0) {
			progressBar.setVisibility(View.GONE);
			arrowImageView.clearAnimation();
			arrowImageView.setImageResource(R.drawable.goicon);
			downTextView.setText("下拉刷新");

			{
				long nowTime = System.currentTimeMillis();
				long time = nowTime - oldTime;
				if (time / 1000 < 60) {
					tipsTextviewtime.setText("距离上次刷新:" + time / 1000 + "秒");
				} else if (60 > time / (1000 * 60)
						&& time / (1000 * 60) >= 1) {
					tipsTextviewtime.setText("距离上次刷新:" + time / (1000 * 60)
							+ "分钟");
				} else if (24 > time / (1000 * 60 * 60)
						&& time / (1000 * 60 * 60) >= 1) {
					tipsTextviewtime.setText("距离上次刷新:" + time / (1000 * 60 * 60)
							+ "小时");
				} else {
					tipsTextviewtime.setText("距离上次刷新:0秒");
				}
			}

		} else if (lp.topMargin == 0 && moveY > 0) {
			arrowImageView.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
			arrowImageView.clearAnimation();
			arrowImageView.startAnimation(animation);
			downTextView.setText("松开刷新");

		} else if (lp.topMargin == 0 && moveY < 0) {
			progressBar.setVisibility(View.GONE);
			downTextView.setVisibility(View.VISIBLE);
			arrowImageView.setVisibility(View.VISIBLE);
			arrowImageView.clearAnimation();
			arrowImageView.startAnimation(reverseAnimation);
			downTextView.setText("下拉刷新");
			{
				long nowTime = System.currentTimeMillis();
				long time = nowTime - oldTime;
				if (time / 1000 < 60) {
					tipsTextviewtime.setText("距离上次刷新:" + time / 1000 + "秒");
				} else if (60 > time / (1000 * 60)
						&& time / (1000 * 60) >= 1) {
					tipsTextviewtime.setText("距离上次刷新:" + time / (1000 * 60)
							+ "分钟");
				} else if (24 > time / (1000 * 60 * 60)
						&& time / (1000 * 60 * 60) >= 1) {
					tipsTextviewtime.setText("距离上次刷新:" + time / (1000 * 60 * 60)
							+ "小时");
				} else {
					tipsTextviewtime.setText("距离上次刷新:0秒");
				}
			}

		}
	}

	public void setRefreshEnabled(boolean enabled) {
		isRefreshEnabled = enabled;
	}

	public interface JiaYeRefreshListener {
		void onRefresh(JiaYeRefreshableView refreshableView);
	}

	public void setRefreshListener(JiaYeRefreshListener listener) {
		refreshListener = listener;
	}

	private void setRefreshTime(Long date) {
		tipsTextviewtime.setText("最近更新:"
				+ new java.util.Date().toLocaleString());
	}

	public void finishRefresh() {
		Log.i(TAG, "执行了=====finishRefresh");
		LayoutParams lp = (LayoutParams) headView.getLayoutParams();
		int i = lp.topMargin;
		// The start position becomes 0 or ±1, so the scroll always targets about -refreshTargetTop
		// no matter where the header currently sits.
		i = i % 2;
		Log.i(TAG, "执行了=====finishRefresh" + " i " + i + "/ "
				+ refreshTargetTop);
		scroller.startScroll(0, i, 0, -refreshTargetTop);
		invalidate();
		setRefreshText("1234");
		// Cleared only here, which re-enables dragging and fling after a refresh.
		isRefreshing = false;

		{
			long nowTime = System.currentTimeMillis();
			long time1 = nowTime - oldTime;
			if (time1 / 1000 < 60) {
				tipsTextviewtime.setText("距离上次刷新:" + time1 / 1000 + "秒");
			} else if (60 > time1 / (1000 * 60) && time1 / (1000 * 60) >= 1) {
				tipsTextviewtime.setText("距离上次刷新:" + time1 / (1000 * 60)
						+ "分钟");
			} else if (24 > time1 / (1000 * 60 * 60)
					&& time1 / (1000 * 60 * 60) >= 1) {
				tipsTextviewtime.setText("距离上次刷新:"
						+ time1 / (1000 * 60 * 60) + "小时");
			} else {
				tipsTextviewtime.setText("距离上次刷新:" + 0 + "秒");
			}
		}
		// Recorded after the label is written, so the label shows the time since the previous
		// refresh and the next pull measures from now.
		oldTime = System.currentTimeMillis();

		// refresh() hid the arrow. A Handler created here posts to the calling thread's looper, so
		// finishRefresh must run on a looper thread such as the UI thread.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				arrowImageView.setVisibility(View.VISIBLE);
			}
		}, 1000);

	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		int action = ev.getAction();
		int y = (int) ev.getRawY();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			lastY = y;
			break;
		case MotionEvent.ACTION_MOVE:
			int deltaY = y - lastY;
			lastY = y;
			// Only downward moves of more than 6 px are taken, and only at the content's top, so
			// ordinary list scrolling and upward moves stay with the child.
			if (deltaY > 6 && canScroll()) {
				return true;
			}
			break;
		default:
			break;
		}
		return false;
	}

	private boolean canScroll() {
		// Index 1 is the first child after the header added in init; children of any type other
		// than ListView or ScrollView never allow a pull.
		if (getChildCount() > 1) {
			View childView = getChildAt(1);
			if (childView instanceof ListView) {
				// An empty list counts as being at the top.
				if (((ListView) childView).getChildCount() == 0) {
					return true;
				}
				int top = ((ListView) childView).getChildAt(0).getTop();
				int pad = ((ListView) childView).getListPaddingTop();
				// The first row must sit within 3 px of the list's top padding and be adapter
				// position 0.
				return (Math.abs(top - pad) < 3
						&& ((ListView) childView).getFirstVisiblePosition() == 0);
			} else if (childView instanceof ScrollView) {
				return ((ScrollView) childView).getScrollY() == 0;
			}
		}
		return false;
	}
	
	public void setDownTextColor(){
		headView.setBackgroundColor(mContext.getResources().getColor(R.color.main_color));
		downTextView.setTextColor(mContext.getResources().getColor(R.color.white));
		tipsTextviewtime.setTextColor(mContext.getResources().getColor(R.color.white));
		// returnInitState and doMovement set the default arrow image again, so this icon shows
		// only until the next pull or reset.
		arrowImageView.setImageResource(R.drawable.goicon1);

	}
}
