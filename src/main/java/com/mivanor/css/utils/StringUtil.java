package com.mivanor.css.utils;

public class StringUtil {

    public static boolean isNullOrEmpty(String s) {
        return s == null || s.trim().length() == 0;
    }

    /**
     * File name of a URL or path: its last segment, without a query; "" for null.
     */
    public static String getHtmlName(String url) {
        if (url == null) {
            return "";
        }
        int q = url.indexOf('?');
        if (q >= 0) {
            url = url.substring(0, q);
        }
        return url.substring(url.lastIndexOf('/') + 1);
    }
}
