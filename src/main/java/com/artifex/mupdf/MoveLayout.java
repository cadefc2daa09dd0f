package com.artifex.mupdf;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.RelativeLayout;

/**
 * A mark placed on a PDF page. MeasureImagePageView centres it on (loc_x, loc_y), given in page
 * units of a pdfwidth x pdfheight page, scaled to the page view's size (dispagewidth x
 * dispageheight). A tap reaches the click listener; a drag moves the mark and writes the new
 * centre back into loc_x and loc_y.
 */
public class MoveLayout extends RelativeLayout {
	public float loc_x, loc_y, newscale = 1f, pdfwidth, pdfheight;
	public int page, type, color, dispagewidth, dispageheight, width, height, sorting, index;
	public boolean istemporary;
	public String id, comment, user_id, name, num, patrol_drawing_mark_id;

	private final int mTouchSlop;
	private float mLastX, mLastY;
	private boolean mDragging;

	public MoveLayout(Context context) {
		super(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// The page view places this mark without measuring it, so it is measured to its frame here.
		if (getMeasuredWidth() != r - l || getMeasuredHeight() != b - t)
			measure(MeasureSpec.makeMeasureSpec(r - l, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(b - t, MeasureSpec.EXACTLY));
		super.onLayout(changed, l, t, r, b);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastX = event.getRawX();
			mLastY = event.getRawY();
			mDragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = event.getRawX() - mLastX;
			float dy = event.getRawY() - mLastY;
			if (!mDragging) {
				if (Math.abs(dx) < mTouchSlop && Math.abs(dy) < mTouchSlop)
					break;
				// A drag is not a click: the press is cancelled.
				mDragging = true;
				MotionEvent cancel = MotionEvent.obtain(event);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				super.onTouchEvent(cancel);
				cancel.recycle();
			}
			mLastX = event.getRawX();
			mLastY = event.getRawY();
			if (dispagewidth > 0 && dispageheight > 0) {
				loc_x = Math.max(0, Math.min(pdfwidth, loc_x + dx * pdfwidth / dispagewidth));
				loc_y = Math.max(0, Math.min(pdfheight, loc_y + dy * pdfheight / dispageheight));
				if (getParent() != null)
					((View) getParent()).requestLayout();
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mDragging) {
				mDragging = false;
				return true;
			}
			break;
		}
		return super.onTouchEvent(event);
	}
}
