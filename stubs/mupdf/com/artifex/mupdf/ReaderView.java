// Stand-in for the MuPDF reader's document view (com.artifex.mupdf.ReaderView), which can't be had
// here: an AdapterView showing one page at a time, with its neighbours beside it. Drag or fling
// sideways to turn pages, pinch to zoom (1 to 5 times the fitted size), drag to pan a zoomed page.
package com.artifex.mupdf;

import android.content.Context;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Scroller;

public class ReaderView extends AdapterView<Adapter> implements GestureDetector.OnGestureListener, ScaleGestureDetector.OnScaleGestureListener, Runnable {
	/** Kept for the host, which sets it when it closes; nothing reads it. */
	public static boolean NoTouch;

	private static final int GAP = 20;
	private static final float MIN_SCALE = 1f;
	private static final float MAX_SCALE = 5f;

	private Adapter mAdapter;
	private final SparseArray<View> mChildViews = new SparseArray<View>();
	private int mCurrent;
	private int mNotified = -1;
	private boolean mReset;
	private boolean mCenter;
	private float mScale = 1f;
	private int mXScroll, mYScroll;
	private boolean mUserInteracting;
	private boolean mScaled;
	private final GestureDetector mGestureDetector;
	private final ScaleGestureDetector mScaleDetector;
	private final Scroller mScroller;
	private int mScrollerLastX, mScrollerLastY;

	public ReaderView(Context context) {
		super(context);
		mGestureDetector = new GestureDetector(context, this);
		mScaleDetector = new ScaleGestureDetector(context, this);
		mScroller = new Scroller(context);
	}

	@Override
	public Adapter getAdapter() {
		return mAdapter;
	}

	/** Drops all page views; the displayed index is kept. */
	@Override
	public void setAdapter(Adapter adapter) {
		mAdapter = adapter;
		mReset = true;
		mNotified = -1;
		requestLayout();
	}

	@Override
	public View getSelectedView() {
		return getDisplayedView();
	}

	@Override
	public void setSelection(int position) {
		setDisplayedViewIndex(position);
	}

	public View getDisplayedView() {
		return mChildViews.get(mCurrent);
	}

	public int getDisplayedViewIndex() {
		return mCurrent;
	}

	public void setDisplayedViewIndex(int i) {
		if (mAdapter != null)
			i = Math.min(i, mAdapter.getCount() - 1);
		mCurrent = Math.max(i, 0);
		mCenter = true;
		requestLayout();
	}

	/** Current zoom, 1 = page fitted to the view. */
	public float getmScale() {
		return mScale;
	}

	/** Sets the zoom and centres the displayed page. */
	public void setmScale(float scale) {
		mScale = Math.max(MIN_SCALE, Math.min(scale, MAX_SCALE));
		mCenter = true;
		requestLayout();
	}

	public void moveToNext() {
		if (mAdapter != null && mCurrent + 1 < mAdapter.getCount())
			moveTo(mCurrent + 1);
	}

	public void moveToPrevious() {
		if (mCurrent > 0)
			moveTo(mCurrent - 1);
	}

	private void moveTo(int i) {
		mCurrent = i;
		View v = getDisplayedView();
		if (v == null)
			mCenter = true;
		else
			slideIntoPlace(v);
		requestLayout();
	}

	/** A page view was made for page i. */
	protected void onChildSetup(int i, View v) {
	}

	/** Page i is now the displayed one. */
	protected void onMoveToChild(int i) {
	}

	/** The displayed page stopped moving. */
	protected void onSettle(View v) {
	}

	/** The displayed page starts moving. */
	protected void onUnsettle(View v) {
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN) {
			mUserInteracting = true;
			mScaled = false;
			mScroller.forceFinished(true);
			View v = getDisplayedView();
			if (v != null)
				onUnsettle(v);
		}
		mScaleDetector.onTouchEvent(event);
		if (!mScaled)
			mGestureDetector.onTouchEvent(event);
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			mUserInteracting = false;
			View v = getDisplayedView();
			if (v != null && mScroller.isFinished()) {
				// Dragged more than half off screen: the neighbour takes its place.
				if (v.getRight() < getWidth() / 2 && mAdapter != null && mCurrent + 1 < mAdapter.getCount())
					mCurrent++;
				else if (v.getLeft() > getWidth() / 2 && mCurrent > 0)
					mCurrent--;
				v = getDisplayedView();
				if (v != null)
					slideIntoPlace(v);
				requestLayout();
			}
		}
		return true;
	}

	public boolean onDown(MotionEvent e) {
		return true;
	}

	public void onShowPress(MotionEvent e) {
	}

	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		mXScroll -= distanceX;
		mYScroll -= distanceY;
		requestLayout();
		return true;
	}

	public void onLongPress(MotionEvent e) {
	}

	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		View v = getDisplayedView();
		if (v == null)
			return true;
		// Sideways, with the page's edge already in view: turn the page.
		if (Math.abs(velocityX) > Math.abs(velocityY)) {
			if (velocityX < 0 && v.getRight() <= getWidth() && mAdapter != null && mCurrent + 1 < mAdapter.getCount()) {
				moveTo(mCurrent + 1);
				return true;
			}
			if (velocityX > 0 && v.getLeft() >= 0 && mCurrent > 0) {
				moveTo(mCurrent - 1);
				return true;
			}
		}
		int[] b = bounds(v);
		mScrollerLastX = mScrollerLastY = 0;
		mScroller.fling(0, 0, (int) velocityX, (int) velocityY, b[0] - v.getLeft(), b[1] - v.getLeft(), b[2] - v.getTop(), b[3] - v.getTop());
		post();
		return true;
	}

	public boolean onScaleBegin(ScaleGestureDetector detector) {
		mScaled = true;
		return true;
	}

	/** Zooms about the focus point. */
	public boolean onScale(ScaleGestureDetector detector) {
		float old = mScale;
		mScale = Math.max(MIN_SCALE, Math.min(mScale * detector.getScaleFactor(), MAX_SCALE));
		View v = getDisplayedView();
		if (v != null) {
			float f = mScale / old;
			float fx = detector.getFocusX() - v.getLeft() - mXScroll;
			float fy = detector.getFocusY() - v.getTop() - mYScroll;
			mXScroll += (int) (fx - fx * f);
			mYScroll += (int) (fy - fy * f);
			requestLayout();
		}
		return true;
	}

	public void onScaleEnd(ScaleGestureDetector detector) {
		View v = getDisplayedView();
		if (v instanceof MeasureImagePageView)
			((MeasureImagePageView) v).setScal(mScale);
	}

	/** Allowed left and top of a page view: centred when smaller than this view, else no gap. */
	private int[] bounds(View v) {
		int dw = getWidth() - v.getMeasuredWidth();
		int dh = getHeight() - v.getMeasuredHeight();
		return new int[] { dw > 0 ? dw / 2 : dw, dw > 0 ? dw / 2 : 0, dh > 0 ? dh / 2 : dh, dh > 0 ? dh / 2 : 0 };
	}

	private void slideIntoPlace(View v) {
		int[] b = bounds(v);
		int x = v.getLeft() + mXScroll;
		int y = v.getTop() + mYScroll;
		int dx = Math.max(b[0], Math.min(x, b[1])) - x;
		int dy = Math.max(b[2], Math.min(y, b[3])) - y;
		if (dx != 0 || dy != 0) {
			mScrollerLastX = mScrollerLastY = 0;
			mScroller.startScroll(0, 0, dx, dy, 400);
		}
		post();
	}

	private void post() {
		removeCallbacks(this);
		postDelayed(this, 16);
	}

	/** Steps a slide or fling; once it is over, the page settles. */
	public void run() {
		if (mScroller.computeScrollOffset()) {
			mXScroll += mScroller.getCurrX() - mScrollerLastX;
			mYScroll += mScroller.getCurrY() - mScrollerLastY;
			mScrollerLastX = mScroller.getCurrX();
			mScrollerLastY = mScroller.getCurrY();
			requestLayout();
			post();
		} else if (!mUserInteracting) {
			View v = getDisplayedView();
			if (v != null)
				onSettle(v);
		}
	}

	/** Page views are made here, once this view has a size. */
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		int w = getWidth(), h = getHeight();
		if (mAdapter == null || w == 0 || h == 0)
			return;
		int count = mAdapter.getCount();
		if (mReset) {
			mReset = false;
			removeAllViewsInLayout();
			mChildViews.clear();
		}
		if (count == 0)
			return;
		mCurrent = Math.max(0, Math.min(mCurrent, count - 1));
		boolean fresh = mChildViews.get(mCurrent) == null;
		View cv = child(mCurrent);
		int cw = cv.getMeasuredWidth(), ch = cv.getMeasuredHeight();
		int x, y;
		if (fresh || mCenter) {
			x = (w - cw) / 2;
			y = (h - ch) / 2;
			mCenter = false;
			mScroller.forceFinished(true);
			post();
		} else {
			x = cv.getLeft() + mXScroll;
			y = cv.getTop() + mYScroll;
		}
		mXScroll = mYScroll = 0;
		cv.layout(x, y, x + cw, y + ch);
		if (mCurrent > 0) {
			View v = child(mCurrent - 1);
			int vw = v.getMeasuredWidth(), vh = v.getMeasuredHeight();
			v.layout(x - GAP - vw, (h - vh) / 2, x - GAP, (h + vh) / 2);
		}
		if (mCurrent + 1 < count) {
			View v = child(mCurrent + 1);
			int vw = v.getMeasuredWidth(), vh = v.getMeasuredHeight();
			v.layout(x + cw + GAP, (h - vh) / 2, x + cw + GAP + vw, (h + vh) / 2);
		}
		for (int i = mChildViews.size() - 1; i >= 0; i--) {
			int k = mChildViews.keyAt(i);
			if (k < mCurrent - 1 || k > mCurrent + 1) {
				removeViewInLayout(mChildViews.valueAt(i));
				mChildViews.removeAt(i);
			}
		}
		if (mNotified != mCurrent)
			post(new Runnable() {
				public void run() {
					if (mNotified != mCurrent && getDisplayedView() != null) {
						mNotified = mCurrent;
						onMoveToChild(mCurrent);
					}
				}
			});
	}

	/** The view of page i, made if need be, measured to its fitted size times the zoom. */
	private View child(int i) {
		View v = mChildViews.get(i);
		if (v == null) {
			v = mAdapter.getView(i, null, this);
			LayoutParams lp = v.getLayoutParams();
			addViewInLayout(v, 0, lp != null ? lp : new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT), true);
			mChildViews.put(i, v);
			onChildSetup(i, v);
		}
		v.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
		v.measure(MeasureSpec.makeMeasureSpec((int) (v.getMeasuredWidth() * mScale), MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec((int) (v.getMeasuredHeight() * mScale), MeasureSpec.EXACTLY));
		return v;
	}
}
