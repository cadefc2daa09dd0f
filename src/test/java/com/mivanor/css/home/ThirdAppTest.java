/*
 * Tests the entry point another app uses. ThirdAppActivity takes five string extras, finishes, and
 * starts MainActivity with the same extras in a cleared task. MainActivity then compares them with
 * the stored login. For the same user it opens approval for the linked project, and for a wrong
 * key or someone else's project it toasts a refusal. For another stored user it clears the session
 * and passes the extras on to LoginActivity, which asks to log in again.
 */
package com.mivanor.css.home;

import android.app.AlertDialog;
import android.content.Intent;

import com.mivanor.css.bean.KeyProjectList;
import com.mivanor.css.ui.ApproveApply.ApprovalApplyActivity;
import com.mivanor.css.ui.LoginActivity;
import com.mivanor.css.ui.MainActivity;
import com.mivanor.css.ui.ThirdAppActivity;
import com.mivanor.css.utils.SpUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class ThirdAppTest extends HomeTestBase {
    /**
     * values[i] goes to EXTRAS[i], so callers pass values in this order. Fewer than five values
     * throws ArrayIndexOutOfBoundsException.
     */
    private static final String[] EXTRAS = {"dhyt_user_id", "rj_user_id", "yt_user_key", "rj_project_id", "yt_project_key"};

    /** The other app opens ThirdAppActivity, which hands the five extras on to MainActivity. */
    private MainActivity comeFromOtherApp(String... values) {
        Intent in = new Intent(RuntimeEnvironment.getApplication(), ThirdAppActivity.class);
        for (int i = 0; i < EXTRAS.length; i++) in.putExtra(EXTRAS[i], values[i]);
        ThirdAppActivity third = launch(ThirdAppActivity.class, in);
        assertTrue(third.isFinishing());
        Intent next = nextStarted(third);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        for (int i = 0; i < EXTRAS.length; i++) assertEquals(values[i], next.getStringExtra(EXTRAS[i]));
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, next.getFlags());
        return launch(MainActivity.class, next);
    }

    @Test
    public void sameUserGoesStraightToTheProjectsApproval() throws Exception {
        HomeLogin.as(RuntimeEnvironment.getApplication(), "13800004091");
        // The stored login matches rj_user_id 4091, and project 4001 with key yt-4001 is linked,
        // so approval opens with type "1".
        MainActivity main = comeFromOtherApp("9091", "4091", "k", "4001", "yt-4001");
        Intent[] next = new Intent[1];
        waitFor("the approval screen", () -> (next[0] = nextStarted(main)) != null);
        assertEquals(ApprovalApplyActivity.class.getName(), next[0].getComponent().getClassName());
        assertEquals("4001", ((KeyProjectList.Projects) next[0].getSerializableExtra("project")).project_id);
        assertEquals("1", next[0].getStringExtra("type"));
    }

    @Test
    public void projectNotLinkedOrNotTheUsersIsRefused() throws Exception {
        HomeLogin.as(RuntimeEnvironment.getApplication(), "13800004091");
        // The first case gives a wrong key, the second a project the login does not have. Both
        // toast and start nothing, and toasts are reset so the second wait cannot match the first
        // toast.
        String[][] cases = {{"4001", "wrong-key"}, {"4004", "yt-4004"}};
        for (String[] c : cases) {
            MainActivity main = comeFromOtherApp("9091", "4091", "k", c[0], c[1]);
            waitFor("the refusal", () -> "该项目没有权限，请先挂接!".equals(toastText()));
            assertNull(nextStarted(main));
            org.robolectric.shadows.ShadowToast.reset();
        }
    }

    @Test
    public void otherUserIsLoggedOutAndLogsInAsTheOtherAppsUser() throws Exception {
        HomeLogin.as(RuntimeEnvironment.getApplication(), "13800000002");
        MainActivity main = comeFromOtherApp("9490", "4090", "key-9490", "4001", "yt-4001");
        assertTrue(main.isFinishing());
        Intent toLogin = nextStarted(main);
        assertEquals(LoginActivity.class.getName(), toLogin.getComponent().getClassName());
        assertEquals("9490", toLogin.getStringExtra("dhyt_user_id"));
        // The stored user_id is emptied before login starts.
        assertEquals("", SpUtils.getInstance(main).getString("user_id", ""));

        LoginActivity login = launch(LoginActivity.class, toLogin);
        AlertDialog ask = dialogWith("是否重新登录?");
        assertNotNull(ask);
        tap(ask.getButton(AlertDialog.BUTTON_POSITIVE));
        Intent[] next = new Intent[1];
        waitFor("the home screen", () -> (next[0] = nextStarted(login)) != null);
        assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());
        // After confirming, the stored user_id is 4090, the rj_user_id that was passed in.
        assertEquals("4090", SpUtils.getInstance(login).getString("user_id", null));
    }
}
