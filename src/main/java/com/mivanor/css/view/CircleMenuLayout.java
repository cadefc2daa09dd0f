/*
 * Builds a square menu whose generated items sit evenly on a circle, starting at the top and going
 * clockwise, while children inflated from the layout are placed at the centre.
 * setMenuItemIconsAndTexts replaces the generated items and records them in views. onLayout uses
 * each child's index in that list to pick its angle, and any child not in the list lands at the
 * centre. Item clicks report the item's position and centre clicks report itemCenterClick, both
 * through the single listener from setOnMenuItemClickListener.
 */
package com.mivanor.css.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivanor.css.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Menu items (icon over text, with a hidden count badge) laid out evenly on a circle, the first
 * at the top; any child from the layout sits in the centre and reports itemCenterClick.
 */
public class CircleMenuLayout extends ViewGroup {

	public interface OnMenuItemClickListener {
		void itemClick(View view, int pos);

		void itemCenterClick(View view);
	}

	/** The item views, in the order of the icons and texts. */
	public List<View> views = new ArrayList<View>();
	private OnMenuItemClickListener listener;

	public CircleMenuLayout(Context context) {
		super(context);
	}

	public CircleMenuLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Children from the layout are centre views. */
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Only children that exist at inflation get the centre click; items added later by
		// setMenuItemIconsAndTexts set their own listener.
		for (int i = 0; i < getChildCount(); i++)
			getChildAt(i).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The listener is read at click time, so it may be set after inflation.
					if (listener != null)
						listener.itemCenterClick(v);
				}
			});
	}

	public void setOnMenuItemClickListener(OnMenuItemClickListener l) {
		listener = l;
	}

	public void setMenuItemIconsAndTexts(int[] icons, String[] texts) {
		for (View v : views)
			removeView(v);
		views.clear();
		// The count is the longer of the two arrays, and a null array counts as zero: with 3 icons
		// and 5 texts, the last two items have text but no icon.
		int n = Math.max(icons == null ? 0 : icons.length, texts == null ? 0 : texts.length);
		float d = getResources().getDisplayMetrics().density;
		for (int i = 0; i < n; i++) {
			// Captured so that each item's click reports its own index.
			final int pos = i;
			RelativeLayout item = new RelativeLayout(getContext());
			LinearLayout box = new LinearLayout(getContext());
			box.setOrientation(LinearLayout.VERTICAL);
			box.setGravity(Gravity.CENTER_HORIZONTAL);
			ImageView iv = new ImageView(getContext());
			if (icons != null && i < icons.length)
				iv.setImageResource(icons[i]);
			box.addView(iv, (int) (48 * d), (int) (48 * d));
			TextView tv = new TextView(getContext());
			tv.setId(R.id.id_circle_menu_item_text);
			tv.setTextSize(13);
			tv.setTextColor(0xff333333);
			if (texts != null && i < texts.length)
				tv.setText(texts[i]);
			box.addView(tv);
			item.addView(box);
			TextView badge = new TextView(getContext());
			// The id lets a caller find the badge on an item taken from views and show a count; it
			// starts GONE.
			badge.setId(R.id.tv_todo_number);
			badge.setTextSize(10);
			badge.setTextColor(Color.WHITE);
			badge.setGravity(Gravity.CENTER);
			badge.setMinWidth((int) (18 * d));
			GradientDrawable bg = new GradientDrawable();
			bg.setColor(Color.RED);
			bg.setCornerRadius(9 * d);
			badge.setBackground(bg);
			badge.setVisibility(GONE);
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, (int) (18 * d));
			// Pins the badge to the item's top-right corner.
			lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			item.addView(badge, lp);
			item.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null)
						listener.itemClick(v, pos);
				}
			});
			views.add(item);
			addView(item);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int w = MeasureSpec.getSize(widthMeasureSpec), h = MeasureSpec.getSize(heightMeasureSpec);
		// With an unspecified height, such as inside a ScrollView, the width alone sets the side;
		// otherwise the smaller side is used. Each child may use at most a third of it, so a 900
		// px side allows children up to 300 px.
		int size = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED ? w : Math.min(w, h);
		measureChildren(MeasureSpec.makeMeasureSpec(size / 3, MeasureSpec.AT_MOST),
				MeasureSpec.makeMeasureSpec(size / 3, MeasureSpec.AT_MOST));
		setMeasuredDimension(size, size);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// The radius is two thirds of half the smaller side: 900x900 gives a centre of (450, 450)
		// and a radius of 300.
		int cx = (r - l) / 2, cy = (b - t) / 2, radius = Math.min(cx, cy) * 2 / 3;
		for (int i = 0; i < getChildCount(); i++) {
			View v = getChildAt(i);
			int idx = views.indexOf(v);
			int x = cx, y = cy;
			if (idx >= 0) {
				// Angles start at minus 90 degrees (the top) and step by 360/n. With 4 items,
				// index 0 is at the top, 1 at the right, 2 at the bottom and 3 at the left.
				double a = Math.PI * 2 * idx / views.size() - Math.PI / 2;
				x += (int) (radius * Math.cos(a));
				y += (int) (radius * Math.sin(a));
			}
			// Each child is centred on its point, using half its measured size on each side.
			int mw = v.getMeasuredWidth() / 2, mh = v.getMeasuredHeight() / 2;
			v.layout(x - mw, y - mh, x + mw, y + mh);
		}
	}
}
