package com.talmeria.main.zmit2.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.CheckBox;

import com.talmeria.dianping.R;

/**
 * CheckBox drawn as a slide switch: the on or off background with the thumb at the right when
 * checked and at the left when not. A tap toggles it as a CheckBox does.
 */
public class UISwitchButton extends CheckBox {

	private Bitmap bgOn, bgOff, slipBtn;
	private Paint paint = new Paint();

	public UISwitchButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		bgOn = BitmapFactory.decodeResource(getResources(), R.drawable.sild_bg_on);
		bgOff = BitmapFactory.decodeResource(getResources(), R.drawable.sild_bg_off);
		slipBtn = BitmapFactory.decodeResource(getResources(), R.drawable.sild_btn);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(bgOn.getWidth(), Math.max(bgOn.getHeight(), slipBtn.getHeight()));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (isChecked()) {
			canvas.drawBitmap(bgOn, 0, 0, paint);
			canvas.drawBitmap(slipBtn, bgOn.getWidth() - slipBtn.getWidth(), 0, paint);
		} else {
			canvas.drawBitmap(bgOff, 0, 0, paint);
			canvas.drawBitmap(slipBtn, 0, 0, paint);
		}
	}

	@Override
	public void setChecked(boolean checked) {
		super.setChecked(checked);
		invalidate();
	}
}
