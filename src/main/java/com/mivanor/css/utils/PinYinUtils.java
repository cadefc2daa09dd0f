/*
 * Turns a name into upper-case ASCII pinyin with all whitespace removed. Blank input, or a result
 * that is empty, gives "#". One Transliterator is created on first use and shared, and the method
 * is synchronized around both its creation and its use.
 */
package com.mivanor.css.utils;

import android.icu.text.Transliterator;

/**
 * Chinese name -> upper-case pinyin without spaces (ICU "Han-Latin/Names"), e.g. 张三 -> ZHANGSAN.
 */
public class PinYinUtils {
    private static Transliterator transliterator;

    public static synchronized String getPinYin(String name) {
        if (name == null || name.trim().length() == 0) {
            return "#";
        }
        if (transliterator == null) {
            transliterator = Transliterator.getInstance("Han-Latin/Names; Latin-ASCII; Any-Upper");
        }
        String pinyin = transliterator.transliterate(name.trim()).replaceAll("\\s+", "");
        return pinyin.length() == 0 ? "#" : pinyin;
    }
}
