// Stand-in for the ZBar scanner screen (com.zbar.lib.CaptureActivity), which can't be had here:
// there is no camera scanner, so it only says so; back closes it.
package com.zbar.lib;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

public class CaptureActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setGravity(Gravity.CENTER);
        text.setText("没有可用的相机扫码器");
        setContentView(text);
    }
}
