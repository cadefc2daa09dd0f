package com.mivanor.css.my;

import com.mivanor.css.JobTestBase;
import android.content.Context;
import android.content.Intent;

import com.mivanor.css.R;
import com.mivanor.css.ui.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Logs in through the REST stand-in (password 123456) and stores what LoginActivity stores; opens the My tab. */
final class MyLogin {
    private MyLogin() {
    }

    static void as(Context context, String loginid) throws Exception {
        JobTestBase.login(context, loginid);
    }

    /** Logged in as loginid: the home screen with its My tab (MyFragment) chosen. */
    static MainActivity myTab(String loginid) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        as(app, loginid);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup().get();
        JobTestBase.tap(main.findViewById(R.id.rl_my));
        return main;
    }
}
