// Part of the REST stand-in (see ApiServer): contacts, friends and groups.
// Tables: friendships {user_id, friend_user_id} (one row each way), groups {group_id, group_name,
// em_group_id, user_id (owner), comment, create_time, max_users_count}, group_members {group_id,
// user_id, is_show}, news {user_id, is_read}. As the real server does, it keeps each group, its name and
// members, on the chat server (EMChatServer) under em_group_id.
package apiserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.hyphenate.chat.EMChatServer;
import apiserver.ApiServer.ApiError;

import java.util.ArrayList;
import java.util.List;

import java.util.Iterator;

class ChatApi {
    static void register(final ApiServer s) {
        s.afterReset(() -> {
            EMChatServer.reset();
            for (JsonElement e : s.table("groups")) toChat(s, e.getAsJsonObject());
        });

        s.route("GET /otherUser/{user_id}", true, r -> person(s, r, s.find("users", "user_id", r.get("user_id"))));

        // the phone is the login id
        s.route("GET /findUserByPhone/{phone}", true, r -> person(s, r, s.find("users", "loginid", r.get("phone").trim())));

        s.route("DELETE /friend/{friendId}", true, r -> {
            String me = ApiServer.str(r.user, "user_id"), other = r.get("friendId");
            if (!isFriend(s, me, other)) throw new ApiError("500", "对方不是您的好友");
            remove(s.table("friendships"), "user_id", me, "friend_user_id", other);
            remove(s.table("friendships"), "user_id", other, "friend_user_id", me);
            return "";
        });

        // accepting a request: friend_user_id is the requester
        s.route("POST /friendship", true, r -> {
            String me = ApiServer.str(r.user, "user_id"), other = r.need("friend_user_id");
            if (s.find("users", "user_id", other) == null || other.equals(me)) throw new ApiError("500", "用户不存在");
            if (isFriend(s, me, other)) throw new ApiError("500", "已经是好友");
            s.table("friendships").add(pair("user_id", me, "friend_user_id", other));
            s.table("friendships").add(pair("user_id", other, "friend_user_id", me));
            return "";
        });

        // {phones: "n1,n2,,n4"}: the registered users among those numbers, the caller left out
        s.route("POST /matchPhonebook", true, r -> {
            String me = ApiServer.str(r.user, "user_id");
            JsonArray users = new JsonArray();
            String phones = r.get("phones");
            for (String p : (phones == null ? "" : phones).split(",")) {
                String phone = p.replaceAll("[^0-9]", "").replaceFirst("^86(?=1\\d{10}$)", "");
                JsonObject u = phone.isEmpty() ? null : s.find("users", "loginid", phone);
                if (u == null || me.equals(ApiServer.str(u, "user_id"))) continue;
                JsonObject row = new JsonObject();
                row.addProperty("user_id", Integer.parseInt(ApiServer.str(u, "user_id")));
                row.add("name", u.get("name"));
                row.add("user_pic", u.get("user_pic"));
                row.add("loginid", u.get("loginid"));
                row.addProperty("is_friend", isFriend(s, me, ApiServer.str(u, "user_id")) ? 1 : 0);
                users.add(row);
            }
            JsonObject msg = new JsonObject();
            msg.add("users", users);
            return msg;
        });

        // the caller's groups
        s.route("GET /groups", true, r -> {
            JsonArray groups = new JsonArray();
            for (JsonElement e : s.table("groups")) {
                JsonObject g = e.getAsJsonObject();
                if (member(s, ApiServer.str(g, "group_id"), ApiServer.str(r.user, "user_id")) == null) continue;
                JsonObject row = new JsonObject();
                for (String k : new String[]{"group_id", "group_name", "em_group_id"}) row.add(k, g.get(k));
                groups.add(row);
            }
            JsonObject msg = new JsonObject();
            msg.add("groups", groups);
            return msg;
        });

        // {group_name, users: [user_id...]}; the caller owns it and is a member
        s.route("POST /group", true, r -> {
            String name = r.need("group_name").trim();
            JsonElement users = r.json.get("users");
            if (name.isEmpty() || users == null || !users.isJsonArray() || users.getAsJsonArray().size() == 0) {
                throw new ApiError("500", "群组名称和成员不能为空");
            }
            int id = 5000;
            for (JsonElement e : s.table("groups")) id = Math.max(id, e.getAsJsonObject().get("group_id").getAsInt());
            id++;
            String me = ApiServer.str(r.user, "user_id");
            JsonObject g = new JsonObject();
            g.addProperty("group_id", id);
            g.addProperty("group_name", name);
            g.addProperty("em_group_id", "em" + id);
            g.addProperty("user_id", Integer.parseInt(me));
            g.addProperty("comment", "");
            g.addProperty("create_time", (int) (System.currentTimeMillis() / 1000));
            g.addProperty("max_users_count", 200);
            s.table("groups").add(g);
            s.table("group_members").add(memberRow(id, me));
            for (JsonElement u : users.getAsJsonArray()) {
                if (s.find("users", "user_id", u.getAsString()) == null) throw new ApiError("500", "用户不存在");
                if (!u.getAsString().equals(me)) s.table("group_members").add(memberRow(id, u.getAsString()));
            }
            toChat(s, g);
            return "";
        });

        // answered whole: {errcode, msg, group}
        s.route("GET /group/{group_id}/{with_users}", true, r -> {
            JsonObject g = group(s, r.get("group_id"));
            JsonObject mine = member(s, r.get("group_id"), ApiServer.str(r.user, "user_id"));
            if (mine == null) throw new ApiError("500", "您不在该群组中");
            JsonObject group = g.deepCopy();
            group.add("is_show", mine.get("is_show"));
            JsonArray users = new JsonArray();
            for (JsonElement e : s.table("group_members")) {
                JsonObject m = e.getAsJsonObject();
                if (!r.get("group_id").equals(ApiServer.str(m, "group_id"))) continue;
                JsonObject u = s.find("users", "user_id", ApiServer.str(m, "user_id"));
                JsonObject row = new JsonObject();
                row.addProperty("user_id", Integer.parseInt(ApiServer.str(u, "user_id")));
                row.add("name", u.get("name"));
                row.add("user_pic", u.get("user_pic"));
                users.add(row);
            }
            group.addProperty("users_count", users.size());
            if ("1".equals(r.get("with_users"))) group.add("users", users);
            JsonObject body = new JsonObject();
            body.addProperty("errcode", "200");
            body.addProperty("msg", "");
            body.add("group", group);
            return new ApiServer.Whole(body);
        });

        // form group_name, group_id: owner only
        s.route("PUT /groupName", true, r -> {
            JsonObject g = owned(s, r);
            g.addProperty("group_name", r.need("group_name"));
            toChat(s, g);
            return "";
        });

        // form group_id, is_show "1"/"0": the caller's own setting
        s.route("PUT /groupIsShow", true, r -> {
            group(s, r.need("group_id"));
            JsonObject mine = member(s, r.get("group_id"), ApiServer.str(r.user, "user_id"));
            String show = r.need("is_show");
            if (mine == null) throw new ApiError("500", "您不在该群组中");
            if (!show.equals("0") && !show.equals("1")) throw new ApiError("500", "is_show只能是0或1");
            mine.addProperty("is_show", Integer.parseInt(show));
            return "";
        });

        s.route("DELETE /group/{group_id}", true, r -> {
            JsonObject g = owned(s, r);
            s.table("groups").remove(g);
            remove(s.table("group_members"), "group_id", r.get("group_id"), null, null);
            EMChatServer.removeGroup(ApiServer.str(g, "em_group_id"));
            return "";
        });

        // unread news of the caller
        s.route("GET /queryNewsCount", true, r -> {
            int n = 0;
            for (JsonElement e : s.table("news")) {
                JsonObject o = e.getAsJsonObject();
                if (ApiServer.str(r.user, "user_id").equals(ApiServer.str(o, "user_id")) && !"1".equals(ApiServer.str(o, "is_read"))) n++;
            }
            JsonObject msg = new JsonObject();
            msg.addProperty("news", n);
            return msg;
        });
    }

    /** GetOtherUser: {user: {...the user's public fields, appraise_score, is_friend}}. */
    private static JsonObject person(ApiServer s, ApiServer.Req r, JsonObject u) throws ApiError {
        if (u == null) throw new ApiError("500", "用户不存在");
        JsonObject user = new JsonObject();
        for (String k : new String[]{"user_id", "name", "title", "unit_id", "unit_name", "user_pic", "sex"}) user.add(k, u.get(k));
        user.addProperty("appraise_score", u.has("appraise_score") ? u.get("appraise_score").getAsInt() : 0);
        user.addProperty("appraise_count", u.has("appraise_count") ? u.get("appraise_count").getAsInt() : 0);
        user.addProperty("is_friend", isFriend(s, ApiServer.str(r.user, "user_id"), ApiServer.str(u, "user_id")) ? 1 : 0);
        JsonObject msg = new JsonObject();
        msg.add("user", user);
        return msg;
    }

    private static boolean isFriend(ApiServer s, String me, String other) {
        for (JsonElement e : s.table("friendships")) {
            JsonObject f = e.getAsJsonObject();
            if (me.equals(ApiServer.str(f, "user_id")) && other.equals(ApiServer.str(f, "friend_user_id"))) return true;
        }
        return false;
    }

    private static JsonObject group(ApiServer s, String id) throws ApiError {
        JsonObject g = s.find("groups", "group_id", id);
        if (g == null) throw new ApiError("500", "群组不存在");
        return g;
    }

    /** The group named by group_id, if the caller owns it. */
    private static JsonObject owned(ApiServer s, ApiServer.Req r) throws ApiError {
        JsonObject g = group(s, r.need("group_id"));
        if (!ApiServer.str(r.user, "user_id").equals(ApiServer.str(g, "user_id"))) throw new ApiError("500", "不是群主不可修改");
        return g;
    }

    private static JsonObject member(ApiServer s, String group, String user) {
        for (JsonElement e : s.table("group_members")) {
            JsonObject m = e.getAsJsonObject();
            if (group.equals(ApiServer.str(m, "group_id")) && user.equals(ApiServer.str(m, "user_id"))) return m;
        }
        return null;
    }

    /** Puts the group, with its name and members, on the chat server. */
    private static void toChat(ApiServer s, JsonObject g) {
        List<String> members = new ArrayList<>();
        for (JsonElement e : s.table("group_members")) {
            if (ApiServer.str(g, "group_id").equals(ApiServer.str(e.getAsJsonObject(), "group_id"))) members.add(ApiServer.str(e.getAsJsonObject(), "user_id"));
        }
        EMChatServer.putGroup(ApiServer.str(g, "em_group_id"), ApiServer.str(g, "group_name"), members);
    }

    private static JsonObject memberRow(int group, String user) {
        JsonObject m = pair("group_id", String.valueOf(group), "user_id", user);
        m.addProperty("is_show", 0);
        return m;
    }

    private static JsonObject pair(String k1, String v1, String k2, String v2) {
        JsonObject o = new JsonObject();
        o.addProperty(k1, v1);
        o.addProperty(k2, v2);
        return o;
    }

    /** Removes the rows whose k1 is v1 and (if k2 is given) k2 is v2. */
    private static void remove(JsonArray table, String k1, String v1, String k2, String v2) {
        for (Iterator<JsonElement> it = table.iterator(); it.hasNext(); ) {
            JsonObject o = it.next().getAsJsonObject();
            if (v1.equals(ApiServer.str(o, k1)) && (k2 == null || v2.equals(ApiServer.str(o, k2)))) it.remove();
        }
    }
}
