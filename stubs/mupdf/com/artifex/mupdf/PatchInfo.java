// Stand-in for MuPDF's PatchInfo (com.artifex.mupdf), which can't be had here: the bitmap, view
// size and area of a high-resolution patch being rendered.
package com.artifex.mupdf;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;

public class PatchInfo {
	public Bitmap bm;
	public Point patchViewSize;
	public Rect patchArea;

	/** With no bitmap given, one the size of the patch area is made. */
	public PatchInfo(Bitmap bm, Point patchViewSize, Rect patchArea) {
		this.bm = bm != null ? bm : Bitmap.createBitmap(patchArea.width(), patchArea.height(), Bitmap.Config.ARGB_8888);
		this.patchViewSize = patchViewSize;
		this.patchArea = patchArea;
	}
}
