// Stand-in for xUtils 2's BitmapUtils (com.lidroid.xutils), which can't be had here: shows an
// image from a URL (memory + disk cache under getCacheDir()) or a local path in an ImageView,
// decoded on a worker thread and sampled down to the view's size.
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;
import android.util.LruCache;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lidroid.xutils.http.RequestParams;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.security.MessageDigest;

public class BitmapUtils {

    private static final LruCache<String, Bitmap> MEMORY =
            new LruCache<String, Bitmap>((int) Math.min(Runtime.getRuntime().maxMemory() / 8, Integer.MAX_VALUE)) {
                @Override
                protected int sizeOf(String key, Bitmap value) {
                    return value.getByteCount();
                }
            };

    private final Context context;
    private int loadingImage;
    private int failedImage;

    public BitmapUtils(Context context) {
        this.context = context;
    }

    public void configDefaultLoadingImage(int resId) {
        loadingImage = resId;
    }

    public void configDefaultLoadFailedImage(int resId) {
        failedImage = resId;
    }

    /** The result is set only if the view's tag is still this uri (rows get recycled). */
    public void display(ImageView view, String uri) {
        int failed = failedImage;
        view.setTag(uri);
        if (uri == null || uri.isEmpty()) {
            view.setImageResource(failed);
            return;
        }
        Bitmap cached = MEMORY.get(uri);
        if (cached != null) {
            view.setImageBitmap(cached);
            return;
        }
        view.setImageResource(loadingImage);
        DisplayMetrics dm = view.getResources().getDisplayMetrics();
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        int w = view.getWidth() > 0 ? view.getWidth() : lp != null && lp.width > 0 ? lp.width : dm.widthPixels;
        int h = view.getHeight() > 0 ? view.getHeight() : lp != null && lp.height > 0 ? lp.height : dm.heightPixels;
        HttpUtils.POOL.execute(() -> {
            Bitmap bitmap = null;
            try {
                boolean remote = uri.startsWith("http://") || uri.startsWith("https://");
                bitmap = decode(remote ? fetch(uri) : new File(uri.startsWith("file://") ? uri.substring(7) : uri), w, h);
                if (bitmap != null && remote) MEMORY.put(uri, bitmap);
            } catch (Exception ignored) {
            }
            Bitmap result = bitmap;
            HttpUtils.post(() -> {
                if (!uri.equals(view.getTag())) return;
                if (result != null) view.setImageBitmap(result);
                else view.setImageResource(failed);
            });
        });
    }

    public File getBitmapFileFromDiskCache(String uri) {
        File file = uri == null ? null : diskFile(uri);
        return file != null && file.isFile() ? file : null;
    }

    private File diskFile(String uri) {
        try {
            byte[] md5 = MessageDigest.getInstance("MD5").digest(uri.getBytes("UTF-8"));
            return new File(context.getCacheDir(), "xutils_bitmap/" + new BigInteger(1, md5).toString(16));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private File fetch(String uri) throws IOException {
        File file = diskFile(uri);
        if (file.isFile()) return file;
        file.getParentFile().mkdirs();
        File tmp = new File(file.getPath() + "." + Thread.currentThread().getId());
        HttpURLConnection c = new RequestParams().connect("GET", uri);
        try (InputStream in = HttpUtils.body(c); OutputStream out = new FileOutputStream(tmp)) {
            if (in == null) throw new IOException("HTTP " + c.getResponseCode());
            HttpUtils.copy(in, out, null, 0);
        } catch (IOException e) {
            tmp.delete();
            throw e;
        } finally {
            c.disconnect();
        }
        if (!tmp.renameTo(file)) throw new IOException("cannot store " + file);
        return file;
    }

    private static Bitmap decode(File file, int w, int h) throws IOException {
        if (!file.isFile()) return null;
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        try (InputStream in = new FileInputStream(file)) {
            BitmapFactory.decodeStream(in, null, o);
        }
        if (o.outWidth <= 0 || o.outHeight <= 0) return null;
        o.inSampleSize = 1;
        while (o.outWidth / (o.inSampleSize * 2) >= w && o.outHeight / (o.inSampleSize * 2) >= h) o.inSampleSize *= 2;
        o.inJustDecodeBounds = false;
        try (InputStream in = new FileInputStream(file)) {
            return BitmapFactory.decodeStream(in, null, o);
        }
    }
}
