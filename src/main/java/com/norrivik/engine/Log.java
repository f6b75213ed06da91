package com.norrivik.engine;

/**
 * The engine's log: hands on to android.util.Log. isDebug marks a debug build (the promo code
 * then goes to promo_code_debug_url).
 */
public final class Log {

    public static boolean isDebug = false;

    private Log() {
    }

    public static void v(String tag, String msg) {
        android.util.Log.v(tag, msg);
    }

    public static void d(String tag, String msg) {
        android.util.Log.d(tag, msg);
    }

    public static void w(String tag, String msg) {
        android.util.Log.w(tag, msg);
    }

    public static void e(String tag, String msg) {
        android.util.Log.e(tag, msg);
    }

    public static void e(String tag, String msg, Throwable tr) {
        android.util.Log.e(tag, msg, tr);
    }
}
