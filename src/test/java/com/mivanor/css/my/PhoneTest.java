/*
 * Covers changing the login phone number on two screens with SMS codes. The code the app requests
 * is read back from a line-based outbox file, whose path comes from the smssdk.outbox system
 * property or else a file in the temp dir. Each line there has three space-separated fields, with
 * the phone second and the code third. The tests check a successful change and refusals for empty
 * fields, a wrong code, a wrong password and a number another user already has. They also cover
 * the second-step screen, each time checking the user's loginid on the server.
 */
package com.mivanor.css.my;

import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;

import com.mivanor.css.JobTestBase;
import com.mivanor.css.R;
import com.mivanor.css.ui.MyPager.ModifyPhoneNumberActivity;
import com.mivanor.css.ui.MyPager.NextModifPhoneNumberActivity;
import com.mivanor.css.ui.MyPager.SetUpActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import cn.smssdk.SMSSDK;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class PhoneTest extends JobTestBase {

    /** As the screens' onDestroy does: their SMS event handlers go. */
    @After
    public void dropSmsHandlers() {
        // The SMS event handlers are registered globally, so left over they would receive events
        // in the next test.
        SMSSDK.unregisterAllEventHandler();
    }

    /** Taps the send button and returns the new code the SMS stand-in wrote to its outbox (the phone's inbox). */
    private static String sendCode(android.view.View button, String phone) throws Exception {
        // Counting before the tap means only a code written by this tap ends the wait, even when
        // the file already holds codes for this phone.
        int before = codes(phone).size();
        tap(button);
        waitFor("the code", () -> codes(phone).size() > before);
        List<String> codes = codes(phone);
        // The newest code is the last matching line.
        return codes.get(codes.size() - 1);
    }

    private static List<String> codes(String phone) throws Exception {
        File outbox = new File(System.getProperty("smssdk.outbox",
                new File(System.getProperty("java.io.tmpdir"), "smssdk-outbox.txt").getPath()));
        List<String> codes = new ArrayList<>();
        // A missing file iterates over the empty list, giving no codes instead of an error.
        for (String line : outbox.exists() ? Files.readAllLines(outbox.toPath(), StandardCharsets.UTF_8) : codes) {
            // Lines that do not split into exactly three fields are skipped; "x 13860000093 4821"
            // gives code 4821 for 13860000093.
            String[] f = line.trim().split(" ");
            if (f.length == 3 && f[1].equals(phone)) codes.add(f[2]);
        }
        return codes;
    }

    private ModifyPhoneNumberActivity open(String loginid) throws Exception {
        SetUpActivity setUp = SettingsTest.open(loginid);
        // Settings row layout2 opens the phone change screen.
        tap(setUp.findViewById(R.id.set_up_activity_layout2));
        return launch(ModifyPhoneNumberActivity.class, nextStarted(setUp));
    }

    private static void fill(ModifyPhoneNumberActivity a, String password, String phone, String code) {
        ((EditText) a.findViewById(R.id.et_password)).setText(password);
        ((EditText) a.findViewById(R.id.et_phone_number)).setText(phone);
        ((EditText) a.findViewById(R.id.et_yanzhengma)).setText(code);
    }

    private String loginid(String userId) {
        return server.find("users", "user_id", userId).get("loginid").getAsString();
    }

    @Test
    public void changePhoneWithSmsCode() throws Exception {
        ModifyPhoneNumberActivity modify = open("13860000003");
        // The code box stays empty until a code has been sent.
        fill(modify, "123456", "13860000093", "");
        Button send = modify.findViewById(R.id.bt_get_yanzhengma);
        String code = sendCode(send, "13860000093");
        // After sending, the button label changes to 已发送 and a toast confirms it.
        waitFor("the notice", () -> "已发送".equals(send.getText().toString()));
        assertEquals("验证码已经发送", toastText());

        ((EditText) modify.findViewById(R.id.et_yanzhengma)).setText(code);
        tap(modify.findViewById(R.id.bt_confirm));
        waitFor("the change", () -> "修改成功".equals(toastText()));
        assertTrue(modify.isFinishing());
        // The user's loginid becomes the new phone number.
        assertEquals("13860000093", loginid("6003"));
    }

    @Test
    public void emptyFieldsWrongCodeWrongPasswordAndTakenPhoneAreRefused() throws Exception {
        ModifyPhoneNumberActivity modify = open("13860000001");
        // Each row holds the password, phone, code and expected toast, and each leaves out one
        // field.
        String[][] empty = {{"", "13860000091", "1234", "密码不能为空"}, {"123456", "", "1234", "电话不能为空"},
                {"123456", "13860000091", "", "验证码不能为空"}};
        for (String[] c : empty) {
            fill(modify, c[0], c[1], c[2]);
            tap(modify.findViewById(R.id.bt_confirm));
            // These refusals come without waiting, so the toast is checked at once.
            assertEquals(c[3], toastText());
        }
        // Asking for a code with every field empty is refused on the missing phone.
        fill(modify, "", "", "");
        tap(modify.findViewById(R.id.bt_get_yanzhengma));
        assertEquals("电话不能为空", toastText());

        fill(modify, "123456", "13860000091", "");
        String code = sendCode(modify.findViewById(R.id.bt_get_yanzhengma), "13860000091");
        // Picks a four-digit value that differs from the real code, so it is wrong whatever code
        // was sent.
        String wrong = code.equals("0000") ? "1111" : "0000";
        // A wrong code, then the right code with a wrong password, so each case differs in one
        // field only.
        String[][] refused = {{"123456", "13860000091", wrong, "验证码错误"}, {"654321", "13860000091", code, "密码错误"}};
        for (String[] c : refused) {
            fill(modify, c[0], c[1], c[2]);
            tap(modify.findViewById(R.id.bt_confirm));
            waitFor(c[3], () -> c[3].equals(toastText()));
        }
        // The first fill with an empty code gives the send button its phone; 13860000002 already
        // belongs to another user.
        fill(modify, "123456", "13860000002", "");
        fill(modify, "123456", "13860000002", sendCode(modify.findViewById(R.id.bt_get_yanzhengma), "13860000002"));
        tap(modify.findViewById(R.id.bt_confirm));
        waitFor("the refusal", () -> "该手机号已被注册".equals(toastText()));
        assertFalse(modify.isFinishing());
        // None of the refused attempts changed user 6001's loginid.
        assertEquals("13860000001", loginid("6001"));
    }

    /** The second step screen: nothing in the app starts it, so it is opened by an explicit Intent. */
    @Test
    public void secondStepScreenChangesPhoneWithCode() throws Exception {
        // The login as 13860000004 is needed because the screen starts without any extras.
        MyLogin.as(RuntimeEnvironment.getApplication(), "13860000004");
        NextModifPhoneNumberActivity next = launch(NextModifPhoneNumberActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), NextModifPhoneNumberActivity.class));
        ((EditText) next.findViewById(R.id.next_modify_phone_bumber_editText1)).setText("13860000094");
        Button send = next.findViewById(R.id.next_modify_phone_bumber_btn1);
        String sent = sendCode(send, "13860000094");
        waitFor("the notice", () -> "已发送".equals(send.getText().toString()));

        EditText code = next.findViewById(R.id.next_modify_phone_bumber_editText2);
        code.setText(sent.equals("0000") ? "1111" : "0000");
        tap(next.findViewById(R.id.next_modify_phone_bumber_layout2));
        waitFor("the refusal", () -> "验证码错误".equals(toastText()));
        // A wrong code leaves the number unchanged.
        assertEquals("13860000004", loginid("6004"));

        // The code that was actually sent is accepted.
        code.setText(sent);
        tap(next.findViewById(R.id.next_modify_phone_bumber_layout2));
        waitFor("the change", () -> "修改成功".equals(toastText()));
        assertEquals("13860000094", loginid("6004"));
    }
}
