/*
 * Wraps one shared Gson instance that parses JSON text into an object of a given class and turns
 * any object back into JSON text.
 */
package com.mivanor.css.utils;

import com.google.gson.Gson;

public class JsonUtils {
    private static final Gson gson = new Gson();

    public static <T> T ToGson(String json, Class<T> cls) {
        return gson.fromJson(json, cls);
    }

    public static String toJSonStr(Object obj) {
        return gson.toJson(obj);
    }
}
