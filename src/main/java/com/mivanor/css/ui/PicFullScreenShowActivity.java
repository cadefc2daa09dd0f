/*
 * Shows a list of images full screen in a black ViewPager, one image per page. onCreate reads the
 * list and the start page from the intent extras, sets up BitmapUtils, and only then attaches the
 * inner adapter, because the adapter reads both activity fields. Pages are built on demand in
 * instantiateItem and removed in destroyItem.
 */
package com.mivanor.css.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lidroid.xutils.BitmapUtils;

import java.util.List;

/**
 * Full-screen swipeable image viewer. Extras: "imgPath" (Serializable List<String> of http URLs or
 * local paths) and "startIndex" (page to open). A tap closes it.
 */
public class PicFullScreenShowActivity extends BaseActivity {

    private List<String> imgPath;
    private BitmapUtils bitmapUtils;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getIntent().getExtras();
        // Unchecked cast. If the extra is missing, imgPath is null and getCount reports zero
        // pages.
        imgPath = (List<String>) bundle.getSerializable("imgPath");
        bitmapUtils = new BitmapUtils(context);
        ViewPager vp = new ViewPager(context);
        vp.setBackgroundColor(Color.BLACK);
        setContentView(vp);
        vp.setAdapter(new PicAdapter());
        // This runs after setAdapter so the index refers to pages that already exist. A missing
        // "startIndex" extra reads as 0 from getInt.
        vp.setCurrentItem(bundle.getInt("startIndex"));
    }

    class PicAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return imgPath == null ? 0 : imgPath.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the ImageView itself as the page key, so an identity
            // comparison identifies the page.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView iv = new ImageView(context);
            iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
            iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            container.addView(iv, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // The view is added to the container before the image load starts. The source is the
            // list entry at the same position.
            bitmapUtils.display(iv, imgPath.get(position));
            return iv;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the same ImageView that instantiateItem returned for this page.
            container.removeView((View) object);
        }
    }
}
