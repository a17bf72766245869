/*
 * Clips the image to a centred circle on each onDraw, reusing one Path and one clearing Paint.
 */
package com.talmeria.main.zmit2.home;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Round ImageView for avatars: the image is drawn into a layer and everything outside the
 * largest centred circle is cleared.
 */
public class CircleImageView2 extends ImageView {

	private Paint paint = new Paint();
	private Path path = new Path();

	public CircleImageView2(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setAntiAlias(true);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth();
		int h = getHeight();
		// The layer holds the cleared area, so only the image's pixels are erased and not what
		// lies behind the view.
		int layer = canvas.saveLayer(0, 0, w, h, null);
		super.onDraw(canvas);
		path.reset();
		// For example, a 200x100 view gets a circle of radius 50 centred at (100, 50).
		path.addCircle(w / 2f, h / 2f, Math.min(w, h) / 2f, Path.Direction.CW);
		// The inverse fill covers everything outside the circle, and the CLEAR paint erases it.
		path.setFillType(Path.FillType.INVERSE_WINDING);
		canvas.drawPath(path, paint);
		canvas.restoreToCount(layer);
	}
}
