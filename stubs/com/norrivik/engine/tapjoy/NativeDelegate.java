// Stand-in for the native engine (the game's C++ side, not in this repository): its Tapjoy entry
// point. It logs what it is told and takes the points, as the game would.
package com.norrivik.engine.tapjoy;

import android.util.Log;

public class NativeDelegate {
    /**
     * Returns true when the game took the points, so they are spent.
     */
    public static boolean OnEarnPoints(int points) {
        Log.i("native", "tapjoy.OnEarnPoints(" + points + ")");
        return true;
    }
}
