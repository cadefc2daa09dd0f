// Stand-in for the Hyphenate chat SDK's EMCallBack (com.hyphenate), which can't be had here.
package com.hyphenate;

/**
 * Result of an asynchronous client call; the stand-in calls it on the main thread.
 */
public interface EMCallBack {
    void onSuccess();

    void onError(int code, String error);

    void onProgress(int progress, String status);
}
