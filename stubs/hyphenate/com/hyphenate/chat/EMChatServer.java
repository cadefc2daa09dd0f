// Part of the Hyphenate chat SDK stand-in (see EMClient): what the chat server does on its own side,
// which the real service does through its REST admin API and the user's other devices. The app's
// server (the REST stand-in) keeps its chat groups and their members here; a login of the same user
// on another device, or the account removed or forbidden, disconnects the client logged in as that user;
// a removed account can't log in again (it no longer exists), nor can a forbidden one.
package com.hyphenate.chat;

import com.hyphenate.EMError;

import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class EMChatServer {
    private static final Map<String, EMGroup> groups = new ConcurrentHashMap<String, EMGroup>();
    /** Accounts removed or forbidden: user to the login error (the SDK's codes). */
    private static final Map<String, Integer> refused = new ConcurrentHashMap<String, Integer>();

    private EMChatServer() {
    }

    /** Creates or replaces the chat group id with that name and members. */
    public static void putGroup(String id, String name, Collection<String> members) {
        groups.put(id, new EMGroup(id, name, members));
    }

    public static void removeGroup(String id) {
        groups.remove(id);
    }

    /** Back to no groups, every account able to log in. */
    public static void reset() {
        groups.clear();
        refused.clear();
    }

    /** Why user can't log in (204 no such user, 305 service restricted), or 0. */
    static int loginError(String user) {
        Integer error = refused.get(user);
        return error == null ? 0 : error;
    }

    /** The group, or null. */
    static EMGroup group(String id) {
        return id == null ? null : groups.get(id);
    }

    /** user logs in on another device. */
    public static void loginFromAnotherDevice(String user) {
        EMClient.getInstance().disconnect(user, EMError.USER_LOGIN_ANOTHER_DEVICE);
    }

    /** user's account is removed from the chat server. */
    public static void removeUser(String user) {
        refused.put(user, 204);
        EMClient.getInstance().disconnect(user, EMError.USER_REMOVED);
    }

    /** user's account is forbidden by the chat server. */
    public static void forbidUser(String user) {
        refused.put(user, EMError.SERVER_SERVICE_RESTRICTED);
        EMClient.getInstance().disconnect(user, EMError.SERVER_SERVICE_RESTRICTED);
    }
}
