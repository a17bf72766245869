/*
 * Draws a two-state slide switch from three bitmaps (on track, off track, knob) and toggles it by
 * tap or drag. The starting state comes from the "isSendMessage" preference (default true) and is
 * also copied into StaticString.isSendMessage. Later changes are reported only through the
 * OnChangedListener given to SetOnChangedListener. nowChoose holds the state, while nowX and
 * onSlip hold the touch position and drag flag that onDraw uses to place the knob.
 */
package com.talmeria.main.zmit2.setting;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.talmeria.dianping.R;
import com.talmeria.model.StaticString;

public class SendMsgSlidButton extends Button implements View.OnTouchListener,
		View.OnClickListener {
	private boolean nowChoose = true;

	private boolean onSlip = false;

	private float downX, nowX;

	private Rect btn_on, btn_off;

	/**
	 * Guards every call to changedLis, so nothing is called before a listener is set.
	 */
	private boolean isChgLsnOn = false;

	private Bitmap bg_on, bg_off, slip_btn;

	private OnChangedListener changedLis;
	private SharedPreferences sp;

	public SendMsgSlidButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		sp = context.getSharedPreferences("login", 0);
		nowChoose =StaticString.isSendMessage = sp.getBoolean("isSendMessage", true);
		
		init();
	}

	public SendMsgSlidButton(Context context) {
		super(context);
		sp = context.getSharedPreferences("login", 0);
		nowChoose =StaticString.isSendMessage = sp.getBoolean("isSendMessage", true);
		init();
	}

	private void init() {
		Log.e("nowChoose",nowChoose+"");
		bg_on = BitmapFactory.decodeResource(this.getResources(),
				R.drawable.sild_bg_on);
		bg_off = BitmapFactory.decodeResource(this.getResources(),
				R.drawable.sild_bg_off);
		slip_btn = BitmapFactory.decodeResource(this.getResources(),
				R.drawable.sild_btn);

		// btn_on is the knob's box at the left end of the track, and btn_off the box at the right
		// end of the off track.
		btn_on = new Rect(0, 0, slip_btn.getWidth(), slip_btn.getHeight());

		btn_off = new Rect(bg_off.getWidth() - slip_btn.getWidth(), 0,
				bg_off.getWidth(), slip_btn.getHeight());

		// nowX starts at the end that matches the state, so onDraw picks the matching background
		// before any touch.
		if (nowChoose)
			nowX = bg_on.getWidth();
		else
			nowX = 0;

		this.setOnClickListener(this);
		this.setOnTouchListener(this);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {

		boolean ret = false;
		switch (event.getAction()) {
		// A touch that starts right of or below the track bitmap returns false, so the rest of
		// that gesture is not delivered here.
		case MotionEvent.ACTION_DOWN:
			// touches outside the switch are not handled
			if (event.getX() > bg_on.getWidth()
					|| event.getY() > bg_on.getHeight())
				return ret;
			onSlip = true;
			downX = event.getX();
			nowX = downX;
			break;

		case MotionEvent.ACTION_MOVE:
			nowX = event.getX();
			break;

		case MotionEvent.ACTION_UP:
			onSlip = false;
			boolean lastChoose = nowChoose;
			// The release point decides the state: with a 100 px track, x=50 gives true and x=49
			// gives false. The listener fires only when the state actually changed.
			if (event.getX() >= (bg_on.getWidth() / 2))
				nowChoose = true;
			else
				nowChoose = false;

			if (isChgLsnOn && lastChoose != nowChoose)
				changedLis.OnChanged(nowChoose);

			break;

		default:
			break;
		}

		invalidate();
		ret = true;
		return ret;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Matrix matrix = new Matrix();
		Paint paint = new Paint();
		float x = 0;
		// The background follows nowX, so during a drag it flips as the finger crosses the
		// midpoint.
		if (nowX < (bg_on.getWidth() / 2)) {
			canvas.drawBitmap(bg_off, matrix, paint);
		} else {
			canvas.drawBitmap(bg_on, matrix, paint);
		}
		// While dragging, the knob is centred under the finger, capped at the track width.
		// Otherwise it snaps to the end matching nowChoose.
		if (onSlip) {
			if (nowX >= bg_on.getWidth())
				x = bg_on.getWidth() - slip_btn.getWidth() / 2;
			else
				x = nowX - slip_btn.getWidth() / 2;
		} else {
			if (nowChoose)
				x = btn_off.left;
			else
				x = btn_on.left;
		}
		// Keeps the knob inside the track: with a 100 px track and a 40 px knob, a finger at 90
		// gives x=70, which is clamped to 60.
		if (x < 0)
			x = 0;
		else if (x > bg_on.getWidth() - slip_btn.getWidth())
			x = bg_on.getWidth() - slip_btn.getWidth();
		canvas.drawBitmap(slip_btn, x, 0, paint);
	}

	@Override
	public void onClick(View v) {
		Log.d("","click " + nowChoose);
		// A tap flips the state and moves nowX to the matching end. The listener is told every
		// time, since a tap always changes the state.
		if (nowChoose) {
			nowChoose = false;
			nowX = 0;
		}else{
			nowChoose = true;
			nowX = bg_on.getWidth();
		}
		if (isChgLsnOn)
			changedLis.OnChanged(nowChoose);
		invalidate();
	}

	/**
	 * The size is fixed to the off-track bitmap, and the parent's measure specs are ignored.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// 设置控件本身长宽
		setMeasuredDimension(bg_off.getWidth(), bg_off.getHeight());
	}

	public void SetOnChangedListener(OnChangedListener l) {
		isChgLsnOn = true;
		changedLis = l;
	}

	public interface OnChangedListener {
		abstract void OnChanged(boolean ischecked);
	}
}
