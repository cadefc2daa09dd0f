/*
 * Draws a red underline along the bottom edge of this RadioGroup, beneath the child index last
 * passed to setCheckedPosition, and redraws at once. The group's own checked button is not read.
 */
package com.mivanor.css.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.RadioGroup;

/**根据指定的Tab，绘制底部横线*/
public class TabGroup extends RadioGroup {
	private Paint paint;
	private int mCheckedPosition;

	public TabGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint = new Paint();
	}

	public TabGroup(Context context) {
		super(context);
		paint = new Paint();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		canvas.save();

		paint.setColor(Color.GRAY);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(2);

		int height = getHeight();
		int width = getWidth();

		paint.setColor(Color.RED);
		paint.setStrokeWidth(8);

		Path path = new Path();
		// Each child gets an equal slot of width / childCount using integer division, and the bar
		// spans the middle three fifths of that slot. For example, with width 500, five children
		// and position 2, the slot is 100 and the bar runs from 220 to 280.
		int redStartX = width / getChildCount() * mCheckedPosition + (width / getChildCount()) / 5;
		int redEndX = width / getChildCount() * (mCheckedPosition + 1) - (width / getChildCount()) / 5;
		path.moveTo(redStartX, height);
		path.lineTo(redEndX, height);
		canvas.drawPath(path, paint);
		canvas.restore();
	}

	public void setCheckedPosition(int position) {
		mCheckedPosition = position;
		invalidate();
	}
}
