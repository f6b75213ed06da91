// Stand-in for the native engine (the game's C++ side, not in this repository): its Facebook
// entry points. It logs what it is told.
package com.norrivik.facebook;

import android.util.Log;

public class NativeDelegate {
    public static void OnLogin() {
        Log.i("native", "facebook.OnLogin()");
    }

    public static void OnLogout() {
        Log.i("native", "facebook.OnLogout()");
    }

    public static void OnPosted(boolean posted) {
        Log.i("native", "facebook.OnPosted(" + posted + ")");
    }

    public static void OnUpdateLikesCount(int likes) {
        Log.i("native", "facebook.OnUpdateLikesCount(" + likes + ")");
    }

    public static void OnUpdatePageLikedInfo(boolean liked) {
        Log.i("native", "facebook.OnUpdatePageLikedInfo(" + liked + ")");
    }
}
