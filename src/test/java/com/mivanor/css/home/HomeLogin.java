package com.mivanor.css.home;

import com.mivanor.css.JobTestBase;
import android.content.Context;
import android.os.Looper;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.mivanor.css.utils.SpUtils;

import static org.robolectric.Shadows.shadowOf;


/** Logs in through the REST stand-in and stores what LoginActivity stores. */
final class HomeLogin {
    private HomeLogin() {
    }

    /** The msg the stand-in answers to GET path for the stored token. */
    static JsonElement get(Context context, String path) throws Exception {
        String token = SpUtils.getInstance(context).getString("token", "");
        return JsonParser.parseString(JobTestBase.call("GET", JobTestBase.API + path, token, null)).getAsJsonObject().get("msg");
    }

    static void as(Context context, String loginid) throws Exception {
        JobTestBase.login(context, loginid);
    }

    /** The chat login of that user, as LoginActivity makes it after the app login. */
    static void chat(String userId) {
        EMClient.getInstance().login(userId, "pwd", new EMCallBack() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onError(int code, String error) {
                throw new AssertionError(error);
            }

            @Override
            public void onProgress(int progress, String status) {
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
    }
}
