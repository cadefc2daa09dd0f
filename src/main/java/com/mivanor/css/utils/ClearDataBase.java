/*
 * Adds up the bytes under the internal and external cache directories recursively and formats the
 * total. It empties both directories through DataCleanManager.deleteContents, which leaves the
 * directories themselves in place.
 */
package com.mivanor.css.utils;

import android.content.Context;

import java.io.File;
import java.util.Locale;

/**
 * Size and removal of the app's caches (internal and external).
 */
public class ClearDataBase {

    /** e.g. "0KB", "1.25MB" */
    public static String getTotalCacheSize(Context context) throws Exception {
        long size = getSize(context.getCacheDir()) + getSize(context.getExternalCacheDir());
        double kb = size / 1024.0;
        // Example: 1,310,720 bytes is 1280 KB, which is not under 1024, so it becomes 1.25 MB and
        // is shown as "1.25MB".
        if (kb < 1024) {
            return String.format(Locale.US, "%.0fKB", kb);
        }
        double mb = kb / 1024;
        if (mb < 1024) {
            return String.format(Locale.US, "%.2fMB", mb);
        }
        return String.format(Locale.US, "%.2fGB", mb / 1024);
    }

    public static void clearAllCache(Context context) {
        DataCleanManager.deleteContents(context.getCacheDir());
        DataCleanManager.deleteContents(context.getExternalCacheDir());
    }

    private static long getSize(File file) {
        // A null directory, such as a missing external cache, counts as 0 bytes.
        if (file == null || !file.exists()) {
            return 0;
        }
        if (!file.isDirectory()) {
            return file.length();
        }
        long size = 0;
        File[] files = file.listFiles();
        // listFiles returns null for an unreadable directory, which then adds nothing.
        if (files != null) {
            for (File f : files) {
                size += getSize(f);
            }
        }
        return size;
    }
}
