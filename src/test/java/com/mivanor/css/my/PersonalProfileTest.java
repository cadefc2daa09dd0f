/*
 * Logs in, opens the personal-description screen by itself and checks that its title shows the
 * stored description. The edit screen must save a trimmed text to the server and hand it back for
 * the title, and a fresh screen must then read the new text. A save with an expired token must
 * toast failure, stay open and leave the result at RESULT_CANCELED.
 */
package com.mivanor.css.my;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.mivanor.css.JobTestBase;
import com.mivanor.css.R;
import com.mivanor.css.ui.MyPager.ModifyPersonalProfile;
import com.mivanor.css.ui.MyPager.PersonalProfile;
import com.mivanor.css.utils.SpUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** PersonalProfile: nothing in the app starts it, so it is opened by an explicit Intent. */
public class PersonalProfileTest extends JobTestBase {

    /**
     * The REST login runs first, so the screen finds stored credentials when it calls the server.
     */
    private PersonalProfile open(String loginid) throws Exception {
        MyLogin.as(RuntimeEnvironment.getApplication(), loginid);
        return launch(PersonalProfile.class, new Intent(RuntimeEnvironment.getApplication(), PersonalProfile.class));
    }

    /**
     * The description is shown in the shared title bar's title view.
     */
    private static String title(Activity a) {
        return ((TextView) a.findViewById(R.id.base_tv_title)).getText().toString();
    }

    @Test
    public void showsAndEditsMyDescription() throws Exception {
        PersonalProfile profile = open("13860000001");
        waitFor("the description", () -> "负责文件收发与会务".equals(title(profile)));

        // The title bar's right action opens the editor for result.
        tap(profile.findViewById(R.id.base_tv_right1));
        ShadowActivity.IntentForResult edit = shadowOf(profile).getNextStartedActivityForResult();
        ModifyPersonalProfile modify = launch(ModifyPersonalProfile.class, edit.intent);
        EditText box = modify.findViewById(R.id.modify_personal_edittext);
        assertEquals("负责文件收发与会务", box.getText().toString());
        // Leading and trailing spaces check that the saved text is trimmed: the server value has
        // none.
        box.setText("  负责文件收发、会务与督办  ");
        tap(modify.findViewById(R.id.base_tv_right1));
        waitFor("the saved screen to close", modify::isFinishing);
        waitFor("the saved description", () -> "负责文件收发、会务与督办".equals(
                server.find("users", "user_id", "6001").get("personal_profile").getAsString()));

        // Delivers the editor's result to the profile screen, which must update its title straight
        // away.
        shadowOf(profile).receiveResult(edit.intent, Activity.RESULT_OK, shadowOf(modify).getResultIntent());
        assertEquals("负责文件收发、会务与督办", title(profile));
        // A new instance must show the same text, loaded from the server.
        PersonalProfile again = launch(PersonalProfile.class, new Intent(profile, PersonalProfile.class));
        waitFor("the description from the server", () -> "负责文件收发、会务与督办".equals(title(again)));

        // a refused save stays open and hands nothing back
        SpUtils.getInstance(RuntimeEnvironment.getApplication()).save("token", "expired");
        // Reuses the first editor intent, so this screen starts the same way as before.
        ModifyPersonalProfile refused = launch(ModifyPersonalProfile.class, edit.intent);
        ((EditText) refused.findViewById(R.id.modify_personal_edittext)).setText("未保存");
        tap(refused.findViewById(R.id.base_tv_right1));
        waitFor("the failure", () -> "修改失败".equals(toastText()));
        assertFalse(refused.isFinishing());
        // RESULT_CANCELED is the activity default when setResult is never called.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(refused).getResultCode());
    }
}
