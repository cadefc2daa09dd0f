// Stand-in for the Pgyer SDK's PgyUpdateManager (com.pgyersdk.update), which can't be had here:
// the latest version comes from the system property pgyer.latestVersion (a versionCode, or a
// dotted versionName such as 1.2.0) and the download address from pgyer.downloadURL. A newer one
// than the installed package gets onUpdateAvailable(json); anything else onNoUpdateAvailable().
package com.pgyersdk.update;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

public class PgyUpdateManager {

    public static void register(final Activity activity, final UpdateManagerListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                String latest = System.getProperty("pgyer.latestVersion");
                String json = null;
                try {
                    PackageInfo info = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
                    boolean code = latest != null && latest.matches("\\d+");
                    if (latest != null && (code ? Integer.parseInt(latest) > info.versionCode
                            : compare(latest, info.versionName) > 0)) {
                        json = new JSONObject().put(code ? "versionCode" : "versionName", latest)
                                .put("downloadURL", System.getProperty("pgyer.downloadURL", "")).toString();
                    }
                } catch (Exception e) {
                    // unreadable version: no update
                }
                if (json != null) listener.onUpdateAvailable(json);
                else listener.onNoUpdateAvailable();
            }
        });
    }

    private static int compare(String a, String b) {
        String[] x = a.split("\\."), y = (b == null ? "" : b).split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? Integer.parseInt(x[i]) : 0, q = i < y.length && !y[i].isEmpty() ? Integer.parseInt(y[i]) : 0;
            if (p != q) return p < q ? -1 : 1;
        }
        return 0;
    }
}
