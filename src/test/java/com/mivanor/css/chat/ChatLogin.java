package com.mivanor.css.chat;

import com.mivanor.css.JobTestBase;
import android.content.Context;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.domain.EaseUser;
import com.mivanor.css.BaseHelper;
import com.mivanor.css.easeui.db.MivaNorUserDao;
import com.mivanor.css.utils.UserUtil;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** Logs in as LoginActivity does: the app login stored by UserUtil, the chat login, the friends in the user table. */
final class ChatLogin {
    private ChatLogin() {
    }

    static void as(Context context, String loginid) throws Exception {
        JsonObject msg = call("POST", "/login", null,
                "{\"loginid\":\"" + loginid + "\",\"password\":\"e10adc3949ba59abbe56e057f20f883e\"}").getAsJsonObject("msg");
        UserUtil.initUserInfo(context, msg.toString());
        JsonObject user = msg.getAsJsonObject("user");
        String id = user.get("user_id").getAsString();
        chat(id);
        BaseHelper.getInstance().setCurrentUserName(id);
        List<EaseUser> list = new ArrayList<>();
        for (com.google.gson.JsonElement e : call("GET", "/friends", msg.get("token").getAsString(), null)
                .getAsJsonObject("msg").getAsJsonArray("friends")) {
            EaseUser u = new EaseUser(e.getAsJsonObject().get("user_id").getAsString());
            u.setNick(e.getAsJsonObject().get("name").getAsString());
            list.add(u);
        }
        new MivaNorUserDao(context).add(list);
    }

    /** Chat login only (another user on this device: the chat stand-in plays the server). */
    static void chat(String userId) {
        EMClient.getInstance().logout(true);
        final boolean[] ok = new boolean[1];
        EMClient.getInstance().login(userId, "pwd", new EMCallBack() {
            @Override
            public void onSuccess() {
                ok[0] = true;
            }

            @Override
            public void onError(int code, String error) {
                throw new AssertionError(error);
            }

            @Override
            public void onProgress(int progress, String status) {
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        if (!ok[0]) throw new AssertionError("chat login");
    }

    /** A text message from one user to another (single chat) or a group, sent by that user's client. */
    static void send(String from, String to, String text, boolean group) {
        chat(from);
        EMMessage m = EMMessage.createTxtSendMessage(text, to);
        if (group) m.setChatType(EMMessage.ChatType.GroupChat);
        EMClient.getInstance().chatManager().sendMessage(m);
        EMClient.getInstance().logout(true);
    }

    /** The first view of that type under root, depth first. */
    static <T extends android.view.View> T first(android.view.View root, Class<T> c) {
        if (c.isInstance(root)) return c.cast(root);
        if (root instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
                T t = first(((android.view.ViewGroup) root).getChildAt(i), c);
                if (t != null) return t;
            }
        }
        return null;
    }

    static JsonObject call(String method, String path, String token, String body) throws Exception {
        return JsonParser.parseString(JobTestBase.call(method, JobTestBase.API + path, token, body)).getAsJsonObject();
    }
}
