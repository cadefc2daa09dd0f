package com.mivanor.css.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * XListView (refresh header, load-more footer, on by default here) whose SwipeItemLayout rows
 * open their menu on a horizontal swipe, one at a time.
 */
public class MySwipeListView extends XListView {

	public interface IXListViewListener extends XListView.IXListViewListener {
	}

	private final SwipeItemLayout.Tracker tracker = new SwipeItemLayout.Tracker();

	public MySwipeListView(Context context) {
		this(context, null);
	}

	public MySwipeListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setPullLoadEnable(true);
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
