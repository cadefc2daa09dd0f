// Part of the REST stand-in (see ApiServer): my page, profile, signature and settings.
package apiserver;

import com.google.gson.JsonObject;
import apiserver.ApiServer.ApiError;

import java.util.List;

class MyApi {
    static void register(final ApiServer s) {
        // the whole body: {errcode, msg: {user}}
        s.route("GET /me", true, r -> {
            JsonObject u = r.user.deepCopy();
            u.remove("password");
            u.remove("jt_user_key");
            JsonObject msg = new JsonObject();
            msg.add("user", u);
            return whole(msg);
        });

        s.route("POST /head", true, r -> {
            r.user.addProperty("user_pic", file(r.files.get("head"), "头像"));
            return "";
        });

        // the whole body: {errcode, msg: {personal_profile}}
        s.route("GET /personalProfile/{user_id}", true, r -> {
            JsonObject u = s.find("users", "user_id", r.get("user_id"));
            if (u == null) throw new ApiError("500", "用户不存在");
            JsonObject msg = new JsonObject();
            msg.addProperty("personal_profile", ApiServer.str(u, "personal_profile"));
            return whole(msg);
        });

        s.route("POST /updatePersonalProfile", true, r -> {
            String text = r.get("personal_profile");
            if (text == null) throw new ApiError("500", "缺少参数personal_profile");
            r.user.addProperty("personal_profile", text);
            return "";
        });

        s.route("POST /updateUserSignature", true, r -> {
            r.user.addProperty("signature", file(r.files.get("file"), "签名"));
            return signature(r.user);
        });

        s.route("GET /getUserSignature", true, r -> signature(r.user));

        // {oldPassword, newPassword}, both MD5
        s.route("PUT /updatePassword", true, r -> {
            if (!r.need("oldPassword").equalsIgnoreCase(ApiServer.str(r.user, "password"))) {
                throw new ApiError("500", "原密码错误");
            }
            r.user.addProperty("password", r.need("newPassword").toLowerCase());
            return "";
        });

        s.route("POST /feedback", true, r -> {
            String content = r.get("content");
            if (content == null || content.trim().isEmpty()) throw new ApiError("500", "反馈内容不能为空");
            JsonObject f = new JsonObject();
            f.addProperty("feedback_id", String.valueOf(s.table("feedbacks").size() + 1));
            f.addProperty("user_id", ApiServer.str(r.user, "user_id"));
            f.addProperty("content", content);
            s.table("feedbacks").add(f);
            return "";
        });

        // {zone, phone, phone_code[, password: MD5]}: the code must be the last one the SMS service sent there
        s.route("PUT /verifyNewPhone", true, r -> {
            String password = r.get("password");
            if (password != null && !password.equalsIgnoreCase(ApiServer.str(r.user, "password"))) {
                throw new ApiError("500", "密码错误");
            }
            String zone = r.need("zone").replace("+", "").trim(), phone = r.need("phone").trim();
            RegisterApi.checkCode(zone, phone, r.need("phone_code"));
            JsonObject other = s.find("users", "loginid", phone);
            if (other != null && other != r.user) throw new ApiError("500", "该手机号已被注册");
            r.user.addProperty("loginid", phone);
            return "";
        });
    }

    private static ApiServer.Whole whole(JsonObject msg) {
        JsonObject body = new JsonObject();
        body.addProperty("errcode", "200");
        body.add("msg", msg);
        return new ApiServer.Whole(body);
    }

    private static String file(List<String> urls, String what) throws ApiError {
        if (urls == null || urls.isEmpty()) throw new ApiError("500", "缺少" + what + "图片");
        return urls.get(0);
    }

    private static JsonObject signature(JsonObject user) {
        JsonObject msg = new JsonObject();
        String url = ApiServer.str(user, "signature");
        msg.addProperty("signature", url == null ? "" : url);
        return msg;
    }
}
