// Stand-in for xUtils 2's RequestParams (com.lidroid.xutils.http), which can't be had here:
// headers, query parameters and the body of one request. connect() (used by HttpUtils and
// BitmapUtils) turns them into an HttpURLConnection with the body already written.
package com.lidroid.xutils.http;

import org.apache.http.HttpEntity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class RequestParams {

    private final List<String[]> headers = new ArrayList<>();
    private final List<String[]> query = new ArrayList<>();
    private final List<Object[]> body = new ArrayList<>();
    private HttpEntity entity;

    public void addHeader(String name, String value) {
        headers.add(new String[]{name, value});
    }

    public void setHeader(String name, String value) {
        for (Iterator<String[]> it = headers.iterator(); it.hasNext(); ) {
            if (it.next()[0].equalsIgnoreCase(name)) it.remove();
        }
        addHeader(name, value);
    }

    public void addQueryStringParameter(String name, String value) {
        query.add(new String[]{name, value});
    }

    public void setBodyEntity(HttpEntity entity) {
        this.entity = entity;
    }

    public void addBodyParameter(String name, String value) {
        body.add(new Object[]{name, value});
    }

    public void addBodyParameter(String name, File file) {
        body.add(new Object[]{name, file});
    }

    /** Opens {@code url} with the query, headers and body (15 s timeouts); not yet read. */
    public HttpURLConnection connect(String method, String url) throws IOException {
        // Only this stub has connect(): xUtils 2 runs requests through Apache HttpClient, and its
        // RequestParams builds the body as an HttpEntity (getEntity) instead of writing to a
        // connection. The URL escaping, the 15 s timeouts and the choice of body format below are
        // therefore this stub's own.
        boolean multipart = false;
        for (Object[] p : body) multipart |= p[1] instanceof File;
        // HttpURLConnection turns a GET with a body into a POST: its form fields go in the query.
        boolean bodyInQuery = "GET".equals(method) && !multipart;
        StringBuilder sb = new StringBuilder();
        for (int i = 0, cp; i < url.length(); i += Character.charCount(cp)) {
            cp = url.codePointAt(i);
            if (cp > ' ' && cp < 0x7f) sb.append((char) cp);
            else for (byte b : new String(Character.toChars(cp)).getBytes("UTF-8")) sb.append(String.format("%%%02X", b & 0xff));
        }
        List<Object[]> q = new ArrayList<>();
        for (String[] p : query) q.add(p);
        if (bodyInQuery) q.addAll(body);
        if (!q.isEmpty()) sb.append(url.indexOf('?') < 0 ? '?' : '&').append(form(q));

        HttpURLConnection c = (HttpURLConnection) new URL(sb.toString()).openConnection();
        c.setConnectTimeout(15000);
        c.setReadTimeout(15000);
        c.setRequestMethod(method);
        for (String[] h : headers) c.addRequestProperty(h[0], h[1] == null ? "" : h[1]);

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        String type = null;
        if (entity != null) {
            entity.writeTo(out);
            if (c.getRequestProperty("Content-Type") == null && entity.getContentType() != null) {
                type = entity.getContentType().getValue();
            }
        } else if (multipart) {
            String boundary = "----xutils" + System.nanoTime();
            type = "multipart/form-data; boundary=" + boundary;
            for (Object[] p : body) {
                write(out, "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + p[0] + "\"");
                if (p[1] instanceof File) {
                    File f = (File) p[1];
                    write(out, "; filename=\"" + f.getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n");
                    try (InputStream in = new FileInputStream(f)) {
                        byte[] buf = new byte[8192];
                        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
                    }
                } else {
                    write(out, "\r\n\r\n" + (p[1] == null ? "" : p[1]));
                }
                write(out, "\r\n");
            }
            write(out, "--" + boundary + "--\r\n");
        } else if (!body.isEmpty() && !bodyInQuery) {
            type = "application/x-www-form-urlencoded; charset=UTF-8";
            write(out, form(body));
        } else {
            return c;
        }
        if (type != null) c.setRequestProperty("Content-Type", type);
        byte[] bytes = out.toByteArray();
        c.setDoOutput(true);
        c.setFixedLengthStreamingMode(bytes.length);
        try (OutputStream os = c.getOutputStream()) {
            os.write(bytes);
        }
        return c;
    }

    private static String form(List<? extends Object[]> params) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (Object[] p : params) {
            if (sb.length() > 0) sb.append('&');
            sb.append(URLEncoder.encode(String.valueOf(p[0]), "UTF-8")).append('=')
                    .append(p[1] == null ? "" : URLEncoder.encode(p[1].toString(), "UTF-8"));
        }
        return sb.toString();
    }

    private static void write(OutputStream out, String s) throws IOException {
        out.write(s.getBytes("UTF-8"));
    }
}
