/*
 * Tests the signature pad's route to a signature stored on the server. The pad starts the manage
 * screen, which returns a "path" extra naming a local file, and the pad passes that result back to
 * its own caller. Each test sets the signature field on the user row for 7010 before logging in,
 * and the screens read that row once they are launched.
 */
package com.mivanor.css.pdf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.mivanor.css.JobTestBase;
import com.mivanor.css.R;
import com.mivanor.css.ui.BaseSignatureActivity;
import com.mivanor.css.ui.BaseSignatureManageActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SignatureTest extends JobTestBase {

    /**
     * Launches the pad with a bare intent because it needs no extras.
     */
    private static BaseSignatureActivity pad() {
        return launch(BaseSignatureActivity.class, new Intent(RuntimeEnvironment.getApplication(), BaseSignatureActivity.class));
    }

    @Test
    public void usesStoredSignatureFromServer() throws Exception {
        // Saves the PNG as a server file and records its reference on the user row, before login,
        // so the manage screen can find it.
        server.find("users", "user_id", "7010").addProperty("signature", server.saveFile("sig.png", Fixtures.png()));
        Fixtures.login(RuntimeEnvironment.getApplication(), "13807000010");
        BaseSignatureActivity sign = pad();
        tap(sign.findViewById(R.id.tv_use_allread_exsit_base_signature));
        Intent toManage = nextStarted(sign);
        BaseSignatureManageActivity manage = launch(BaseSignatureManageActivity.class, toManage);
        TextView ok = manage.findViewById(R.id.base_tv_right1);
        // The confirm label appears only once the stored signature has loaded, so polling its text
        // waits for the download.
        waitFor("确定", () -> "确定".equals(ok.getText().toString()));
        tap(ok);
        assertTrue(manage.isFinishing());
        String path = shadowOf(manage).getResultIntent().getStringExtra("path");
        // Compares the file at the returned path with the fixture bytes, which shows the download
        // wrote the same image.
        assertArrayEquals(Fixtures.png(), Files.readAllBytes(new File(path).toPath()));

        // the pad hands the stored signature on to its caller
        shadowOf(sign).receiveResult(toManage, Activity.RESULT_OK, shadowOf(manage).getResultIntent());
        assertTrue(sign.isFinishing());
        assertEquals(path, shadowOf(sign).getResultIntent().getStringExtra("path"));
    }

    @Test
    public void emptyPadAndMissingStoredSignatureGiveNothing() throws Exception {
        server.find("users", "user_id", "7010").addProperty("signature", "");
        Fixtures.login(RuntimeEnvironment.getApplication(), "13807000010");
        BaseSignatureActivity sign = pad();
        // 使用 stands at the right of the title bar, clear of 返回
        android.view.View use = sign.findViewById(R.id.base_tv_right2);
        // Both values are in the parent's coordinates, so equality means the view ends exactly at
        // the bar's right edge.
        assertEquals(((android.view.View) use.getParent()).getWidth(), use.getRight());
        tap(use);
        assertEquals("当前没有签名内容", toastText());
        // With no strokes drawn, 使用 only shows a toast and the pad stays open.
        assertFalse(sign.isFinishing());

        BaseSignatureManageActivity manage = launch(BaseSignatureManageActivity.class, nextStartedOrManage(sign));
        android.view.ViewGroup load = manage.findViewById(R.id.base_fl_load);
        // The third child of the load frame becomes visible once the server answer holds no
        // signature.
        waitFor("no data", () -> load.getChildAt(2).getVisibility() == android.view.View.VISIBLE);
        // With nothing loaded, the right title button has no text to tap.
        assertEquals("", ((TextView) manage.findViewById(R.id.base_tv_right1)).getText().toString());
    }

    /**
     * Taps the stored-signature link and returns the intent it starts, so the caller can launch
     * the manage screen with it.
     */
    private static Intent nextStartedOrManage(BaseSignatureActivity sign) {
        tap(sign.findViewById(R.id.tv_use_allread_exsit_base_signature));
        return nextStarted(sign);
    }
}
