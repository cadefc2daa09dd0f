/*
 * Opens the profile screen from My page for result, checks the fields it loads, then replaces the
 * avatar through the photo dialog with either a gallery file or a camera bitmap. Each path must
 * toast a successful upload, store the server's new picture URL locally and finish with RESULT_OK.
 * Once that result is handed back to My page, the round avatar must show a bitmap of the uploaded
 * size. The fields main and opened are set by open and read by backToMyPageShowsNewAvatar, so open
 * must run first in each test.
 */
package com.mivanor.css.my;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.widget.ImageView;

import com.mivanor.css.JobTestBase;
import com.mivanor.css.R;
import com.mivanor.css.ui.MainActivity;
import com.mivanor.css.ui.MyPager.PersonInfo;
import com.mivanor.css.utils.SpUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PersonInfoTest extends JobTestBase {
    private MainActivity main;
    /**
     * The for-result record of the start from My page; its intent is needed later to deliver the
     * screen's result back.
     */
    private ShadowActivity.IntentForResult opened;

    private PersonInfo open() throws Exception {
        main = MyLogin.myTab("13860000001");
        tap(main.findViewById(R.id.rl_person_info_my));
        // Read as a for-result start, so My page can later receive the screen's result through it.
        opened = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(PersonInfo.class.getName(), opened.intent.getComponent().getClassName());
        return launch(PersonInfo.class, opened.intent);
    }

    /** Picks the dialog's button (相册 left, 拍照 right) and answers the picker with data. */
    private void pick(PersonInfo info, int button, Intent data) throws Exception {
        tap(info.findViewById(R.id.rl_user_pic));
        tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button));
        ShadowActivity.IntentForResult picker = shadowOf(info).getNextStartedActivityForResult();
        // The picker never runs; its answer is handed straight to PersonInfo as if the user had
        // chosen.
        shadowOf(info).receiveResult(picker.intent, Activity.RESULT_OK, data);
        // String.valueOf and trim let the wait survive a null toast and ignore surrounding spaces.
        waitFor("the upload", () -> "上传成功".equals(String.valueOf(toastText()).trim()));
    }

    /** After the upload the screen returns RESULT_OK; My page then shows the avatar the server keeps. */
    private void backToMyPageShowsNewAvatar(PersonInfo info, int w, int h) throws Exception {
        // The URL is read from the server's user record after the upload, so the check does not
        // depend on how the app names the file.
        String url = server.find("users", "user_id", "6001").get("user_pic").getAsString();
        assertTrue(url, url.startsWith("http://"));
        waitFor("the stored avatar", () -> url.equals(SpUtils.getInstance(info).getString("user_pic", null)));
        assertEquals(Activity.RESULT_OK, shadowOf(info).getResultCode());
        // Pairs PersonInfo's own result intent with the original request intent, so My page
        // receives it as the answer to that request.
        shadowOf(main).receiveResult(opened.intent, Activity.RESULT_OK, shadowOf(info).getResultIntent());
        ImageView avatar = main.findViewById(R.id.civ_person_icon);
        // The avatar's tag must hold the URL it was loaded from.
        assertEquals(url, avatar.getTag());
        waitFor("the avatar", () -> avatar.getDrawable() instanceof BitmapDrawable);
        Bitmap shown = ((BitmapDrawable) avatar.getDrawable()).getBitmap();
        // Comparing sizes as one string, e.g. "40x30", shows both dimensions on failure and proves
        // the uploaded image is shown.
        assertEquals(w + "x" + h, shown.getWidth() + "x" + shown.getHeight());
    }

    @Test
    public void showsProfileAndUploadsAvatarFromGallery() throws Exception {
        PersonInfo info = open();
        waitFor("the profile", () -> texts(info.getWindow().getDecorView()).contains("13860000001"));
        String shown = texts(info.getWindow().getDecorView());
        for (String s : new String[]{"个人信息", "赵秘书", "320100199001016001", "综合科", "秘书"}) assertTrue(shown, shown.contains(s));

        File png = new File(info.getFilesDir(), "head.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // A blank 40x30 PNG is enough, since only its size is checked later.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        pick(info, AlertDialog.BUTTON_NEGATIVE, new Intent().setData(Uri.fromFile(png)));
        backToMyPageShowsNewAvatar(info, 40, 30);
    }

    @Test
    public void cameraPhotoIsUploadedAndReturnedToo() throws Exception {
        // The camera path runs with external storage reported as mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        PersonInfo info = open();
        // The camera answer carries its bitmap in the "data" extra, while the gallery answer
        // carries a file URI.
        pick(info, AlertDialog.BUTTON_POSITIVE, new Intent().putExtra("data", Bitmap.createBitmap(24, 32, Bitmap.Config.ARGB_8888)));
        backToMyPageShowsNewAvatar(info, 24, 32);
    }
}
