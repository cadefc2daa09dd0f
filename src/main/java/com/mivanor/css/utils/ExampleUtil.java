/*
 * Checks push tag and alias strings. isEmpty treats whitespace-only text as empty. A valid tag
 * needs at least one character, all from the allowed set, so "" fails.
 */
package com.mivanor.css.utils;

import java.util.regex.Pattern;

/**
 * Push tag/alias helpers.
 */
public class ExampleUtil {
    /** letters, digits, Chinese characters, and _ ! @ # $ & * + = . | */
    private static final Pattern TAG_ALIAS = Pattern.compile("^[\\u4E00-\\u9FA5\\w!@#$&*+=.|]+$");

    public static boolean isEmpty(String s) {
        return s == null || s.trim().length() == 0;
    }

    public static boolean isValidTagAndAlias(String s) {
        return s != null && TAG_ALIAS.matcher(s).matches();
    }
}
