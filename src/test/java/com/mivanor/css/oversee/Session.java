/*
 * Logs a seeded user in, keeps the stored token, and sends authenticated REST calls that read the
 * OVERSEE permissions, create tasks and find sub-task ids in the server's table. login must run
 * before permissions, add or call, because they all send the static token, which is shared across
 * the package's tests and replaced at each login.
 */
package com.mivanor.css.oversee;

import com.mivanor.css.JobTestBase;
import com.mivanor.css.utils.SpUtils;
import android.content.Context;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mivanor.css.bean.GetUserPermissions;
import com.mivanor.css.utils.ConstantUtils;
import com.mivanor.css.utils.JsonUtils;

import java.util.ArrayList;
import java.util.List;

/** Logs in through the REST stand-in and stores what LoginActivity stores. */
final class Session {
    /**
     * These are the login ids of the seeded users.
     */
    static final String CHIEF = "13800000001", CLERK = "13800000002", SECRETARY = "13811000001", LOWER = "13811000002", BUREAU = "13811000003";

    /**
     * Being static, the token survives between tests until the next login replaces it.
     */
    static String token;

    static void login(Context context, String loginid) throws Exception {
        JobTestBase.login(context, loginid);
        // The token is read back from SpUtils with a null default, so if login stored none, later
        // calls send null.
        token = SpUtils.getInstance(context).getString("token", null);
    }

    /** The OVERSEE permissions, as ProjectFragment passes them to SupervisionMattersActivity. */
    static List<GetUserPermissions.Permission> permissions() throws Exception {
        // The "msg" member is re-serialised and mapped by JsonUtils into GetUserPermissions, and
        // its list is copied into a new ArrayList.
        JsonObject answer = JsonParser.parseString(call("GET", ConstantUtils.getUserPermissions + "/OVERSEE", null)).getAsJsonObject();
        return new ArrayList<>(JsonUtils.ToGson(answer.get("msg").toString(), GetUserPermissions.class).permissions);
    }

    /** Creates a task as the logged-in user, as the add screens would: status 1 assigns it to the department. */
    static String add(String taskType, String title, String status, String department) throws Exception {
        // The deadline is in seconds, 7 × 86400 = 604800 s from now, and the same value becomes
        // end_time of the list query so the new task falls inside its window.
        long deadline = System.currentTimeMillis() / 1000 + 7 * 86400;
        call("POST", ConstantUtils.overseeAdd, "{\"status\":\"" + status + "\",\"title\":\"" + title + "\",\"task_type\":\"" + taskType
                + "\",\"details\":\"详情" + title + "\",\"expectCompleteTime\":\"" + deadline + "\",\"department_id\":\"" + department + "\"}");
        // Status "1" searches list type "1" and any other status searches type "-1", filtering by
        // the URL-encoded title.
        JsonObject list = JsonParser.parseString(call("GET", ConstantUtils.overseeList + "?task_type=" + taskType + "&type=" + ("1".equals(status) ? "1" : "-1")
                + "&title=" + java.net.URLEncoder.encode(title, "UTF-8") + "&start_time=0&end_time=" + deadline + "&pageIndex=1&pageSize=20&is_all=0", null)).getAsJsonObject();
        // The first post is taken as the new task, so if several tasks share the title, the id is
        // whichever one the server lists first.
        return list.getAsJsonObject("msg").getAsJsonArray("posts").get(0).getAsJsonObject().get("id").getAsString();
    }

    /** The id of the sub-task of task overseeId that the department or person executes. */
    static String son(apiserver.ApiServer s, String overseeId, String executor) {
        for (com.google.gson.JsonElement e : s.table("oversee_sons")) {
            JsonObject o = e.getAsJsonObject();
            // A row matches when its oversee_id equals overseeId and either executor_perform_id or
            // executor equals executor; the first such row wins, and null means none matched.
            if (overseeId.equals(o.get("oversee_id").getAsString()) && (executor.equals(apiserver.ApiServer.str(o, "executor_perform_id"))
                    || executor.equals(apiserver.ApiServer.str(o, "executor")))) return o.get("id").getAsString();
        }
        return null;
    }

    static String call(String method, String url, String json) throws Exception {
        return JobTestBase.call(method, url, token, json);
    }
}
