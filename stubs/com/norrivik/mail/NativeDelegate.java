// Stand-in for the native engine (the game's C++ side, not in this repository): its mail entry
// point. It logs what it is told.
package com.norrivik.mail;

import android.util.Log;

public class NativeDelegate {
    /**
     * result: 2 when the mail app returned RESULT_OK, else 0; id: the mail that was offered.
     */
    public static void OnMailSended(int result, int id) {
        Log.i("native", "mail.OnMailSended(" + result + ", " + id + ")");
    }
}
