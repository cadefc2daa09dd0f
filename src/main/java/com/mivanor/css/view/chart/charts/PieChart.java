/*
 * Draws a pie from PieData and turns or highlights it by touch. onDraw recomputes cx, cy and
 * radius on each frame from the view size, paddings, extra offsets, the legend strip and the
 * selection shift; sliceAt and the touch code read those fields, so hit tests follow the last
 * drawn layout. rotation is the start angle of the first slice in degrees, clockwise from three
 * o'clock, so 270 starts it straight up; dragging and the fling runnable both change it. phase
 * scales every sweep during animateY, and slice labels appear only when it is 1.
 */
package com.mivanor.css.view.chart.charts;

import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.mivanor.css.view.chart.animation.Easing;
import com.mivanor.css.view.chart.components.Description;
import com.mivanor.css.view.chart.components.Legend;
import com.mivanor.css.view.chart.data.PieData;
import com.mivanor.css.view.chart.data.PieDataSet;
import com.mivanor.css.view.chart.data.PieEntry;

import java.util.List;
import java.util.Locale;

/**
 * Pie chart: one slice per entry, coloured by the data set, with labels / values (or percentages)
 * on the slices and a legend underneath. It can be turned with a finger (slowing down by the
 * friction coefficient after release), a tap pulls a slice out, and animateY grows it in.
 */
public class PieChart extends View {

	/**
	 * Pixels per dp, used for offsets, text size, legend spacing and the selection shift.
	 */
	private final float dp = getResources().getDisplayMetrics().density;
	private final Paint slicePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Description description = new Description();
	private final Legend legend = new Legend();
	private final RectF oval = new RectF();
	private PieData data;
	private boolean usePercent, drawHole = true, rotationEnabled = true, highlightPerTap = true;
	private float friction = 0.9f, rotation = 270f, phase = 1f;
	private float offLeft, offTop, offRight, offBottom;
	/**
	 * Entry index of the pulled-out slice, -1 for none; setData resets it because indices refer to
	 * entries.
	 */
	private int highlighted = -1;
	private float cx, cy, radius;
	// touch
	private float downX, downY, touchAngle, lastAngle, velocity;
	private long lastTime;
	private boolean turning;

	public PieChart(Context context) {
		super(context);
	}

	public PieChart(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setData(PieData data) {
		this.data = data;
		highlighted = -1;
		invalidate();
	}

	public PieData getData() {
		return data;
	}

	public Description getDescription() {
		return description;
	}

	public Legend getLegend() {
		return legend;
	}

	/** Values on the slices as percentages of the total. */
	public void setUsePercentValues(boolean enabled) {
		usePercent = enabled;
	}

	/** 0: a flung chart stops at once; towards 1: it turns on longer. */
	public void setDragDecelerationFrictionCoef(float coef) {
		// Capped below 1 so velocity keeps shrinking and a fling always ends.
		friction = Math.max(0f, Math.min(0.999f, coef));
	}

	/** Extra space around the pie, in dp. */
	public void setExtraOffsets(float left, float top, float right, float bottom) {
		offLeft = left * dp;
		offTop = top * dp;
		offRight = right * dp;
		offBottom = bottom * dp;
	}

	public void setDrawHoleEnabled(boolean enabled) {
		drawHole = enabled;
	}

	public void setRotationEnabled(boolean enabled) {
		rotationEnabled = enabled;
	}

	public void setHighlightPerTapEnabled(boolean enabled) {
		highlightPerTap = enabled;
	}

	/** Pulls out the slice of the first given entry index; null pulls none out. */
	public void highlightValues(int[] indices) {
		highlighted = indices == null || indices.length == 0 ? -1 : indices[0];
		invalidate();
	}

	/** Slices grow from nothing to full size over durationMillis. */
	public void animateY(int durationMillis, final Easing.EasingOption easing) {
		ValueAnimator a = ValueAnimator.ofFloat(0f, 1f).setDuration(durationMillis);
		a.setInterpolator(new TimeInterpolator() {
			@Override
			public float getInterpolation(float t) {
				// The animator's time fraction passes through the chosen curve: at t = 0.25,
				// EaseInOutQuad gives 0.125.
				return easing.ease(t);
			}
		});
		a.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				phase = (Float) animation.getAnimatedValue();
				invalidate();
			}
		});
		// Set before start so the first frame shows an empty pie instead of the full one.
		phase = 0f;
		a.start();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setTextSize(12 * dp);
		float sum = data == null ? 0 : data.getYValueSum();
		// Covers no data and a total of zero or less, and keeps the divisions by sum below from
		// dividing by zero.
		if (sum <= 0) {
			textPaint.setColor(Color.GRAY);
			canvas.drawText("暂无数据", getWidth() / 2f, getHeight() / 2f, textPaint);
			return;
		}
		PieDataSet set = data.getDataSet();
		List<PieEntry> entries = set.getEntries();
		float shift = set.getSelectionShift() * dp;
		float legendH = legend.isEnabled() ? 24 * dp : 0;
		float l = getPaddingLeft() + offLeft, t = getPaddingTop() + offTop;
		// Width and height of the area left after paddings, extra offsets and the legend strip.
		float w = getWidth() - getPaddingRight() - offRight - l, h = getHeight() - getPaddingBottom() - offBottom - legendH - t;
		cx = l + w / 2;
		cy = t + h / 2;
		// Leaves room for the shift so a pulled-out slice stays inside the area: w 300, h 200 and
		// an 18 px shift give radius 82.
		radius = Math.max(0, Math.min(w, h) / 2 - shift);
		float hole = drawHole ? radius / 2 : 0;
		float angle = rotation;
		for (int i = 0; i < entries.size(); i++) {
			// Share of the total times 360, scaled by phase: values 1 and 3 give sweeps of 90 and
			// 270 degrees.
			float sweep = entries.get(i).getValue() / sum * 360f * phase;
			// Middle angle of the slice, along which the highlighted slice and its label are
			// moved.
			double mid = Math.toRadians(angle + sweep / 2);
			float dx = 0, dy = 0;
			if (i == highlighted) {
				dx = (float) Math.cos(mid) * shift;
				dy = (float) Math.sin(mid) * shift;
			}
			oval.set(cx - radius + dx, cy - radius + dy, cx + radius + dx, cy + radius + dy);
			slicePaint.setColor(set.getColor(i));
			canvas.drawArc(oval, angle, sweep, true, slicePaint);
			String text = label(entries.get(i), sum, set.isDrawValuesEnabled());
			if (text.length() > 0 && phase == 1f) {
				// Label sits halfway between hole edge and rim; with no hole, at half the radius.
				float r = hole + (radius - hole) / 2;
				textPaint.setColor(Color.WHITE);
				// drawText places the baseline at y, so adding a third of the text size roughly
				// centres the text vertically.
				canvas.drawText(text, cx + dx + (float) Math.cos(mid) * r, cy + dy + (float) Math.sin(mid) * r
						+ textPaint.getTextSize() / 3, textPaint);
			}
			angle += sweep;
		}
		// Drawn over all slices at the unshifted centre.
		if (drawHole) {
			slicePaint.setColor(Color.WHITE);
			canvas.drawCircle(cx, cy, hole, slicePaint);
		}
		if (legend.isEnabled()) {
			// The legend row is centred in the 24 dp strip at the bottom and starts at the pie
			// area's left edge.
			float x = l, y = getHeight() - getPaddingBottom() - legendH / 2, box = 8 * dp;
			textPaint.setTextAlign(Paint.Align.LEFT);
			textPaint.setColor(Color.DKGRAY);
			if (set.getLabel() != null && set.getLabel().length() > 0) {
				canvas.drawText(set.getLabel(), x, y + textPaint.getTextSize() / 3, textPaint);
				x += textPaint.measureText(set.getLabel()) + 10 * dp;
			}
			for (int i = 0; i < entries.size(); i++) {
				slicePaint.setColor(set.getColor(i));
				canvas.drawRect(x, y - box / 2, x + box, y + box / 2, slicePaint);
				x += box + 4 * dp;
				String s = entries.get(i).getLabel() == null ? "" : entries.get(i).getLabel();
				canvas.drawText(s, x, y + textPaint.getTextSize() / 3, textPaint);
				x += textPaint.measureText(s) + 10 * dp;
			}
		}
	}

	private String label(PieEntry e, float sum, boolean values) {
		String s = e.getLabel() == null ? "" : e.getLabel();
		if (values) {
			String v = usePercent ? String.format(Locale.CHINA, "%.1f %%", e.getValue() / sum * 100)
					: String.format(Locale.CHINA, "%.0f", e.getValue());
			s = s.length() == 0 ? v : s + " " + v;
		}
		return s;
	}

	private float angleOf(float x, float y) {
		return (float) Math.toDegrees(Math.atan2(y - cy, x - cx));
	}

	/** Index of the slice under (x, y), or -1. */
	private int sliceAt(float x, float y) {
		double d = Math.hypot(x - cx, y - cy);
		if (data == null || d > radius || drawHole && d < radius / 2)
			return -1;
		// Touch angle relative to rotation, brought into [0, 360): with rotation 270 and a touch
		// straight right of centre (angle 0), (0 - 270) % 360 is -270, and +360 gives 90.
		float sum = data.getYValueSum(), a = ((angleOf(x, y) - rotation) % 360 + 360) % 360, acc = 0;
		List<PieEntry> entries = data.getDataSet().getEntries();
		// Walks the cumulative sweeps at full size, ignoring phase, so a tap during animateY hits
		// the final layout.
		for (int i = 0; i < entries.size(); i++) {
			acc += entries.get(i).getValue() / sum * 360f;
			if (a < acc)
				return i;
		}
		return -1;
	}

	/**
	 * Each frame decays velocity and turns by it over 16 ms; it stops reposting once below 0.005
	 * degrees per ms.
	 */
	private final Runnable fling = new Runnable() {
		@Override
		public void run() {
			velocity *= friction;
			rotation += velocity * 16;
			invalidate();
			if (Math.abs(velocity) > 0.005f)
				postOnAnimation(this);
		}
	};

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		float x = ev.getX(), y = ev.getY();
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// A new touch stops a running fling.
			removeCallbacks(fling);
			downX = x;
			downY = y;
			turning = false;
			velocity = 0;
			touchAngle = angleOf(x, y) - rotation;
			lastAngle = angleOf(x, y);
			lastTime = ev.getEventTime();
			return true;
		case MotionEvent.ACTION_MOVE:
			if (!turning && rotationEnabled
					&& Math.hypot(x - downX, y - downY) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
				turning = true;
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			if (turning) {
				float a = angleOf(x, y);
				long dt = Math.max(1, ev.getEventTime() - lastTime);
				float da = a - lastAngle;
				// Unwraps the jump at the ±180 seam of atan2: going from 170 to -170 gives -340,
				// corrected to +20.
				da = da > 180 ? da - 360 : da < -180 ? da + 360 : da;
				velocity = da / dt;
				lastAngle = a;
				lastTime = ev.getEventTime();
				// Set from the finger's angle rather than by adding deltas, so the point under the
				// finger stays put.
				rotation = a - touchAngle;
				invalidate();
			}
			return true;
		case MotionEvent.ACTION_UP:
			if (turning) {
				// Flings only when the finger was still moving within the tap timeout before
				// lifting; a drag that paused first stops where it is.
				if (ev.getEventTime() - lastTime < ViewConfiguration.getTapTimeout())
					postOnAnimation(fling);
			} else if (highlightPerTap) {
				int i = sliceAt(x, y);
				// Tapping the pulled-out slice again puts it back; tapping outside the pie gives
				// -1 and clears the highlight.
				highlighted = i == highlighted ? -1 : i;
				invalidate();
				performClick();
			}
			return true;
		}
		// DOWN, MOVE and UP have already returned; only other actions reach View.
		return super.onTouchEvent(ev);
	}
}
