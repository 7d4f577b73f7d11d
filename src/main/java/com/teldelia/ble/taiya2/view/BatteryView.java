/*
 * Draws a white battery outline scaled to the view, with a filled terminal one tenth of the width
 * wide on the right.
 */
package com.teldelia.ble.taiya2.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * The battery in the home screen's top bar: a plain outline with its terminal.
 */
public class BatteryView extends View {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public BatteryView(Context context) {
		this(context, null);
	}

	public BatteryView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(Color.WHITE);
		paint.setStrokeWidth(2);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float width = getWidth();
		float height = getHeight();
		float terminal = width / 10;
		paint.setStyle(Paint.Style.STROKE);
		// Insetting by 1 keeps the 2-pixel stroke, which is centred on the edge, inside the view.
		// For width 50, the body ends at 45 and the terminal fills 45 to 50 over the middle third
		// of the height.
		canvas.drawRect(1, 1, width - terminal, height - 1, paint);
		paint.setStyle(Paint.Style.FILL);
		canvas.drawRect(width - terminal, height / 3, width, height * 2 / 3, paint);
	}
}
