/*
 * Robolectric tests for the text edit screen and the two screens that receive files from other
 * apps. The edit screen returns its text as the result and refuses empty text. DropBoxActivity
 * forwards a shared file to the screen named by the "third_attachment" preference, which is then
 * found empty. DropBoxTwoActivity copies a viewed content URI into the app's "file" folder before
 * forwarding, and refuses the .txt case. The preference is saved before each launch that should be
 * forwarded.
 */
package com.mivanor.css.pdf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.widget.EditText;

import com.mivanor.css.JobTestBase;
import com.mivanor.css.R;
import com.mivanor.css.ui.BaseEditActivity;
import com.mivanor.css.ui.Supervise.AddNewSuperviseActivity;
import com.mivanor.css.ui.request.RequestParentDetailActivity;
import com.mivanor.css.ui.thirdattachment.DropBoxActivity;
import com.mivanor.css.ui.thirdattachment.DropBoxTwoActivity;
import com.mivanor.css.utils.SpUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class EditAndShareTest extends JobTestBase {

    @Test
    public void editReturnsTheTextAndRefusesEmptyText() {
        // The extras give the starting text, whether it may be edited, and the screen title.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), BaseEditActivity.class)
                .putExtra("isEditable", true).putExtra("content", "初稿").putExtra("title", "备注");
        BaseEditActivity a = launch(BaseEditActivity.class, i);
        EditText et = a.findViewById(R.id.et_base_edittext);
        assertEquals("初稿", et.getText().toString());
        et.setText("");
        // Confirming with empty text shows a toast and must leave the screen open.
        tap(a.findViewById(R.id.base_tv_right1));
        assertEquals("编辑的内容不能为空", toastText());
        assertFalse(a.isFinishing());
        et.setText("定稿");
        tap(a.findViewById(R.id.base_tv_right1));
        // A non-empty text finishes with RESULT_OK and returns the text in the "content" extra.
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals("定稿", shadowOf(a).getResultIntent().getStringExtra("content"));
    }

    /** Another app's files, as a document provider serves them. */
    public static class Docs extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        /**
         * Every query returns one row whose display name is the URI's last segment, whose type is
         * image/jpeg whatever the name, and whose document id is "1".
         */
        @Override public Cursor query(Uri uri, String[] projection, String sel, String[] args, String order) {
            MatrixCursor c = new MatrixCursor(new String[]{"_display_name", "mime_type", "document_id"});
            c.addRow(new Object[]{uri.getLastPathSegment(), "image/jpeg", "1"});
            return c;
        }
        @Override public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // The file of the same name in the app's cache directory is opened read-only; a
            // missing file makes open throw FileNotFoundException.
            return ParcelFileDescriptor.open(new File(getContext().getCacheDir(), uri.getLastPathSegment()), ParcelFileDescriptor.MODE_READ_ONLY);
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void sharedFileGoesToTheScreenThatAskedForIt() throws Exception {
        // "duban" asks for the shared file to go to AddNewSuperviseActivity, which receives type
        // "5" and the file path.
        SpUtils.getInstance(RuntimeEnvironment.getApplication()).save("third_attachment", "duban");
        File pdf = new File(RuntimeEnvironment.getApplication().getCacheDir(), "plan.pdf");
        // Only a PDF header is written, because the test checks where the path goes and not the
        // file's content.
        Files.write(pdf.toPath(), "%PDF".getBytes("UTF-8"));
        DropBoxActivity send = launch(DropBoxActivity.class, new Intent(Intent.ACTION_SEND)
                .setClass(RuntimeEnvironment.getApplication(), DropBoxActivity.class).putExtra(Intent.EXTRA_STREAM, Uri.fromFile(pdf)));
        Intent next = nextStarted(send);
        assertEquals(AddNewSuperviseActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(pdf.getPath(), next.getStringExtra("path"));
        assertEquals("5", next.getStringExtra("type"));
        assertTrue(send.isFinishing());
        // After forwarding, the preference reads as "", so the second share below finds no screen
        // asking for it.
        assertEquals("", SpUtils.getInstance(RuntimeEnvironment.getApplication()).getString("third_attachment", ""));

        // without a screen asking, a share is refused
        DropBoxActivity refused = launch(DropBoxActivity.class, new Intent(Intent.ACTION_SEND)
                .setClass(RuntimeEnvironment.getApplication(), DropBoxActivity.class).putExtra(Intent.EXTRA_STREAM, Uri.fromFile(pdf)));
        assertEquals("暂不支持外部操作！", toastText());
        assertNull(nextStarted(refused));
    }

    @Test
    public void viewedContentIsCopiedAndUnknownKindsRefused() throws Exception {
        Robolectric.setupContentProvider(Docs.class, "other.docs");
        File jpg = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.jpg");
        Files.write(jpg.toPath(), Fixtures.png());
        // "requestDetail" routes the file to RequestParentDetailActivity with type "1".
        SpUtils.getInstance(RuntimeEnvironment.getApplication()).save("third_attachment", "requestDetail");
        DropBoxTwoActivity view = launch(DropBoxTwoActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("content://other.docs/photo.jpg"))
                .setClass(RuntimeEnvironment.getApplication(), DropBoxTwoActivity.class));
        Intent next = nextStarted(view);
        assertEquals(RequestParentDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("1", next.getStringExtra("type"));
        // The copy sits under a "file" folder with the same name and matches the source byte for
        // byte.
        assertTrue(next.getStringExtra("path").endsWith("/file/photo.jpg"));
        assertArrayEquals(Fixtures.png(), Files.readAllBytes(new File(next.getStringExtra("path")).toPath()));

        File txt = new File(RuntimeEnvironment.getApplication().getCacheDir(), "notes.txt");
        Files.write(txt.toPath(), "x".getBytes("UTF-8"));
        // The preference is saved again so that the refusal cannot come from a missing preference.
        SpUtils.getInstance(RuntimeEnvironment.getApplication()).save("third_attachment", "requestDetail");
        DropBoxTwoActivity other = launch(DropBoxTwoActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("content://other.docs/notes.txt"))
                .setClass(RuntimeEnvironment.getApplication(), DropBoxTwoActivity.class));
        assertEquals("当前文件不存在！", toastText());
        assertNull(nextStarted(other));
    }
}
