// Stand-in for the Hyphenate chat SDK's EMConnectionListener (com.hyphenate), which can't be had here.
package com.hyphenate;

/**
 * Connection events, called on the main thread.
 */
public interface EMConnectionListener {
    void onConnected();

    /** The server ended the connection; errorCode is one of EMError's (e.g. USER_LOGIN_ANOTHER_DEVICE). */
    void onDisconnected(int errorCode);
}
