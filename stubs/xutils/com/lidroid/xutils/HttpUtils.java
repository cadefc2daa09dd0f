// Stand-in for xUtils 2's HttpUtils (com.lidroid.xutils), which can't be had here: asynchronous
// requests and downloads over HttpURLConnection on a small worker pool; every callback is posted
// to the main looper (onStart first). No response cache: the expiry values are only kept.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.GZIPInputStream;

public class HttpUtils {

    static final ExecutorService POOL = Executors.newFixedThreadPool(4, r -> {
        Thread t = new Thread(r, "xutils");
        t.setDaemon(true);
        return t;
    });

    private static long defaultExpiry = 60 * 1000;
    private long currentExpiry = defaultExpiry;

    public static void configDefaultHttpCacheExpiry(long expiry) {
        defaultExpiry = expiry;
    }

    public void configCurrentHttpCacheExpiry(long expiry) {
        currentExpiry = expiry;
    }

    public void send(HttpRequest.HttpMethod method, String url, RequestParams params,
                     RequestCallBack<String> callBack) {
        run(method.name(), url, params, callBack, (in, c) -> {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            copy(in, out, null, 0);
            String type = c.getContentType();
            int i = type == null ? -1 : type.toLowerCase().indexOf("charset=");
            return out.toString(i < 0 ? "UTF-8" : type.substring(i + 8).split(";")[0].replace("\"", "").trim());
        });
    }

    /** Streams url to exactly target (parents created, file overwritten); autoResume and autoRename are ignored. */
    public void download(String url, String target, boolean autoResume, boolean autoRename,
                         RequestCallBack<File> callBack) {
        run("GET", url, new RequestParams(), callBack, (in, c) -> {
            File file = new File(target);
            File dir = file.getParentFile();
            if (dir != null) dir.mkdirs();
            try (OutputStream out = new FileOutputStream(file)) {
                copy(in, out, callBack, c.getContentLength());
            }
            return file;
        });
    }

    private interface Reader<T> {
        T read(InputStream in, HttpURLConnection c) throws IOException;
    }

    private static <T> void run(String method, String url, RequestParams params, RequestCallBack<T> cb, Reader<T> reader) {
        post(cb::onStart);
        POOL.execute(() -> {
            HttpURLConnection c = null;
            HttpException error;
            String msg;
            try {
                c = params.connect(method, url);
                InputStream in = body(c);
                if (in != null) {
                    T result;
                    try {
                        result = reader.read(in, c);
                    } finally {
                        in.close();
                    }
                    post(() -> cb.onSuccess(new ResponseInfo<>(result)));
                    return;
                }
                msg = c.getResponseMessage();
                if (msg == null) msg = "HTTP " + c.getResponseCode();
                error = new HttpException(c.getResponseCode(), msg);
            } catch (Exception e) {
                error = new HttpException(e);
                msg = e.toString();
            } finally {
                if (c != null) c.disconnect();
            }
            HttpException e = error;
            String m = msg;
            post(() -> cb.onFailure(e, m));
        });
    }

    /** The (un-gzipped) response body of a 2xx answer, else null. */
    static InputStream body(HttpURLConnection c) throws IOException {
        int code = c.getResponseCode();
        if (code < 200 || code >= 300) return null;
        InputStream in = c.getInputStream();
        return "gzip".equalsIgnoreCase(c.getContentEncoding()) ? new GZIPInputStream(in) : in;
    }

    /** Copies in to out; with a callback, reports progress about every 64 KB and at the end. */
    static void copy(InputStream in, OutputStream out, RequestCallBack<?> cb, long total) throws IOException {
        byte[] buf = new byte[8192];
        long current = 0;
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
            current += n;
            if (cb != null && (current % 65536 < n)) progress(cb, total, current);
        }
        if (cb != null) progress(cb, total, current);
    }

    private static void progress(RequestCallBack<?> cb, long total, long current) {
        post(() -> cb.onLoading(total, current, false));
    }

    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
