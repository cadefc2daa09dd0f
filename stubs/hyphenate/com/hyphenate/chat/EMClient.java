// Stand-in for the Hyphenate (Easemob) chat SDK's EMClient, which can't be had here (no chat
// server): one store in this process (EMStore, SQLite in the app's files dir) plays the server, so
// users who log in one after another see each other's messages and friend requests; what waited
// for a user is delivered to the listeners when that user logs in. EMChatServer plays the server's own
// side (groups; logins on other devices, removed or forbidden accounts).
package com.hyphenate.chat;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.hyphenate.EMCallBack;
import com.hyphenate.EMConnectionListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class EMClient {
    private static EMClient instance;

    private EMStore store;
    private SharedPreferences prefs;
    private String currentUser;
    private final EMChatManager chatManager = new EMChatManager(this);
    private final EMGroupManager groupManager = new EMGroupManager();
    private final EMContactManager contactManager = new EMContactManager(this);
    private final List<EMConnectionListener> connectionListeners = new CopyOnWriteArrayList<EMConnectionListener>();

    public static synchronized EMClient getInstance() {
        if (instance == null) {
            instance = new EMClient();
        }
        return instance;
    }

    /** Opens the store and the remembered login; call from Application.onCreate (a new app drops old listeners). */
    public void init(Context context) {
        Context app = context.getApplicationContext();
        chatManager.listeners.clear();
        connectionListeners.clear();
        if (store != null) {
            store.db.close();
        }
        store = new EMStore(app);
        prefs = app.getSharedPreferences("em_client", Context.MODE_PRIVATE);
        currentUser = prefs.getString("user", null);
    }

    /**
     * Logs user in (any non-empty password; not a removed or forbidden account); callback on the main thread, after which messages
     * and friend requests that waited for the user are delivered.
     */
    public void login(final String user, final String pwd, final EMCallBack callback) {
        post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(user)) {
                    callback.onError(101, "invalid user name");
                } else if (TextUtils.isEmpty(pwd)) {
                    callback.onError(102, "invalid password");
                } else if (currentUser != null && !currentUser.equals(user)) {
                    callback.onError(200, "already logged in as " + currentUser);
                } else if (EMChatServer.loginError(user) != 0) {
                    callback.onError(EMChatServer.loginError(user), "user removed or forbidden");
                } else {
                    currentUser = user;
                    prefs.edit().putString("user", user).commit();
                    callback.onSuccess();
                    chatManager.deliver(store().takeNewMessages(user));
                    for (String[] invite : store().takeInvites(user)) {
                        contactManager.deliver(invite[0], invite[1]);
                    }
                }
            }
        });
    }

    public int logout(boolean unbindToken) {
        currentUser = null;
        if (prefs != null) {
            prefs.edit().remove("user").commit();
        }
        return 0;
    }

    public void addConnectionListener(EMConnectionListener listener) {
        if (!connectionListeners.contains(listener)) {
            connectionListeners.add(listener);
        }
    }

    /** The server ends user's connection, if this client is logged in as user: listeners hear why on the main thread. */
    void disconnect(final String user, final int error) {
        post(new Runnable() {
            @Override
            public void run() {
                if (user.equals(currentUser)) {
                    for (EMConnectionListener l : connectionListeners) {
                        l.onDisconnected(error);
                    }
                }
            }
        });
    }

    public String getCurrentUser() {
        return currentUser;
    }

    public boolean isLoggedInBefore() {
        return currentUser != null;
    }

    public EMChatManager chatManager() {
        return chatManager;
    }

    public EMGroupManager groupManager() {
        return groupManager;
    }

    public EMContactManager contactManager() {
        return contactManager;
    }

    EMStore store() {
        if (store == null) {
            throw new IllegalStateException("EMClient.init(Context) was not called");
        }
        return store;
    }

    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
