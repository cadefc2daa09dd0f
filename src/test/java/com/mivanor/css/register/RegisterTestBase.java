/*
 * Shared helpers for the registration tests: a fresh SMS outbox file per test from which smsCode
 * reads sent codes, direct log-in calls to the API, and lookup of ListView rows by their text.
 */
package com.mivanor.css.register;

import android.content.Context;
import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mivanor.css.JobTestBase;

import org.junit.After;
import org.junit.Before;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Random;

import cn.smssdk.SMSSDK;

/** An SMS outbox of the test's own, log-in through the REST stand-in, and list rows by text. */
public abstract class RegisterTestBase extends JobTestBase {
    /**
     * Password hash the seeded accounts accept; tests pass it to login to show that an old
     * password still works or has stopped working.
     */
    static final String MD5_123456 = "e10adc3949ba59abbe56e057f20f883e";
    File outbox;

    @Before
    public void useOwnOutbox() throws Exception {
        // A new temporary file per test, named through the smssdk.outbox property, means smsCode
        // only sees lines written during this test.
        outbox = File.createTempFile("sms-outbox", ".txt");
        outbox.deleteOnExit();
        System.setProperty("smssdk.outbox", outbox.getPath());
    }

    @After
    public void dropSmsHandlers() {
        // SMSSDK keeps its handlers in one static registry, so they are dropped after each test to
        // stop one test's activities receiving the next test's events.
        SMSSDK.unregisterAllEventHandler();
    }

    static String newPhone() {
        // Always 11 digits: nextInt gives 0 to 99999999 and %08d pads it, so 4521 becomes
        // 13900004521.
        return "139" + String.format("%08d", new Random().nextInt(100000000));
    }

    /** The last code the SMS stand-in sent to the phone. */
    String smsCode(String phone) throws Exception {
        String code = null;
        List<String> lines = Files.readAllLines(outbox.toPath());
        // Each line is split on spaces, with the phone as the second field and the code as the
        // third. The last matching line wins, and null is returned when no line matches.
        for (String l : lines) if (l.split(" ")[1].equals(phone)) code = l.split(" ")[2];
        return code;
    }

    /** POST /login; the body of the answer. */
    static JsonObject login(String loginid, String md5) throws Exception {
        String body = "{\"loginid\":\"" + loginid + "\",\"password\":\"" + md5 + "\"}";
        return JsonParser.parseString(call("POST", API + "/login", null, body)).getAsJsonObject();
    }

    /** Logs in (password 123456) and stores what LoginActivity stores. */
    static void loginAs(Context context, String loginid) throws Exception {
        login(context, loginid);
    }

    static int rowCount(ListView lv) {
        return lv.getAdapter() == null ? 0 : lv.getAdapter().getCount();
    }

    static String rowText(ListView lv, int i) {
        return texts(lv.getAdapter().getView(i, null, lv));
    }

    static View row(ListView lv, String text) {
        // getView with a null convertView builds a new, detached row, so the view returned here is
        // for inspection only; clickRow taps by index through tapRow.
        for (int i = 0; i < rowCount(lv); i++) if (rowText(lv, i).contains(text)) return lv.getAdapter().getView(i, null, lv);
        return null;
    }

    static void clickRow(ListView lv, String text) {
        for (int i = 0; i < rowCount(lv); i++) {
            if (rowText(lv, i).contains(text)) {
                tapRow(lv, i);
                return;
            }
        }
        throw new AssertionError("no row " + text);
    }
}
