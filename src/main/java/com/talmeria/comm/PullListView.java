/*
 * Implements pull-to-refresh through a four-state header machine that onTouchEvent drives and
 * setState draws, hiding or revealing the header by changing its top padding. A drag at the top
 * moves DONE to PULL to RELEASE as the header shows. Releasing in RELEASE enters REFRESHING and
 * calls onRefresh, and the header stays open until the caller calls onRefreshComplete. Bottom
 * loading follows a separate path: onScrollStateChanged or a footer tap goes to scrollEnd, which
 * fires only while footerView is attached through addFoot.
 */
package com.talmeria.comm;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talmeria.dianping.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * ListView with a pull-down refresh header and two footers: footerView ("load more") and the end
 * footer ("no more data"), never both at once. When a scroll stops with footerView in sight, or
 * footerView is tapped before the caller sets its own click listener, the footer turns to loading
 * (isBottomLoading) and onScrollEnd fires. footerLoadfinished or onUpRefreshComplete turn it back.
 */
public class PullListView extends ListView implements AbsListView.OnScrollListener {

	/**
	 * Header states. setState reads the old value before overwriting it, so the same target can
	 * look different depending on where it came from.
	 */
	private static final int DONE = 0;
	private static final int PULL = 1;
	private static final int RELEASE = 2;
	private static final int REFRESHING = 3;
	// 手指移动距离与头部露出距离之比
	private static final int RATIO = 3;

	/**
	 * Built in init but not attached; addFoot attaches it.
	 */
	public View footerView;
	/**
	 * Set by footerIsLoading and cleared by footerLoadfinished. While it is true, scrollEnd does
	 * nothing, so one trigger yields one onScrollEnd until the caller finishes.
	 */
	public boolean isBottomLoading;

	private View endView;
	private ProgressBar footerProgress;
	private TextView footerText;
	/**
	 * These flags make add and remove calls safe to repeat. footAdded is also required before
	 * scrollEnd will fire.
	 */
	private boolean footAdded;
	private boolean endFootAdded;

	private View headView;
	private ImageView arrowImageView;
	private ProgressBar headProgressBar;
	private TextView tipsTextView;
	private TextView lastUpdatedTextView;
	/**
	 * The header's natural height, measured once in init. A top padding of -headHeight hides the
	 * header completely.
	 */
	private int headHeight;
	private int state = DONE;
	/**
	 * True while the current gesture has a startY to measure the pull from. It is cleared on UP or
	 * CANCEL.
	 */
	private boolean recording;
	private int startY;
	private RotateAnimation animation;
	private RotateAnimation reverseAnimation;

	private OnRefreshListener refreshListener;
	private OnScrollEndListener scrollEndListener;

	public PullListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		headView = LayoutInflater.from(context).inflate(R.layout.pulllistview_head, null);
		arrowImageView = (ImageView) headView.findViewById(R.id.head_arrowImageView);
		headProgressBar = (ProgressBar) headView.findViewById(R.id.head_progressBar);
		tipsTextView = (TextView) headView.findViewById(R.id.head_tipsTextView);
		lastUpdatedTextView = (TextView) headView.findViewById(R.id.head_lastUpdatedTextView);
		arrowImageView.setImageResource(R.drawable.goicon);
		headView.setLayoutParams(new AbsListView.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		// The header is not laid out yet, so it is measured with UNSPECIFIED specs to get its
		// natural height before any padding hides it.
		headView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		headHeight = headView.getMeasuredHeight();
		// Passing false makes the header unselectable, and getCount includes it.
		addHeaderView(headView, null, false);

		// Rotates around the arrow's centre. Because fillAfter is set, the arrow stays flipped
		// after the animation ends until reverseAnimation or clearAnimation resets it.
		animation = new RotateAnimation(0, -180f, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		animation.setInterpolator(new LinearInterpolator());
		animation.setDuration(250);
		animation.setFillAfter(true);
		reverseAnimation = new RotateAnimation(-180f, 0, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		reverseAnimation.setInterpolator(new LinearInterpolator());
		reverseAnimation.setDuration(200);
		reverseAnimation.setFillAfter(true);
		// Collapses the header to its hidden position before the first layout.
		setState(DONE);
		lastUpdatedTextView.setText("最近更新:" + now());

		// Converts 10 dp to pixels. For example, density 2.0 gives 20 px.
		int pad = (int) (10 * getResources().getDisplayMetrics().density);
		LinearLayout foot = new LinearLayout(context);
		foot.setGravity(Gravity.CENTER);
		foot.setPadding(pad, pad, pad, pad);
		footerProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		foot.addView(footerProgress);
		footerText = new TextView(context);
		footerText.setPadding(pad, 0, 0, 0);
		foot.addView(footerText);
		foot.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				scrollEnd();
			}
		});
		footerView = foot;
		// Starts the footer idle with its progress hidden, and leaves isBottomLoading false.
		footerLoadfinished();

		TextView end = new TextView(context);
		end.setGravity(Gravity.CENTER);
		end.setPadding(pad, pad, pad, pad);
		end.setText("没有更多数据了");
		endView = end;

		// Registers this view as its own scroll listener. A later setOnScrollListener call on this
		// view would replace it, and bottom detection would stop.
		super.setOnScrollListener(this);
	}

	private String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
	}

	/**
	 * Updates the widgets first and assigns state last, because the PULL branch must still see the
	 * previous state.
	 */
	private void setState(int newState) {
		switch (newState) {
		case DONE:
			// Only DONE and REFRESHING set the padding here. PULL and RELEASE leave it to
			// onTouchEvent, which sets it on every move.
			headView.setPadding(0, -headHeight, 0, 0);
			headProgressBar.setVisibility(View.GONE);
			arrowImageView.clearAnimation();
			arrowImageView.setVisibility(View.VISIBLE);
			tipsTextView.setText("下拉刷新");
			break;
		case PULL:
			headProgressBar.setVisibility(View.GONE);
			arrowImageView.setVisibility(View.VISIBLE);
			arrowImageView.clearAnimation();
			// The arrow reverses only when coming back from RELEASE. Coming from DONE, it already
			// points the starting way.
			if (state == RELEASE) {
				arrowImageView.startAnimation(reverseAnimation);
			}
			tipsTextView.setText("下拉刷新");
			break;
		case RELEASE:
			headProgressBar.setVisibility(View.GONE);
			arrowImageView.setVisibility(View.VISIBLE);
			arrowImageView.clearAnimation();
			arrowImageView.startAnimation(animation);
			tipsTextView.setText("松开刷新");
			break;
		case REFRESHING:
			headView.setPadding(0, 0, 0, 0);
			headProgressBar.setVisibility(View.VISIBLE);
			arrowImageView.clearAnimation();
			arrowImageView.setVisibility(View.GONE);
			tipsTextView.setText("正在刷新...");
			break;
		}
		state = newState;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int y = (int) ev.getY();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Tracks only when the first position (the header) is at the top. Otherwise the drag
			// simply scrolls the list.
			if (getFirstVisiblePosition() == 0) {
				recording = true;
				startY = y;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// A drag that began mid-list starts measuring at the moment the top is reached, so the
			// pull counts from there.
			if (!recording && getFirstVisiblePosition() == 0) {
				recording = true;
				startY = y;
			}
			// While refreshing, moves leave the header open at padding 0.
			if (recording && state != REFRESHING) {
				// Example with headHeight 80: a 150 px drag gives pull 50 and PULL, with padding
				// -30, so 50 px of header show. A 300 px drag gives pull 100 and RELEASE, with
				// padding 20.
				int pull = (y - startY) / RATIO;
				// Dragging back above the start point returns to DONE, which hides the header
				// again.
				if (pull <= 0) {
					if (state != DONE) {
						setState(DONE);
					}
				} else {
					if (pull >= headHeight && state != RELEASE) {
						setState(RELEASE);
					} else if (pull < headHeight && state != PULL) {
						setState(PULL);
					}
					headView.setPadding(0, pull - headHeight, 0, 0);
					// Keeps the list pinned at the top, so the padding change shows instead of the
					// list scrolling.
					setSelection(0);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Only RELEASE leads to a refresh. PULL snaps back, and the header stays open until
			// onRefreshComplete.
			if (state == RELEASE) {
				setState(REFRESHING);
				if (refreshListener != null) {
					refreshListener.onRefresh();
				}
			} else if (state == PULL) {
				setState(DONE);
			}
			recording = false;
			break;
		}
		// Always passes the event on, so normal scrolling and item clicks still work.
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// getCount includes the header and footers, so this is true when the last attached view is
		// in sight after scrolling stops.
		if (scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() == getCount() - 1) {
			scrollEnd();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
	}

	private void scrollEnd() {
		// Fires only when the footer is attached, no load is running, the header is not refreshing
		// and a listener exists.
		if (footAdded && !isBottomLoading && state != REFRESHING && scrollEndListener != null) {
			footerIsLoading();
			scrollEndListener.onScrollEnd();
		}
	}

	/** Shows the header in its refreshing state without calling onRefresh. */
	public void loading() {
		// No listener is called here, so the caller must end this with onRefreshComplete.
		setState(REFRESHING);
		setSelection(0);
	}

	public void onRefreshComplete() {
		setState(DONE);
		lastUpdatedTextView.setText("最近更新:" + now());
	}

	public void onUpRefreshComplete() {
		footerLoadfinished();
	}

	public void footerIsLoading() {
		isBottomLoading = true;
		footerProgress.setVisibility(View.VISIBLE);
		footerText.setText("正在加载...");
	}

	public void footerLoadfinished() {
		isBottomLoading = false;
		footerProgress.setVisibility(View.GONE);
		footerText.setText("点击加载更多");
	}

	/** Adds footerView unless it or the end footer is already shown. */
	public void addFoot() {
		// Keeps at most one of the two footers attached. footerView is not added while the end
		// footer shows.
		if (!footAdded && !endFootAdded) {
			addFooterView(footerView, null, false);
			footAdded = true;
		}
	}

	public void removeFoot() {
		if (footAdded) {
			removeFooterView(footerView);
			footAdded = false;
		}
	}

	/** Shows the end footer in place of footerView. */
	public void addEndFoot() {
		// Detaching footerView clears footAdded, so scrollEnd stops firing once the end footer
		// shows.
		removeFoot();
		if (!endFootAdded) {
			addFooterView(endView, null, false);
			endFootAdded = true;
		}
	}

	/**
	 * Does not bring footerView back; call addFoot afterwards to restore loading.
	 */
	public void removeEndFoot() {
		if (endFootAdded) {
			removeFooterView(endView);
			endFootAdded = false;
		}
	}

	/**
	 * Null is allowed, because both listeners are null-checked before use.
	 */
	public void setOnRefreshListener(OnRefreshListener listener) {
		refreshListener = listener;
	}

	public void setOnScrollEndListener(OnScrollEndListener listener) {
		scrollEndListener = listener;
	}

	public interface OnRefreshListener {
		void onRefresh();
	}

	public interface OnScrollEndListener {
		void onScrollEnd();
	}
}
