/*
 * Shows short, long, centred and icon toasts. Each method creates and shows a new Toast
 * immediately, so it has to be called on a thread with a Looper, normally the main thread.
 */
package com.mivanor.css.utils;

import android.content.Context;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

public class ToastUtils {

    public static void shortgmsg(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public static void longmsg(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
    }

    public static void centermsg(Context context, String msg) {
        Toast toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * Centred toast with a success (true) or failure (false) icon above the text.
     */
    public static void imgmsg(Context context, String msg, boolean success) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        // A custom view replaces the default toast view, so the platform toast_frame drawable is
        // set here to keep the usual toast background.
        layout.setBackgroundResource(android.R.drawable.toast_frame);
        ImageView iv = new ImageView(context);
        // Platform drawables mark the outcome: a checked box for success and a delete icon for
        // failure.
        iv.setImageResource(success ? android.R.drawable.checkbox_on_background : android.R.drawable.ic_delete);
        TextView tv = new TextView(context);
        tv.setText(msg);
        layout.addView(iv);
        layout.addView(tv);
        Toast toast = new Toast(context);
        toast.setView(layout);
        // The custom toast is centred on screen with no offset, like centermsg.
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.show();
    }
}
