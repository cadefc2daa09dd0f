package com.mivanor.css.pdf;

import com.mivanor.css.JobTestBase;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;


import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;

import java.io.ByteArrayOutputStream;
import java.net.URL;

import apiserver.ApiServer;

/** Logs in through the REST stand-in and stores what LoginActivity stores; makes test files. */
final class Fixtures {
    static void login(Context context, String loginid) throws Exception {
        JobTestBase.login(context, loginid);
    }

    /** A PDF of the given number of A4 pages, each with a filled box, stored by the stand-in; returns its URL. */
    static String pdf(ApiServer server, String name, int pages) throws Exception {
        try (PDDocument doc = new PDDocument(); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            for (int i = 0; i < pages; i++) {
                PDPage p = new PDPage(PDRectangle.A4);
                doc.addPage(p);
                try (PDPageContentStream cs = new PDPageContentStream(doc, p)) {
                    cs.addRect(100, 500, 200, 100);
                    cs.fill();
                }
            }
            doc.save(out);
            return server.saveFile(name, out.toByteArray());
        }
    }

    /** A small PNG with a red bar. */
    static byte[] png() {
        Bitmap b = Bitmap.createBitmap(60, 30, Bitmap.Config.ARGB_8888);
        new Canvas(b).drawRect(5, 10, 55, 20, paint());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.PNG, 100, out);
        // Decoding once on the main thread sets up the native graphics' class references there;
        // a first decode on a worker thread (BitmapUtils) aborts the VM ("Class not found: java/nio/FloatBuffer").
        BitmapFactory.decodeStream(new java.io.ByteArrayInputStream(out.toByteArray()));
        return out.toByteArray();
    }

    private static Paint paint() {
        Paint p = new Paint();
        p.setColor(Color.RED);
        return p;
    }
}
