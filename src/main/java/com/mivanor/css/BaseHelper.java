/*
 * Keeps one process-wide chat helper whose init, called once with any context, must run before
 * anything else, since every later path reads the application context it stores. init starts the
 * chat client, reopens the chat database with that context, and registers a profile provider, a
 * contact listener and a connection listener. getUserInfo backs both the profile provider and the
 * notification titles, checking the current user's own profile first and then the local user
 * table. The two inner classes share the helper's context and current user name:
 * setCurrentUserName has to run before asyncGetCurrentUserInfo's posted task does, and logout
 * clears both the name and the stored profile.
 */
package com.mivanor.css;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import com.hyphenate.EMCallBack;
import com.hyphenate.EMConnectionListener;
import com.hyphenate.EMContactListener;
import com.hyphenate.EMError;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.EaseUI;
import com.hyphenate.easeui.domain.EaseUser;
import com.mivanor.css.easeui.Constant;
import com.mivanor.css.easeui.bean.InviteMessage;
import com.mivanor.css.easeui.chatui.ChatActivity;
import com.mivanor.css.easeui.db.DbOpenHelper;
import com.mivanor.css.easeui.db.InviteMessgeDao;
import com.mivanor.css.easeui.db.MivaNorUserDao;
import com.mivanor.css.ui.MainActivity;
import com.mivanor.css.utils.SpUtils;

/**
 * App-wide chat helper: sets up the chat client, turns friend requests into rows of the invite
 * table (then broadcasts action_contact_changed locally), names chat users from the local user
 * table, shows new-message notifications, and starts MainActivity with the extra conflict,
 * account_removed or user_forbidden when the chat server ends the login for that reason.
 */
public class BaseHelper {
    /**
     * Created lazily by getInstance and never replaced afterwards.
     */
    private static BaseHelper instance;
    /**
     * Stays null until init runs, so the notifier, getUserInfo and the profile task all need init
     * to have run first.
     */
    private Context appContext;
    /**
     * Set by setCurrentUserName and cleared by logout; UserProfileManager reads it when its posted
     * task runs, not when the task is posted.
     */
    private String currentUserName;
    private Notifier notifier = new Notifier();
    private UserProfileManager userProfileManager = new UserProfileManager();

    /**
     * Synchronized, so two threads calling at the same moment cannot each create an instance.
     */
    public static synchronized BaseHelper getInstance() {
        if (instance == null) {
            instance = new BaseHelper();
        }
        return instance;
    }

    /**
     * Called from Application.onCreate.
     */
    public void init(Context context) {
        appContext = context.getApplicationContext();
        EMClient.getInstance().init(appContext);
        // DbOpenHelper keeps whatever context it was first created with. Closing it here, before
        // getInstance, means the singleton from now on holds the application context, even if an
        // earlier caller created it with an Activity that was not yet attached.
        DbOpenHelper.closeDB();
        DbOpenHelper.getInstance(appContext);
        // Sends EaseUI's user lookups through getUserInfo, so the chat screen's nameOf and the
        // notification titles resolve names the same way.
        EaseUI.getInstance().setUserProfileProvider(new EaseUI.EaseUserProfileProvider() {
            @Override
            public EaseUser getUser(String username) {
                return getUserInfo(username);
            }
        });
        EMClient.getInstance().contactManager().setContactListener(new EMContactListener() {
            @Override
            public void onContactInvited(String username, String reason) {
                InviteMessgeDao dao = new InviteMessgeDao(appContext);
                InviteMessage msg = new InviteMessage();
                msg.setFrom(username);
                msg.setReason(reason);
                msg.setTime(System.currentTimeMillis());
                msg.setStatus(InviteMessage.InviteMesageStatus.BEINVITEED);
                dao.saveMessage(msg);
                // Reads the count and writes it back one higher, so a stored 2 becomes 3. When
                // logged out, saveMessage returns -1 and both count calls do nothing, so nothing
                // is recorded.
                dao.saveUnreadMessageCount(dao.getUnreadMessagesCount() + 1);
                // A local broadcast reaches only receivers registered in this process.
                LocalBroadcastManager.getInstance(appContext).sendBroadcast(new Intent(Constant.ACTION_CONTACT_CHANAGED));
            }
        });
        EMClient.getInstance().addConnectionListener(new EMConnectionListener() {
            @Override
            public void onConnected() {
            }

            @Override
            public void onDisconnected(int error) {
                // Maps only these three disconnect codes to a MainActivity extra. Every other
                // code, a lost network for example, maps to null and starts nothing.
                String extra = error == EMError.USER_LOGIN_ANOTHER_DEVICE ? Constant.ACCOUNT_CONFLICT
                        : error == EMError.USER_REMOVED ? Constant.ACCOUNT_REMOVED
                        : error == EMError.SERVER_SERVICE_RESTRICTED ? Constant.ACCOUNT_FORBIDDEN : null;
                if (extra != null) {
                    // FLAG_ACTIVITY_NEW_TASK is needed because the start comes from the
                    // application context rather than from an Activity.
                    appContext.startActivity(new Intent(appContext, MainActivity.class)
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra(extra, true));
                }
            }
        });
    }

    /**
     * Own profile from getUserProfileManager() for the current user, else the local user table;
     * null if unknown.
     */
    private EaseUser getUserInfo(String username) {
        // The user's own entry comes from the saved login rather than the user table, so their own
        // nickname and avatar follow the app login. After logout it is null, and the lookup falls
        // through to the table.
        EaseUser me = userProfileManager.currentUser;
        // The username must be non-null, because equals is called on it.
        if (me != null && username.equals(me.getUsername())) {
            return me;
        }
        return new MivaNorUserDao(appContext).getUser(username);
    }

    public Notifier getNotifier() {
        return notifier;
    }

    public UserProfileManager getUserProfileManager() {
        return userProfileManager;
    }

    public void setCurrentUserName(String username) {
        currentUserName = username;
    }

    public boolean isLoggedIn() {
        return EMClient.getInstance().isLoggedInBefore();
    }

    /**
     * Logs out of chat; callback (may be null) gets onSuccess on the main thread.
     */
    public void logout(boolean unbindDeviceToken, final EMCallBack callback) {
        EMClient.getInstance().logout(unbindDeviceToken);
        currentUserName = null;
        userProfileManager.currentUser = null;
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.onSuccess();
                }
            });
        }
    }

    /**
     * New-message notifications, one per conversation; a tap opens its chat.
     */
    public class Notifier {
        /**
         * The same id names both the channel and the builder's channel; on Android O and later a
         * notification needs an existing channel.
         */
        private static final String CHANNEL_ID = "chat";

        public void onNewMsg(EMMessage message) {
            NotificationManager manager = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Creating a channel that already exists with the same values changes nothing, so
                // this is safe to run on every message.
                manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "聊天消息", NotificationManager.IMPORTANCE_DEFAULT));
            }
            String conversationId = message.conversationId();
            Intent intent = new Intent(appContext, ChatActivity.class);
            // Adding one to the ordinal gives ChatActivity its 1-based type: Chat (0) becomes 1,
            // GroupChat (1) becomes 2 and ChatRoom (2) becomes 3.
            intent.putExtra(Constant.EXTRA_CHAT_TYPE, message.getChatType().ordinal() + 1);
            intent.putExtra(Constant.EXTRA_USER_ID, conversationId);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The request code and the notification id are both the conversation's hash. A new
            // message in the same conversation therefore replaces the earlier notification, and
            // FLAG_UPDATE_CURRENT refreshes that notification's intent extras.
            PendingIntent pendingIntent = PendingIntent.getActivity(appContext, conversationId.hashCode(), intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            // The title is the sender's nickname when getUserInfo finds the sender, otherwise the
            // raw sender id.
            EaseUser user = getUserInfo(message.getFrom());
            Notification notification = new NotificationCompat.Builder(appContext, CHANNEL_ID)
                    .setSmallIcon(android.R.drawable.stat_notify_chat)
                    .setContentTitle(user != null ? user.getNickname() : message.getFrom())
                    .setContentText(message.getText())
                    .setContentIntent(pendingIntent)
                    .setAutoCancel(true)
                    .build();
            manager.notify(conversationId.hashCode(), notification);
        }
    }

    /**
     * The current user's own nick and avatar.
     */
    public class UserProfileManager {
        /**
         * Null until asyncGetCurrentUserInfo's task has run, and null again after logout.
         */
        private EaseUser currentUser;

        /**
         * Takes the nick and avatar the app login saved (user_name, user_pic) for the user set by
         * setCurrentUserName, after the caller's turn on the main thread.
         */
        public void asyncGetCurrentUserInfo() {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // Read when the task runs, so a name set after the call but before the main
                    // thread reaches this task is still used.
                    String id = currentUserName;
                    if (id != null) {
                        SpUtils sp = SpUtils.getInstance(appContext);
                        EaseUser me = new EaseUser(id);
                        // Either value is null when the login did not save it.
                        me.setNick(sp.getString("user_name", null));
                        me.setAvatar(sp.getString("user_pic", null));
                        currentUser = me;
                    }
                }
            });
        }
    }
}
