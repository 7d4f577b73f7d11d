/*
 * Draws a grey 270° track, then a green arc over it whose sweep is the progress share of 270°.
 * setProgress stores the value and redraws.
 */
package com.teldelia.ble.taiya2.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * The pressure gauge of the tyre screen: an arc filled to the progress, 0 to 100.
 */
public class SeekImageView extends View {
	/**
	 * Angles run clockwise from 3 o'clock, so the arc starts at the lower left, ends at the lower
	 * right at 45° and leaves the bottom open.
	 */
	private static final float START_ANGLE = 135;
	private static final float FULL_SWEEP = 270;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF bounds = new RectF();
	private int progress;

	public SeekImageView(Context context) {
		this(context, null);
	}

	public SeekImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(16);
	}

	public void setProgress(int progress) {
		this.progress = progress;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float size = Math.min(getWidth(), getHeight());
		// Uses the smaller side so that the arc stays circular. The inset is half the 16-pixel
		// stroke, so the stroke is not clipped.
		bounds.set(8, 8, size - 8, size - 8);
		paint.setColor(Color.DKGRAY);
		canvas.drawArc(bounds, START_ANGLE, FULL_SWEEP, false, paint);
		paint.setColor(Color.GREEN);
		// Progress 50 sweeps 135°.
		canvas.drawArc(bounds, START_ANGLE, FULL_SWEEP * progress / 100, false, paint);
	}
}
