/*
 * A Volley POST whose body is built in memory on each getBody call. Text parts from params come
 * first, then file parts grouped by part name, then the closing boundary. The boundary is fixed
 * per instance and shared by getBodyContentType and getBody, so the header matches the body.
 * partNames and files are parallel lists: files.get(i) holds the files sent under
 * partNames.get(i). The response bytes are decoded with the header's charset and passed to the
 * listener.
 */
package com.mivanor.css.utils;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Volley multipart/form-data POST: a text part per map entry, a file part per file under its
 * part name. Delivers the response body as a String.
 */
public class MultipartRequest extends Request<String> {
    private final String boundary = "----MultipartRequest" + System.currentTimeMillis();
    private final Response.Listener<? super String> listener;
    private final List<String> partNames;
    private final List<List<File>> files;
    private final Map<String, ?> params;

    public MultipartRequest(String url, Response.ErrorListener errorListener,
                            Response.Listener<? super String> listener, String partName,
                            List<File> files, Map<String, String> params) {
        // The single-name form wraps the one part name and its file list into one-element lists
        // for the general constructor.
        this(url, errorListener, listener, Collections.singletonList(partName),
                Collections.<List<File>>singletonList(files), params);
    }

    public MultipartRequest(String url, Response.ErrorListener errorListener,
                            Response.Listener<? super String> listener, List<String> partNames,
                            List<List<File>> files, Map<String, ?> params) {
        super(Method.POST, url, errorListener);
        this.listener = listener;
        this.partNames = partNames;
        this.files = files;
        this.params = params;
    }

    @Override
    public String getBodyContentType() {
        return "multipart/form-data; boundary=" + boundary;
    }

    @Override
    public byte[] getBody() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            if (params != null) {
                for (Map.Entry<String, ?> e : params.entrySet()) {
                    // Each value is written with its toString. A null value is written as the text
                    // "null".
                    write(out, "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey()
                            + "\"\r\nContent-Type: text/plain; charset=UTF-8\r\n\r\n" + e.getValue() + "\r\n");
                }
            }
            // The loop is driven by partNames, so files must have at least as many entries. Extra
            // files entries are never sent.
            for (int i = 0; i < partNames.size(); i++) {
                // A null file list sends no file parts for that name.
                List<File> list = files.get(i) == null ? new ArrayList<File>() : files.get(i);
                for (File file : list) {
                    // The type is guessed from the extension: "a.jpg" gives image/jpeg, and an
                    // unknown extension falls back to application/octet-stream.
                    String type = URLConnection.guessContentTypeFromName(file.getName());
                    write(out, "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + partNames.get(i)
                            + "\"; filename=\"" + file.getName() + "\"\r\nContent-Type: "
                            + (type == null ? "application/octet-stream" : type) + "\r\n\r\n");
                    InputStream in = new FileInputStream(file);
                    try {
                        Util.copy(in, out);
                    } finally {
                        in.close();
                    }
                    // This CRLF ends the file's bytes before the next boundary line.
                    write(out, "\r\n");
                }
            }
            // The closing delimiter is the boundary followed by "--", written even when there are
            // no parts.
            write(out, "--" + boundary + "--\r\n");
        } catch (IOException e) {
            UtilLog.e("MultipartRequest", "body: " + e);
            // An unreadable file makes getBody throw instead of sending a truncated body.
            throw new IllegalStateException("Could not build multipart body", e);
        }
        return out.toByteArray();
    }

    private static void write(ByteArrayOutputStream out, String s) throws IOException {
        out.write(s.getBytes("UTF-8"));
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        String body;
        try {
            // The charset comes from the Content-Type header, or UTF-8 if none is named. A named
            // charset the platform doesn't know falls back to the default charset.
            body = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            body = new String(response.data);
        }
        return Response.success(body, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(String response) {
        // A null listener drops the response.
        if (listener != null) {
            listener.onResponse(response);
        }
    }
}
