/*
 * Gives a ViewPager the fragments from a caller's list. As each page is instantiated, it writes
 * the fragment the FragmentManager actually attached back into that same list, so getItem and
 * getFragment return the live instance.
 */
package com.mivanor.css.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import java.util.List;

/**
 * Pager adapter over a fixed list of fragments.
 */
public class BaseFragmentPagerAdapter extends FragmentPagerAdapter {

    private List<Fragment> fragments;

    public BaseFragmentPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        // After a state restore, the FragmentManager can hand back its own restored fragment
        // instead of the one getItem returned. Storing it keeps the caller's list pointing at the
        // fragment that is on screen.
        fragments.set(position, fragment);
        return fragment;
    }

    @Override
    public int getCount() {
        // A null list counts as zero pages.
        return fragments == null ? 0 : fragments.size();
    }

    /** The fragment passed in at position. */
    public Fragment getFragment(int position) {
        return fragments.get(position);
    }
}
