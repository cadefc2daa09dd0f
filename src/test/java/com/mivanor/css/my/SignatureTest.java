/*
 * Drives the signature flow from the My tab. With no signature stored, the signature row opens the
 * drawing pad, where a drawn stroke is uploaded. After that, the same row opens the viewer. The
 * checks tie the stored preference, the server's user record and the stored image file to what the
 * screens start and show. The steps must run in order, because the second tap depends on the
 * signature saved by the first.
 */
package com.mivanor.css.my;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.mivanor.css.JobTestBase;
import com.mivanor.css.R;
import com.mivanor.css.ui.MainActivity;
import com.mivanor.css.ui.MyPager.AutographNetActivity;
import com.mivanor.css.ui.MyPager.LookAutographNetActivity;
import com.mivanor.css.utils.SpUtils;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class SignatureTest extends JobTestBase {

    /**
     * Sends one touch gesture through the view's dispatchTouchEvent. The first x,y pair becomes
     * ACTION_DOWN, the last becomes ACTION_UP and any pairs between become ACTION_MOVE. Event
     * times are 2 ms apart from the shared down time t. For the eight values used below this gives
     * DOWN (20,40), MOVE (60,30), MOVE (120,80), UP (180,50). The array needs an even length, and
     * with a single pair only a DOWN is sent.
     */
    private static void stroke(View pad, float... xy) {
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < xy.length; i += 2) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xy.length - 2 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            pad.dispatchTouchEvent(MotionEvent.obtain(t, t + i, action, xy[i], xy[i + 1], 0));
        }
    }

    /**
     * The same row leads to different screens depending on whether a signature is stored, so
     * callers check the component of the returned intent.
     */
    private static Intent openSignatureEntry(MainActivity main) {
        tap(main.findViewById(R.id.rl_autograph_mypager));
        return nextStarted(main);
    }

    @Test
    public void drawUploadThenMyPageOpensTheViewerShowingIt() throws Exception {
        MainActivity main = MyLogin.myTab("13860000001");
        // Starting with no stored signature is what makes the row open the pad instead of the
        // viewer.
        assertNull(SpUtils.getInstance(main).getString("signature", null));
        Intent entry = openSignatureEntry(main);
        assertEquals(AutographNetActivity.class.getName(), entry.getComponent().getClassName());

        AutographNetActivity pad = launch(AutographNetActivity.class, entry);
        stroke(pad.findViewById(R.id.ty_content), 20, 40, 60, 30, 120, 80, 180, 50);
        tap(pad.findViewById(R.id.base_tv_right2));
        // The toast text is trimmed before it is compared, and String.valueOf turns a missing
        // toast into text instead of throwing.
        waitFor("the upload", () -> "上传成功".equals(String.valueOf(toastText()).trim()));
        Intent look = nextStarted(pad);
        assertEquals(LookAutographNetActivity.class.getName(), look.getComponent().getClassName());
        assertTrue(pad.isFinishing());
        // The uploaded URL is read back from the server's users row. The bytes stored under it
        // must decode as an image, and the app must hold the same URL under its signature key.
        String url = server.find("users", "user_id", "6001").get("signature").getAsString();
        byte[] png = server.file(url);
        assertNotNull(BitmapFactory.decodeByteArray(png, 0, png.length));
        assertEquals(url, SpUtils.getInstance(main).getString("signature", null));

        entry = openSignatureEntry(main);
        assertEquals(LookAutographNetActivity.class.getName(), entry.getComponent().getClassName());
        LookAutographNetActivity viewer = launch(LookAutographNetActivity.class, entry);
        ImageView shown = viewer.findViewById(R.id.iv_auth);
        waitFor("the signature image", () -> shown.getDrawable() instanceof BitmapDrawable);
        // The tag on the image view must equal the uploaded URL, which ties the shown bitmap to
        // this upload.
        assertEquals(url, shown.getTag());
        tap(viewer.findViewById(R.id.tv_change));
        assertEquals(AutographNetActivity.class.getName(), nextStarted(viewer).getComponent().getClassName());
    }
}
