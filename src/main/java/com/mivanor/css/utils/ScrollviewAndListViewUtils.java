/*
 * Measures every adapter item off-screen and writes the summed height into the view's
 * LayoutParams, so the list or grid is laid out at full height instead of scrolling. Call it after
 * the adapter is set and again when the data changes. Each item is created fresh through getView
 * with no convertView, so the cost grows with the item count. Before layout the view's width is 0,
 * and items are then measured with unbounded width.
 */
package com.mivanor.css.utils;

import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * Gives a ListView / GridView the full height of its rows so it can sit inside a ScrollView.
 */
public class ScrollviewAndListViewUtils {

    public static void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null) {
            return;
        }
        int height = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            height += measure(adapter.getView(i, null, listView), listView.getWidth());
        }
        // Dividers sit only between rows: 3 items need 2 dividers, and 0 items need none.
        height += listView.getDividerHeight() * Math.max(0, adapter.getCount() - 1);
        setHeight(listView, height + listView.getPaddingTop() + listView.getPaddingBottom());
    }

    public static void setGridViewHeightBasedOnChildren(GridView gridView) {
        ListAdapter adapter = gridView.getAdapter();
        if (adapter == null) {
            return;
        }
        // Clamped to 1 because getNumColumns can be negative, for example auto-fit before layout.
        int columns = Math.max(1, gridView.getNumColumns());
        int width = gridView.getColumnWidth() > 0 ? gridView.getColumnWidth() : gridView.getWidth() / columns;
        int height = 0;
        // Example: 7 items in 3 columns gives rows of 3, 3 and 1. The height is the sum of each
        // row's tallest item plus 2 vertical spacings.
        for (int row = 0; row * columns < adapter.getCount(); row++) {
            int rowHeight = 0;
            for (int i = row * columns; i < Math.min(adapter.getCount(), (row + 1) * columns); i++) {
                rowHeight = Math.max(rowHeight, measure(adapter.getView(i, null, gridView), width));
            }
            height += rowHeight + (row > 0 ? gridView.getVerticalSpacing() : 0);
        }
        setHeight(gridView, height + gridView.getPaddingTop() + gridView.getPaddingBottom());
    }

    private static int measure(View item, int width) {
        // AT_MOST lets an item wrap inside the column or list width. With width 0 the item is
        // measured unconstrained.
        int widthSpec = width > 0 ? View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.AT_MOST)
                : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        item.measure(widthSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        return item.getMeasuredHeight();
    }

    private static void setHeight(View view, int height) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // With no LayoutParams, nothing is changed.
        if (params == null) {
            return;
        }
        params.height = height;
        view.setLayoutParams(params);
    }
}
