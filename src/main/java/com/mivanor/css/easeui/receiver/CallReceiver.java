/*
 * Handles an incoming-call broadcast. Only while BaseHelper reports a logged-in user does it read
 * the caller's username and call type from the intent extras and write a debug log line.
 */
package com.mivanor.css.easeui.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.hyphenate.util.EMLog;
import com.mivanor.css.BaseHelper;

public class CallReceiver extends BroadcastReceiver{

    @Override
    public void onReceive(Context context, Intent intent) {
        if (BaseHelper.getInstance().isLoggedIn()) {
            // 拨打方username
            String from = intent.getStringExtra("from");
            //拨打类型
            String type = intent.getStringExtra("type");
            EMLog.d("CallReceiver", "app received a incoming call");
        }
    }

}
