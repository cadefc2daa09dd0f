/*
 * Opens Settings from My page and checks the password popup, logout, the version label, cache size
 * and clearing, ringer mode selection and the rows that open other screens. The static open is
 * also how FeedbackTest and PhoneTest reach Settings.
 */
package com.mivanor.css.my;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.mivanor.css.JobTestBase;
import com.hyphenate.chat.EMClient;
import com.mivanor.css.R;
import com.mivanor.css.ui.LoginActivity;
import com.mivanor.css.ui.MainActivity;
import com.mivanor.css.ui.MyPager.FeedBackActivity;
import com.mivanor.css.ui.MyPager.ModifyPhoneNumberActivity;
import com.mivanor.css.ui.MyPager.SetUpActivity;
import com.mivanor.css.ui.thirdattachment.DHYTRelevanceActivity;
import com.mivanor.css.utils.MD5Utils;
import com.mivanor.css.utils.SpUtils;

import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SettingsTest extends JobTestBase {

    /** Settings, opened from My page. */
    static SetUpActivity open(String loginid) throws Exception {
        // Goes through My page, so Settings starts from the intent the app builds.
        MainActivity main = MyLogin.myTab(loginid);
        tap(main.findViewById(R.id.rl_setting));
        Intent next = nextStarted(main);
        assertEquals(SetUpActivity.class.getName(), next.getComponent().getClassName());
        return launch(SetUpActivity.class, next);
    }

    private static void changePassword(SetUpActivity setUp, String oldPassword, String newPassword) {
        tap(setUp.findViewById(R.id.set_up_activity_layout1));
        // The password popup is the last popup the application showed.
        View popup = shadowOf(setUp.getApplication()).getLatestPopupWindow().getContentView();
        ((EditText) popup.findViewById(R.id.password_dialog_editText1)).setText(oldPassword);
        ((EditText) popup.findViewById(R.id.password_dialog_editText2)).setText(newPassword);
        // textView2 submits, and textView1 cancels, as passwordRefusals shows.
        tap(popup.findViewById(R.id.password_dialog_textView2));
    }

    private String password(String userId) {
        // The server keeps an MD5 hash, so the checks compare with MD5Utils.encode of the plain
        // text.
        return server.find("users", "user_id", userId).get("password").getAsString();
    }

    @Test
    public void changePassword() throws Exception {
        SetUpActivity setUp = open("13860000002");
        changePassword(setUp, "123456", "654321");
        // The popup closes on a valid submit, before the server answers.
        assertFalse(shadowOf(setUp.getApplication()).getLatestPopupWindow().isShowing());
        waitFor("the change", () -> "修改成功".equals(toastText()));
        assertEquals(MD5Utils.encode("654321"), password("6002"));
    }

    @Test
    public void exitCurrentUserLogsOut() throws Exception {
        SetUpActivity setUp = open("13860000001");
        tap(setUp.findViewById(R.id.set_up_activity_layout8));
        assertEquals(LoginActivity.class.getName(), nextStarted(setUp).getComponent().getClassName());
        // Logout finishes Settings, clears the token and logs the chat client out.
        assertTrue(setUp.isFinishing());
        assertNull(SpUtils.getInstance(setUp).getString("token", null));
        assertNull(EMClient.getInstance().getCurrentUser());
    }

    @Test
    public void passwordRefusals() throws Exception {
        SetUpActivity setUp = open("13860000001");
        changePassword(setUp, "123456", "");
        // An empty new password is refused without waiting, and the popup stays up.
        assertEquals("密码不能为空", toastText());
        PopupWindow popup = shadowOf(setUp.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        tap(popup.getContentView().findViewById(R.id.password_dialog_textView1));
        assertFalse(popup.isShowing());

        // A wrong old password is refused by the server, so the stored hash stays that of 123456.
        changePassword(setUp, "111111", "654321");
        waitFor("the refusal", () -> "修改失败".equals(toastText()));
        assertEquals(MD5Utils.encode("123456"), password("6001"));
    }

    @Test
    public void versionRingerCacheAndEntries() throws Exception {
        Context app = org.robolectric.RuntimeEnvironment.getApplication();
        // 3 * 1024 * 1024 = 3145728 bytes is shown as 3.00MB, so the size is counted in units of
        // 1024.
        try (FileOutputStream out = new FileOutputStream(new File(app.getCacheDir(), "old.bin"))) {
            out.write(new byte[3 * 1024 * 1024]);
        }
        SetUpActivity setUp = open("13860000001");
        assertEquals("1.0", ((TextView) setUp.findViewById(R.id.tv_current_version)).getText().toString());
        TextView cache = setUp.findViewById(R.id.set_up_vlues);
        // The cached file alone sets the size.
        assertEquals("3.00MB", cache.getText().toString());
        tap(setUp.findViewById(R.id.set_up_clear_data));
        // After clearing, the size reads 0KB and the file is gone.
        assertEquals("0KB", cache.getText().toString());
        assertEquals("清除缓存完成", toastText());
        assertFalse(new File(app.getCacheDir(), "old.bin").exists());

        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        View ring = setUp.findViewById(R.id.set_up_activity_imageView1), vibrate = setUp.findViewById(R.id.set_up_activity_imageView2);
        // Ring starts selected, matching a normal ringer mode at start.
        assertTrue(ring.isSelected());
        tap(vibrate);
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());
        assertTrue(vibrate.isSelected() && !ring.isSelected());
        // From vibrate, tapping ring gives normal mode; tapping the selected ring again gives
        // silent, with neither icon selected.
        tap(ring);
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
        tap(ring);
        assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
        assertFalse(ring.isSelected() || vibrate.isSelected());

        // rows and screens are parallel arrays: the row at index i must start screens[i].
        int[] rows = {R.id.set_up_activity_layout7, R.id.set_up_activity_layout2, R.id.rl_third_id};
        Class<?>[] screens = {FeedBackActivity.class, ModifyPhoneNumberActivity.class, DHYTRelevanceActivity.class};
        for (int i = 0; i < rows.length; i++) {
            tap(setUp.findViewById(rows[i]));
            assertEquals(screens[i].getName(), nextStarted(setUp).getComponent().getClassName());
        }
    }
}
