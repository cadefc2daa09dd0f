// Stand-in for EaseUI's EaseConstant (the Hyphenate chat UI kit), which can't be had here.
package com.hyphenate.easeui;

/**
 * Intent keys and values of the chat screen.
 */
public class EaseConstant {
    public static final String EXTRA_CHAT_TYPE = "chatType";
    public static final String EXTRA_USER_ID = "userId";

    public static final int CHATTYPE_SINGLE = 1;
    public static final int CHATTYPE_GROUP = 2;
    public static final int CHATTYPE_CHATROOM = 3;
}
