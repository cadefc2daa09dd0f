/*
 * Drives the account-linking screen end to end. Each test logs in, opens DHYTRelevanceActivity and
 * waits for the section that matches the stored link state, then either enters credentials or
 * confirms removal. The second test writes link fields onto the server's user record before
 * opening, so the screen starts out linked.
 */
package com.mivanor.css.register;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.mivanor.css.R;
import com.mivanor.css.ui.thirdattachment.DHYTRelevanceActivity;
import com.mivanor.css.utils.SpUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;

public class DhytRelevanceTest extends RegisterTestBase {

    /**
     * The shown id selects the expected starting state: ll_input for an unlinked user, ll_remove
     * for a linked one. Waiting on it lets the screen's load finish before any tap.
     */
    private DHYTRelevanceActivity open(String loginid, int shown) throws Exception {
        loginAs(RuntimeEnvironment.getApplication(), loginid);
        DHYTRelevanceActivity a = launch(DHYTRelevanceActivity.class, null);
        waitFor("the link state", () -> a.findViewById(shown).getVisibility() == View.VISIBLE);
        return a;
    }

    private static void bind(DHYTRelevanceActivity a, String id, String pwd) {
        ((EditText) a.findViewById(R.id.edit_id)).setText(id);
        ((EditText) a.findViewById(R.id.edit_password)).setText(pwd);
        tap(a.findViewById(R.id.tv_validate));
    }

    @Test
    public void linkingTheAccountShowsItAndSavesIt() throws Exception {
        DHYTRelevanceActivity a = open("13880000002", R.id.ll_input);
        assertEquals(View.GONE, a.findViewById(R.id.ll_remove).getVisibility());
        // An empty account is refused without waiting, so the check runs before any request. The
        // wrong password needs waitFor because its refusal comes back from the server.
        bind(a, "", "x");
        assertEquals("请输入账号！", toastText());
        bind(a, "dhyt_chen", "wrong");
        waitFor("refusal", () -> String.valueOf(toastText()).contains("一张图账号或密码错误"));

        bind(a, "dhyt_chen", "dhyt888");
        waitFor("linked", () -> a.findViewById(R.id.ll_remove).getVisibility() == View.VISIBLE);
        assertEquals("已经关联账号：陈经理(一张图)", ((TextView) a.findViewById(R.id.tv_relevance_name)).getText().toString());
        assertEquals(View.GONE, a.findViewById(R.id.ll_input).getVisibility());
        assertEquals("8901", SpUtils.getInstance(a).getString("dhyt_user_id", null));
        assertEquals("key-8901", SpUtils.getInstance(a).getString("dhyt_user_key", null));
    }

    @Test
    public void unlinkingAfterConfirmationClearsIt() throws Exception {
        // find returns the live record, so the properties added here are what the screen loads,
        // and the same object is checked again after unlinking.
        com.google.gson.JsonObject me = server.find("users", "loginid", "13880000001");
        me.addProperty("jt_user_id", "8902");
        me.addProperty("jt_user_key", "key-8902");
        DHYTRelevanceActivity a = open("13880000001", R.id.ll_remove);
        tap(a.findViewById(R.id.tv_remove));
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        tap(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
        waitFor("unlinked", () -> a.findViewById(R.id.ll_input).getVisibility() == View.VISIBLE);
        assertEquals("解除成功", toastText().trim());
        // Unlinking stores an empty string rather than removing the key, while the server record
        // loses its field entirely.
        assertEquals("", SpUtils.getInstance(a).getString("dhyt_user_id", null));
        assertEquals(null, me.get("jt_user_id"));
    }
}
