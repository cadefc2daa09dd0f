/*
 * Signs test users in and drives their chat clients. `as` posts a login with a fixed password and
 * stores the reply's msg object through UserUtil. It then logs the chat client in as the reply's
 * user_id and makes that id BaseHelper's current user name. Last, it fetches /friends with the
 * reply's token and writes each friend's id and name to MivaNorUserDao. `send` leaves the chat
 * client logged out, so a test that sends first must log in again afterwards. `call` is the JSON
 * front to JobTestBase.call that both the login and friends requests go through.
 */
package com.mivanor.css.chat;

import com.mivanor.css.JobTestBase;
import android.content.Context;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.domain.EaseUser;
import com.mivanor.css.BaseHelper;
import com.mivanor.css.easeui.db.MivaNorUserDao;
import com.mivanor.css.utils.UserUtil;

import java.util.ArrayList;
import java.util.List;

/** Logs in as LoginActivity does: the app login stored by UserUtil, the chat login, the friends in the user table. */
final class ChatLogin {
    private ChatLogin() {
    }

    /**
     * The friends request needs the token from the login reply, so the steps cannot be reordered.
     * If the reply lacks msg, user, user_id or token, a null member makes this method throw
     * instead of logging in halfway.
     */
    static void as(Context context, String loginid) throws Exception {
        JsonObject msg = call("POST", "/login", null,
                "{\"loginid\":\"" + loginid + "\",\"password\":\"e14fcd72fc01736928c70c08a0328de5\"}").getAsJsonObject("msg");
        UserUtil.initUserInfo(context, msg.toString());
        JsonObject user = msg.getAsJsonObject("user");
        String id = user.get("user_id").getAsString();
        // The chat login uses the server's user_id, not the phone-style login id passed in.
        JobTestBase.chatLogin(id);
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

    /** A text message from one user to another (single chat) or a group, sent by that user's client. */
    static void send(String from, String to, String text, boolean group) {
        // This replaces whatever chat login was active with the sender's.
        JobTestBase.chatLogin(from);
        EMMessage m = EMMessage.createTxtSendMessage(text, to);
        if (group) m.setChatType(EMMessage.ChatType.GroupChat);
        EMClient.getInstance().chatManager().sendMessage(m);
        // Logging out here means the sender's client holds no session afterwards. The message is
        // queued for the recipient, who receives it on a later login.
        EMClient.getInstance().logout(true);
    }

    /** The first view of that type under root, depth first. */
    static <T extends android.view.View> T first(android.view.View root, Class<T> c) {
        // Root is tested before its children, and the search returns null when no view in the tree
        // matches.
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
        // The path is appended to JobTestBase.API. A reply that is not a JSON object makes
        // getAsJsonObject throw.
        return JsonParser.parseString(JobTestBase.call(method, JobTestBase.API + path, token, body)).getAsJsonObject();
    }
}
