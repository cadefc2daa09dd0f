// Stand-in for the Hyphenate chat SDK's EMContactListener (com.hyphenate), which can't be had here:
// only the friend-request event the stand-in produces.
package com.hyphenate;

/**
 * Contact events, called on the main thread.
 */
public interface EMContactListener {
    /** username asks the current user to be friends. */
    void onContactInvited(String username, String reason);
}
