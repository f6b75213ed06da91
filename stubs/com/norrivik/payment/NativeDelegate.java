// Stand-in for the native engine (the game's C++ side, not in this repository): its payment entry
// points, which the payment system's default listener calls on the GL thread. It logs what it is
// told.
package com.norrivik.payment;

import android.util.Log;

public class NativeDelegate {
    public static void OnPurchase(String name, int amount, long internalId) {
        Log.i("native", "payment.OnPurchase(" + name + ", " + amount + ", " + internalId + ")");
    }

    public static void OnCancel(String name) {
        Log.i("native", "payment.OnCancel(" + name + ")");
    }

    public static void OnError(String name, int errorCode, String message) {
        Log.i("native", "payment.OnError(" + name + ", " + errorCode + ", " + message + ")");
    }
}
