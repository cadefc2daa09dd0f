package com.mivanor.css.supervise;

import com.mivanor.css.utils.SpUtils;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.malinskiy.superrecyclerview.SuperRecyclerView;
import com.mivanor.css.JobTestBase;
import com.mivanor.css.R;
import com.mivanor.css.bean.GetUserPermissions;
import com.mivanor.css.utils.ConstantUtils;
import com.mivanor.css.utils.JsonUtils;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Logs in through the REST stand-in as LoginActivity does, and drives the supervise screens. */
abstract class SuperviseTestBase extends JobTestBase {
    /** 周督办 (督查科, SUPERVISE_ADD) sends the seeded items; 吴科长 (住建科) and 郑主任 (交通科) receive them. */
    static final String ORIGINATOR = "13812000001", HOUSING = "13812000002", TRAFFIC = "13812000003";

    static String token;

    static void login(String loginid) throws Exception {
        login(RuntimeEnvironment.getApplication(), loginid);
        token = SpUtils.getInstance(RuntimeEnvironment.getApplication()).getString("token", null);
    }

    static List<GetUserPermissions.Permission> permissions(String sole) throws Exception {
        JsonObject answer = JsonParser.parseString(call("GET", ConstantUtils.getUserPermissions + "/" + sole, null)).getAsJsonObject();
        return new ArrayList<>(JsonUtils.ToGson(answer.get("msg").toString(), GetUserPermissions.class).permissions);
    }

    /** A request as the logged-in user; returns the whole answer. */
    static JsonObject api(String method, String url, String json) throws Exception {
        return JsonParser.parseString(call(method, url, json)).getAsJsonObject();
    }

    /** A supervise item as its originator sees it. */
    JsonObject item(String id) {
        return server.find("supervises", "supervise_id", id);
    }

    JsonObject son(String id) {
        return server.find("supervise_sons", "supervise_son_id", id);
    }

    static String call(String method, String url, String json) throws Exception {
        return JobTestBase.call(method, url, token, json);
    }

    static RecyclerView recycler(Fragment f) {
        return ((SuperRecyclerView) f.getView().findViewById(R.id.super_recycler_view)).getRecyclerView();
    }

    /** The rows a list holds, each bound afresh ("" while the no-data overlay covers it). */
    static String rows(Fragment f) {
        RecyclerView rv = recycler(f);
        if (rv.getAdapter() == null || noData(f)) return "";
        return all(rv);
    }

    /** The no-data overlay (laid over the list by the load-state frame) is up. */
    static boolean noData(Fragment f) {
        ViewGroup frame = (ViewGroup) f.getView().findViewById(R.id.super_recycler_view).getParent();
        return frame.getChildAt(2).getVisibility() == View.VISIBLE;
    }

    static View bound(RecyclerView rv, int i) {
        RecyclerView.Adapter ad = rv.getAdapter();
        RecyclerView.ViewHolder h = ad.createViewHolder(rv, ad.getItemViewType(i));
        ad.bindViewHolder(h, i);
        return h.itemView;
    }

    /** A freshly bound row that shows the text. */
    static View row(Fragment f, String text) {
        RecyclerView rv = recycler(f);
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) if (texts(bound(rv, i)).contains(text)) return bound(rv, i);
        return null;
    }

    /** The laid-out row that shows the text, scrolled into view. */
    static View child(RecyclerView rv, String text) {
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) if (texts(bound(rv, i)).contains(text)) rv.scrollToPosition(i);
        rv.requestLayout();
        idle();
        for (int i = 0; i < rv.getChildCount(); i++) if (texts(rv.getChildAt(i)).contains(text)) return rv.getChildAt(i);
        return null;
    }

    static String all(RecyclerView rv) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; rv.getAdapter() != null && i < rv.getAdapter().getItemCount(); i++) sb.append(texts(bound(rv, i))).append("|");
        return sb.toString();
    }

    /** Taps (or long-presses) the row that shows the text. */
    static void tap(RecyclerView rv, String text, boolean longPress) {
        View row = child(rv, text);
        float x = row.getLeft() + 5, y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        if (longPress) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
        rv.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    /** Presses 是 in the latest two-button dialog (Util.showDialog puts it on the left). */
    static void dialogYes() {
        android.app.Dialog d = ShadowDialog.getLatestDialog();
        TextView b = d.findViewById(android.R.id.button2);
        tap((b.getText().toString().equals("是") ? b : (TextView) d.findViewById(android.R.id.button1)));
        idle();
    }

    static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    static void click(Activity a, int id) {
        tap(a.findViewById(id));
        idle();
    }

    /** Confirms the time picker popup as it opens (its wheels start at today). */
    static void pickTime(Activity a) {
        tap(shadowOf(a.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_submit));
        idle();
    }

    static <T extends Activity> T follow(Activity from, Class<T> c) {
        Intent next = nextStarted(from);
        assertEquals(c.getName(), next.getComponent().getClassName());
        return launch(c, next);
    }

    /** Hands a finished screen's result back to the screen that started it. */
    static void result(Activity from, Intent started, Activity done) {
        shadowOf(from).receiveResult(started, shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
        idle();
    }

    static boolean shown(Activity a, int id) {
        return a.findViewById(id).isShown();
    }

    static String screen(Activity a) {
        return texts(a.getWindow().getDecorView());
    }

    static FragmentActivity host(FragmentActivity a, Fragment f) {
        a.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commitNow();
        idle();
        return a;
    }
}
