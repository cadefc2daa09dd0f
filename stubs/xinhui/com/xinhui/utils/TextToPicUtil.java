// Stand-in for the xinhui text-to-picture helper (com.xinhui.utils), which can't be had here:
// draws the text in red on a transparent bitmap sized to it and saves it as a PNG with a new name
// under the app's files dir; returns that file's absolute path.
package com.xinhui.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class TextToPicUtil {

    private static int seq;

    public static String toPic(Context context, String text) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.RED);
        paint.setTextSize(48);
        Paint.FontMetrics fm = paint.getFontMetrics();
        int width = Math.max(1, (int) Math.ceil(paint.measureText(text)));
        int height = Math.max(1, (int) Math.ceil(fm.descent - fm.ascent));
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        new Canvas(bitmap).drawText(text, 0, -fm.ascent, paint);
        File dir = new File(context.getFilesDir(), "signtime");
        dir.mkdirs();
        File file;
        synchronized (TextToPicUtil.class) {
            file = new File(dir, "date_" + System.currentTimeMillis() + "_" + seq++ + ".png");
        }
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            Log.e("TextToPicUtil", "cannot save " + file, e);
        }
        bitmap.recycle();
        return file.getAbsolutePath();
    }
}
