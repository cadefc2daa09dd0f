package com.mivanor.css.stats;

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
import com.mivanor.css.utils.UserUtil;
import com.mivanor.css.view.TimePickerView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

import static org.robolectric.Shadows.shadowOf;

/** Logs in through the REST stand-in as LoginActivity does, asks it what a screen asks, and works the month pickers. */
final class Stats {
    private static final String API = "http://server.example:8060/dhyt_rj/api";

    private Stats() {
    }

    static void login(Context context, String loginid) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(API + "/login").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        try (OutputStream os = c.getOutputStream()) {
            os.write(("{\"loginid\":\"" + loginid + "\",\"password\":\"e10adc3949ba59abbe56e057f20f883e\"}").getBytes(StandardCharsets.UTF_8));
        }
        UserUtil.initUserInfo(context, read(c).get("msg").toString());
    }

    /** The whole answer of the stand-in to GET path (with query) for the stored token. */
    static JsonObject get(Context context, String path) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(API + path).openConnection();
        c.setRequestProperty("Authorization", SpUtils.getInstance(context).getString("token", ""));
        return read(c);
    }

    private static JsonObject read(HttpURLConnection c) throws Exception {
        try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            return JsonParser.parseString(s.next()).getAsJsonObject();
        }
    }

    /** Opens the picker behind the view, turns it to the month and submits (or cancels). */
    static void pick(View opener, int year, int month, boolean submit) {
        opener.performClick();
        PopupWindow pw = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View content = pw.getContentView();
        TimePickerView tpv = content.findViewById(R.id.tpv_base);
        tpv.setTime(String.format("%04d年%02d月01日", year, month));
        NumberPicker p = (NumberPicker) tpv.getChildAt(0);
        tpv.onValueChange(p, p.getValue(), p.getValue());
        content.findViewById(submit ? R.id.tv_submit : R.id.tv_cancle).performClick();
    }

    /** A plain host for a fragment nothing in the app hosts. */
    static FragmentActivity host(Fragment f) {
        FragmentActivity a = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        a.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commitNow();
        return a;
    }
}
