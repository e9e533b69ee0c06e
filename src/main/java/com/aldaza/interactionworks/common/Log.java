/*
 * Wraps android.util.Log: every message is dropped while sIsPrint is false, and a null tag is
 * replaced by sDefaultTag; init() sets both.
 */
package com.aldaza.interactionworks.common;

/**
 * 日志类
 */
public final class Log {
    private static boolean sIsPrint = true;
    private static String sDefaultTag = "easyShow";

    /**
     * Call once at startup; until then printing is on and the tag is "easyShow".
     */
    public static void init(boolean debug, String defaultTag) {
        sIsPrint = debug;
        sDefaultTag = defaultTag;
    }

    /**
     * Logs at info level, not debug, and skips null objects instead of printing "null".
     */
    public static void d(Object o) {
        if (sIsPrint && o != null) {
            android.util.Log.i(sDefaultTag, o.toString());
        }
    }

    public static void d(Object tag, String msg) {
        if (sIsPrint) {
            android.util.Log.d(tag != null ? tag.toString() : sDefaultTag, msg);
        }
    }

    public static void w(Object tag, String msg) {
        if (sIsPrint) {
            android.util.Log.w(tag != null ? tag.toString() : sDefaultTag, msg);
        }
    }

    public static void e(String msg) {
        if (sIsPrint) {
            android.util.Log.e(sDefaultTag, msg);
        }
    }

    public static void e(Object tag, String msg) {
        if (sIsPrint) {
            android.util.Log.e(tag != null ? tag.toString() : sDefaultTag, msg);
        }
    }


}
