// Stand-in for the Hyphenate chat SDK's EMGroupManager, which can't be had here. Groups and their
// members live on the app's own server, which keeps them on the chat server (EMChatServer); group
// conversations are kept by the store (EMStore).
package com.hyphenate.chat;

public class EMGroupManager {
    /** Nothing to load: groups are read from the chat server when asked for. */
    public void loadAllGroups() {
    }

    /** The group, or null if the chat server has none of that id. */
    public EMGroup getGroup(String groupId) {
        return EMChatServer.group(groupId);
    }
}
