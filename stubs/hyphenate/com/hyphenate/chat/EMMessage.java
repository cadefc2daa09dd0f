// Stand-in for the Hyphenate chat SDK's EMMessage, which can't be had here: text messages only.
package com.hyphenate.chat;

public class EMMessage {
    public enum ChatType {Chat, GroupChat, ChatRoom}

    long id;
    String from;
    String to;
    String text;
    long time;
    ChatType chatType = ChatType.Chat;

    /** A text message to a user (or, after setChatType, to a group or chat room). */
    public static EMMessage createTxtSendMessage(String content, String to) {
        EMMessage message = new EMMessage();
        message.text = content;
        message.to = to;
        return message;
    }

    public void setChatType(ChatType chatType) {
        this.chatType = chatType;
    }

    public ChatType getChatType() {
        return chatType;
    }

    public String getMsgId() {
        return String.valueOf(id);
    }

    public String getFrom() {
        return from;
    }

    public String getTo() {
        return to;
    }

    public String getText() {
        return text;
    }

    public long getMsgTime() {
        return time;
    }

    /** The other party for a single chat as seen by the current user, else the group or room id. */
    public String conversationId() {
        return chatType == ChatType.Chat && to.equals(EMClient.getInstance().getCurrentUser()) ? from : to;
    }
}
