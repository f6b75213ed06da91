// Stand-in for the game's native engine (C++ renderer and game, not in this repository): it logs
// what the Java side tells it and returns plain values, so a run shows what reached the game.
package com.norrivik.engine;

/**
 * backupName and promocode are what the engine would answer (null: none).
 */
public final class NativeEngineCallbacks {

    private static final String TAG = "NativeEngine";

    public static volatile String backupName = null;
    public static volatile String promocode = null;

    private NativeEngineCallbacks() {
    }

    public static String getGameBackupName() {
        android.util.Log.d(TAG, "getGameBackupName() = " + backupName);
        return backupName;
    }

    public static String getGamePromocode() {
        android.util.Log.d(TAG, "getGamePromocode() = " + promocode);
        return promocode;
    }

    public static void promocodeChecked(int result) {
        android.util.Log.d(TAG, "promocodeChecked(" + result + ")");
    }

    public static void nativeInit() {
        android.util.Log.d(TAG, "nativeInit()");
    }

    public static void nativeResize(int width, int height) {
        android.util.Log.d(TAG, "nativeResize(" + width + ", " + height + ")");
    }

    public static void nativeRender() {
        android.util.Log.d(TAG, "nativeRender()");
    }

    public static void nativeReloadProfile() {
        android.util.Log.d(TAG, "nativeReloadProfile()");
    }
}
