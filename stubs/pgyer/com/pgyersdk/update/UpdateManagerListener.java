// Stand-in for the Pgyer SDK's UpdateManagerListener (com.pgyersdk.update), which can't be had
// here: the answer to PgyUpdateManager.register, on the main looper. There is no download server,
// so startDownloadTask only logs.
package com.pgyersdk.update;

import android.app.Activity;
import android.util.Log;

import com.pgyersdk.javabean.AppBean;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class UpdateManagerListener {

    public abstract void onUpdateAvailable(String result);

    public abstract void onNoUpdateAvailable();

    public static AppBean getAppBeanFromString(String result) {
        try {
            return new AppBean(new JSONObject(result).optString("downloadURL"));
        } catch (JSONException e) {
            return new AppBean("");
        }
    }

    public static void startDownloadTask(Activity activity, String url) {
        Log.i("PgyUpdateManager", "no download server; not downloading " + url);
    }
}
