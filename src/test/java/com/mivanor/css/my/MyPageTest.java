/*
 * Checks the My tab for a logged-in user: the name, department and position lines it shows, the
 * apply and profile rows, and the QR popup. The QR image is decoded back to a link whose tail
 * decrypts to the user id. Logout is checked twice: a cancelled confirmation keeps the stored
 * user, and a confirmed one clears the login data and the chat session. After that, a second user
 * on the same device must see a pending friend request, both as is and after the chat helper is
 * initialised again.
 */
package com.mivanor.css.my;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.google.gson.JsonObject;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.hyphenate.chat.EMClient;
import com.mivanor.css.BaseHelper;
import com.mivanor.css.JobTestBase;
import com.mivanor.css.R;
import com.mivanor.css.ui.ApplicationProject.ApplyListActivity;
import com.mivanor.css.ui.EaseChat.NewMessageActivity;
import com.mivanor.css.ui.LoginActivity;
import com.mivanor.css.ui.MainActivity;
import com.mivanor.css.ui.MyPager.PersonInfo;
import com.mivanor.css.utils.DesUtils;
import com.mivanor.css.utils.SpUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MyPageTest extends JobTestBase {

    @Test
    public void showsStoredUserAndQrCodeOfMyLink() throws Exception {
        MainActivity main = MyLogin.myTab("13860000001");
        // Runs queued main-looper work so the page has rendered the stored user before its texts
        // are read.
        idle();
        String shown = texts(main.findViewById(R.id.sv_content_mypager));
        // The expected text has the name line first, then department and position joined by two
        // spaces.
        assertTrue(shown, shown.contains("赵秘书\n综合科  秘书\n"));
        tap(main.findViewById(R.id.rl_apply_my));
        assertEquals(ApplyListActivity.class.getName(), nextStarted(main).getComponent().getClassName());

        tap(main.findViewById(R.id.iv_qrcode));
        // Takes the application's most recent popup, so no other popup may open between the tap
        // and this line.
        PopupWindow pw = shadowOf(main.getApplication()).getLatestPopupWindow();
        assertTrue(pw.isShowing());
        Bitmap qr = ((BitmapDrawable) ((ImageView) pw.getContentView().findViewById(R.id.imageview)).getDrawable()).getBitmap();
        // getPixels writes one int per pixel row by row, so the array is width times height, e.g.
        // 40000 entries for a 200x200 image.
        int[] px = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(px, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        // TRY_HARDER asks ZXing for a slower, more thorough search of the image.
        String link = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), px))),
                Collections.singletonMap(DecodeHintType.TRY_HARDER, Boolean.TRUE)).getText();
        String prefix = "http://www.qrlink.example/show/";
        assertTrue(link, link.startsWith(prefix));
        // The part after the prefix must decrypt to the user id 6001, not to the login phone
        // number.
        assertEquals("6001", DesUtils.decryptDES(link.substring(prefix.length()), "changeme"));
    }

    @Test
    public void userInTwoDepartmentsSeesBothOnMyPageAndInPersonInfo() throws Exception {
        JsonObject second = new JsonObject();
        second.addProperty("department_name", "信息科");
        second.addProperty("position_name", "科长");
        // Adds a second department to the user's server record before login, so the login stores
        // both and the page must list them in this order.
        server.find("users", "user_id", "6001").getAsJsonArray("departments").add(second);
        MainActivity main = MyLogin.myTab("13860000001");
        idle();
        String shown = texts(main.findViewById(R.id.sv_content_mypager));
        assertTrue(shown, shown.contains("综合科  秘书\n信息科  科长\n"));

        tap(main.findViewById(R.id.rl_person_info_my));
        // PersonInfo is launched from the intent My page started, so it gets whatever extras the
        // page passes.
        PersonInfo info = launch(PersonInfo.class, nextStarted(main));
        // Waits for the phone number because the profile fills in after a server reply, and
        // reading earlier could miss every field.
        waitFor("the profile", () -> texts(info.getWindow().getDecorView()).contains("13860000001"));
        String profile = texts(info.getWindow().getDecorView());
        // The profile lists the departments together and the positions together, unlike My page,
        // which pairs them on one line each.
        assertTrue(profile, profile.contains("综合科\n信息科\n") && profile.contains("秘书\n科长\n"));
    }

    @Test
    public void logoutAfterConfirmClearsLoginAndChatAndOpensLogin() throws Exception {
        MainActivity main = MyLogin.myTab("13860000001");
        // a friend request reaches this user too: the app's chat database is in use at logout
        chatLogin("6003");
        EMClient.getInstance().contactManager().addContact("6001", "加个好友吧");
        // Chat is logged back in as 6001, so the logout below runs with that session active.
        chatLogin("6001");

        tap(main.findViewById(R.id.tv_login_out));
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("确认退出？", shadowOf(ask).getMessage().toString());
        // The negative button cancels, so the user id must stay stored and the activity must stay
        // open.
        tap(ask.getButton(AlertDialog.BUTTON_NEGATIVE));
        assertEquals("6001", SpUtils.getInstance(main).getString("user_id", null));
        assertFalse(main.isFinishing());

        tap(main.findViewById(R.id.tv_login_out));
        tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE));
        Intent next = nextStarted(main);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(main.isFinishing());
        assertNull(SpUtils.getInstance(main).getString("user_id", null));
        assertNull(SpUtils.getInstance(main).getString("token", null));
        // A null current chat user shows that the chat session was logged out too, not only the
        // stored preferences cleared.
        assertNull(EMClient.getInstance().getCurrentUser());

        // the next user on this phone gets a friend request; 新的朋友 shows it, also when the app starts again
        chatLogin("6003");
        EMClient.getInstance().contactManager().addContact("6002", "加个好友吧");
        // The REST login as 13860000002 stores that user's data before chat logs in as 6002, the
        // id the request was sent to.
        MyLogin.as(main, "13860000002");
        chatLogin("6002");
        // The second pass initialises BaseHelper again first, so the request must still be listed
        // after that initialisation.
        for (int i = 0; i < 2; i++) {
            if (i == 1) BaseHelper.getInstance().init(main.getApplication());
            NewMessageActivity requests = launch(NewMessageActivity.class, new Intent(main, NewMessageActivity.class));
            ListView list = requests.findViewById(R.id.lv_new_message);
            // The list must hold exactly one row, and that row's text must begin with the request
            // line.
            waitFor("the request", () -> list.getAdapter().getCount() == 1 && texts(list.getAdapter().getView(0, null, list)).startsWith("孙科员申请加为好友"));
        }
    }
}
