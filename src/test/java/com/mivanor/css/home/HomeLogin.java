package com.mivanor.css.home;

import com.mivanor.css.JobTestBase;
import android.content.Context;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.mivanor.css.utils.SpUtils;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

/** Logs in through the REST stand-in and stores what LoginActivity stores. */
final class HomeLogin {
    private HomeLogin() {
    }

    /** The msg the stand-in answers to GET path for the stored token. */
    static JsonElement get(Context context, String path) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://server.example:8060/dhyt_rj/api" + path).openConnection();
        c.setRequestProperty("Authorization", SpUtils.getInstance(context).getString("token", ""));
        try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            return JsonParser.parseString(s.next()).getAsJsonObject().get("msg");
        }
    }

    static void as(Context context, String loginid) throws Exception {
        JobTestBase.login(context, loginid);
    }
}
