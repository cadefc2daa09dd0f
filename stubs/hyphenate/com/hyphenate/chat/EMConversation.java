// Stand-in for the Hyphenate chat SDK's EMConversation, which can't be had here: the current user's
// view of one conversation in the in-process store (EMStore).
package com.hyphenate.chat;

import java.util.List;

public class EMConversation {
    public enum EMConversationType {Chat, GroupChat, ChatRoom}

    private final EMStore store;
    private final String owner;
    private final String id;
    private final EMConversationType type;

    EMConversation(EMStore store, String owner, String id, EMConversationType type) {
        this.store = store;
        this.owner = owner;
        this.id = id;
        this.type = type;
    }

    public String conversationId() {
        return id;
    }

    public EMConversationType getType() {
        return type;
    }

    /** True for group chats and chat rooms. */
    public boolean isGroup() {
        return type != EMConversationType.Chat;
    }

    public List<EMMessage> getAllMessages() {
        return store.messages(owner, id, type.ordinal(), false);
    }

    public EMMessage getLastMessage() {
        List<EMMessage> last = store.messages(owner, id, type.ordinal(), true);
        return last.isEmpty() ? null : last.get(0);
    }

    public int getUnreadMsgCount() {
        return store.unread(owner, id, type.ordinal());
    }

    public void markAllMessagesAsRead() {
        store.mark(owner, id, false);
    }
}
