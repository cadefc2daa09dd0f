package com.mivanor.css.approval;

import com.mivanor.css.JobTestBase;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import com.google.gson.Gson;
import com.mivanor.css.bean.KeyProjectList;

import org.robolectric.RuntimeEnvironment;


import apiserver.ApiServer;

/** Logs in through the REST stand-in and stores what LoginActivity stores; reads lists as the user sees them. */
final class Session {
    private Session() {
    }

    static void login(String loginid) throws Exception {
        JobTestBase.login(RuntimeEnvironment.getApplication(), loginid);
    }

    /** A project of the store as the app parses it from the project list. */
    static KeyProjectList.Projects project(ApiServer s, String id) {
        String json = "{\"projectList\":[" + s.find("projects", "project_id", id) + "]}";
        return new Gson().fromJson(json, KeyProjectList.class).projectList.get(0);
    }

    /** The texts of each row of a list (header and footer views left out). */
    static String rows(AdapterView<?> list) {
        ListAdapter a = (ListAdapter) list.getAdapter();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; a != null && i < a.getCount(); i++) {
            if (a.isEnabled(i)) sb.append(text(a.getView(i, null, list))).append("|");
        }
        return sb.toString();
    }

    static String text(View v) {
        StringBuilder sb = new StringBuilder();
        if (v.getVisibility() != View.VISIBLE) return "";
        if (v instanceof android.widget.TextView) sb.append(((android.widget.TextView) v).getText()).append(' ');
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) sb.append(text(((android.view.ViewGroup) v).getChildAt(i)));
        }
        return sb.toString();
    }
}
