package com.mivanor.css.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * ListView whose SwipeItemLayout rows open their menu on a horizontal swipe, one at a time;
 * taps still reach the item click listener.
 */
public class SwipeListView extends ListView {

	private final SwipeItemLayout.Tracker tracker = new SwipeItemLayout.Tracker();

	public SwipeListView(Context context) {
		super(context);
	}

	public SwipeListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return tracker.intercept(this, ev) | super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return tracker.touch(this, ev) || super.onTouchEvent(ev);
	}
}
