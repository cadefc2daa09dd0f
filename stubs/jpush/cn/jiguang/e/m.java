// Stand-in for a JCore internal (cn.jiguang.e), which can't be had here: the background job of
// ServiceHelper.startServiceQuery. Waking other apps' push services is no job of this app, so it
// does nothing.
package cn.jiguang.e;

import android.content.Context;

final class m implements Runnable {
    m(Context context, long value) {
    }

    @Override
    public void run() {
    }
}
