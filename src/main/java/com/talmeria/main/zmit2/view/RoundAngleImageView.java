/*
 * Draws the image into an offscreen layer, then clears everything outside a rounded rectangle with
 * an inverse-filled path, and restoring the layer composites only the rounded image onto the
 * canvas.
 */
package com.talmeria.main.zmit2.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView whose four corners are cut round: the image is drawn into a layer and everything
 * outside the rounded rectangle is cleared.
 */
public class RoundAngleImageView extends ImageView {

	private float roundPx;
	private Paint paint = new Paint();
	private Path path = new Path();
	private RectF rect = new RectF();

	public RoundAngleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 8dp corner radius in pixels, for example 24 at density 3.
		roundPx = 8 * getResources().getDisplayMetrics().density;
		paint.setAntiAlias(true);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		rect.set(0, 0, getWidth(), getHeight());
		// The layer makes CLEAR erase only the image, not what was already drawn beneath this
		// view.
		int layer = canvas.saveLayer(rect, null);
		super.onDraw(canvas);
		path.reset();
		path.addRoundRect(rect, roundPx, roundPx, Path.Direction.CW);
		// The inverse fill makes the path cover everything outside the rounded rectangle, which is
		// the part to erase.
		path.setFillType(Path.FillType.INVERSE_WINDING);
		canvas.drawPath(path, paint);
		canvas.restoreToCount(layer);
	}
}
