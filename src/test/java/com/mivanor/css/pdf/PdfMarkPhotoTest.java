/*
 * Exercises attaching a photo to a PDF mark under Robolectric, against the fake server's
 * mark_mimes table. A test opens the PDF screen and taps the page's saved mark to open its popup.
 * From that popup the manage icon starts the upload screen, which the test launches with the
 * started intent. tapPhotoMark and manage both read the latest popup, so manage must run after
 * tapPhotoMark. Screens opened here go into PdfViewTest's static list, and close() empties that
 * list after each test.
 */
package com.mivanor.css.pdf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.artifex.mupdf.MivaNorPdfActivity;
import com.artifex.mupdf.PdfMarkMimeUploadActivity;
import com.google.gson.JsonObject;
import com.mivanor.css.JobTestBase;
import com.mivanor.css.R;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PdfMarkPhotoTest extends JobTestBase {

    /**
     * The opened-screen list is static, so a fresh PdfViewTest can close this test's screens; left
     * open, they would keep the static document view for the next test.
     */
    @After
    public void close() {
        new PdfViewTest().close();
    }

    /** Taps the photo mark: its popup loads the photos; returns the popup's pager. */
    private static ViewPager tapPhotoMark() throws Exception {
        // The caller first waits until the page holds exactly one added view, so index 0 is the
        // photo mark.
        tap(PdfViewTest.page().getAddViews().get(0));
        View popup = PdfViewTest.popup().getContentView();
        return popup.findViewById(R.id.vp_photo);
    }

    /**
     * Checks that the started intent targets the upload screen for mark "7001", then launches that
     * screen with the same intent so it gets the same extras.
     */
    private static PdfMarkMimeUploadActivity manage(MivaNorPdfActivity pdf) throws Exception {
        tap(PdfViewTest.popup().getContentView().findViewById(R.id.iv_photo_manage));
        Intent next = nextStarted(pdf);
        assertEquals(PdfMarkMimeUploadActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("7001", next.getStringExtra("mime_mark_id"));
        return launch(PdfMarkMimeUploadActivity.class, next);
    }

    @Test
    public void attachesPhotoWithRemarkToMarkAndDeletesIt() throws Exception {
        Fixtures.login(RuntimeEnvironment.getApplication(), "13800000001");
        MivaNorPdfActivity pdf = PdfViewTest.open(Fixtures.pdf(server, "site.pdf", 1), "7100");
        // Mark views are added only after the marks answer arrives, so the test polls for the
        // single saved mark.
        waitFor("the photo mark", () -> PdfViewTest.page().getAddViews().size() == 1);
        tapPhotoMark();
        PdfMarkMimeUploadActivity up = manage(pdf);

        // a picture from the gallery, with a remark
        File pic = new File(RuntimeEnvironment.getApplication().getCacheDir(), "site1.png");
        Files.write(pic.toPath(), Fixtures.png());
        tap(up.findViewById(R.id.iv_upload_mark_file));
        // The upload icon raises a choice dialog; its negative button leads to the ACTION_PICK
        // intent asserted next.
        tap(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE));
        Intent pick = nextStarted(up);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Answers the pick with a file Uri to the PNG just written, the way a gallery would.
        shadowOf(up).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(pic)));
        // Lets the result handling run, so the list has its row before it is counted.
        idle();
        ListView lv = up.findViewById(R.id.lv_mark_file);
        assertEquals(1, lv.getAdapter().getCount());
        ((EditText) lv.getChildAt(0).findViewById(R.id.et_content)).setText("阀门井");
        // The right title button sends the upload; the screen finishes with RESULT_OK, which is
        // checked next.
        tap(up.findViewById(R.id.base_tv_right1));
        waitFor("the upload", up::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(up).getResultCode());
        JsonObject row = server.find("mark_mimes", "mime_mark_id", "7001");
        assertEquals("阀门井", row.get("remark").getAsString());
        // The stored file's bytes must match the fixture PNG exactly, not only exist.
        assertArrayEquals(Fixtures.png(), server.file(row.get("mime").getAsString()));

        // the mark's popup now shows the photo; managing it again, deleting it removes it
        ViewPager vp = tapPhotoMark();
        // The pager's adapter fills asynchronously after the popup opens.
        waitFor("the photo", () -> vp.getAdapter().getCount() == 1);
        PdfMarkMimeUploadActivity again = manage(pdf);
        ListView lv2 = again.findViewById(R.id.lv_mark_file);
        // Reopening manage shows the saved remark, so the list is loaded back from the server.
        assertEquals("阀门井", ((EditText) lv2.getChildAt(0).findViewById(R.id.et_content)).getText().toString());
        tap(lv2.getChildAt(0).findViewById(R.id.iv_delete_file));
        tap(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
        // The positive button confirms the deletion, and the row leaves the list before anything
        // is saved.
        assertEquals(0, lv2.getAdapter().getCount());
        tap(again.findViewById(R.id.base_tv_right1));
        waitFor("the upload", again::isFinishing);
        // Saving the emptied list removes the server row, so find returns null.
        assertNull(server.find("mark_mimes", "mime_mark_id", "7001"));
    }

    @Test
    public void uploadForAMarkTheServerDoesNotKnowIsRefused() throws Exception {
        Fixtures.login(RuntimeEnvironment.getApplication(), "13800000001");
        // Starts the upload screen directly with an empty mimes list and a mark id the server has
        // no row for.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), PdfMarkMimeUploadActivity.class)
                .putExtra("mime_mark_id", "7999").putExtra("mimes", new java.util.ArrayList<>());
        PdfMarkMimeUploadActivity up = launch(PdfMarkMimeUploadActivity.class, i);
        tap(up.findViewById(R.id.base_tv_right1));
        waitFor("the refusal", () -> "标注不存在".equals(toastText()));
        // After the refusal toast the screen is still open, unlike a successful save.
        assertFalse(up.isFinishing());
    }
}
