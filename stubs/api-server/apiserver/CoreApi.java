// Part of the REST stand-in (see ApiServer): log-in, the friend list and the push id.
package apiserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import apiserver.ApiServer.ApiError;

import java.text.Collator;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

class CoreApi {
    static void register(final ApiServer s) {
        // password login {loginid, password: MD5}, or the other app's login {loginType:"1", jt_user_key, jt_user_id}
        s.route("POST /login", false, r -> {
            JsonObject user;
            if ("1".equals(r.get("loginType"))) {
                user = s.find("users", "jt_user_id", r.need("jt_user_id"));
                if (user == null || !r.need("jt_user_key").equals(ApiServer.str(user, "jt_user_key"))) {
                    throw new ApiError("500", "未找到关联的账号");
                }
            } else {
                user = s.find("users", "loginid", r.need("loginid"));
                if (user == null || !r.need("password").equalsIgnoreCase(ApiServer.str(user, "password"))) {
                    throw new ApiError("500", "用户名或密码错误");
                }
            }
            JsonObject msg = new JsonObject();
            msg.addProperty("token", s.newToken(user));
            JsonObject u = user.deepCopy();
            u.remove("departments");
            u.remove("jt_user_key");
            msg.add("user", u);
            msg.add("unit", s.find("units", "unit_id", ApiServer.str(user, "unit_id")));
            msg.add("departments", user.has("departments") ? user.get("departments") : new JsonArray());
            return msg;
        });

        s.route("GET /friends", true, r -> {
            JsonArray friends = new JsonArray();
            String me = ApiServer.str(r.user, "user_id");
            for (JsonElement e : s.table("friendships")) {
                JsonObject f = e.getAsJsonObject();
                if (!me.equals(ApiServer.str(f, "user_id"))) continue;
                JsonObject u = s.find("users", "user_id", ApiServer.str(f, "friend_user_id"));
                if (u == null) continue;
                JsonObject row = new JsonObject();
                for (String k : new String[]{"user_id", "user_pic", "name", "title"}) row.add(k, u.get(k));
                friends.add(row);
            }
            // sorted by pinyin: the contacts tab groups consecutive rows by their initial
            List<JsonElement> rows = new ArrayList<>();
            friends.forEach(rows::add);
            Collator byPinyin = Collator.getInstance(Locale.CHINA);
            rows.sort((a, b) -> byPinyin.compare(ApiServer.str(a.getAsJsonObject(), "name"), ApiServer.str(b.getAsJsonObject(), "name")));
            JsonArray sorted = new JsonArray();
            rows.forEach(sorted::add);
            JsonObject msg = new JsonObject();
            msg.add("friends", sorted);
            return msg;
        });

        // {app_type, registration_id}; "[clear]" clears it
        s.route("PUT /userJPushId", true, r -> {
            String id = r.need("registration_id");
            r.user.addProperty("registration_id", "[clear]".equals(id) ? "" : id);
            r.user.addProperty("app_type", r.get("app_type"));
            return "";
        });
    }
}
