/*
 * Walks a request item from creation through a saved draft to submission against the fake
 * ApiServer. The list screen starts the add screen, and the add screen starts the unit picker.
 * Qingshi.deliver hands each finished screen's result back to the screen that started it. The
 * draft is then reopened from the list's editing tab, edited and submitted. Server rows are read
 * and changed only while holding server.db's lock. row() finds list rows through the adapter, so
 * rows that are not laid out can still be found.
 */
package com.mivanor.css.qingshi;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.mivanor.css.JobTestBase;
import com.mivanor.css.R;
import com.mivanor.css.ui.ApproveApply.AddForInstructionsActivity;
import com.mivanor.css.ui.ApproveApply.InstructionsActivity;
import com.mivanor.css.ui.ApproveApply.QingshiFragment;
import com.mivanor.css.ui.ApproveApply.SectorListActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.Serializable;
import java.util.List;

import apiserver.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Create a request item, save it as a draft, edit it and submit it (AddForInstructionsActivity, SectorListActivity). */
public class AddForInstructionsTest extends JobTestBase {

    /**
     * Sets the title and content fields, either of which may be empty, to reach each validation
     * check in turn.
     */
    private static void type(AddForInstructionsActivity add, String title, String content) {
        ((EditText) add.findViewById(R.id.et_add_for_instruction_title)).setText(title);
        ((EditText) add.findViewById(R.id.et_add_for_instruction_content)).setText(content);
    }

    /** Picks a picture from the album (a file Uri, as a file manager answers). */
    private static void pickPhoto(AddForInstructionsActivity add, String name) throws Exception {
        // Writes a small file to the cache dir, so the returned Uri points at a file that exists.
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(new byte[]{(byte) 0xff, (byte) 0xd8, 1, 2, 3});
        }
        // The photo icon raises a dialog whose negative button starts the pick intent read next.
        tap(add.findViewById(R.id.iv_take_photo));
        tap(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE)); // 相册
        Intent pick = nextStarted(add);
        // Answers the pick with a file Uri, as a file manager does.
        shadowOf(add).receiveResult(pick, android.app.Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
    }

    /** The list position of the row whose texts start so, or -1. */
    static int row(ListView lv, String start) {
        // Skips the first and last adapter positions, so with a count of 4 only positions 1 and 2
        // are checked. A null adapter gives -1. getView with a null convertView builds each row
        // afresh, so rows that are off screen are found too.
        for (int i = 1; lv.getAdapter() != null && i < lv.getAdapter().getCount() - 1; i++) {
            if (texts(lv.getAdapter().getView(i, null, lv)).startsWith(start)) return i;
        }
        return -1;
    }

    @Test
    public void createWithUnitAndPhotoSaveDraftThenEditAndSubmit() throws Exception {
        Qingshi.login(RuntimeEnvironment.getApplication(), "13810000001");
        Intent in = new Intent(RuntimeEnvironment.getApplication(), InstructionsActivity.class);
        // Passes a permission list holding APPLY_ADD as the list screen's permissions extra.
        in.putExtra("permissions", (Serializable) Qingshi.permissions("APPLY_ADD"));
        InstructionsActivity list = launch(InstructionsActivity.class, in);
        tap(list.findViewById(R.id.base_tv_right2));
        Intent toAdd = nextStarted(list);
        final AddForInstructionsActivity add = launch(AddForInstructionsActivity.class, toAdd);
        assertEquals("新建请示事项", ((TextView) add.findViewById(R.id.base_tv_title)).getText().toString());

        // the checks, in the order the code makes them
        tap(add.findViewById(R.id.tv_save));
        // The unit check runs before the title and content checks.
        assertEquals("单位不能空", toastText());
        tap(add.findViewById(R.id.iv_add_unit));
        Intent toUnits = nextStarted(add);
        // The unit picker is started with unitTypeSeq "5".
        assertEquals("5", toUnits.getStringExtra("unitTypeSeq"));
        final SectorListActivity units = launch(SectorListActivity.class, toUnits);
        final ListView lv = units.findViewById(R.id.lv_sector);
        // The adapter is set only after the server answers.
        waitFor("the receiving units", () -> lv.getAdapter() != null);
        assertEquals(1, lv.getAdapter().getCount());
        // Lays the rows out so that getChildAt(0) exists.
        idle();
        tap(lv.getChildAt(0).findViewById(R.id.ll_send_user));
        // Hands the picker's result to the add screen, which fills in the receiving unit shown
        // next.
        Qingshi.deliver(add, toUnits, units);
        assertEquals("督查室", ((TextView) add.findViewById(R.id.tv_receive_unit)).getText().toString());
        tap(add.findViewById(R.id.tv_save));
        assertEquals("标题不能为空", toastText());
        type(add, "关于拓宽东城路的请示", "");
        tap(add.findViewById(R.id.tv_save));
        assertEquals("内容不能为空", toastText());

        type(add, "关于拓宽东城路的请示", "东城路需要拓宽。");
        tap(add.findViewById(R.id.tv_personnel));
        pickPhoto(add, "road.jpg");
        // The picked photo adds one thumbnail.
        assertEquals(1, ((LinearLayout) add.findViewById(R.id.ll_pic)).getChildCount());
        tap(add.findViewById(R.id.tv_save));
        waitFor("the draft saved", add::isFinishing);
        assertEquals("上传成功", toastText());
        JsonObject draft;
        synchronized (server.db) {
            draft = server.find("applys", "title", "关于拓宽东城路的请示");
        }
        // The saved draft has status "-1", type "3", its content in des, and one file of type "1".
        assertEquals("-1", ApiServer.str(draft, "status"));
        assertEquals("3", ApiServer.str(draft, "apply_type_id"));
        assertEquals("东城路需要拓宽。", ApiServer.str(draft, "des"));
        assertEquals("1", ApiServer.str(draft.getAsJsonArray("files").get(0).getAsJsonObject(), "type"));

        // the list reloads the editing tab: the draft is there, and opens for editing
        Qingshi.deliver(list, toAdd, add);
        // Fragment 0 is the editing tab, and fragment 1, used at the end, is 进行中.
        final QingshiFragment editing = (QingshiFragment) Qingshi.<List<?>>field(list, "fragments").get(0);
        final ListView rows = editing.getView().findViewById(R.id.xlv_applys);
        // A matching row's texts begin with the title, then 编辑中 on the next line.
        waitFor("the draft row", () -> row(rows, "关于拓宽东城路的请示\n编辑中") > 0);
        synchronized (server.db) {
            // Adds a second server file by copying the first with a new apply_mime_id, so the edit
            // screen loads two server files.
            JsonObject f2 = draft.getAsJsonArray("files").get(0).getAsJsonObject().deepCopy();
            f2.addProperty("apply_mime_id", "10999");
            draft.getAsJsonArray("files").add(f2);
        }
        int draftRow = row(rows, "关于拓宽东城路的请示\n编辑中");
        // Scrolls the row into view so that tapRow can reach it.
        rows.setSelection(draftRow);
        tapRow(rows, draftRow);
        Intent toEdit = nextStarted(list);
        final AddForInstructionsActivity edit = launch(AddForInstructionsActivity.class, toEdit);
        final LinearLayout pics = edit.findViewById(R.id.ll_pic);
        // Two thumbnails show that both server files have loaded.
        waitFor("the draft loaded", () -> pics.getChildCount() == 2);
        assertEquals("东城路需要拓宽。", ((EditText) edit.findViewById(R.id.et_add_for_instruction_content)).getText().toString());
        assertEquals("督查室", ((TextView) edit.findViewById(R.id.tv_receive_unit)).getText().toString());

        // with two server files and a new photo, removing a server file and then the photo keeps both lists right
        pickPhoto(edit, "plan.jpg");
        // Long-clicks the second server file. The negative button in the confirm dialog removes
        // it.
        pics.getChildAt(1).performLongClick();
        tap(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE)); // 是
        // Removes the newly picked photo, which sits last, so picList ends empty.
        pics.getChildAt(pics.getChildCount() - 1).performLongClick();
        tap(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE));
        assertEquals(0, Qingshi.size(edit, "picList"));

        type(edit, "关于拓宽东城路的请示（修改）", "东城路需要拓宽到六车道。");
        tap(edit.findViewById(R.id.tv_submit_apply));
        // Submission finishes the screen once the server has accepted it.
        waitFor("the submit", edit::isFinishing);
        synchronized (server.db) {
            assertEquals("0", ApiServer.str(draft, "status"));
            assertEquals("关于拓宽东城路的请示（修改）", ApiServer.str(draft, "title"));
            JsonArray files = draft.getAsJsonArray("files");
            // Only the first file is left, and the file removed by id is gone.
            assertEquals(1, files.size()); // the removed server file (10999) is gone, the removed photo was not sent
            assertTrue(!"10999".equals(ApiServer.str(files.get(0).getAsJsonObject(), "apply_mime_id")));
        }
        // Hands the edit result to the list, which then reloads its tabs.
        Qingshi.deliver(list, toEdit, edit);
        final QingshiFragment going = (QingshiFragment) Qingshi.<List<?>>field(list, "fragments").get(1);
        final ListView goingRows = going.getView().findViewById(R.id.xlv_applys);
        // The submitted item moves to the 进行中 tab with status 未查收.
        waitFor("the submitted item in 进行中", () -> row(goingRows, "关于拓宽东城路的请示（修改）\n未查收") > 0);
    }
}
