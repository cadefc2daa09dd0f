/*
 * Drives the feedback screen opened from Settings and checks both outcomes against the server's
 * feedbacks table. A filled-in message closes the screen, toasts success and adds exactly one
 * matching row. An empty message toasts a refusal and leaves the row count as it was.
 */
package com.mivanor.css.my;

import android.content.Intent;
import android.widget.EditText;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mivanor.css.JobTestBase;
import com.mivanor.css.R;
import com.mivanor.css.ui.MyPager.FeedBackActivity;
import com.mivanor.css.ui.MyPager.SetUpActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class FeedbackTest extends JobTestBase {

    /**
     * The Settings row layout7 is the feedback entry, and the intent it starts is launched as the
     * screen under test.
     */
    private FeedBackActivity open() throws Exception {
        SetUpActivity setUp = SettingsTest.open("13860000001");
        tap(setUp.findViewById(R.id.set_up_activity_layout7));
        Intent next = nextStarted(setUp);
        return launch(FeedBackActivity.class, next);
    }

    /**
     * Counts only rows whose content matches and whose user_id is 6001, so rows from other users
     * or with other texts do not count.
     */
    private int count(String content) {
        int n = 0;
        for (JsonElement e : server.table("feedbacks")) {
            JsonObject f = e.getAsJsonObject();
            if (content.equals(f.get("content").getAsString()) && "6001".equals(f.get("user_id").getAsString())) n++;
        }
        return n;
    }

    @Test
    public void sendFeedback() throws Exception {
        FeedBackActivity feedback = open();
        ((EditText) feedback.findViewById(R.id.feedback_activity_edittext1)).setText("希望增加夜间模式");
        tap(feedback.findViewById(R.id.feedback_activity_btn1));
        assertTrue(feedback.isFinishing());
        waitFor("the answer", () -> "反馈成功".equals(toastText()));
        // Exactly one row: a submit that posts twice would give 2.
        assertEquals(1, count("希望增加夜间模式"));
    }

    @Test
    public void emptyFeedbackIsRefused() throws Exception {
        FeedBackActivity feedback = open();
        // The count is taken before the tap, so the check does not depend on feedback already in
        // the table.
        int before = server.table("feedbacks").size();
        tap(feedback.findViewById(R.id.feedback_activity_btn1));
        waitFor("the refusal", () -> "反馈失败".equals(toastText()));
        assertEquals(before, server.table("feedbacks").size());
    }
}
