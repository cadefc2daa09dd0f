/*
 * Robolectric tests that drive the new-request form end to end. They open the form from the
 * request list or directly, fill the title, code and content, pick a type from the grid and a
 * receiving unit from the list, add files, and then submit or save. Each test then checks the row
 * the test server stored in request_applys and the list tabs that show it. The private helpers
 * assume an order: ready waits for the unit list before anything is chosen, and stored looks the
 * saved row up by title afterwards.
 */
package com.mivanor.css.request;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.mivanor.css.R;
import com.mivanor.css.ui.request.AddNewRequestActivity;
import com.mivanor.css.ui.request.RequestActivity;
import com.mivanor.css.ui.request.RequestFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FormTest extends RequestTestBase {

    /**
     * Launches the form with the given intent and returns only once the receiving-unit list has an
     * adapter, so chooseUnit and the type grid have rows to tap.
     */
    private static AddNewRequestActivity ready(Intent i) throws Exception {
        AddNewRequestActivity add = launch(AddNewRequestActivity.class, i);
        ListView units = add.findViewById(R.id.mlv_supervision_send_to);
        // Without this wait the unit list may still be loading, and shownRow would find no row to
        // tap.
        waitFor("the form", () -> units.getAdapter() != null);
        return add;
    }

    /**
     * Sets the three fields directly; passing "" leaves a field empty, which the validation test
     * uses to reach each message in turn.
     */
    private static void fill(Activity add, String title, String code, String content) {
        ((EditText) add.findViewById(R.id.et_title)).setText(title);
        ((EditText) add.findViewById(R.id.et_code)).setText(code);
        ((EditText) add.findViewById(R.id.et_content)).setText(content);
    }

    /**
     * The index counts the grid's laid-out children, so 0 is the first type cell shown; the tap
     * goes to that cell's tv_type view.
     */
    private static void chooseType(Activity add, int index) {
        GridView grid = add.findViewById(R.id.grid_view);
        tap(grid.getChildAt(index).findViewById(R.id.tv_type));
    }

    /**
     * Looks up the shown row of the unit list by its text and taps its ll_send_user view rather
     * than the row itself.
     */
    private static void chooseUnit(Activity add, String name) {
        tap(shownRow((ListView) add.findViewById(R.id.mlv_supervision_send_to), name).findViewById(R.id.ll_send_user));
    }

    /**
     * Walks the whole request_applys table and returns the first row whose title matches exactly,
     * or null when none does; the validation test relies on that null to prove a cancelled send
     * stored nothing.
     */
    private JsonObject stored(String title) {
        for (com.google.gson.JsonElement e : server.table("request_applys")) {
            if (title.equals(e.getAsJsonObject().get("title").getAsString())) return e.getAsJsonObject();
        }
        return null;
    }

    /** A new request with a photo and an attachment is submitted; the sender and the receiving unit see it. */
    @Test
    public void newRequestWithFilesShowsForSenderAndReceiver() throws Exception {
        // Opening the list as SENDER logs in first, so everything the form posts carries the
        // sender's token.
        RequestActivity a = openList(SENDER);
        tap(a.findViewById(R.id.iv_add));
        // The started intent is kept so that result can later hand the form's outcome back to this
        // same request and refresh the list.
        Intent started = nextStarted(a);
        AddNewRequestActivity add = ready(started);
        fill(add, "新建测试请示", "水站〔2026〕99", "请示正文内容");
        chooseType(add, 0);
        chooseUnit(add, "局办公室");
        // The photo comes through the album dialog; the text file and the attachment each open a
        // popup that is dismissed and then arrive through onNewIntent with types "4" and "5".
        pickPhoto(add, R.id.iv_take_photo, file("site.jpg", "jpeg"));
        tap(add.findViewById(R.id.iv_take_text));
        shadowOf(a.getApplication()).getLatestPopupWindow().dismiss();
        handBack(add, file("请示正文.doc", "doc").getPath(), "4");
        tap(add.findViewById(R.id.iv_add_attachment));
        shadowOf(a.getApplication()).getLatestPopupWindow().dismiss();
        handBack(add, file("方案.pdf", "%PDF-1.4").getPath(), "5");
        // Each pick adds exactly one view to its own container; the text file is counted in
        // neither.
        assertEquals(1, ((android.view.ViewGroup) add.findViewById(R.id.ll_pic)).getChildCount());
        assertEquals(1, ((android.view.ViewGroup) add.findViewById(R.id.ll_attachment)).getChildCount());
        tap(add.findViewById(R.id.tv_submit_assign));
        waitToast("新建成功");
        assertTrue(add.isFinishing());
        JsonObject row = stored("新建测试请示");
        // Submitting stores status "0", while saving a draft stores "-1" (see the second test).
        assertEquals("0", row.get("status").getAsString());
        assertEquals("请示正文内容", row.get("des").getAsString());
        // The chosen unit is stored by its id, 13020, not by its name.
        assertEquals("13020", row.get("receive_unit").getAsString());
        // The photo comes first in files and the attachment second; the photo gets mime_type "1",
        // the attachment keeps the "5" it was handed back with, and the text file goes to
        // textFiles instead.
        assertEquals("site.jpg", row.getAsJsonArray("files").get(0).getAsJsonObject().get("name").getAsString());
        assertEquals("1", row.getAsJsonArray("files").get(0).getAsJsonObject().get("mime_type").getAsString());
        assertEquals("5", row.getAsJsonArray("files").get(1).getAsJsonObject().get("mime_type").getAsString());
        assertEquals("方案.pdf", row.getAsJsonArray("files").get(1).getAsJsonObject().get("name").getAsString());
        assertEquals("请示正文.doc", row.getAsJsonArray("textFiles").get(0).getAsJsonObject().get("name").getAsString());
        // The attachment's mime field holds the address the server keeps the upload under, and
        // reading it back must give exactly the bytes file() wrote.
        String url = row.getAsJsonArray("files").get(1).getAsJsonObject().get("mime").getAsString();
        assertEquals("%PDF-1.4", new String(server.file(url), "UTF-8"));

        // Once the result is handed back, the sender's in-progress tab "1" reloads and lists the
        // new request.
        result(a, started, add);
        RequestFragment going = tab(a, "1");
        waitRow(going, "新建测试请示");

        // The receiving unit's clerk sees it in their own tab "1".
        RequestActivity b = openList(RECEIVER);
        waitRow(tab(b, "1"), "新建测试请示");
    }

    /** The checks in order, the save of a draft without a unit, and the confirm for empty details. */
    @Test
    public void requiredFieldsDraftAndEmptyDetailsConfirm() throws Exception {
        login(SENDER);
        // A plain intent with no apply_id opens the form as a new request.
        AddNewRequestActivity add = ready(new Intent(org.robolectric.RuntimeEnvironment.getApplication(), AddNewRequestActivity.class));
        // The submit checks fire one at a time in a fixed order: title, code, type, unit. Each
        // fill supplies just enough to reach the next message.
        tap(add.findViewById(R.id.tv_submit_assign));
        assertEquals("标题不能为空！", toastText());
        fill(add, "草稿请示", "", "");
        tap(add.findViewById(R.id.tv_submit_assign));
        assertEquals("发文编号不能为空！", toastText());
        fill(add, "草稿请示", "水站〔2026〕50", "");
        tap(add.findViewById(R.id.tv_submit_assign));
        assertEquals("请选择请示类型！", toastText());
        chooseType(add, 1);
        tap(add.findViewById(R.id.tv_submit_assign));
        assertEquals("请选择接收单位！", toastText());

        chooseUnit(add, "局办公室");
        tap(add.findViewById(R.id.tv_submit_assign));
        // With everything except the content filled in, submitting asks for confirmation instead
        // of sending.
        assertEquals("未输入详情，是否继续发送", ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        // button2 is the dialog's negative button; cancelling must leave the server without the
        // row.
        tap(ShadowDialog.getLatestDialog().findViewById(android.R.id.button2)); // 取消
        idle();
        assertEquals(null, stored("草稿请示"));

        // A fresh form is used because tv_save stores the request without a receiving unit as
        // status "-1", yet shows the same success toast as a submit.
        AddNewRequestActivity draft = ready(new Intent(org.robolectric.RuntimeEnvironment.getApplication(), AddNewRequestActivity.class));
        fill(draft, "只存草稿", "水站〔2026〕51", "");
        chooseType(draft, 1);
        tap(draft.findViewById(R.id.tv_save));
        waitToast("新建成功");
        assertEquals("-1", stored("只存草稿").get("status").getAsString());

        // the draft without a receiving unit reopens from the editing tab
        RequestActivity a = openList(SENDER);
        RequestFragment editing = tab(a, "-1");
        waitRow(editing, "只存草稿");
        // Tapping the draft starts the form, which fills its fields from the server after it
        // opens, so the title is waited for rather than read at once.
        tap(recycler(editing.getView()), "只存草稿", false);
        AddNewRequestActivity again = ready(nextStarted(a));
        waitFor("the stored draft", () -> "只存草稿".equals(((EditText) again.findViewById(R.id.et_title)).getText().toString()));
    }

    /** A draft reopens from the editing tab with its values and is submitted. */
    @Test
    public void draftIsEditedAndSubmitted() throws Exception {
        RequestActivity a = openList(SENDER);
        RequestFragment editing = tab(a, "-1");
        waitRow(editing, "防汛物资请示");
        tap(recycler(editing.getView()), "防汛物资请示", false);
        Intent started = nextStarted(a);
        // The list passes the draft's id as apply_id, which switches the form to edit mode and
        // changes its title.
        assertEquals("13101", started.getStringExtra("apply_id"));
        AddNewRequestActivity add = ready(started);
        EditText title = add.findViewById(R.id.et_title);
        waitFor("the stored draft", () -> "防汛物资请示".equals(title.getText().toString()));
        assertEquals("编辑请示", ((TextView) add.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("防汛物资请示的正文", ((EditText) add.findViewById(R.id.et_content)).getText().toString());
        // The seeded draft has no unit, so one is picked before submitting; no type is tapped, so
        // apply_type_id stays "5" from the draft.
        chooseUnit(add, "局办公室");
        title.setText("防汛物资请示(修改)");
        tap(add.findViewById(R.id.tv_submit_assign));
        waitToast("新建成功");
        JsonObject row = server.find("request_applys", "apply_id", "13101");
        assertEquals("0", row.get("status").getAsString());
        assertEquals("防汛物资请示(修改)", row.get("title").getAsString());
        assertEquals("5", row.get("apply_type_id").getAsString());
        result(a, started, add);
        // After the result is handed back, the editing tab reloads, and the submitted draft must
        // drop out of it.
        waitFor("the editing tab without it", () -> !rows(editing).contains("防汛物资请示"));
    }
}
