/*
 * Robolectric helpers for the supervision screens, which find a list fragment by page and status,
 * read and tap its rows, and drive pickers, dialogs, returned results and started screens. Helpers
 * that tap, confirm or hand back a result end with idle(), so the main looper runs the queued work
 * before the test asserts. Text lookups match substrings. Where a loop keeps scanning after a
 * match, the last match wins; where it returns early, the first match wins.
 */
package com.mivanor.css.oversee;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.malinskiy.superrecyclerview.SuperRecyclerView;
import com.mivanor.css.JobTestBase;
import com.mivanor.css.R;
import com.mivanor.css.ui.Supervise.InstructionChildFragment;
import com.mivanor.css.ui.Supervise.InstructionsParentFragment;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

abstract class OverseeTestBase extends JobTestBase {

    /** The list page of the matters screen: page 0 督办 / 1 批示, type -1 编辑中, 1 进行中, 2 已完成. */
    static InstructionChildFragment list(FragmentActivity a, int page, String type) {
        // The parent is matched by its task_type argument, which is page + 1 as a string, so page
        // 1 matches "2". If several parents match, the last one wins; if none does, parent stays
        // null and the next loop throws a NullPointerException.
        InstructionsParentFragment parent = null;
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (f instanceof InstructionsParentFragment && f.getArguments().getString("task_type").equals("" + (page + 1))) parent = (InstructionsParentFragment) f;
        }
        // The child is chosen by its "type" argument, compared as a string (for example "-1"); if
        // no child matches, the method returns null.
        for (Fragment f : parent.getChildFragmentManager().getFragments()) {
            if (type.equals(f.getArguments().getString("type"))) return (InstructionChildFragment) f;
        }
        return null;
    }

    static RecyclerView recycler(Fragment f) {
        // The RecyclerView is the one wrapped by the SuperRecyclerView of that fragment's layout.
        return ((SuperRecyclerView) f.getView().findViewById(R.id.super_recycler_view)).getRecyclerView();
    }

    static String rows(Fragment f) {
        RecyclerView rv = recycler(f);
        // the empty state covers the list (its old rows stay behind it)
        android.view.ViewGroup frame = (android.view.ViewGroup) f.getView().findViewById(R.id.super_recycler_view).getParent();
        // The list counts as empty only when its parent is the base_fl_load frame and that frame's
        // child at index 2 is visible; any other parent layout is read as never empty.
        boolean empty = frame.getId() == R.id.base_fl_load && frame.getChildAt(2).getVisibility() == View.VISIBLE;
        // A missing adapter also yields "", so a caller polling for text keeps waiting until a
        // filled, non-empty list shows it.
        return rv.getAdapter() == null || empty ? "" : texts(rv);
    }

    static void waitRow(Fragment f, String text) throws Exception {
        // The test keeps polling rows() through waitFor until the text appears.
        waitFor(text, () -> rows(f).contains(text));
    }

    /** Taps (or long-presses) the row that shows the text. */
    static void tap(Fragment f, String text, boolean longPress) {
        tap(recycler(f), text, longPress);
    }

    static void tap(RecyclerView rv, String text, boolean longPress) {
        View row = null;
        // Only children currently attached to the RecyclerView are searched, and the last matching
        // row wins; if none matches, row stays null and the next line throws.
        for (int i = 0; i < rv.getChildCount(); i++) if (texts(rv.getChildAt(i)).contains(text)) row = rv.getChildAt(i);
        // The touch lands 5 px inside the row's left edge at its vertical middle, in the
        // RecyclerView's own coordinates, because getLeft and getTop are relative to the parent.
        float x = row.getLeft() + 5, y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Advancing the main looper clock past the long-press timeout lets the pending long-press
        // callback fire before the UP event arrives; with a 400 ms timeout, for example, it idles
        // 500 ms.
        if (longPress) shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
        // UP reuses down time t, so both events form a single gesture.
        rv.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    /** Clicks the nearest ancestor with the id of the text view showing the text. */
    static void clickRow(View root, String text, int rowId) {
        View v = find(root, text);
        StringBuilder path = new StringBuilder();
        // The loop climbs from the matching text view until an ancestor contains a view with
        // rowId, and it records each class name so that a failure message shows the path it
        // walked.
        while (v.findViewById(rowId) == null) {
            path.append(v.getClass().getSimpleName()).append('/');
            if (!(v.getParent() instanceof View)) throw new AssertionError("no row around " + text + ": " + path);
            v = (View) v.getParent();
        }
        // The tap goes to the first rowId view inside that ancestor. If the ancestor holds several
        // such views, this need not be the one around the text.
        tap(v.findViewById(rowId));
        idle();
    }

    static View find(View root, String text) {
        // The search is depth-first and checks the view itself before its children, returning the
        // first TextView whose text contains the string.
        if (root instanceof android.widget.TextView && ((android.widget.TextView) root).getText().toString().contains(text)) return root;
        if (root instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
                View hit = find(((android.view.ViewGroup) root).getChildAt(i), text);
                if (hit != null) return hit;
            }
        }
        return null;
    }

    static View root(Activity a) {
        return a.getWindow().getDecorView();
    }

    /** Picks the deadline as the time picker offers it (today) and confirms. */
    static void pickTime(Activity a, int id) {
        // Tapping the field opens the picker popup. Its submit button is then pressed without
        // moving the wheels, so the value it first offers is confirmed.
        tap(a.findViewById(id));
        android.widget.PopupWindow pw = shadowOf(a.getApplication()).getLatestPopupWindow();
        tap(pw.getContentView().findViewById(R.id.tv_submit));
        idle();
    }

    /** Hands a started screen's result back to the screen that started it. */
    static void result(Activity from, Intent started, Activity picker) {
        // The picker's result code and intent are delivered to the starting screen as the result
        // of the intent it started.
        shadowOf(from).receiveResult(started, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        idle();
    }

    /** Types the text into the latest action dialog and confirms it. */
    static void confirmDialog(String text) {
        // Only the most recently shown dialog is used, so the action that opens it must come just
        // before this call.
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((android.widget.EditText) d.findViewById(R.id.et_base_dialog_edit)).setText(text);
        tap(d.findViewById(R.id.tv_right_bt_base_dialog_edit));
        idle();
    }

    /** Presses the positive button of the latest two-button dialog. */
    static void dialogYes() {
        // button1 is the framework id for an AlertDialog's positive button.
        tap(org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(android.R.id.button1));
        idle();
    }

    /** The screen's own view with the id (not one inside a list row). */
    static View own(View v, int id) {
        if (v.getId() == id) return v;
        // AdapterView subtrees are skipped so that an id reused in list rows is not returned.
        // RecyclerView is not an AdapterView, so its rows are still searched.
        if (v instanceof android.view.ViewGroup && !(v instanceof android.widget.AdapterView)) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                View hit = own(((android.view.ViewGroup) v).getChildAt(i), id);
                if (hit != null) return hit;
            }
        }
        return null;
    }

    static boolean toast(String text) {
        // String.valueOf turns a missing toast into "null" instead of throwing, so a check for any
        // ordinary text is simply false.
        return String.valueOf(toastText()).contains(text);
    }

    static <T extends Activity> T follow(Activity from, Class<T> c) {
        Intent next = nextStarted(from);
        // The started intent must target class c. It is then launched as is, so its extras reach
        // the new screen; if nothing was started, next is null and this throws.
        org.junit.Assert.assertEquals(c.getName(), next.getComponent().getClassName());
        return launch(c, next);
    }
}
