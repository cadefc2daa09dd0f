// Stand-in for the Hyphenate chat SDK's EMChatManager, which can't be had here: conversations and
// messages of the current user in the in-process store (EMStore).
package com.hyphenate.chat;

import com.hyphenate.EMMessageListener;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class EMChatManager {
    private final EMClient client;
    final List<EMMessageListener> listeners = new CopyOnWriteArrayList<EMMessageListener>();

    EMChatManager(EMClient client) {
        this.client = client;
    }

    public void addMessageListener(EMMessageListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeMessageListener(EMMessageListener listener) {
        listeners.remove(listener);
    }

    /** Nothing to load: conversations are read from the store when asked for. */
    public void loadAllConversations() {
    }

    /** The current user's conversations that have messages, newest first (empty if logged out). */
    public Map<String, EMConversation> getAllConversations() {
        Map<String, EMConversation> map = new LinkedHashMap<String, EMConversation>();
        String me = client.getCurrentUser();
        if (me != null) {
            for (EMConversation c : client.store().conversations(me)) {
                map.put(c.conversationId(), c);
            }
        }
        return map;
    }

    /** Null when logged out, or when it has no messages and createIfNotExists is false. */
    public EMConversation getConversation(String id, EMConversation.EMConversationType type, boolean createIfNotExists) {
        String me = client.getCurrentUser();
        if (me == null) {
            return null;
        }
        if (createIfNotExists) {
            client.store().addConversation(me, id, type.ordinal());
        }
        return createIfNotExists ? new EMConversation(client.store(), me, id, type) : getAllConversations().get(id);
    }

    public int getUnreadMessageCount() {
        int count = 0;
        for (EMConversation c : getAllConversations().values()) {
            count += c.getUnreadMsgCount();
        }
        return count;
    }

    /** Hides the conversation's messages so far from the current user; the other party keeps them. */
    public boolean deleteConversation(String id, boolean deleteMessages) {
        String me = client.getCurrentUser();
        if (me != null) {
            client.store().mark(me, id, true);
        }
        return true;
    }

    /** Stores message from the current user; does nothing when logged out. */
    public void sendMessage(EMMessage message) {
        String me = client.getCurrentUser();
        if (me != null) {
            message.from = me;
            message.time = System.currentTimeMillis();
            client.store().add(message);
        }
    }

    void deliver(List<EMMessage> messages) {
        if (!messages.isEmpty()) {
            for (EMMessageListener l : listeners) {
                l.onMessageReceived(messages);
            }
        }
    }
}
