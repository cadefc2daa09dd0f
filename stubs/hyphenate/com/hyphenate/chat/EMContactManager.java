// Stand-in for the Hyphenate chat SDK's EMContactManager, which can't be had here: friend requests
// go through the in-process store (EMStore) and reach the invitee's contact listener when the
// invitee logs in.
package com.hyphenate.chat;

import android.text.TextUtils;

import com.hyphenate.EMContactListener;
import com.hyphenate.exceptions.HyphenateException;

public class EMContactManager {
    private final EMClient client;
    private EMContactListener listener;

    EMContactManager(EMClient client) {
        this.client = client;
    }

    public void setContactListener(EMContactListener listener) {
        this.listener = listener;
    }

    /** Records a friend request from the current user to username; returns at once. */
    public void addContact(String username, String reason) throws HyphenateException {
        String me = client.getCurrentUser();
        if (me == null) {
            throw new HyphenateException("not logged in");
        }
        if (TextUtils.isEmpty(username)) {
            throw new HyphenateException("username is empty");
        }
        if (username.equals(me)) {
            throw new HyphenateException("can't add yourself");
        }
        client.store().addInvite(me, username, reason);
    }

    void deliver(String from, String reason) {
        if (listener != null) {
            listener.onContactInvited(from, reason);
        }
    }
}
