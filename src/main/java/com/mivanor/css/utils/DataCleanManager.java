/*
 * Empties the databases and shared_prefs folders under the app's data directory. It deletes
 * recursively but only removes their contents.
 */
package com.mivanor.css.utils;

import android.content.Context;

import java.io.File;

/**
 * Logout wipe of the app's private data folders.
 */
public class DataCleanManager {

    /** deletes everything under /data/data/<package>/databases */
    public static void cleanDatabases(Context context) {
        deleteContents(new File(context.getApplicationInfo().dataDir, "databases"));
    }

    /** deletes everything under /data/data/<package>/shared_prefs */
    public static void cleanSharedPreference(Context context) {
        deleteContents(new File(context.getApplicationInfo().dataDir, "shared_prefs"));
    }

    static void deleteContents(File dir) {
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            // Children go first because File.delete fails on a non-empty directory.
            if (f.isDirectory()) {
                deleteContents(f);
            }
            // The result of delete is ignored. Entries that can't be deleted stay without any
            // error.
            f.delete();
        }
    }
}
