/*
 * Fragment whose initView returns null, so it supplies no view of its own.
 */
package com.mivanor.css.ui.statistics;

import android.view.View;

import com.mivanor.css.fragment.BaseFragment;

public class InstructionsFragment extends BaseFragment{
    @Override
    public View initView() {
        return null;
    }
}
