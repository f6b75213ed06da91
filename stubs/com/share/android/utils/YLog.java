// Stand-in for the Drateno SDK's log utility (com.share.android.utils.YLog): hands on to android.util.Log.
package com.share.android.utils;

public final class YLog {

    private YLog() {
    }

    public static void v(String tag, String msg) {
        android.util.Log.v(tag, msg);
    }

    public static void d(String tag, String msg) {
        android.util.Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        android.util.Log.i(tag, msg);
    }

    public static void e(String tag, String msg) {
        android.util.Log.e(tag, msg);
    }
}
