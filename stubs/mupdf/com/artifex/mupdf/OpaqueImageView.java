// Stand-in for MuPDF's OpaqueImageView (com.artifex.mupdf), which can't be had here: an image view
// that reports itself opaque, as a page image covers all it shows.
package com.artifex.mupdf;

import android.content.Context;
import android.widget.ImageView;

public class OpaqueImageView extends ImageView {
	public OpaqueImageView(Context context) {
		super(context);
	}

	@Override
	public boolean isOpaque() {
		return true;
	}
}
