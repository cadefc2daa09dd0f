/*
 * Builds one thumbnail item view from a picture path. Paths starting with "http" show the upload
 * marker and load through ImageLoader with a placeholder first. Other non-empty paths hide the
 * marker and display as a local file, and an empty path leaves the image blank.
 */
package com.mivanor.css.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.mivanor.css.R;

public class AddViewToLinearLayout {
    private static View view;

    /**
     * 加载图片
     */
    public static View addView(final Context context, int type, String picPath) {
        // Each call inflates a new item view, held only in a local variable.
        final View view = LayoutInflater.from(context).inflate(R.layout.base_item_add_view, null);
        final ImageView iv = (ImageView) view.findViewById(R.id.iv_task_content);
        final ImageView iv_mark = (ImageView) view.findViewById(R.id.iv_is_upload_sign);
        // Sizes are converted from dp, 60 by 60 with a 10 dp right margin, so they scale with
        // screen density.
        final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                Util.dip2px(context, 60),
                Util.dip2px(context, 60));
        params.rightMargin = Util.dip2px(context, 10);
        iv.setScaleType(ImageView.ScaleType.FIT_XY);
        if (!StringUtil.isNullOrEmpty(picPath)) {
            if (picPath.startsWith("http")) {
                iv_mark.setVisibility(View.VISIBLE);
                // loadImage fetches the bitmap, and the callbacks set it on iv, showing the
                // placeholder resource while loading runs.
                ImageLoader.getInstance().loadImage(picPath, new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        super.onLoadingComplete(imageUri, view, loadedImage);
                        iv.setImageBitmap(loadedImage);
                    }

                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        super.onLoadingStarted(imageUri, view);
                        iv.setImageResource(R.drawable.picture_suoluetu);
                    }
                });
            } else {
                iv_mark.setVisibility(View.GONE);
                ImageLoader.getInstance().displayImage("file://" + picPath, iv);
            }
        }else {
            iv_mark.setVisibility(View.GONE);
        }
        return view;
    }
}
