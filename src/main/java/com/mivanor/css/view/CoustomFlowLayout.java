/*
 * Wraps its children into rows the way text wraps. One walk, flow, serves both passes: onMeasure
 * calls it to get the height, and onLayout calls it to place the children, so both passes break
 * rows at the same children. With an unspecified width, onMeasure treats the width as unbounded
 * and reports the single-row width from rowWidth. GONE children take no space. The layout-params
 * overrides give every child MarginLayoutParams, which both passes cast to.
 */
package com.mivanor.css.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays its children out left to right, wrapping to a new row when one no longer fits; rows are
 * as tall as their tallest child. Child margins are kept.
 */
public class CoustomFlowLayout extends ViewGroup {

	public CoustomFlowLayout(Context context) {
		super(context);
	}

	public CoustomFlowLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int w = MeasureSpec.getSize(widthMeasureSpec);
		if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED)
			w = Integer.MAX_VALUE;
		// measureChildren calls the measureChild override below for each non-GONE child, so
		// margins reduce the space each child may use.
		measureChildren(widthMeasureSpec, heightMeasureSpec);
		int h = flow(w, false);
		// resolveSize keeps the height within the parent's limit when the height mode is AT_MOST
		// or EXACTLY.
		setMeasuredDimension(w == Integer.MAX_VALUE ? rowWidth() : w, resolveSize(h, heightMeasureSpec));
	}

	/** Width needed to lay every visible child in one row, padding included. */
	private int rowWidth() {
		int width = getPaddingLeft() + getPaddingRight();
		for (int i = 0; i < getChildCount(); i++) {
			View c = getChildAt(i);
			if (c.getVisibility() == GONE)
				continue;
			MarginLayoutParams lp = (MarginLayoutParams) c.getLayoutParams();
			width += c.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
		}
		return width;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		flow(r - l, true);
	}

	/** Walks the rows, placing the children if asked; returns the total height. */
	private int flow(int width, boolean place) {
		int x = getPaddingLeft(), y = getPaddingTop(), rowH = 0;
		int right = width - getPaddingRight();
		for (int i = 0; i < getChildCount(); i++) {
			View c = getChildAt(i);
			if (c.getVisibility() == GONE)
				continue;
			MarginLayoutParams lp = (MarginLayoutParams) c.getLayoutParams();
			int cw = c.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
			int ch = c.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
			// A child that overflows starts a new row unless it is already first on its row. With
			// width 300, no padding and children 120 wide, the third starts at x=240, and 240+120
			// > 300 moves it to row two. A child wider than the layout gets a row of its own
			// instead of leaving an empty row.
			if (x + cw > right && x > getPaddingLeft()) {
				x = getPaddingLeft();
				y += rowH;
				rowH = 0;
			}
			if (place)
				c.layout(x + lp.leftMargin, y + lp.topMargin, x + lp.leftMargin + c.getMeasuredWidth(),
						y + lp.topMargin + c.getMeasuredHeight());
			x += cw;
			rowH = Math.max(rowH, ch);
		}
		// The total height is the last row's top plus its height plus the bottom padding.
		return y + rowH + getPaddingBottom();
	}

	@Override
	protected void measureChild(View child, int parentWidthMeasureSpec, int parentHeightMeasureSpec) {
		// Uses no extra used width or height; only the margins and padding are taken off the
		// parent spec.
		measureChildWithMargins(child, parentWidthMeasureSpec, 0, parentHeightMeasureSpec, 0);
	}

	@Override
	public LayoutParams generateLayoutParams(AttributeSet attrs) {
		return new MarginLayoutParams(getContext(), attrs);
	}

	@Override
	protected LayoutParams generateDefaultLayoutParams() {
		return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	}

	@Override
	protected LayoutParams generateLayoutParams(LayoutParams p) {
		return new MarginLayoutParams(p);
	}

	@Override
	protected boolean checkLayoutParams(LayoutParams p) {
		return p instanceof MarginLayoutParams;
	}
}
