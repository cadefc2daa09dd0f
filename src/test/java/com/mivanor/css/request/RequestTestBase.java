package com.mivanor.css.request;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.malinskiy.superrecyclerview.SuperRecyclerView;
import com.mivanor.css.JobTestBase;
import com.mivanor.css.R;
import com.mivanor.css.bean.GetUserPermissions;
import com.mivanor.css.ui.request.RequestActivity;
import com.mivanor.css.ui.request.RequestFragment;
import com.mivanor.css.utils.SpUtils;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/** Logs in as one of the request users (seed-request.json) and drives the request screens (a tall screen shows whole lists). */
@org.robolectric.annotation.Config(qualifiers = "w360dp-h2400dp")
abstract class RequestTestBase extends JobTestBase {
    static final String SENDER = "13813000001", RECEIVER = "13813000002", CLERK = "13813000003", LEADER = "13813000004",
            HANDLER = "13813000005", READER = "13813000006";

    /** Logs in through the stand-in and stores what LoginActivity stores. */
    static void login(String loginid) throws Exception {
        Context c = RuntimeEnvironment.getApplication();
        SpUtils.getInstance(c).clear();
        login(c, loginid);
    }

    static JsonObject call(String method, String path, String body) throws Exception {
        String token = SpUtils.getInstance(RuntimeEnvironment.getApplication()).getString("token", "");
        return JsonParser.parseString(JobTestBase.call(method, API + path, token, body)).getAsJsonObject();
    }

    /** Opens the request list as the home dashboard does: with the user's APPLY permissions. */
    static RequestActivity openList(String loginid) throws Exception {
        login(loginid);
        GetUserPermissions p = new Gson().fromJson(call("GET", "/getUserPermissions/APPLY", null).get("msg"), GetUserPermissions.class);
        Intent i = new Intent(RuntimeEnvironment.getApplication(), RequestActivity.class);
        i.putExtra("permissions", (Serializable) p.permissions);
        return launch(RequestActivity.class, i);
    }

    /** The tab of that type (-1 编辑中, 1 进行中, 2 已完成). */
    static RequestFragment tab(FragmentActivity a, String type) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (f instanceof RequestFragment && type.equals(f.getArguments().getString("type"))) return (RequestFragment) f;
        }
        return null;
    }

    static RecyclerView recycler(View root) {
        return ((SuperRecyclerView) root.findViewById(R.id.super_recycler_view)).getRecyclerView();
    }

    static String rows(Fragment f) {
        RecyclerView rv = recycler(f.getView());
        // the no-data view covers the list (its old rows stay behind it)
        View frame = f.getView().findViewById(R.id.base_fl_load);
        boolean noData = frame != null && ((ViewGroup) frame).getChildAt(2).isShown();
        return rv.getAdapter() == null || noData || !f.getView().findViewById(R.id.super_recycler_view).isShown() ? "" : texts(rv);
    }

    static void waitRow(Fragment f, String text) throws Exception {
        waitFor(text, () -> rows(f).contains(text));
    }

    /** Taps (or long-presses) the row that shows the text. */
    static void tap(RecyclerView rv, String text, boolean longPress) {
        View row = null;
        for (int i = 0; i < rv.getChildCount(); i++) if (texts(rv.getChildAt(i)).contains(text)) row = rv.getChildAt(i);
        float x = row.getLeft() + 5, y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        if (longPress) shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
        rv.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    static View find(View root, String text) {
        if (root instanceof TextView && ((TextView) root).getText().toString().contains(text)) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View hit = find(((ViewGroup) root).getChildAt(i), text);
                if (hit != null) return hit;
            }
        }
        return null;
    }

    static boolean toast(String text) {
        return String.valueOf(toastText()).contains(text);
    }

    static void waitToast(String text) throws Exception {
        waitFor("toast " + text, () -> toast(text));
    }

    /** Presses the right (positive) button of the latest two-button dialog. */
    static void dialogYes() {
        tap(ShadowDialog.getLatestDialog().findViewById(android.R.id.button1));
        idle();
    }

    /** Hands a started screen's result back to the screen that started it. */
    static void result(Activity from, Intent started, Activity child) {
        shadowOf(from).receiveResult(started, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        idle();
    }

    /** A file outside the app's data, as a picker app would hand back. */
    static java.io.File file(String name, String text) throws Exception {
        java.io.File f = new java.io.File(java.nio.file.Files.createTempDirectory("req").toFile(), name);
        java.nio.file.Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return f;
    }

    /** Picks a photo from the album through the screen's picker dialog. */
    static void pickPhoto(Activity a, int buttonId, java.io.File photo) {
        tap(a.findViewById(buttonId));
        tap(ShadowDialog.getLatestDialog().findViewById(android.R.id.button2));
        Intent pick = nextStarted(a);
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(photo)));
        idle();
    }

    /** Hands a file back the way the third-party picker screens do (onNewIntent with path and type). */
    static void handBack(Activity a, String path, String type) throws Exception {
        java.lang.reflect.Method m = a.getClass().getDeclaredMethod("onNewIntent", Intent.class);
        m.setAccessible(true);
        m.invoke(a, new Intent().putExtra("path", path).putExtra("type", type));
        idle();
    }

    static Intent waitStarted(Activity a) throws Exception {
        final Intent[] i = new Intent[1];
        waitFor("a screen to start", () -> (i[0] = nextStarted(a)) != null);
        return i[0];
    }

    static boolean shown(Activity a, int id) {
        return a.findViewById(id).isShown();
    }
}
