package com.mivanor.css;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonParser;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.lidroid.xutils.HttpUtils;
import com.mivanor.css.utils.ConstantUtils;
import com.mivanor.css.utils.SpUtils;
import com.mivanor.css.utils.UserUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

import apiserver.ApiServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Starts the REST stand-in and drives screens the way the app reaches them. */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTestBase {
    protected ApiServer server;

    @Before
    public void startServer() throws Exception {
        // each test starts from the seeded store
        server = ApiServer.start(8060);
        server.reset();
        ApiServer.start(8080).reset();
        // SpUtils keeps the first context's preferences for the life of the process; each test has its own app.
        Field sp = SpUtils.class.getDeclaredField("sp");
        sp.setAccessible(true);
        sp.set(null, null);
        // the first image decode of a run goes on the main thread: a first one on a worker aborted the JVM
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        BitmapFactory.decodeStream(new ByteArrayInputStream(png.toByteArray()));
    }

    /**
     * Lets the requests this test started finish before the next test: their answers are posted to the main
     * looper, which Robolectric clears after the test, and must not land in the next one.
     */
    @After
    public void awaitRequests() throws Exception {
        long end = System.currentTimeMillis() + 15000;
        // idle twice in a row: a dispatcher that has just taken a request may still look parked
        while (System.currentTimeMillis() < end) {
            boolean idle = !requestsRunning();
            Thread.sleep(20);
            if (idle && !requestsRunning()) return;
        }
    }

    /** Runs the main looper until no request is in flight and all answers are delivered (the screen has settled). */
    protected static void settle() throws Exception {
        waitFor("the requests", () -> !requestsRunning());
        idle();
    }

    private static boolean requestsRunning() throws Exception {
        Field f = HttpUtils.class.getDeclaredField("POOL");
        f.setAccessible(true);
        ThreadPoolExecutor pool = (ThreadPoolExecutor) f.get(null);
        if (pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()) return true;
        // Volley: a dispatcher is busy while its queue holds a request or it is not parked waiting for the next
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (!t.getClass().getName().startsWith("com.android.volley.")) continue;
            if (t.getState() != Thread.State.WAITING) return true;
            for (Field q : t.getClass().getDeclaredFields()) {
                if (!BlockingQueue.class.isAssignableFrom(q.getType())) continue;
                q.setAccessible(true);
                if (!((BlockingQueue<?>) q.get(t)).isEmpty()) return true;
            }
        }
        return false;
    }

    /** The app's default environment, where the tests' own requests go. */
    public static final String API = "http://server.example:8060/dhyt_rj/api";

    /** Logs in through the REST stand-in as a seeded user (password 123456) and stores what LoginActivity stores. */
    public static void login(Context context, String loginid) throws Exception {
        String body = call("POST", ConstantUtils.login, null, "{\"loginid\":\"" + loginid + "\",\"password\":\"e10adc3949ba59abbe56e057f20f883e\"}");
        UserUtil.initUserInfo(context, JsonParser.parseString(body).getAsJsonObject().get("msg").toString());
    }

    /** The chat login of a user on this device (any other logged out first), as LoginActivity makes it after the app login. */
    public static void chatLogin(String userId) {
        EMClient.getInstance().logout(true);
        final boolean[] ok = new boolean[1];
        EMClient.getInstance().login(userId, "pwd", new EMCallBack() {
            @Override
            public void onSuccess() {
                ok[0] = true;
            }

            @Override
            public void onError(int code, String error) {
                throw new AssertionError(error);
            }

            @Override
            public void onProgress(int progress, String status) {
            }
        });
        idle();
        if (!ok[0]) throw new AssertionError("chat login");
    }

    /** Sends a request to the REST stand-in (the token as Authorization, the body if any) and returns the answer's body. */
    public static String call(String method, String url, String token, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestMethod(method);
        if (token != null) c.setRequestProperty("Authorization", token);
        if (body != null) {
            c.setDoOutput(true);
            try (OutputStream os = c.getOutputStream()) {
                os.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        try (Scanner in = new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A")) {
            return in.hasNext() ? in.next() : "";
        }
    }

    /** Creates the activity and, as Android does, starts and resumes it only if it did not finish in onCreate. */
    protected static <T extends Activity> T launch(Class<T> c, Intent intent) {
        ActivityController<T> ac = Robolectric.buildActivity(c, intent).create();
        if (!ac.get().isFinishing()) ac.start().postCreate(null).resume().visible();
        idle();
        return ac.get();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (HTTP answers arrive from worker threads). */
    protected static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            idle();
            if (condition.call()) return;
            Thread.sleep(20);
        }
        fail("timed out waiting for " + what + " (latest toast: " + toastText() + ")");
    }

    /**
     * Taps a view as a user would: fails unless the laid-out screen shows it, and each view it lies in, with a
     * non-zero size, and it draws something there, then clicks it.
     */
    public static void tap(View v) {
        idle();
        assertShown(v, name(v));
        if (!drawsSomething(v)) fail("can't tap " + name(v) + ": nothing shows in it (no background, image or text)");
        v.performClick();
        idle();
    }

    /** Taps row {@code position} of a list as a user would (see {@link #tap}): the row must show, then the list handles it. */
    public static void tapRow(android.widget.AdapterView<?> list, int position) {
        idle();
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        if (row == null) fail("row " + position + " of " + name(list) + " is not laid out");
        assertShown(row, "row " + position + " of " + name(list));
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        idle();
    }

    /** Fails unless v and each view it lies in show with a non-zero size. */
    private static void assertShown(View v, String what) {
        for (View p = v; p != null; p = p.getParent() instanceof View ? (View) p.getParent() : null) {
            if (!p.isShown() || p.getWidth() == 0 || p.getHeight() == 0) {
                fail("can't tap " + what + ": " + (p == v ? "it" : "it lies in " + name(p) + ", which")
                        + " shows at " + p.getWidth() + "x" + p.getHeight() + (p.isShown() ? "" : ", hidden"));
            }
        }
    }

    /** Whether v, or a visible view inside it, draws a background, an image or a text (custom views draw their own). */
    private static boolean drawsSomething(View v) {
        android.graphics.drawable.Drawable bg = v.getBackground();
        if (bg != null && !(bg instanceof android.graphics.drawable.ColorDrawable && ((android.graphics.drawable.ColorDrawable) bg).getAlpha() == 0)) return true;
        if (v instanceof android.widget.ImageView) return ((android.widget.ImageView) v).getDrawable() != null;
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            return t.getText().length() > 0 || t.getHint() != null || java.util.Arrays.stream(t.getCompoundDrawables()).anyMatch(d -> d != null);
        }
        if (!(v instanceof ViewGroup)) return !v.getClass().getName().startsWith("android.");
        for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            View child = ((ViewGroup) v).getChildAt(i);
            if (child.getVisibility() == View.VISIBLE && drawsSomething(child)) return true;
        }
        return false;
    }

    private static String name(View v) {
        try {
            return v.getId() == View.NO_ID ? v.getClass().getSimpleName() : v.getResources().getResourceEntryName(v.getId());
        } catch (RuntimeException e) {
            return v.getClass().getSimpleName();
        }
    }

    protected static Intent nextStarted(Activity a) {
        return shadowOf(a).getNextStartedActivity();
    }

    /** The text of the latest toast, plain or with a custom view. */
    protected static String toastText() {
        Toast t = ShadowToast.getLatestToast();
        if (t == null) return null;
        return t.getView() == null ? ShadowToast.getTextOfLatestToast() : texts(t.getView());
    }

    /** The laid-out row of a list that shows the text, or null. */
    public static View shownRow(ViewGroup list, String text) {
        idle();
        for (int i = 0; i < list.getChildCount(); i++) if (texts(list.getChildAt(i)).contains(text)) return list.getChildAt(i);
        return null;
    }

    /** All texts under a view, joined by newlines. */
    protected static String texts(View v) {
        StringBuilder sb = new StringBuilder();
        if (v instanceof TextView) sb.append(((TextView) v).getText()).append('\n');
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) sb.append(texts(((ViewGroup) v).getChildAt(i)));
        }
        return sb.toString();
    }
}
