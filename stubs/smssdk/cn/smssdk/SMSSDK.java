// Stand-in for Mob SMSSDK (cn.smssdk), which can't be had here: no SMS gateway, so each code it
// "sends" is appended as a line "zone phone code" to an outbox file standing for the user's phone
// (system property smssdk.outbox; default smssdk-outbox.txt in java.io.tmpdir).
// submitVerificationCode checks against the last code there for that zone and phone. Events go to
// every registered EventHandler on a worker thread.
package cn.smssdk;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SMSSDK {

    public static final int RESULT_COMPLETE = -1;
    public static final int RESULT_ERROR = 0;
    public static final int EVENT_GET_VERIFICATION_CODE = 2;
    public static final int EVENT_SUBMIT_VERIFICATION_CODE = 3;

    private static final List<EventHandler> handlers = new CopyOnWriteArrayList<EventHandler>();
    private static final SecureRandom random = new SecureRandom();

    public static void initSDK(Context context, String appKey, String appSecret) {
        Log.d("SMSSDK", "outbox " + outbox());
    }

    public static void registerEventHandler(EventHandler handler) {
        handlers.add(handler);
    }

    public static void unregisterAllEventHandler() {
        handlers.clear();
    }

    public static void getVerificationCode(String country, String phone) {
        String zone = zone(country);
        phone = phone.trim();
        if (!phone.matches("86".equals(zone) ? "1\\d{10}" : "\\d{5,15}")) {
            post(EVENT_GET_VERIFICATION_CODE, RESULT_ERROR, new Throwable("invalid phone number"));
            return;
        }
        String code = String.format("%04d", random.nextInt(10000));
        synchronized (SMSSDK.class) {
            try (Writer out = new FileWriter(outbox(), true)) {
                out.write(zone + " " + phone + " " + code + "\n");
            } catch (IOException e) {
                post(EVENT_GET_VERIFICATION_CODE, RESULT_ERROR, e);
                return;
            }
        }
        post(EVENT_GET_VERIFICATION_CODE, RESULT_COMPLETE, Boolean.FALSE);
    }

    public static void submitVerificationCode(String country, String phone, String code) {
        String zone = zone(country);
        phone = phone.trim();
        String sent = null;
        synchronized (SMSSDK.class) {
            try (BufferedReader in = new BufferedReader(new FileReader(outbox()))) {
                for (String line; (line = in.readLine()) != null; ) {
                    String[] f = line.trim().split(" ");
                    if (f.length == 3 && f[0].equals(zone) && f[1].equals(phone)) sent = f[2];
                }
            } catch (IOException e) {
                // no outbox yet: nothing was sent
            }
        }
        if (sent != null && code != null && sent.equalsIgnoreCase(code.replace(" ", ""))) {
            HashMap<String, Object> data = new HashMap<String, Object>();
            data.put("country", zone);
            data.put("phone", phone);
            post(EVENT_SUBMIT_VERIFICATION_CODE, RESULT_COMPLETE, data);
        } else {
            post(EVENT_SUBMIT_VERIFICATION_CODE, RESULT_ERROR, new Throwable("wrong verification code"));
        }
    }

    private static String zone(String country) {
        country = country.trim();
        return country.startsWith("+") ? country.substring(1) : country;
    }

    private static File outbox() {
        return new File(System.getProperty("smssdk.outbox",
                new File(System.getProperty("java.io.tmpdir"), "smssdk-outbox.txt").getPath()));
    }

    private static void post(final int event, final int result, final Object data) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (EventHandler h : handlers) h.afterEvent(event, result, data);
            }
        }, "smssdk").start();
    }
}
