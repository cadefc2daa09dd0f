package com.mivanor.css.pdf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.artifex.mupdf.MeasureImagePageView;
import com.artifex.mupdf.MivaNorPdfActivity;
import com.artifex.mupdf.MoveLayout;
import com.artifex.mupdf.OpaqueImageView;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mivanor.css.JobTestBase;
import com.mivanor.css.R;
import com.mivanor.css.ui.BaseSignatureActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PdfViewTest extends JobTestBase {

    static MivaNorPdfActivity open(String url, String mimeId) throws Exception {
        return open(new Intent(RuntimeEnvironment.getApplication(), MivaNorPdfActivity.class).putExtra("url_path", url)
                .putExtra("pdf_name", "方案.pdf").putExtra("modulel", "1").putExtra("mime_id", mimeId).putExtra("cando_pdf", true));
    }

    /**
     * Opens the screen as its callers do and waits for the first page and the marks, with no "正在请求"
     * dialog left up: under Robolectric a page-loaded broadcast queued before the receiver unregisters
     * is still delivered, so a second marks request may be running, whose answer redraws the page's marks.
     */
    static MivaNorPdfActivity open(Intent i) throws Exception {
        // an earlier screen's marks request still in flight would answer into this screen's (static) document view
        // before it has a window
        settle();
        ActivityController<MivaNorPdfActivity> c = Robolectric.buildActivity(MivaNorPdfActivity.class, i).setup();
        opened.add(c);
        MivaNorPdfActivity a = c.get();
        waitFor("the marks", () -> field(a, "getMarks") != null && MivaNorPdfActivity.mDocView.getContext() == a
                && ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
        return a;
    }

    /** The PDF screens opened, closed after each test as leaving them would (the document core is static). */
    static final List<ActivityController<MivaNorPdfActivity>> opened = new ArrayList<>();

    @After
    public void close() {
        for (ActivityController<MivaNorPdfActivity> c : opened) c.pause().stop().destroy();
        opened.clear();
    }

    /** Opens the floating menu and taps one of its buttons, which slides the menu shut again. */
    static void menu(Activity a, int id) {
        tap(a.findViewById(R.id.fab_menu));
        tap(a.findViewById(id));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    static MeasureImagePageView page() {
        return (MeasureImagePageView) MivaNorPdfActivity.mDocView.getDisplayedView();
    }

    static Object field(Object o, String name) throws Exception {
        java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    static void touch(View v, int action, float x, float y) {
        MotionEvent e = MotionEvent.obtain(0, 0, action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }


    @Test
    public void opensPdfRendersPagesAndShowsSavedMarks() throws Exception {
        Fixtures.login(RuntimeEnvironment.getApplication(), "13800000001");
        MivaNorPdfActivity a = open(Fixtures.pdf(server, "plan.pdf", 3), "7100");
        waitFor("the saved mark", () -> page().getAddViews().size() == 1);
        MoveLayout m = page().getAddViews().get(0);
        assertEquals("现场照片", m.comment);
        assertEquals(13, m.type);
        assertEquals("1/3", ((android.widget.TextView) a.findViewById(R.id.pageNumber)).getText().toString());
        assertEquals("保存", ((android.widget.TextView) a.findViewById(R.id.base_tv_right1)).getText().toString());
        // the page is drawn: the filled box (x 100-300, y 500-600 from the bottom of an A4 page) is black
        Bitmap bm = null;
        for (int k = 0; k < page().getChildCount(); k++) {
            if (page().getChildAt(k) instanceof OpaqueImageView) bm = ((BitmapDrawable) ((ImageView) page().getChildAt(k)).getDrawable()).getBitmap();
        }
        assertEquals(Color.BLACK, bm.getPixel(bm.getWidth() * 200 / 595, bm.getHeight() * 292 / 842));
        assertEquals(Color.WHITE, bm.getPixel(5, 5));

        // a caller that passes cando_pdf false gets no editing
        close();
        Intent ro = new Intent(RuntimeEnvironment.getApplication(), MivaNorPdfActivity.class)
                .putExtra("url_path", a.getIntent().getStringExtra("url_path")).putExtra("mime_id", "7100").putExtra("cando_pdf", false);
        MivaNorPdfActivity r = open(ro);
        assertEquals("", ((android.widget.TextView) r.findViewById(R.id.base_tv_right1)).getText().toString());
        assertEquals(View.GONE, r.findViewById(R.id.fab_menu).getVisibility());
    }

    @Test
    public void addsShapePaintAndSignatureMarksSavesThemAndShowsThemOnReopening() throws Exception {
        Fixtures.login(RuntimeEnvironment.getApplication(), "13807000010");
        String url = Fixtures.pdf(server, "draw.pdf", 2);
        MivaNorPdfActivity a = open(url, "7200");

        // shape: 标注, the circle, a tap on the page, keep; then a comment in the mark's popup
        MoveLayout circle = circleAt(a, 150, 200);
        tap(circle);
        ((EditText) popup().getContentView().findViewById(R.id.et_view_name)).setText("管线位置");
        popup().dismiss();

        // paint: 画笔, a stroke, keep
        stroke(a, 60, 80);

        // signature: 签名 opens the pad, "使用" returns the image, which comes with a date image
        sign(a);
        assertEquals(2, MivaNorPdfActivity.signList.size());

        tap(a.findViewById(R.id.base_tv_right1));
        waitFor("上传成功", () -> "上传成功".equals(toastText()));
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals(0, MivaNorPdfActivity.signList.size());

        List<String> types = new ArrayList<>();
        for (JsonElement e : server.table("marks")) {
            JsonObject m = e.getAsJsonObject();
            if (!"7200".equals(m.get("mime_id").getAsString())) continue;
            types.add(m.get("mark_type").getAsString());
            assertEquals("7010", m.get("user_id").getAsString());
            if (m.has("mime")) assertNotNull(server.file(m.get("mime").getAsString()));
            if ("1".equals(m.get("mark_type").getAsString())) assertEquals("管线位置", m.get("comment").getAsString());
        }
        java.util.Collections.sort(types);
        assertEquals("[1, 11, 11, 12]", types.toString());

        // reopened, the marks come back; saving again adds no second copy
        MivaNorPdfActivity b = open(url, "7200");
        waitFor("the saved marks", () -> page().getAddViews().size() == 1 && page().getPaintData().size() == 3);
        assertEquals("管线位置", page().getAddViews().get(0).comment);
        // each image mark (the stroke, the signature and its date) gets its picture
        waitFor("the marks' pictures", () -> page().paintViews.stream().allMatch(v -> v.getDrawable() != null));
        tap(b.findViewById(R.id.base_tv_right1));
        waitFor("上传成功", () -> shadowOf(b).getResultCode() == Activity.RESULT_OK);
        int n = 0;
        for (JsonElement e : server.table("marks")) if ("7200".equals(e.getAsJsonObject().get("mime_id").getAsString())) n++;
        assertEquals(4, n);
    }

    /** 签名: the pad opens, a stroke, "使用" returns the image to the viewer. */
    private static void sign(MivaNorPdfActivity a) {
        menu(a, R.id.fab_menu_1);
        Intent toSign = nextStarted(a);
        assertEquals(BaseSignatureActivity.class.getName(), toSign.getComponent().getClassName());
        BaseSignatureActivity sign = launch(BaseSignatureActivity.class, toSign);
        View tuya = sign.findViewById(R.id.tuyaview_base_signature);
        touch(tuya, MotionEvent.ACTION_DOWN, 50, 50);
        touch(tuya, MotionEvent.ACTION_MOVE, 150, 90);
        touch(tuya, MotionEvent.ACTION_UP, 250, 60);
        tap(sign.findViewById(R.id.base_tv_right2));
        assertTrue(sign.isFinishing());
        shadowOf(a).receiveResult(toSign, shadowOf(sign).getResultCode(), shadowOf(sign).getResultIntent());
    }

    /** 画笔: a stroke from (x, y) 100 px right and 60 px down, kept. */
    private static void stroke(MivaNorPdfActivity a, float x, float y) {
        menu(a, R.id.fab_menu_3);
        View paint = popup().getContentView();
        View pad = page().getPaintIntence();
        touch(pad, MotionEvent.ACTION_DOWN, x, y);
        touch(pad, MotionEvent.ACTION_MOVE, x + 60, y + 30);
        touch(pad, MotionEvent.ACTION_UP, x + 100, y + 60);
        tap(paint.findViewById(R.id.iv_pdf_duigou));
    }

    @Test
    public void aStrokeStartingNearThePageEdgeIsKept() throws Exception {
        Fixtures.login(RuntimeEnvironment.getApplication(), "13807000010");
        MivaNorPdfActivity a = open(Fixtures.pdf(server, "edge.pdf", 1), "7500");
        stroke(a, 16, 80);
        assertEquals(1, page().getPaintData().size());
    }

    /** 标注: the circle at (x, y), kept; returns the new mark. */
    private static MoveLayout circleAt(Activity a, float x, float y) {
        menu(a, R.id.fab_menu_2);
        View shapes = popup().getContentView();
        tap(((LinearLayout) shapes.findViewById(R.id.ll_image_overlays)).getChildAt(1));
        touch(page(), MotionEvent.ACTION_DOWN, x, y);
        tap(shapes.findViewById(R.id.iv_pdf_duigou));
        return page().getAddViews().get(page().getAddViews().size() - 1);
    }

    @Test
    public void deletingANewMarkAfterAnEarlierDeleteRemovesOnlyThatMark() throws Exception {
        Fixtures.login(RuntimeEnvironment.getApplication(), "13807000010");
        MivaNorPdfActivity a = open(Fixtures.pdf(server, "marks.pdf", 1), "7400");
        MoveLayout first = circleAt(a, 100, 100), second = circleAt(a, 150, 200);
        tap(first);
        tap(popup().getContentView().findViewById(R.id.iv_delete_view));
        MoveLayout third = circleAt(a, 200, 300);
        tap(third);
        tap(popup().getContentView().findViewById(R.id.iv_delete_view));
        assertEquals(java.util.Collections.singletonList(second), page().getAddViews());
    }

    @Test
    public void signaturesLeftInAClosedViewerAreNotSavedFromTheNextOne() throws Exception {
        Fixtures.login(RuntimeEnvironment.getApplication(), "13807000010");
        String url = Fixtures.pdf(server, "left.pdf", 1);
        MivaNorPdfActivity a = open(url, "7300");
        sign(a);
        assertEquals(2, MivaNorPdfActivity.signList.size());
        close(); // left without saving

        MivaNorPdfActivity b = open(url, "7300");
        tap(b.findViewById(R.id.base_tv_right1));
        waitFor("上传成功", () -> shadowOf(b).getResultCode() == Activity.RESULT_OK);
        for (JsonElement e : server.table("marks")) assertTrue(e.toString(), !"7300".equals(e.getAsJsonObject().get("mime_id").getAsString()));
    }
}
