/*
 * Tests the file list screen, opened as Util.openFileListActivity opens it. Type 0 shows images in
 * a grid, and a tapped cell opens the full-screen viewer at that index. Type 4 downloads a
 * document from the test server and offers it to a viewer through ACTION_VIEW. Type 3 with a
 * missing file shows a toast and starts nothing. Type 6 opens the link in the web view screen.
 * list() takes the intent Util started from the application and launches it.
 */
package com.mivanor.css.pdf;

import android.app.Application;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivanor.css.JobTestBase;
import com.mivanor.css.R;
import com.mivanor.css.ui.BaseShowFileListActivity;
import com.mivanor.css.ui.BaseShowWebViewActivity;
import com.mivanor.css.ui.PicFullScreenShowActivity;
import com.mivanor.css.utils.Util;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FileListTest extends JobTestBase {

    /** Opens the list the way Util.openFileListActivity does, from a screen of another area. */
    private static BaseShowFileListActivity list(int type, String... urlsAndNames) {
        Application app = RuntimeEnvironment.getApplication();
        ArrayList<String> urls = new ArrayList<>(), names = new ArrayList<>();
        // Arguments alternate URL and name; an odd count makes the i + 1 index throw.
        for (int i = 0; i < urlsAndNames.length; i += 2) {
            urls.add(urlsAndNames[i]);
            names.add(urlsAndNames[i + 1]);
        }
        Util.openFileListActivity(app, type, urls, names);
        // Util starts the screen from the application context, so the intent is read from the
        // application's shadow rather than from an activity.
        BaseShowFileListActivity a = launch(BaseShowFileListActivity.class, shadowOf(app).getNextStartedActivity());
        idle();
        return a;
    }

    private static ImageView cell(BaseShowFileListActivity a, int i) {
        // The index counts the grid's current child views, so it equals the item position only
        // while all cells are laid out from the first one.
        return ((GridView) a.findViewById(R.id.gv_base_img_show)).getChildAt(i).findViewById(R.id.iv_base);
    }

    @Test
    public void imagesOpenFullScreenAtTheTappedOne() throws Exception {
        // saveFile stores the bytes on the test server and returns the URL they are served from.
        String one = server.saveFile("p1.png", Fixtures.png()), two = server.saveFile("p2.png", Fixtures.png());
        BaseShowFileListActivity a = list(0, one, "现场一", two, "现场二");
        assertEquals("图片展示", ((TextView) a.findViewById(R.id.base_tv_title)).getText().toString());
        assertTrue(texts(a.findViewById(R.id.gv_base_img_show)).contains("现场二"));
        tap(cell(a, 1));
        Intent next = nextStarted(a);
        assertEquals(PicFullScreenShowActivity.class.getName(), next.getComponent().getClassName());

        PicFullScreenShowActivity pic = launch(PicFullScreenShowActivity.class, next);
        // The ViewPager is taken as the first child of the content frame.
        ViewPager vp = (ViewPager) ((android.view.ViewGroup) pic.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(2, vp.getAdapter().getCount());
        assertEquals(1, vp.getCurrentItem());
        // The pager holds neighbouring pages too. It defaults to its last child and then prefers
        // the child tagged with the second URL.
        ImageView shown = (ImageView) vp.getChildAt(vp.getChildCount() - 1);
        for (int i = 0; i < vp.getChildCount(); i++) if (two.equals(vp.getChildAt(i).getTag())) shown = (ImageView) vp.getChildAt(i);
        ImageView iv = shown;
        // The image loads asynchronously; a width of 60 matches the 60 × 30 bitmap that
        // Fixtures.png() draws.
        waitFor("the picture", () -> iv.getDrawable() instanceof android.graphics.drawable.BitmapDrawable);
        assertEquals(60, ((android.graphics.drawable.BitmapDrawable) iv.getDrawable()).getBitmap().getWidth());
        // Tapping the picture closes the full-screen viewer.
        tap(iv);
        assertTrue(pic.isFinishing());
    }

    @Test
    public void documentsDownloadAndOpenInViewerTemplatesInWebView() throws Exception {
        byte[] pdf = "%PDF-1.4 test".getBytes("UTF-8");
        String url = server.saveFile("report.pdf", pdf);
        BaseShowFileListActivity a = list(4, url, "报告");
        tap(cell(a, 0));
        Intent[] view = new Intent[1];
        // The download runs asynchronously, and the one-element array lets the lambda keep the
        // intent it found.
        waitFor("the viewer", () -> (view[0] = nextStarted(a)) != null);
        assertEquals(Intent.ACTION_VIEW, view[0].getAction());
        assertEquals("application/pdf", view[0].getType());
        // The intent's data points at the downloaded local copy, whose bytes must equal the served
        // ones.
        assertArrayEquals(pdf, Files.readAllBytes(new File(view[0].getData().getPath()).toPath()));

        // Nothing was saved under this URL, so the download fails.
        BaseShowFileListActivity missing = list(3, "http://server.example:8060/dhyt_rj/files/none.doc", "缺");
        tap(cell(missing, 0));
        waitFor("the failure", () -> toastText() != null);
        assertEquals(null, nextStarted(missing));

        // For type 6 the URL is handed to the web view as is, without a download.
        String page = "http://server.example:8060/dhyt_rj/files/t.html";
        BaseShowFileListActivity t = list(6, page, "模板");
        tap(cell(t, 0));
        Intent web = nextStarted(t);
        assertEquals(BaseShowWebViewActivity.class.getName(), web.getComponent().getClassName());
        BaseShowWebViewActivity w = launch(BaseShowWebViewActivity.class, web);
        assertEquals("网页浏览", ((TextView) w.findViewById(R.id.base_tv_title)).getText().toString());
        assertEquals(page, shadowOf((WebView) w.findViewById(R.id.wv_base_webview)).getLastLoadedUrl());
    }
}
