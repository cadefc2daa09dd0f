// Stand-in for MuPDF's LinkInfo (com.artifex.mupdf), which can't be had here: the area of a link
// on a page, in points from the page's top left corner.
package com.artifex.mupdf;

import android.graphics.RectF;

public class LinkInfo extends RectF {
	public LinkInfo(float left, float top, float right, float bottom) {
		super(left, top, right, bottom);
	}
}
