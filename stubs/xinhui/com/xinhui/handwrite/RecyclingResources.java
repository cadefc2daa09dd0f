// Stand-in for the xinhui bitmap helper (com.xinhui.handwrite), which can't be had here: frees a
// page bitmap; null and already recycled bitmaps are left alone.
package com.xinhui.handwrite;

import android.graphics.Bitmap;

public class RecyclingResources {
    public void recycleBitmap(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }
}
