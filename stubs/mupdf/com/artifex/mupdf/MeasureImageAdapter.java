// Stand-in for the MuPDF reader's page adapter (com.artifex.mupdf), which can't be had here: one
// MeasureImagePageView per page, sized to the reader and drawn by the MuPDFCore stand-in.
package com.artifex.mupdf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.PointF;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

public class MeasureImageAdapter extends BaseAdapter {
	private final Context mContext;
	private final MuPDFCore mCore;
	private final SparseArray<PointF> mPageSizes = new SparseArray<PointF>();

	public MeasureImageAdapter(Context context, MuPDFCore core) {
		mContext = context;
		mCore = core;
	}

	@Override
	public int getCount() {
		return mCore.countPages();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/** Page views are not reused: each keeps the marks of its own page. */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MeasureImagePageView pageView = new MeasureImagePageView(mContext, new Point(parent.getWidth(), parent.getHeight()), mCore) {
			@Override
			protected void drawPage(Bitmap bm, int sizeX, int sizeY, int patchX, int patchY, int patchWidth, int patchHeight) {
				mCore.drawPage(bm, mPageNumber, sizeX, sizeY, patchX, patchY, patchWidth, patchHeight);
			}

			@Override
			protected LinkInfo[] getLinkInfo() {
				return mCore.getPageLinks(mPageNumber);
			}
		};
		pageView.blank(position);
		PointF size = mPageSizes.get(position);
		if (size == null) {
			size = mCore.getPageSize(position);
			mPageSizes.put(position, size);
		}
		pageView.setPage(position, size);
		return pageView;
	}
}
