package com.mivanor.css.stats;

import com.mivanor.css.JobTestBase;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.PopupWindow;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mivanor.css.R;
import com.mivanor.css.utils.SpUtils;
import com.mivanor.css.view.TimePickerView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;


import static org.robolectric.Shadows.shadowOf;

/** Logs in through the REST stand-in as LoginActivity does, asks it what a screen asks, and works the month pickers. */
final class Stats {
    private Stats() {
    }

    static void login(Context context, String loginid) throws Exception {
        JobTestBase.login(context, loginid);
    }

    /** The whole answer of the stand-in to GET path (with query) for the stored token. */
    static JsonObject get(Context context, String path) throws Exception {
        String token = SpUtils.getInstance(context).getString("token", "");
        return JsonParser.parseString(JobTestBase.call("GET", JobTestBase.API + path, token, null)).getAsJsonObject();
    }

    /** Opens the picker behind the view, turns it to the month and submits (or cancels). */
    static void pick(View opener, int year, int month, boolean submit) {
        JobTestBase.tap(opener);
        PopupWindow pw = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View content = pw.getContentView();
        TimePickerView tpv = content.findViewById(R.id.tpv_base);
        tpv.setTime(String.format("%04d年%02d月01日", year, month));
        NumberPicker p = (NumberPicker) tpv.getChildAt(0);
        tpv.onValueChange(p, p.getValue(), p.getValue());
        JobTestBase.tap(content.findViewById(submit ? R.id.tv_submit : R.id.tv_cancle));
    }

    /** A plain host for a fragment nothing in the app hosts. */
    static FragmentActivity host(Fragment f) {
        FragmentActivity a = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        a.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commitNow();
        return a;
    }
}
