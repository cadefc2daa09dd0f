/*
 * Reads the divider drawable from the theme once. getItemOffsets reserves room for it after each
 * item, and onDraw paints it into that room at each child's current position. When the theme has
 * no divider, both methods leave the items alone.
 */
package com.mivanor.css.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Draws the theme's android:listDivider after each item: below it for orientation 1 (vertical
 * list), to its right for 0 (horizontal).
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {

	private final Drawable divider;
	private final boolean vertical;

	public DividerItemDecoration(Context context, int orientation) {
		TypedArray a = context.obtainStyledAttributes(new int[] { android.R.attr.listDivider });
		divider = a.getDrawable(0);
		a.recycle();
		// Any orientation other than vertical is treated as horizontal.
		vertical = orientation == LinearLayoutManager.VERTICAL;
	}

	@Override
	public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
		if (divider == null)
			return;
		for (int i = 0; i < parent.getChildCount(); i++) {
			View child = parent.getChildAt(i);
			RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();
			if (vertical) {
				// Adding the translation keeps the divider attached to an item while it is
				// animating.
				int top = child.getBottom() + lp.bottomMargin + Math.round(child.getTranslationY());
				// A vertical list's divider spans the list's width inside its padding.
				divider.setBounds(parent.getPaddingLeft(), top, parent.getWidth() - parent.getPaddingRight(),
						top + divider.getIntrinsicHeight());
			} else {
				int left = child.getRight() + lp.rightMargin + Math.round(child.getTranslationX());
				divider.setBounds(left, parent.getPaddingTop(), left + divider.getIntrinsicWidth(),
						parent.getHeight() - parent.getPaddingBottom());
			}
			divider.draw(c);
		}
	}

	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
		// A divider 1 px tall adds 1 px below every item, the last one included.
		if (divider == null)
			outRect.set(0, 0, 0, 0);
		else if (vertical)
			outRect.set(0, 0, 0, divider.getIntrinsicHeight());
		else
			outRect.set(0, 0, divider.getIntrinsicWidth(), 0);
	}
}
