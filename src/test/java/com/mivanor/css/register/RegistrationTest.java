/*
 * Exercises the two registration paths reachable from LoginActivity. Government users fill in
 * RegistActivity, drill through levels of RegisterDeptOrAreaActivity to a position whose intent
 * returns to that form, and submit. Project users verify the phone on RegistActivity and finish
 * their details in RegistProjectPersonActivity. Codes are read from the per-test outbox, wrong
 * codes are made by adding one to a real code, and logins afterwards check what the server stored.
 */
package com.mivanor.css.register;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.mivanor.css.R;
import com.mivanor.css.bean.RegistPosition;
import com.mivanor.css.ui.ApproveApply.RegistActivity;
import com.mivanor.css.ui.ApproveApply.RegistFirstActivity;
import com.mivanor.css.ui.ApproveApply.RegistLocalActivity;
import com.mivanor.css.ui.ApproveApply.RegistPositionActivity;
import com.mivanor.css.ui.ApproveApply.RegistPositionSonActivity;
import com.mivanor.css.ui.ApproveApply.RegistProjectPersonActivity;
import com.mivanor.css.ui.ApproveApply.RegistSearchActivity;
import com.mivanor.css.ui.ApproveApply.RegisterDeptOrAreaActivity;
import com.mivanor.css.ui.LoginActivity;
import com.mivanor.css.ui.MainActivity;
import com.mivanor.css.utils.SpUtils;

import cn.smssdk.SMSSDK;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class RegistrationTest extends RegisterTestBase {

    /** RegistActivity as RegistFirstActivity opens it for the kind. */
    private static ActivityController<RegistActivity> openRegist(String kind) {
        // Any kind other than Project taps the government entry, and the intent this tap starts is
        // what RegistActivity is built from below.
        RegistFirstActivity first = launch(RegistFirstActivity.class, null);
        tap(first.findViewById("Project".equals(kind) ? R.id.rl_project_regist : R.id.rl_government_regist));
        // The controller is returned rather than the activity, so tests can later pass a picker's
        // result to this same instance with newIntent.
        return Robolectric.buildActivity(RegistActivity.class, nextStarted(first)).setup();
    }

    private static void type(android.app.Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private void requestCode(RegistActivity a, String phone) throws Exception {
        type(a, R.id.et_phone, phone);
        tap(a.findViewById(R.id.btn_code));
        // Sending is asynchronous, so the method returns only once the confirmation toast has
        // appeared.
        waitFor("the SMS", () -> String.valueOf(toastText()).contains("验证码已经发送"));
    }

    private void expectToast(String text) throws Exception {
        // String.valueOf turns a missing toast into "null", so polling before any toast has
        // appeared does not throw.
        waitFor(text, () -> String.valueOf(toastText()).contains(text));
    }

    /** Opens the picker level the intent names and waits for its rows. */
    private static ListView level(Intent i) throws Exception {
        // A null intent opens the top level. Each later level is opened with the intent the
        // previous pick started, and its rows load asynchronously, hence the wait.
        ListView lv = launch(RegisterDeptOrAreaActivity.class, i).findViewById(R.id.lv_data);
        waitFor("picker rows", () -> rowCount(lv) > 0);
        return lv;
    }

    private static Intent pick(ListView lv, String text) {
        clickRow(lv, text);
        // The list's context is the picker activity itself. Its next started intent is either the
        // next level or, at a position, the return to RegistActivity.
        return nextStarted((android.app.Activity) lv.getContext());
    }

    @Test
    public void loginOpensTheTwoKindsOfRegistration() {
        LoginActivity login = launch(LoginActivity.class, null);
        tap(login.findViewById(R.id.tv_regist));
        Intent next = nextStarted(login);
        assertEquals(RegistFirstActivity.class.getName(), next.getComponent().getClassName());
        RegistFirstActivity first = launch(RegistFirstActivity.class, next);
        assertTrue(texts(first.getWindow().getDecorView()).contains("政府单位用户注册"));

        // The government form ends in a submit button and shows the position field. The project
        // form has a next button and hides both name and position; the name is asked for later on
        // RegistProjectPersonActivity.
        RegistActivity gov = openRegist("Government").get();
        assertEquals("提交", ((Button) gov.findViewById(R.id.btn_next)).getText().toString());
        assertEquals(View.VISIBLE, gov.findViewById(R.id.tv_position).getVisibility());
        RegistActivity project = openRegist("Project").get();
        assertEquals("下一步", ((Button) project.findViewById(R.id.btn_next)).getText().toString());
        assertEquals(View.GONE, project.findViewById(R.id.et_name).getVisibility());
        assertEquals(View.GONE, project.findViewById(R.id.tv_position).getVisibility());
    }

    @Test
    public void pickerDrillsDownToAPositionAndReturnsIt() throws Exception {
        ListView top = level(null);
        // Category rows show the iv_selected marker, while position rows two levels down keep it
        // INVISIBLE.
        assertEquals(View.VISIBLE, row(top, "市直部门").findViewById(R.id.iv_selected).getVisibility());
        ListView depts = level(pick(top, "市直部门"));
        assertNotNull(row(depts, "住建局规划科"));
        ListView positions = level(pick(depts, "市住建局"));
        assertEquals(View.INVISIBLE, row(positions, "局长").findViewById(R.id.iv_selected).getVisibility());
        // Picking a position starts RegistActivity with the position id, its department id and
        // FLAG_ACTIVITY_CLEAR_TOP, so any activities above an existing RegistActivity are closed.
        Intent back = pick(positions, "局长");
        assertEquals(RegistActivity.class.getName(), back.getComponent().getClassName());
        assertEquals("8031", back.getStringExtra("position_id"));
        assertEquals("8021", back.getStringExtra("department_id"));
        assertEquals("Government", back.getStringExtra("type"));
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void governmentUserRegistersWithPickedPositionAndLogsIn() throws Exception {
        ActivityController<RegistActivity> rc = openRegist("Government");
        RegistActivity a = rc.get();
        String phone = newPhone();
        type(a, R.id.et_name, "吴科员");
        requestCode(a, phone);
        tap(a.findViewById(R.id.tv_position));
        ListView top = level(nextStarted(a));
        // The chain runs category, department, position group, then position, with each pick's
        // intent opening the next level.
        ListView pcats = level(pick(level(pick(top, "市直部门")), "住建局规划科"));
        Intent back = pick(level(pick(pcats, "科室岗位")), "规划科科员");
        // newIntent hands the picker's result to the running form; the name typed before the trip
        // through the picker must survive it.
        rc.newIntent(back);
        assertEquals("规划科科员", ((TextView) a.findViewById(R.id.tv_position)).getText().toString());
        assertEquals("吴科员", ((EditText) a.findViewById(R.id.et_name)).getText().toString());

        type(a, R.id.et_code, smsCode(phone));
        type(a, R.id.et_password, "pass01");
        type(a, R.id.et_password_again, "pass01");
        tap(a.findViewById(R.id.btn_next));
        expectToast("注册成功");
        assertEquals(LoginActivity.class.getName(), nextStarted(a).getComponent().getClassName());

        final LoginActivity login = launch(LoginActivity.class, null);
        type(login, R.id.et_username, phone);
        type(login, R.id.et_password, "pass01");
        tap(login.findViewById(R.id.btn_login));
        Intent[] main = new Intent[1];
        // The one-element array lets the lambda record the started intent, since a lambda may only
        // capture effectively final locals.
        waitFor("MainActivity", () -> (main[0] = nextStarted(login)) != null);
        assertEquals(MainActivity.class.getName(), main[0].getComponent().getClassName());
        SpUtils sp = SpUtils.getInstance(login);
        assertEquals("吴科员", sp.getString("user_name", null));
        // 8022 belongs to the position picked here, not the 8021 seen in the drill-down test, so
        // the stored department follows the chosen position.
        assertEquals("8022", sp.getString("department_id", null));
        assertEquals("8001", sp.getString(SpUtils.PARENT_USER_ID, null));
    }

    @Test
    public void governmentRegistrationRefusesIncompleteMismatchedWrongExpiredAndTakenPhone() throws Exception {
        ActivityController<RegistActivity> rc = openRegist("Government");
        RegistActivity a = rc.get();
        // An empty form is refused synchronously; the toast is asserted without waiting.
        tap(a.findViewById(R.id.btn_next));
        assertEquals("资料不完整,请继续填写", toastText());

        // A hand-built intent delivers the position directly without the picker; it carries no
        // department_id.
        Intent pos = new Intent(RuntimeEnvironment.getApplication(), RegistActivity.class)
                .putExtra("position_id", "8031").putExtra("position_name", "局长").putExtra("type", "Government");
        rc.newIntent(pos);
        String phone = newPhone();
        type(a, R.id.et_name, "郑干部");
        requestCode(a, phone);
        String first = smsCode(phone);
        type(a, R.id.et_code, first);
        type(a, R.id.et_password, "pass01");
        type(a, R.id.et_password_again, "pass02");
        tap(a.findViewById(R.id.btn_next));
        // The password mismatch is caught before any request, so this toast is also asserted
        // without waiting.
        assertEquals("两次密码输入不一致", toastText());

        type(a, R.id.et_password_again, "pass01");
        // For a four-digit code, adding one modulo 10000 and padding gives a different code of the
        // same width: 0420 becomes 0421 and 9999 wraps to 0000.
        type(a, R.id.et_code, String.format("%04d", (Integer.parseInt(first) + 1) % 10000));
        tap(a.findViewById(R.id.btn_next));
        expectToast("验证码错误");

        // A second request for the same phone makes the first code stale. Resubmitting it must be
        // refused as expired, and no user may be created.
        requestCode(a, phone);
        type(a, R.id.et_code, first);
        tap(a.findViewById(R.id.btn_next));
        expectToast("验证码已过期");
        assertNull(server.find("users", "loginid", phone));

        // A phone that is already registered is refused by the server even when its own valid code
        // is given.
        requestCode(a, "13880000001");
        type(a, R.id.et_code, smsCode("13880000001"));
        tap(a.findViewById(R.id.btn_next));
        expectToast("该手机号已注册");
    }

    @Test
    public void projectUserVerifiesThePhoneBySms() throws Exception {
        RegistActivity a = openRegist("Project").get();
        String phone = newPhone();
        requestCode(a, phone);
        type(a, R.id.et_password, "pass01");
        type(a, R.id.et_password_again, "pass01");
        String code = smsCode(phone);
        type(a, R.id.et_code, String.format("%04d", (Integer.parseInt(code) + 1) % 10000));
        tap(a.findViewById(R.id.btn_next));
        // The project path checks the code before leaving RegistActivity. A wrong one shows a
        // failure toast and starts nothing.
        expectToast("验证失败");
        assertNull(nextStarted(a));

        type(a, R.id.et_code, code);
        tap(a.findViewById(R.id.btn_next));
        Intent[] next = new Intent[1];
        // Only a verified code moves on, carrying the phone and password as extras for the details
        // screen.
        waitFor("the next step", () -> (next[0] = nextStarted(a)) != null);
        assertEquals(RegistProjectPersonActivity.class.getName(), next[0].getComponent().getClassName());
        assertEquals(phone, next[0].getStringExtra("phone"));
        assertEquals("pass01", next[0].getStringExtra("password"));
    }

    @Test
    public void projectUserCompletesDetailsAndLogsIn() throws Exception {
        String phone = newPhone();
        SMSSDK.getVerificationCode("+86", phone);
        String code = smsCode(phone);
        // the server checks the code RegistActivity passes on: a wrong one is refused
        Intent i = new Intent(RuntimeEnvironment.getApplication(), RegistProjectPersonActivity.class)
                .putExtra("zone", "+86").putExtra("phone", phone).putExtra("password", "pass01")
                .putExtra("code", String.format("%04d", (Integer.parseInt(code) + 1) % 10000));
        RegistProjectPersonActivity wrong = launch(RegistProjectPersonActivity.class, i);
        type(wrong, R.id.et_name, "韩总监");
        type(wrong, R.id.et_company, "新城监理公司");
        tap(wrong.findViewById(R.id.btn_complete));
        expectToast("验证码错误");
        assertNull(server.find("users", "loginid", phone));

        // putExtra changes and returns the same intent, so the correct code replaces the wrong one
        // while the other extras stay.
        RegistProjectPersonActivity a = launch(RegistProjectPersonActivity.class, i.putExtra("code", code));
        type(a, R.id.et_name, "韩总监");
        tap(a.findViewById(R.id.btn_complete));
        // With no company the details are incomplete. This is asserted without waiting, so it is
        // checked before the code reaches the server.
        assertEquals("资料不完整,请继续填写", toastText());

        type(a, R.id.et_company, "新城监理公司");
        tap(a.findViewById(R.id.rb_xiangmuzhongjian));
        type(a, R.id.et_idcard, "320100198001010011");
        tap(a.findViewById(R.id.btn_complete));
        expectToast("注册成功");
        assertEquals(LoginActivity.class.getName(), nextStarted(a).getComponent().getClassName());
        // Logging in with the hash of the new password returns the stored user under msg.user,
        // whose fields show what the details screen sent.
        JsonObject user = login(phone, md5("pass01"))
                .getAsJsonObject("msg").getAsJsonObject("user");
        assertEquals("韩总监", user.get("name").getAsString());
        assertEquals("新城监理公司", user.get("unit_name").getAsString());
        assertEquals("项目总监", user.get("position_name").getAsString());

        // Submitting the same details again is refused, because the phone now belongs to an
        // account.
        tap(a.findViewById(R.id.btn_complete));
        expectToast("该手机号已注册");
    }

    @Test
    public void legacyAreaDepartmentPositionChainOpensRegistration() throws Exception {
        Intent carried = new Intent(RuntimeEnvironment.getApplication(), RegistLocalActivity.class)
                .putExtra("zone", "+86").putExtra("name", "").putExtra("phone", "");
        RegistLocalActivity local = launch(RegistLocalActivity.class, carried);
        ListView shi = local.findViewById(R.id.lv_regist_shi), xiang = local.findViewById(R.id.lv_regist_xiang);
        // Both area lists load asynchronously, so the test waits for rows in each before using
        // either.
        waitFor("both area lists", () -> rowCount(shi) > 0 && rowCount(xiang) > 0);
        assertNotNull(row(xiang, "城关镇"));

        clickRow(shi, "市住建局");
        RegistPositionSonActivity son = launch(RegistPositionSonActivity.class, nextStarted(local));
        ListView sonPositions = son.findViewById(R.id.lv_position);
        waitFor("departments and positions", () -> rowCount(sonPositions) > 0);
        assertNotNull(row(son.findViewById(R.id.lv_department), "住建局规划科"));
        assertNotNull(row(sonPositions, "局长"));

        tap(son.findViewById(R.id.rl_search));
        RegistSearchActivity search = launch(RegistSearchActivity.class, nextStarted(son));
        type(search, R.id.et_search, "规划");
        ListView found = search.findViewById(R.id.lv_search);
        // Typing filters the list at once, so exactly one match is expected without waiting.
        assertEquals(1, rowCount(found));
        clickRow(found, "住建局规划科");

        RegistPositionActivity pos = launch(RegistPositionActivity.class, nextStarted(search));
        ListView lv1 = pos.findViewById(R.id.lv_1);
        waitFor("positions", () -> rowCount(lv1) > 0);
        clickRow(lv1, "规划科科员");
        Intent regist = nextStarted(pos);
        assertEquals("8032", regist.getStringExtra("position_id"));
        assertEquals("8022", regist.getStringExtra("department_id"));
        RegistActivity a = launch(RegistActivity.class, regist);
        assertEquals("规划科科员", ((TextView) a.findViewById(R.id.tv_position)).getText().toString());
    }

    @Test
    public void searchOpensTheRowPickedAmongSameNamedDepartments() throws Exception {
        // resultList and department are inner classes, so each instance needs an enclosing
        // instance; hence the chained new calls.
        RegistPosition.resultList r = new RegistPosition().new resultList();
        ArrayList<RegistPosition.resultList.department> departments = new ArrayList<>();
        // Both departments share a name, so only the row index tells them apart. 8022 appears only
        // in the first entry, and tapping row 0 must return it.
        departments.add(r.new department(8101, 2, 121, 8022, 3, "", "规划科", 8021));
        departments.add(r.new department(8102, 2, 1140, 8024, 4, "", "规划科", 8023));
        Intent carried = new Intent(RuntimeEnvironment.getApplication(), RegistSearchActivity.class)
                .putExtra("departments", departments);
        RegistSearchActivity search = launch(RegistSearchActivity.class, carried);
        type(search, R.id.et_search, "规划");
        ListView found = search.findViewById(R.id.lv_search);
        assertEquals(2, rowCount(found));
        tapRow(found, 0);
        assertEquals("8022", nextStarted(search).getStringExtra("department_id"));
    }

    private static String md5(String s) throws Exception {
        // MD5Utils comes from the app's utils; login expects this hash of the password, not the
        // plain text.
        return com.mivanor.css.utils.MD5Utils.encode(s);
    }
}
