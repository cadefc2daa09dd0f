package com.mivanor.css.ui;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivanor.css.R;
import com.mivanor.css.utils.ToastUtils;

/**
 * Base of the app's screens: an optional title bar (back, title, two right slots showing text or
 * an icon) and an optional load-state overlay (progress / no data / no network) over the content.
 */
public class BaseActivity extends FragmentActivity implements View.OnClickListener {

    protected Context context = this;

    private TextView tv_title, tv_right1, tv_right2;
    /** Frame holding the content and, after it, the three load-state views. */
    private FrameLayout fl_load;

    /**
     * Title bar + layout, no overlay.
     */
    public void setViewTitle(int resouceId) {
        setContentView(R.layout.base_title_activity);
        getLayoutInflater().inflate(resouceId, (ViewGroup) findViewById(R.id.base_fl_content), true);
        findViewById(R.id.base_tv_back).setOnClickListener(this);
        tv_title = (TextView) findViewById(R.id.base_tv_title);
        tv_right1 = (TextView) findViewById(R.id.base_tv_right1);
        tv_right2 = (TextView) findViewById(R.id.base_tv_right2);
        tv_right1.setOnClickListener(this);
        tv_right2.setOnClickListener(this);
    }

    /**
     * Title bar + layout + load-state overlay over the layout.
     */
    public void setViewTitleAndLoad(int resouceId) {
        setViewTitle(resouceId);
        fl_load = addLoadViews(((ViewGroup) findViewById(R.id.base_fl_content)).getChildAt(0), this);
    }

    /**
     * The layout alone (it has its own top view topId, or 0); the overlay covers the view contentId
     * (the whole layout if 0).
     */
    public void setViewLoad(int resouceId, int topId, int contentId) {
        setContentView(resouceId);
        View content = contentId != 0 ? findViewById(contentId)
                : ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
        fl_load = addLoadViews(content, this);
    }

    /**
     * Puts content into a FrameLayout that takes its place (index and LayoutParams) in its parent and
     * lays the load-state views over it. Sibling RelativeLayout rules naming the content now name
     * the frame. The no-network view calls l.
     */
    public static FrameLayout addLoadViews(View content, View.OnClickListener l) {
        FrameLayout frame = new FrameLayout(content.getContext());
        frame.setId(R.id.base_fl_load);
        ViewGroup parent = (ViewGroup) content.getParent();
        ViewGroup.LayoutParams lp = content.getLayoutParams();
        if (parent != null) {
            int index = parent.indexOfChild(content);
            parent.removeViewAt(index);
            parent.addView(frame, index, lp);
            for (int i = 0; i < parent.getChildCount(); i++) {
                ViewGroup.LayoutParams p = parent.getChildAt(i).getLayoutParams();
                if (p instanceof RelativeLayout.LayoutParams) {
                    int[] rules = ((RelativeLayout.LayoutParams) p).getRules();
                    for (int j = 0; j < rules.length; j++) {
                        if (rules[j] == content.getId() && rules[j] != View.NO_ID) {
                            ((RelativeLayout.LayoutParams) p).addRule(j, R.id.base_fl_load);
                        }
                    }
                }
            }
        } else if (lp != null) {
            frame.setLayoutParams(lp);
        }
        frame.addView(content, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        LayoutInflater.from(content.getContext()).inflate(R.layout.base_load_overlay, frame, true);
        frame.findViewById(R.id.base_tv_nonet).setOnClickListener(l);
        return frame;
    }

    /**
     * Shows load-state view state (1 progress, 2 no data, 3 no network) over the content, 0 none.
     */
    public static void showLoad(FrameLayout frame, int state) {
        if (frame == null) {
            return;
        }
        for (int i = 1; i <= 3; i++) {
            frame.getChildAt(i).setVisibility(i == state ? View.VISIBLE : View.GONE);
        }
    }

    public void loadStart() {
        showLoad(fl_load, 1);
    }

    public void loadSuccess() {
        showLoad(fl_load, 0);
    }

    public void loadNoData() {
        showLoad(fl_load, 2);
    }

    public void loadNonet() {
        showLoad(fl_load, 3);
    }

    public void setBaseTitle(String title) {
        if (tv_title != null) {
            tv_title.setText(title);
        }
    }

    public void setRight1Text(String text) {
        setRightText(tv_right1, text);
    }

    public void setRight2Text(String text) {
        setRightText(tv_right2, text);
    }

    public void setRight1ResouceId(int resId) {
        setRightIcon(tv_right1, resId);
    }

    public void setRight2ResouceId(int resId) {
        setRightIcon(tv_right2, resId);
    }

    /** Text in a right slot (empty hides it). */
    private void setRightText(TextView tv, String text) {
        if (tv != null) {
            tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            tv.setText(text);
            tv.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        }
    }

    /** Icon in a right slot (0 hides it). */
    private void setRightIcon(TextView tv, int resId) {
        if (tv != null) {
            tv.setText("");
            tv.setCompoundDrawablesWithIntrinsicBounds(resId, 0, 0, 0);
            tv.setVisibility(resId == 0 ? View.GONE : View.VISIBLE);
        }
    }

    public void onRight1Click() {
    }

    public void onRight2Click() {
    }

    /** Tap on the no-network view. */
    public void onReloadClick() {
    }

    /** Opens a file in another app; with no app for its type, says so instead of crashing. */
    protected void startViewer(Intent intent) {
        try {
            startActivity(intent);
        } catch (RuntimeException e) {
            ToastUtils.shortgmsg(context, "无法打开该文件");
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.base_tv_back) {
            finish();
        } else if (id == R.id.base_tv_right1) {
            onRight1Click();
        } else if (id == R.id.base_tv_right2) {
            onRight2Click();
        } else if (id == R.id.base_tv_nonet) {
            onReloadClick();
        }
    }
}
