/*
 * Finds one row of the server's group_members table by group and user id, returning the first
 * match, or null when that user is not in the group.
 */
package com.mivanor.css.chat;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import apiserver.ApiServer;

/** Reads the stand-in's group memberships. */
final class ChatGroups {
    private ChatGroups() {
    }

    static JsonObject member(ApiServer s, String group, String user) {
        for (JsonElement e : s.table("group_members")) {
            JsonObject m = e.getAsJsonObject();
            if (group.equals(ApiServer.str(m, "group_id")) && user.equals(ApiServer.str(m, "user_id"))) return m;
        }
        return null;
    }
}
