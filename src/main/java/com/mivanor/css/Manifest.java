/*
 * Holds constants naming custom permissions for pass-through push messages, each joined at compile
 * time from a prefix and a suffix.
 */
package com.mivanor.css;

public final class Manifest {
    public static final class permission {
        //C2D推送的透传权限
        public static final String C2D_MESSAGE = "com.hyphenate.chatuidemo.permission" + ".C2D_MESSAGE";
        //极光的透传权限
        public static final String JPUSH_MESSAGE = "com.mivanor.css.formal.permission" + ".JPUSH_MESSAGE";
        //小米的透传推送权限
        public static final String MIPUSH_RECEIVE = "com.hyphenate.chatuidemo.permission" + ".MIPUSH_RECEIVE";
    }
}
