package com.norrivik.engine;

/**
 * Where the engine's caught exceptions go: they are logged, with the place they were caught at.
 */
public final class Error {

    private static final String TAG = "engine";

    private Error() {
    }

    public static void processException(Exception exc) {
        android.util.Log.e(TAG, "Exception", exc);
    }

    public static void processException(String where, Exception exc) {
        android.util.Log.e(TAG, "Exception in " + where, exc);
    }
}
