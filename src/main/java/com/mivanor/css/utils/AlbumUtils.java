package com.mivanor.css.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Paths of pictures coming back from the gallery or the camera (onActivityResult, RESULT_OK).
 */
public class AlbumUtils {

    /**
     * Gallery pick: the file path of data.getData(). When the provider gives no path, the picture
     * is copied into the app's pictures folder. "" if it can't be resolved.
     */
    public static String getAlbumPath(Intent data, Context context) {
        Uri uri = data == null ? null : data.getData();
        if (uri == null) {
            return "";
        }
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        String path = null;
        Cursor cursor = context.getContentResolver().query(uri,
                new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                path = index < 0 ? null : cursor.getString(index);
            }
            cursor.close();
        }
        if (path != null && new File(path).canRead()) {
            return path;
        }
        try {
            File file = newPicture(context);
            try (InputStream in = context.getContentResolver().openInputStream(uri);
                 OutputStream out = new FileOutputStream(file)) {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                }
            }
            return file.getAbsolutePath();
        } catch (Exception e) {
            UtilLog.e("AlbumUtils", "getAlbumPath " + uri + ": " + e);
            return "";
        }
    }

    /**
     * Camera result without EXTRA_OUTPUT: saves the "data" thumbnail as a JPEG and returns its
     * path; "" if there is none.
     */
    public static String getPhoto(Intent data, Context context) {
        Bitmap bitmap = data == null || data.getExtras() == null ? null : (Bitmap) data.getExtras().get("data");
        if (bitmap == null) {
            return "";
        }
        try {
            File file = newPicture(context);
            OutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.close();
            return file.getAbsolutePath();
        } catch (Exception e) {
            UtilLog.e("AlbumUtils", "getPhoto: " + e);
            return "";
        }
    }

    private static File newPicture(Context context) {
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null) {
            dir = context.getFilesDir();
        }
        dir.mkdirs();
        return new File(dir, System.currentTimeMillis() + ".jpg");
    }
}
