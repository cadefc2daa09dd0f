/*
 * Draws finger strokes and saves them as a PNG. Each ACTION_DOWN starts a new Path together with a
 * Paint that copies the current colour and width, so the two lists grow in step and index i of one
 * belongs to index i of the other; onDraw and saveToSDCard both walk them in pairs. Calls to
 * setPaintColor or setPaintWidth therefore affect only strokes begun afterwards, and redo()
 * empties both lists, which getEmpty() and saveToSDCard then read.
 */
package com.mivanor.css.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.mivanor.css.utils.UtilVar;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Signature pad: each stroke keeps its own colour and width; redo() clears, and saveToSDCard()
 * writes the strokes, cropped to their bounds, to UtilVar.TEMPLATE_SIGNATURE/&lt;name&gt;.png.
 */
public class TuYaView extends View {

	/**
	 * Kept the same length as paints: every add and clear touches both lists together.
	 */
	private final List<Path> paths = new ArrayList<Path>();
	private final List<Paint> paints = new ArrayList<Paint>();
	private int paintColor = Color.BLACK;
	private float paintWidth = 10f;
	/**
	 * Point of the previous touch event, stored after every event; ACTION_MOVE uses it as the
	 * curve's control point.
	 */
	private float lastX, lastY;

	public TuYaView(Context context) {
		super(context);
	}

	public TuYaView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setPaintColor(int color) {
		paintColor = color;
	}

	public void setPaintWidth(float width) {
		paintWidth = width;
	}

	/** Clears every stroke. */
	public void redo() {
		paths.clear();
		paints.clear();
		invalidate();
	}

	public boolean getEmpty() {
		return paths.isEmpty();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		for (int i = 0; i < paths.size(); i++)
			canvas.drawPath(paths.get(i), paints.get(i));
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX(), y = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Keeps a scrolling parent from taking the gesture in the middle of a stroke;
			// ACTION_UP hands it back.
			getParent().requestDisallowInterceptTouchEvent(true);
			Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
			p.setStyle(Paint.Style.STROKE);
			p.setStrokeJoin(Paint.Join.ROUND);
			p.setStrokeCap(Paint.Cap.ROUND);
			p.setColor(paintColor);
			p.setStrokeWidth(paintWidth);
			Path path = new Path();
			path.moveTo(x, y);
			// a dot for a plain tap
			path.lineTo(x + 0.1f, y);
			paths.add(path);
			paints.add(p);
			break;
		case MotionEvent.ACTION_MOVE:
			// Curves to the midpoint of the previous and current points with the previous point as
			// control, which smooths the line: moving from (0,0) to (10,4) ends this segment at
			// (5,2).
			paths.get(paths.size() - 1).quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);
			break;
		case MotionEvent.ACTION_UP:
			// Ends at the exact lift-off point, since the last quadTo stopped at a midpoint.
			paths.get(paths.size() - 1).lineTo(x, y);
			getParent().requestDisallowInterceptTouchEvent(false);
			break;
		}
		lastX = x;
		lastY = y;
		invalidate();
		return true;
	}

	/**
	 * @return the PNG's path, or null when there is nothing to save or the write fails
	 */
	public String saveToSDCard(String fileName) {
		if (getEmpty())
			return null;
		RectF bounds = new RectF(), r = new RectF();
		float pad = 0;
		for (int i = 0; i < paths.size(); i++) {
			// Bounds of the path geometry only, without stroke width, which is why pad is added
			// below.
			paths.get(i).computeBounds(r, true);
			if (i == 0)
				bounds.set(r);
			else
				bounds.union(r);
			pad = Math.max(pad, paints.get(i).getStrokeWidth());
		}
		// Grows every side by the widest stroke plus 10 px: with 10 px strokes, 100x50 bounds
		// become 140x90.
		bounds.inset(-pad - 10, -pad - 10);
		// Math.max(1, ...) keeps both sizes positive for createBitmap.
		Bitmap bm = Bitmap.createBitmap(Math.max(1, (int) bounds.width()), Math.max(1, (int) bounds.height()),
				Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(bm);
		// Moves the drawing so the top-left of bounds lands on the bitmap's origin.
		c.translate(-bounds.left, -bounds.top);
		for (int i = 0; i < paths.size(); i++)
			c.drawPath(paths.get(i), paints.get(i));
		File file = new File(UtilVar.TEMPLATE_SIGNATURE, fileName + ".png");
		file.getParentFile().mkdirs();
		try {
			FileOutputStream fos = new FileOutputStream(file);
			boolean saved = bm.compress(Bitmap.CompressFormat.PNG, 100, fos);
			fos.close();
			return saved ? file.getPath() : null;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			// Runs after the return value is computed, on success and on exception alike.
			bm.recycle();
		}
	}
}
