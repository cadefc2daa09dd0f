package com.mivanor.css.keyproject;

import com.mivanor.css.JobTestBase;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Adapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;


import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;


/** Logs in through the REST stand-in as LoginActivity does, and reads lists as the user sees them. */
final class Kp {
    /** 周主任 of the key-project management centre (department level 99) and 吴经理, a project's person in charge. */
    static final String CENTRE = "13800014001", MANAGER = "13800014002";

    private Kp() {
    }

    static void login(String loginid) throws Exception {
        JobTestBase.login(RuntimeEnvironment.getApplication(), loginid);
    }

    /** The view of the page (fragment) of a pager whose argument key has this value. */
    static View page(FragmentActivity a, String key, String value) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (f.getArguments() != null && value.equals(f.getArguments().getString(key))) return f.getView();
        }
        return null;
    }

    /** The number of data rows of a list (header and footer left out). */
    static int count(AdapterView<?> list) {
        Adapter a = list.getAdapter();
        if (a instanceof HeaderViewListAdapter) a = ((HeaderViewListAdapter) a).getWrappedAdapter();
        return a == null ? 0 : a.getCount();
    }

    /** The texts of the data rows, each ended by "|". */
    static String rows(ListView list) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().isEnabled(i)) sb.append(text(list.getAdapter().getView(i, null, list))).append('|');
        }
        return sb.toString();
    }

    /** The position (as the list counts, headers included) of the first row showing the text. */
    static int position(ListView list, String shown) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().isEnabled(i) && text(list.getAdapter().getView(i, null, list)).contains(shown)) return i;
        }
        throw new AssertionError("no row " + shown + " in " + rows(list));
    }

    /** A fresh view of the row showing the text (its listeners are the ones the adapter set). */
    static View row(ListView list, String shown) {
        return list.getAdapter().getView(position(list, shown), null, list);
    }

    /** The laid-out row showing the text, scrolled to as a user would, to tap it or its views. */
    static View shownRow(ListView list, String shown) {
        int p = position(list, shown);
        if (p < list.getFirstVisiblePosition() || p > list.getLastVisiblePosition()) list.setSelection(p);
        shadowOf(Looper.getMainLooper()).idle();
        return list.getChildAt(p - list.getFirstVisiblePosition());
    }

    static void clickRow(ListView list, String shown) {
        shownRow(list, shown);
        JobTestBase.tapRow(list, position(list, shown));
    }

    /** The visible texts under a view, separated by spaces. */
    static String text(View v) {
        if (v.getVisibility() != View.VISIBLE) return "";
        StringBuilder sb = new StringBuilder();
        if (v instanceof TextView) sb.append(((TextView) v).getText()).append(' ');
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) sb.append(text(((ViewGroup) v).getChildAt(i)));
        }
        return sb.toString();
    }
}
