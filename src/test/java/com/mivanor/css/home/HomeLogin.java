package com.mivanor.css.home;

import com.mivanor.css.JobTestBase;
import android.content.Context;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.mivanor.css.utils.SpUtils;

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
}
