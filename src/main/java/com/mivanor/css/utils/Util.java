package com.mivanor.css.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

import com.mivanor.css.listener.DialogButtonOnClickListener;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;

/**
 * Static helpers shared by the screens: sizes, dialogs, files.
 */
public class Util {

    /**
     * Opens the file list screen. type: 0 image, 1 video, 2 audio, 3 word, 4 pdf, 5 sheet,
     * 6 template, 7 cad. nameList may be null.
     */
    public static void openFileListActivity(Context context, int type, ArrayList<String> urlList,
                                            ArrayList<String> nameList) {
        // by name, so this package does not depend on the ui package
        Intent intent = new Intent().setClassName(context, "com.mivanor.css.ui.BaseShowFileListActivity");
        intent.putExtra("type", type);
        intent.putStringArrayListExtra("urlList", urlList);
        intent.putStringArrayListExtra("nameList", nameList);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Dims (0.7f) or restores (1f) the activity window behind a popup.
     */
    public static void setScreenAlpha(Activity activity, float alpha) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = alpha;
        activity.getWindow().setAttributes(lp);
    }

    /**
     * A progress dialog with the message; not shown (see showDialog(Dialog, Context)).
     */
    public static Dialog createProgressDialog(Context context, String msg) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage(msg);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    /**
     * Two-button dialog. A click dismisses it, then calls the button's listener (may be null).
     */
    public static void showDialog(Context context, String msg, String leftText, String rightText,
                                  final DialogButtonOnClickListener leftListener,
                                  final DialogButtonOnClickListener rightListener) {
        if (!isActivityRun(context)) {
            return;
        }
        final AlertDialog dialog = new AlertDialog.Builder(context).setMessage(msg)
                .setNegativeButton(leftText, null).setPositiveButton(rightText, null).create();
        dialog.show();
        bindButton(dialog, dialog.getButton(AlertDialog.BUTTON_NEGATIVE), leftListener);
        bindButton(dialog, dialog.getButton(AlertDialog.BUTTON_POSITIVE), rightListener);
    }

    private static void bindButton(final Dialog dialog, View button, final DialogButtonOnClickListener listener) {
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (listener != null) {
                    listener.onClick(v);
                }
            }
        });
    }

    /**
     * Shows the dialog only while the context is a live activity.
     */
    public static void showDialog(Dialog dialog, Context context) {
        if (dialog != null && isActivityRun(context)) {
            dialog.show();
        }
    }

    public static int getScreenWidth(Context context) {
        return getMetrics(context).widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return getMetrics(context).heightPixels;
    }

    private static DisplayMetrics getMetrics(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(dm);
        return dm;
    }

    public static boolean isActivityRun(Context context) {
        if (!(context instanceof Activity)) {
            return false;
        }
        Activity activity = (Activity) context;
        return !activity.isFinishing() && !activity.isDestroyed();
    }

    /**
     * Decodes a local image file; null when it can't be read.
     */
    public static Bitmap getLoacalBitmap(String path) {
        try {
            FileInputStream in = new FileInputStream(path);
            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Server switch: every static String field of obj's class that starts with oldHost gets
     * newHost in its place (the URLs were built from the host at class init).
     */
    public static void replaceClassFieldHost(Object obj, String oldHost, String newHost) {
        for (Field field : obj.getClass().getDeclaredFields()) {
            int mod = field.getModifiers();
            if (field.getType() != String.class || !Modifier.isStatic(mod) || Modifier.isFinal(mod)) {
                continue;
            }
            try {
                field.setAccessible(true);
                String value = (String) field.get(obj);
                if (value != null && value.startsWith(oldHost)) {
                    field.set(obj, newHost + value.substring(oldHost.length()));
                }
            } catch (IllegalAccessException e) {
                UtilLog.e("Util", "replaceClassFieldHost " + field.getName() + ": " + e);
            }
        }
    }

    public static void copyFile(String from, String to) {
        try {
            InputStream in = new FileInputStream(from);
            try {
                OutputStream out = new FileOutputStream(to);
                try {
                    copy(in, out);
                } finally {
                    out.close();
                }
            } finally {
                in.close();
            }
        } catch (Exception e) {
            UtilLog.e("Util", "copyFile " + from + " -> " + to + ": " + e);
        }
    }

    /** Copies the rest of the input to the output; closes neither. */
    public static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
    }
}
