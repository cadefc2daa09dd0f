// Stand-in for EaseUI's EaseUI (the Hyphenate chat UI kit), which can't be had here: only the
// user-profile provider the conversation list asks for names and avatars.
package com.hyphenate.easeui;

import com.hyphenate.easeui.domain.EaseUser;

public class EaseUI {
    private static EaseUI instance;
    private EaseUserProfileProvider userProvider;

    /** Name and avatar of a user id, or null if unknown. */
    public interface EaseUserProfileProvider {
        EaseUser getUser(String username);
    }

    public static synchronized EaseUI getInstance() {
        if (instance == null) {
            instance = new EaseUI();
        }
        return instance;
    }

    public void setUserProfileProvider(EaseUserProfileProvider provider) {
        userProvider = provider;
    }

    public EaseUserProfileProvider getUserProfileProvider() {
        return userProvider;
    }
}
