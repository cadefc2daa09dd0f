/*
 * Pull-to-refresh list. Moves near the top grow the header's layout height, moves near the bottom
 * grow the footer's bottom padding; on release a header taller than headerH starts a refresh and a
 * footer padding beyond footerH starts a load, each calling the listener once. The caller ends a
 * round with stopRefresh, stopLoadMore or setPullLoadFinish; until then the refreshing or loading
 * flag blocks a second start. animate slides either view back with a ValueAnimator.
 */
package com.mivanor.css.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * ListView with a pull-down refresh header and a pull-up / tap load-more footer. The header is
 * always the list's one header view, so item positions start at 1.
 */
public class XListView extends ListView {

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	/**
	 * Finger movement is divided by this, so a 90 px drag moves the header or footer by 50 px.
	 */
	private static final float OFFSET_RADIO = 1.8f;
	private final FrameLayout header = new FrameLayout(getContext());
	private final FrameLayout footer = new FrameLayout(getContext());
	private final TextView tvHeader, tvFooter;
	/**
	 * 60 dp and 50 dp in pixels: how far the header or footer must be pulled for a release to
	 * start a refresh or a load.
	 */
	private final int headerH, footerH;
	private IXListViewListener listener;
	private boolean refreshEnable = true, loadEnable, refreshing, loading;
	/**
	 * -1 while no gesture is under way; ACTION_MOVE then starts from the current point, so its
	 * first delta is 0.
	 */
	private float lastY = -1;
	private String refreshTime;

	public XListView(Context context) {
		this(context, null);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float d = getResources().getDisplayMetrics().density;
		headerH = (int) (60 * d);
		footerH = (int) (50 * d);
		tvHeader = label(header, headerH, Gravity.BOTTOM);
		tvFooter = label(footer, footerH, Gravity.TOP);
		// The header starts collapsed; the height in these params is the whole state of the pull.
		header.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 0));
		tvFooter.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		// Passing false keeps the header and footer from being selectable list items.
		addHeaderView(header, null, false);
		addFooterView(footer, null, false);
		setPullLoadEnable(false);
		setHeaderState();
	}

	private TextView label(FrameLayout parent, int h, int gravity) {
		TextView tv = new TextView(getContext());
		tv.setGravity(Gravity.CENTER);
		tv.setTextColor(0xff666666);
		tv.setTextSize(14);
		parent.addView(tv, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, h, gravity));
		return tv;
	}

	public void setXListViewListener(IXListViewListener l) {
		listener = l;
	}

	public void setPullRefreshEnable(boolean enable) {
		refreshEnable = enable;
		if (!enable)
			setHeaderHeight(0);
	}

	public void setPullLoadEnable(boolean enable) {
		loadEnable = enable;
		// Switching the mode also drops a load that is in progress.
		loading = false;
		tvFooter.setVisibility(enable ? VISIBLE : GONE);
		tvFooter.setText("查看更多");
		footer.setPadding(0, 0, 0, 0);
	}

	/** Ends the refresh: the header records the time and slides back. */
	public void stopRefresh() {
		if (refreshing) {
			refreshing = false;
			refreshTime = new SimpleDateFormat("HH:mm:ss", Locale.CHINA).format(new Date());
		}
		// Runs even when no refresh was active, so a header left part-way open also collapses.
		animate(header, 0);
	}

	/** Ends a load-more round: the footer is back to its idle text. */
	public void stopLoadMore() {
		loading = false;
		if (loadEnable)
			tvFooter.setText("查看更多");
		animate(footer, 0);
	}

	/** The load round is over, whatever its outcome: both indicators stop. */
	public void setPullLoadFinish() {
		stopRefresh();
		stopLoadMore();
	}

	private void startLoadMore() {
		if (!loadEnable || loading || refreshing)
			return;
		loading = true;
		tvFooter.setText("正在加载...");
		if (listener != null)
			listener.onLoadMore();
	}

	private int headerHeight() {
		return header.getLayoutParams().height;
	}

	private void setHeaderHeight(int h) {
		// Upward drags can ask for negative heights; they are floored at 0.
		header.getLayoutParams().height = Math.max(0, h);
		header.requestLayout();
		setHeaderState();
	}

	private void setHeaderState() {
		// The refreshing text wins; otherwise the text depends on whether the header is past
		// headerH.
		String s = refreshing ? "正在刷新..." : headerHeight() > headerH ? "松开刷新数据" : "下拉刷新";
		tvHeader.setText(refreshTime == null ? s : s + "\n上次更新: " + refreshTime);
	}

	/** Header: slides its height; footer: slides its bottom padding. */
	private void animate(final View v, int to) {
		int from = v == header ? headerHeight() : v.getPaddingBottom();
		// Nothing to slide when the view is already at its target.
		if (from == to)
			return;
		ValueAnimator a = ValueAnimator.ofInt(from, to).setDuration(250);
		a.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator an) {
				int value = (Integer) an.getAnimatedValue();
				if (v == header)
					setHeaderHeight(value);
				else
					v.setPadding(0, 0, 0, value);
			}
		});
		a.start();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (lastY == -1)
				lastY = ev.getRawY();
			float dy = (ev.getRawY() - lastY) / OFFSET_RADIO;
			lastY = ev.getRawY();
			// Acts only while the header row is first on screen and is either open or being pulled
			// down, so an upward drag shrinks an open header before the list scrolls;
			// setSelection(0) pins the list while the header grows, and returning true keeps the
			// move from ListView.
			if (refreshEnable && getFirstVisiblePosition() == 0 && (headerHeight() > 0 || dy > 0)) {
				setHeaderHeight((int) (headerHeight() + dy));
				setSelection(0);
				return true;
			}
			// Upward movement gives a negative dy, so subtracting it grows the footer padding; p
			// is floored at 0.
			if (loadEnable && !loading && getLastVisiblePosition() == getCount() - 1
					&& (footer.getPaddingBottom() > 0 || dy < 0)) {
				int p = Math.max(0, (int) (footer.getPaddingBottom() - dy));
				footer.setPadding(0, 0, 0, p);
				tvFooter.setText(p > footerH ? "松开载入更多" : "查看更多");
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			lastY = -1;
			// Starts at most one refresh per release; the header then animates to headerH and
			// stays open until stopRefresh.
			if (refreshEnable && !refreshing && headerHeight() > headerH) {
				refreshing = true;
				setHeaderState();
				if (listener != null)
					listener.onRefresh();
			}
			if (headerHeight() > 0)
				animate(header, refreshing ? headerH : 0);
			// startLoadMore itself ignores this while loading is disabled or a refresh or load is
			// running.
			if (footer.getPaddingBottom() > footerH)
				startLoadMore();
			animate(footer, 0);
			break;
		}
		// Every event still reaches ListView, so item clicks, scrolling and flings keep working.
		return super.onTouchEvent(ev);
	}
}
