package com.mivanor.css.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date text <-> stamp. Stamps are decimal seconds (13-digit milliseconds are also read).
 */
public class TimeUtil {
    public static final String BAR_YMD = "yyyy-MM-dd";
    public static final String BAR_YMD_HM = "yyyy-MM-dd HH:mm";
    public static final String BAR_YMD_HMS = "yyyy-MM-dd HH:mm:ss";
    public static final String ZI_YMD = "yyyy年MM月dd日";
    public static final String ZI_YMD_HMS = "yyyy年MM月dd日 HH:mm:ss";

    /**
     * Formats a seconds (or milliseconds) stamp with the pattern; "" if it isn't a number.
     */
    public static String parseTime(String stamp, String pattern) {
        long time;
        try {
            time = Long.parseLong(stamp.trim());
        } catch (Exception e) {
            return "";
        }
        if (Math.abs(time) < 100000000000L) {
            time *= 1000;
        }
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(time));
    }

    public static String parseTimeYmd(String stamp) {
        return parseTime(stamp, ZI_YMD);
    }

    /**
     * Date text in the pattern -> seconds stamp as text; null if the text doesn't match.
     */
    public static String createTime(String date, String pattern) {
        try {
            return String.valueOf(new SimpleDateFormat(pattern, Locale.getDefault()).parse(date).getTime() / 1000);
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * Date text in the pattern -> seconds; 0 if the text doesn't match.
     */
    public static long date2TimeStamp(String date, String pattern) {
        String time = createTime(date, pattern);
        return time == null ? 0 : Long.parseLong(time);
    }

    public static String getCurTime() {
        return getCurTime(ZI_YMD_HMS);
    }

    public static String getCurTime(String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date());
    }

    /**
     * Now in milliseconds.
     */
    public static long getCurTimeStamp() {
        return System.currentTimeMillis();
    }
}
