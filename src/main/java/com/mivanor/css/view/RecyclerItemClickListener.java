/*
 * Feeds every touch the RecyclerView offers to a GestureDetector without taking the gesture, so
 * scrolling and child clicks still work. Taps and long presses are turned into callbacks carrying
 * the child under the finger and its adapter position.
 */
package com.mivanor.css.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Item taps and long presses of a RecyclerView, reported with the item's adapter position.
 */
public class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener {

	public interface OnItemClickListener {
		void onItemClick(View view, int position);

		void onLongClick(View view, int position);
	}

	private final GestureDetector detector;
	/**
	 * Set on every intercepted event before the detector runs, so the callbacks use the list that
	 * is delivering events.
	 */
	private RecyclerView recyclerView;

	public RecyclerItemClickListener(Context context, final OnItemClickListener listener) {
		detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
				if (child != null && listener != null)
					listener.onItemClick(child, recyclerView.getChildAdapterPosition(child));
				return true;
			}

			@Override
			public void onLongPress(MotionEvent e) {
				View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
				if (child != null && listener != null)
					listener.onLongClick(child, recyclerView.getChildAdapterPosition(child));
			}
		});
	}

	@Override
	public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
		recyclerView = rv;
		detector.onTouchEvent(e);
		// Returning false lets the list and its children handle the gesture as usual.
		return false;
	}

	@Override
	public void onTouchEvent(RecyclerView rv, MotionEvent e) {
	}

	@Override
	public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
	}
}
