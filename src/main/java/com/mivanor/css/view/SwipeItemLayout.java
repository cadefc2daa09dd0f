/*
 * A row holding a content view and a menu placed just past its right edge. Opening scrolls the row
 * left by the menu's width, so isOpen is simply a positive scrollX. A Tracker, one per list,
 * follows that list's touch events. On ACTION_DOWN it finds the row under the finger and closes
 * another open row. On a mostly horizontal move past the touch slop it takes the gesture and
 * scrolls the row with the finger. On release, smoothTo animates the row fully open or shut
 * through one of two Scrollers, which computeScroll steps frame by frame.
 */
package com.mivanor.css.view;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.Interpolator;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.Scroller;

/**
 * List row: the content view fills the row and the menu view waits to its right; a left swipe
 * (routed here by SwipeListView / MySwipeListView) scrolls the menu into view.
 */
public class SwipeItemLayout extends FrameLayout {

	private final View contentView, menuView;
	private final Scroller closeScroller, openScroller;
	private Scroller scroller;

	public SwipeItemLayout(View contentView, View menuView, Interpolator closeInterpolator,
			Interpolator openInterpolator) {
		super(contentView.getContext());
		this.contentView = contentView;
		this.menuView = menuView;
		closeScroller = new Scroller(getContext(), closeInterpolator);
		openScroller = new Scroller(getContext(), openInterpolator);
		// AbsListView params, because the row is handed straight to a list as an item view.
		setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		addView(contentView);
		addView(menuView);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		measureChild(contentView, widthMeasureSpec, heightMeasureSpec);
		int h = contentView.getMeasuredHeight();
		// The menu gets its natural width and exactly the content's height.
		menuView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), h);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int w = getMeasuredWidth(), h = getMeasuredHeight();
		contentView.layout(0, 0, w, h);
		// Placed at x = w, the menu stays off screen until scrollX becomes positive.
		menuView.layout(w, 0, w + menuView.getMeasuredWidth(), h);
	}

	int menuWidth() {
		return menuView.getMeasuredWidth();
	}

	boolean isOpen() {
		return getScrollX() > 0;
	}

	void smoothTo(boolean open) {
		scroller = open ? openScroller : closeScroller;
		// Scrolls over 300 ms from the current offset to the target. With a 200 px menu at scrollX
		// 80, opening moves by 120 and closing moves by -80.
		scroller.startScroll(getScrollX(), 0, (open ? menuWidth() : 0) - getScrollX(), 0, 300);
		invalidate();
	}

	@Override
	public void computeScroll() {
		// Each frame advances the scroller, applies its position and posts another redraw until
		// the scroller finishes.
		if (scroller != null && scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), 0);
			postInvalidate();
		}
	}

	/** Per-list routing of horizontal drags to the row under the finger; one row open at a time. */
	static class Tracker {
		private float downX, downY;
		private int startScroll;
		private boolean dragging;
		private SwipeItemLayout row, open;

		/** From the list's onInterceptTouchEvent; true takes the gesture from the row's children. */
		boolean intercept(ListView list, MotionEvent ev) {
			if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
				downX = ev.getX();
				downY = ev.getY();
				dragging = false;
				// pointToPosition gives an adapter position, and subtracting the first visible
				// position turns it into a child index. A miss gives INVALID_POSITION, a negative
				// index, so getChildAt returns null and row is null.
				View child = list.getChildAt(list.pointToPosition((int) downX, (int) downY) - list.getFirstVisiblePosition());
				row = child instanceof SwipeItemLayout ? (SwipeItemLayout) child : null;
				// Closing another open row here keeps at most one row open per list.
				if (open != null && open != row && open.isOpen())
					open.smoothTo(false);
				return false;
			}
			// Once a drag has started, every later event of the gesture is intercepted.
			return ev.getActionMasked() == MotionEvent.ACTION_MOVE && startDrag(list, ev) || dragging;
		}

		private boolean startDrag(ListView list, MotionEvent ev) {
			float dx = Math.abs(ev.getX() - downX);
			if (!dragging && row != null && dx > ViewConfiguration.get(list.getContext()).getScaledTouchSlop()
					&& dx > Math.abs(ev.getY() - downY)) {
				dragging = true;
				startScroll = row.getScrollX();
				// Stops the list's parents from intercepting the rest of the drag.
				list.requestDisallowInterceptTouchEvent(true);
			}
			return dragging;
		}

		/** From the list's onTouchEvent; true when the event moved a row. */
		boolean touch(ListView list, MotionEvent ev) {
			switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_MOVE:
				// Reached when no child handled the down, so the list itself receives the moves.
				if (!dragging && startDrag(list, ev)) {
					// the list drops its own press / scroll of this gesture
					dragging = false;
					MotionEvent cancel = MotionEvent.obtain(ev);
					cancel.setAction(MotionEvent.ACTION_CANCEL);
					list.onTouchEvent(cancel);
					cancel.recycle();
					dragging = true;
				}
				if (dragging) {
					// The offset is the scroll at drag start plus how far the finger moved left,
					// clamped to 0..menuWidth. Starting at 0, a finger moving from 300 to 180
					// gives 120.
					int x = (int) (startScroll + downX - ev.getX());
					row.scrollTo(Math.max(0, Math.min(row.menuWidth(), x)), 0);
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (dragging) {
					dragging = false;
					// Snaps open once the row is past half the menu: with a 200 px menu, 120 opens
					// and 90 closes.
					boolean o = row.getScrollX() > row.menuWidth() / 2;
					row.smoothTo(o);
					open = o ? row : null;
					return true;
				}
				break;
			}
			// While dragging, the event is consumed so the list does not scroll or press.
			return dragging;
		}
	}
}
