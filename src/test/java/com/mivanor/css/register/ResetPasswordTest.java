/*
 * Covers password reset from the login screen's forgot-password link. The tests request an SMS
 * code, fill in ResettingActivity, and then log in directly to check that only the new password
 * works. The refusals must leave the old password in place.
 */
package com.mivanor.css.register;

import android.content.Intent;
import android.widget.EditText;

import com.mivanor.css.R;
import com.mivanor.css.ui.ApproveApply.ResettingActivity;
import com.mivanor.css.ui.LoginActivity;
import com.mivanor.css.utils.MD5Utils;
import com.mivanor.css.utils.SpUtils;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class ResetPasswordTest extends RegisterTestBase {

    private static ResettingActivity openFromLogin() {
        LoginActivity login = launch(LoginActivity.class, null);
        // The forgot-password link must start ResettingActivity, and the test launches the
        // activity from that exact intent.
        tap(login.findViewById(R.id.tv_miss_pwd));
        Intent next = nextStarted(login);
        assertEquals(ResettingActivity.class.getName(), next.getComponent().getClassName());
        return launch(ResettingActivity.class, next);
    }

    private static void fill(ResettingActivity a, String phone, String code, String pwd, String again) {
        ((EditText) a.findViewById(R.id.et_phone)).setText(phone);
        ((EditText) a.findViewById(R.id.et_code)).setText(code);
        ((EditText) a.findViewById(R.id.et_password)).setText(pwd);
        ((EditText) a.findViewById(R.id.et_password_again)).setText(again);
        // Every field is set before the single tap, so each call is one complete submission.
        tap(a.findViewById(R.id.btn_resetting_password));
    }

    private void sendCode(ResettingActivity a, String phone) throws Exception {
        ((EditText) a.findViewById(R.id.et_phone)).setText(phone);
        tap(a.findViewById(R.id.btn_code));
        // Exact equality here, unlike the contains checks elsewhere, needs the toast text to be
        // exactly the sent message.
        waitFor("the SMS", () -> "验证码已经发送".equals(toastText()));
    }

    @Test
    public void smsCodeResetsThePasswordAndOnlyTheNewOneLogsIn() throws Exception {
        ResettingActivity a = openFromLogin();
        String phone = "13880000003";
        sendCode(a, phone);
        fill(a, phone, smsCode(phone), "newpw8", "newpw8");
        waitFor("the answer", () -> String.valueOf(toastText()).contains("密码重置成功"));
        Intent next = nextStarted(a);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // Success returns to LoginActivity with the phone as an extra, and sets autologin to NO in
        // SpUtils.
        assertEquals(phone, next.getStringExtra("phone"));
        assertEquals("NO", SpUtils.getInstance(a).getString("autologin", null));
        assertEquals("200", login(phone, MD5Utils.encode("newpw8")).get("errcode").getAsString());
        // The old hash is now refused with the generic wrong-credentials message.
        assertEquals("用户名或密码错误", login(phone, MD5_123456).get("msg").getAsString());
    }

    @Test
    public void resetRefusesMismatchIncompleteUnknownPhoneAndWrongCode() throws Exception {
        ResettingActivity a = openFromLogin();
        // Both local checks are asserted without waiting: mismatched passwords here, then a
        // missing code with matching passwords.
        fill(a, "13880000001", "1234", "abc123", "abc124");
        assertEquals("两次密码不一致", toastText());
        fill(a, "13880000001", "", "abc123", "abc123");
        assertEquals("资料不完整", toastText());

        // An unknown phone is rejected only by the server, so the toast is awaited.
        fill(a, "13999999990", "1234", "abc123", "abc123");
        waitFor("unknown phone", () -> "该手机号未注册".equals(toastText()));

        sendCode(a, "13880000001");
        String wrong = String.format("%04d", (Integer.parseInt(smsCode("13880000001")) + 1) % 10000);
        fill(a, "13880000001", wrong, "abc123", "abc123");
        waitFor("wrong code", () -> "验证码错误".equals(toastText()));
        assertNull(nextStarted(a));
        // Nothing was started and the old hash still logs in, so a refused reset changes nothing.
        assertEquals("200", login("13880000001", MD5_123456).get("errcode").getAsString());
    }
}
