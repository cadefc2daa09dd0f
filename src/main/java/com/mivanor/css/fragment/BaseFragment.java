package com.mivanor.css.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.mivanor.css.R;
import com.mivanor.css.ui.BaseActivity;

/**
 * Fragment twin of BaseActivity: load-state overlay over a content view; title-bar calls go to the
 * host BaseActivity's bar (none without one).
 */
public abstract class BaseFragment extends Fragment implements View.OnClickListener {

    protected Context context;
    protected Activity activity;
    /** True until the first load; subclasses show loadStart only while it is set. */
    protected boolean isFirst = true;

    private ViewGroup container;
    private FrameLayout fl_load;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = getActivity();
        context = activity;
        this.container = container;
        View view = initView();
        initData();
        return view;
    }

    /** Builds and returns the fragment's view (usually via createViewLoad). */
    public abstract View initView();

    /** Runs after initView. */
    public void initData() {
    }

    /**
     * Inflates the layout (own top view topId, or 0) with the load-state overlay over the view
     * contentId (the whole layout if 0); returns the root.
     */
    public View createViewLoad(int resouceId, int topId, int contentId) {
        View root = LayoutInflater.from(context).inflate(resouceId, container, false);
        fl_load = BaseActivity.addLoadViews(contentId != 0 ? root.findViewById(contentId) : root, this);
        return root.getParent() == fl_load ? fl_load : root;
    }

    public void loadStart() {
        BaseActivity.showLoad(fl_load, 1);
    }

    public void loadSuccess() {
        BaseActivity.showLoad(fl_load, 0);
    }

    public void loadNoData() {
        BaseActivity.showLoad(fl_load, 2);
    }

    public void loadNonet() {
        BaseActivity.showLoad(fl_load, 3);
    }

    public void setBaseTitle(String title) {
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).setBaseTitle(title);
        }
    }

    public void setRight1ResouceId(int resId) {
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).setRight1ResouceId(resId);
        }
    }

    public void setRight2ResouceId(int resId) {
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).setRight2ResouceId(resId);
        }
    }

    /** Tap on the no-network view. */
    public void onReloadClick() {
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.base_tv_nonet) {
            onReloadClick();
        }
    }
}
