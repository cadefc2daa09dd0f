// Stand-in for the Hyphenate chat SDK's EMGroupManager, which can't be had here. Groups and their
// members live on the app's own server; group conversations are kept by the store (EMStore).
package com.hyphenate.chat;

public class EMGroupManager {
    /** Nothing to load: the stand-in keeps no group list. */
    public void loadAllGroups() {
    }
}
