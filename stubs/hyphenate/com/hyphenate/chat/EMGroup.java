// Stand-in for the Hyphenate chat SDK's EMGroup, which can't be had here: a chat group as the chat
// server keeps it (see EMChatServer).
package com.hyphenate.chat;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class EMGroup {
    private final String id;
    private final String name;
    private final List<String> members;

    EMGroup(String id, String name, Collection<String> members) {
        this.id = id;
        this.name = name;
        this.members = new ArrayList<String>(members);
    }

    public String getGroupName() {
        return name;
    }

    public List<String> getMembers() {
        return new ArrayList<String>(members);
    }
}
