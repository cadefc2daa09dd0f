package com.mivanor.css.oversee;

import android.content.Context;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mivanor.css.bean.GetUserPermissions;
import com.mivanor.css.utils.ConstantUtils;
import com.mivanor.css.utils.JsonUtils;
import com.mivanor.css.utils.UserUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** Logs in through the REST stand-in and stores what LoginActivity stores. */
final class Session {
    static final String CHIEF = "13800000001", CLERK = "13800000002", SECRETARY = "13811000001", LOWER = "13811000002", BUREAU = "13811000003";

    static String token;

    static void login(Context context, String loginid) throws Exception {
        String body = "{\"loginid\":\"" + loginid + "\",\"password\":\"e10adc3949ba59abbe56e057f20f883e\"}";
        JsonObject answer = JsonParser.parseString(call("POST", ConstantUtils.login, body)).getAsJsonObject();
        token = answer.getAsJsonObject("msg").get("token").getAsString();
        UserUtil.initUserInfo(context, answer.get("msg").toString());
    }

    /** The OVERSEE permissions, as ProjectFragment passes them to SupervisionMattersActivity. */
    static List<GetUserPermissions.Permission> permissions() throws Exception {
        JsonObject answer = JsonParser.parseString(call("GET", ConstantUtils.getUserPermissions + "/OVERSEE", null)).getAsJsonObject();
        return new ArrayList<>(JsonUtils.ToGson(answer.get("msg").toString(), GetUserPermissions.class).permissions);
    }

    /** Creates a task as the logged-in user, as the add screens would: status 1 assigns it to the department. */
    static String add(String taskType, String title, String status, String department) throws Exception {
        long deadline = System.currentTimeMillis() / 1000 + 7 * 86400;
        call("POST", ConstantUtils.overseeAdd, "{\"status\":\"" + status + "\",\"title\":\"" + title + "\",\"task_type\":\"" + taskType
                + "\",\"details\":\"详情" + title + "\",\"expectCompleteTime\":\"" + deadline + "\",\"department_id\":\"" + department + "\"}");
        JsonObject list = JsonParser.parseString(call("GET", ConstantUtils.overseeList + "?task_type=" + taskType + "&type=" + ("1".equals(status) ? "1" : "-1")
                + "&title=" + java.net.URLEncoder.encode(title, "UTF-8") + "&start_time=0&end_time=" + deadline + "&pageIndex=1&pageSize=20&is_all=0", null)).getAsJsonObject();
        return list.getAsJsonObject("msg").getAsJsonArray("posts").get(0).getAsJsonObject().get("id").getAsString();
    }

    /** The id of the sub-task of task overseeId that the department or person executes. */
    static String son(apiserver.ApiServer s, String overseeId, String executor) {
        for (com.google.gson.JsonElement e : s.table("oversee_sons")) {
            JsonObject o = e.getAsJsonObject();
            if (overseeId.equals(o.get("oversee_id").getAsString()) && (executor.equals(apiserver.ApiServer.str(o, "executor_perform_id"))
                    || executor.equals(apiserver.ApiServer.str(o, "executor")))) return o.get("id").getAsString();
        }
        return null;
    }

    static String call(String method, String url, String json) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestMethod(method);
        if (token != null) c.setRequestProperty("Authorization", token);
        if (json != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            try (OutputStream os = c.getOutputStream()) {
                os.write(json.getBytes(StandardCharsets.UTF_8));
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = c.getInputStream()) {
            byte[] b = new byte[4096];
            for (int n; (n = in.read(b)) > 0; ) out.write(b, 0, n);
        }
        return out.toString("UTF-8");
    }
}
