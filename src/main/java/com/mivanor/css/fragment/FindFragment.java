/*
 * Builds the discover tab: initView inflates fragment_find, looks up its three images and
 * registers the fragment itself as their click listener, so every tap reaches onClick, which first
 * runs BaseFragment's handler.
 */
package com.mivanor.css.fragment;

import android.view.View;
import android.widget.ImageView;

import com.mivanor.css.R;

public class FindFragment extends BaseFragment {

    private View view;
    private ImageView iv_otoo;
    private ImageView iv_contacts;
    private ImageView iv_engineering_recruit;

    @Override
    public View initView() {
        view = View.inflate(getActivity(), R.layout.fragment_find, null);
        // Must follow inflation, since the lookups search view.
        bindViews();
        bindListener();
        return view;
    }

    private void bindListener() {
        // Passing this routes all three images to the onClick below.
        iv_otoo.setOnClickListener(this);
        iv_contacts.setOnClickListener(this);
        iv_engineering_recruit.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            default:
                break;
        }
    }

    private void bindViews() {
        iv_otoo = (ImageView) view.findViewById(R.id.iv_otoo);
        iv_contacts = (ImageView) view.findViewById(R.id.iv_contacts);
        iv_engineering_recruit = (ImageView) view.findViewById(R.id.iv_engineering_recruit);
    }
}
