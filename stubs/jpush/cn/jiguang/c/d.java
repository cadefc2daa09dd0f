// Stand-in for JCore's logger (cn.jiguang.c), which can't be had here: c/g/e(tag, message) log at
// debug/warn/error level.
package cn.jiguang.c;

import android.util.Log;

public class d {
    public static void c(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void g(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
