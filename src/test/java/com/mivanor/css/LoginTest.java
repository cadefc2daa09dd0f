/*
 * Drives the login flow end to end with Robolectric against the local API server held by the base
 * class. Each test starts from openLogin, which checks that the launcher, with nothing stored,
 * hands over to LoginActivity. A good login is then checked in three places: the SpUtils
 * preferences, the chat client's current user and the friends saved through MivaNorUserDao. The
 * tests also cover local and server-side refusals, and how the environment picker repoints the
 * static ConstantUtils URLs.
 */
package com.mivanor.css;

import android.content.Intent;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.hyphenate.chat.EMClient;
import com.mivanor.css.easeui.db.MivaNorUserDao;
import com.mivanor.css.ui.LoginActivity;
import com.mivanor.css.ui.MainActivity;
import com.mivanor.css.utils.ConstantUtils;
import com.mivanor.css.utils.SpUtils;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class LoginTest extends JobTestBase {

    /** From the launcher with no stored login, MainActivity hands over to LoginActivity. */
    private LoginActivity openLogin() {
        // Robolectric does not start activities on its own, so the intent MainActivity fired is
        // read back and launched by hand. The login screen therefore gets whatever extras
        // MainActivity put on it.
        MainActivity main = launch(MainActivity.class, null);
        Intent next = nextStarted(main);
        assertTrue(main.isFinishing());
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        return launch(LoginActivity.class, next);
    }

    /**
     * Fills both fields and taps the button but does not wait, so callers use waitFor when the
     * outcome arrives asynchronously.
     */
    private void submit(LoginActivity login, String loginid, String password) {
        ((EditText) login.findViewById(R.id.et_username)).setText(loginid);
        ((EditText) login.findViewById(R.id.et_password)).setText(password);
        tap(login.findViewById(R.id.btn_login));
    }

    @Test
    public void startWithoutLoginOpensLoginScreen() {
        LoginActivity login = openLogin();
        assertEquals("外网正式", ((TextView) login.findViewById(R.id.tv_net)).getText().toString());
    }

    @Test
    public void loginStoresUserLogsInToChatFetchesFriendsAndOpensMain() throws Exception {
        final LoginActivity login = openLogin();
        submit(login, "13800000001", "123456");
        // A one-element array because the lambda may only capture effectively final locals; the
        // wait condition stores the started intent in it.
        final Intent[] next = new Intent[1];
        waitFor("MainActivity", () -> (next[0] = nextStarted(login)) != null);
        assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());
        SpUtils sp = SpUtils.getInstance(login);
        assertEquals("101", sp.getString("user_id", null));
        assertEquals("王主任", sp.getString("user_name", null));
        assertNotNull(server.find("tokens", "token", sp.getString("token", null)));
        assertEquals("101", EMClient.getInstance().getCurrentUser());
        // The friend list is fetched after the main screen opens, so the DAO is polled until user
        // 102 appears.
        waitFor("the friend list", () -> new MivaNorUserDao(login).getUser("102") != null);
        assertEquals("李科长", new MivaNorUserDao(login).getUser("102").getNick());
    }

    @Test
    public void wrongPasswordShowsServerMessageAndEmptyFieldsAreRefused() throws Exception {
        final LoginActivity login = openLogin();
        // An empty login id is refused locally, before any request, so the toast is read at once
        // without waiting.
        submit(login, "", "123456");
        assertEquals("用户名密码不能为空", toastText());

        submit(login, "13800000001", "654321");
        waitFor("the refusal", () -> String.valueOf(toastText()).contains("用户名或密码错误"));
        // After the server refuses, no screen is started and no user id has been stored.
        assertNull(nextStarted(login));
        assertNull(SpUtils.getInstance(login).getString("user_id", null));
    }

    @Test
    public void switchingEnvironmentSendsRequestsThere() throws Exception {
        final LoginActivity login = openLogin();
        TextView tvNet = login.findViewById(R.id.tv_net);
        try {
            tap(tvNet);
            // The picker's popup is taken from the application shadow as the most recently shown
            // PopupWindow.
            PopupWindow popup = org.robolectric.Shadows.shadowOf(login.getApplication()).getLatestPopupWindow();
            String listed = texts(popup.getContentView());
            for (String env : new String[]{"外网正式", "外网测试", "内网测试"}) assertTrue(listed.contains(env));
            // the second row: 外网测试
            tap(((android.view.ViewGroup) popup.getContentView().findViewById(R.id.ll_parent_base_popup)).getChildAt(1));
            assertEquals("外网测试", tvNet.getText().toString());
            // Choosing an environment rewrites the static ConstantUtils.login URL, so later
            // requests follow it.
            assertEquals("http://www.server.example:8080/dhyt_rj_test/api/login", ConstantUtils.login);

            // A second ApiServer on port 8080 stands for the test environment. Its tokens count
            // and the main server's are taken before the login, so a login routed to the test
            // environment adds exactly one token there and none on the main server.
            JsonArray testTokens = apiserver.ApiServer.start(8080).table("tokens");
            int before = testTokens.size();
            int mainBefore = server.table("tokens").size();
            submit(login, "13800000002", "123456");
            waitFor("the login", () -> nextStarted(login) != null);
            assertEquals(before + 1, testTokens.size());
            assertEquals(mainBefore, server.table("tokens").size());
        } finally {
            // Runs in finally so the static URLs are set back to the main environment even when an
            // assertion fails; otherwise later tests in the same JVM would call the test server.
            com.mivanor.css.utils.Util.replaceClassFieldHost(new ConstantUtils(), ConstantUtils.base_url_host,
                    "http://server.example:8060/dhyt_rj/api");
        }
    }
}
