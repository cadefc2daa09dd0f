/*
 * Helpers shared by the qingshi tests: they log in, build permission beans, insert request items
 * into the ApiServer's applys table and read their status back. They also pass a child activity's
 * result to its parent and read private fields by reflection. Table access is done while holding
 * s.db, the lock the tests also use when they change server rows.
 */
package com.mivanor.css.qingshi;

import com.mivanor.css.JobTestBase;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.mivanor.css.bean.GetUserPermissions;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import apiserver.ApiServer;

import static org.robolectric.Shadows.shadowOf;

/** Logging in as LoginActivity does, request items in a given state, and small reflection helpers. */
final class Qingshi {
    /**
     * Static counter for apply ids, starting at 10500 and rising across every item inserted in the
     * same JVM, so no two items share an id.
     */
    private static int next = 10500;

    /** POST /login and store what LoginActivity stores. */
    static void login(Context context, String loginid) throws Exception {
        JobTestBase.login(context, loginid);
    }

    static ArrayList<GetUserPermissions.Permission> permissions(String... names) {
        ArrayList<GetUserPermissions.Permission> list = new ArrayList<>();
        for (String n : names) {
            // Permission is an inner class, so each bean needs its own enclosing
            // GetUserPermissions instance.
            GetUserPermissions.Permission p = new GetUserPermissions().new Permission();
            p.sole_name = n;
            list.add(p);
        }
        return list;
    }

    /** An item of 周科员 (城建办) to 督查室 in the given status, dated now, with dispatched departments (id, status). */
    static JsonObject apply(ApiServer s, String title, String status, String... deps) {
        JsonObject a = new JsonObject();
        String id = String.valueOf(next++);
        a.addProperty("apply_id", id);
        a.addProperty("title", title);
        a.addProperty("des", title + "的内容");
        a.addProperty("apply_type_id", "1");
        a.addProperty("apply_user", "10001");
        a.addProperty("apply_unit", "10011");
        a.addProperty("receive_unit", "11");
        a.addProperty("status", status);
        // Timestamps are seconds since the epoch, and the deadline below adds 86400 seconds, one
        // day.
        a.addProperty("insert_time", String.valueOf(System.currentTimeMillis() / 1000));
        a.add("files", new JsonArray());
        a.add("records", new JsonArray());
        JsonArray list = new JsonArray();
        // deps is read in pairs of department id and status, so an odd length throws at deps[i +
        // 1]. For id "10500" and deps ("12","0","13","1"), the apply_unit_id values are the string
        // joins "105000" and "105002".
        for (int i = 0; i < deps.length; i += 2) {
            JsonObject d = new JsonObject();
            d.addProperty("apply_id", id);
            d.addProperty("apply_unit_id", id + i);
            d.addProperty("department_id", deps[i]);
            // The department name is copied from the server's departments row whose department_id
            // matches.
            d.addProperty("unit_name", ApiServer.str(s.find("departments", "department_id", deps[i]), "department_name"));
            d.addProperty("assign_time", String.valueOf(System.currentTimeMillis() / 1000));
            d.addProperty("deadline", String.valueOf(System.currentTimeMillis() / 1000 + 86400));
            d.addProperty("status", deps[i + 1]);
            d.add("records", new JsonArray());
            list.add(d);
        }
        a.add("departments", list);
        synchronized (s.db) {
            s.table("applys").add(a);
        }
        return a;
    }

    static String status(ApiServer s, JsonObject a) {
        synchronized (s.db) {
            // Looks the item up again by apply_id, so the status it returns reflects any change
            // the app made on the server.
            return ApiServer.str(s.find("applys", "apply_id", ApiServer.str(a, "apply_id")), "status");
        }
    }

    /** Hands the finished child's result to the parent that started it. */
    static void deliver(Activity parent, Intent started, Activity child) {
        // Reads the child's result code and Intent from its shadow and delivers them to the parent
        // using the Intent that started the child.
        shadowOf(parent).receiveResult(started, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    @SuppressWarnings("unchecked")
    static <T> T field(Object o, String name) throws Exception {
        // Walks up from the runtime class, so fields declared in a superclass are found; the most
        // derived declaration wins, and NoSuchFieldException is thrown once Object has been
        // passed.
        for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                // The cast is unchecked, so a wrong T shows up as a ClassCastException where the
                // caller uses the value.
                return (T) f.get(o);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }

    static int size(Object o, String listField) throws Exception {
        return ((List<?>) field(o, listField)).size();
    }
}
