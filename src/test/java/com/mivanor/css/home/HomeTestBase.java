/*
 * Base class for the home tests. openHome logs the given login id in and then launches
 * MainActivity. The static helpers chain into its view tree: pager finds the ViewPager,
 * projectFragment takes page 0 of its adapter, and wheel and badge look inside that fragment's
 * view. These helpers therefore work only once the fragment has a view.
 */
package com.mivanor.css.home;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.mivanor.css.JobTestBase;
import com.mivanor.css.R;
import com.mivanor.css.adapter.BaseFragmentPagerAdapter;
import com.mivanor.css.fragment.ProjectFragment;
import com.mivanor.css.ui.MainActivity;
import com.mivanor.css.view.CircleMenuLayout;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import android.support.v4.view.ViewPager;

import static org.robolectric.Shadows.shadowOf;

/** Opens the four-tab home as a logged-in user. */
abstract class HomeTestBase extends JobTestBase {

    MainActivity openHome(String loginid) throws Exception {
        HomeLogin.as(RuntimeEnvironment.getApplication(), loginid);
        return launch(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
    }

    static ViewPager pager(MainActivity main) {
        return main.findViewById(R.id.vp);
    }

    static ProjectFragment projectFragment(MainActivity main) {
        // The cast fails if the pager's adapter is not a BaseFragmentPagerAdapter or page 0 is not
        // a ProjectFragment.
        return (ProjectFragment) ((BaseFragmentPagerAdapter) pager(main).getAdapter()).getFragment(0);
    }

    static CircleMenuLayout wheel(MainActivity main) {
        return projectFragment(main).getView().findViewById(R.id.clm_menulayout);
    }

    /** The badge of the wheel entry at pos. */
    static TextView badge(MainActivity main, int pos) {
        // views holds the wheel's entry views by position, which the tests use from 0 to 4.
        return wheel(main).views.get(pos).findViewById(R.id.tv_todo_number);
    }

    /** A shown dialog whose message is msg, or null. */
    static android.app.AlertDialog dialogWith(String msg) {
        // Returns the first recorded dialog that is an AlertDialog, still showing and whose
        // message equals msg. A null msg throws NullPointerException, and a null message compares
        // as the text "null".
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof android.app.AlertDialog && d.isShowing()
                    && msg.equals(String.valueOf(shadowOf((android.app.AlertDialog) d).getMessage()))) {
                return (android.app.AlertDialog) d;
            }
        }
        return null;
    }
}
