// Stand-in for the Tom billing SDK (com.tom.pkgame.apis.Apis): a billing service, so no fee is ever charged;
// payUI answers unpaid unless a test's own call to answerNext says otherwise for the next payment.
package com.tom.pkgame.apis;

import android.app.Activity;

public final class Apis {

    private static boolean nextPaid = false;

    private Apis() {
    }

    /** Test hook: the next payUI answers paid (true) or unpaid. */
    public static void answerNext(boolean paid) {
        nextPaid = paid;
    }

    public static void payUI(Activity activity, int totalFee, String title, String message, OnPayFinish onPayFinish, int feeId) {
        boolean paid = nextPaid;
        nextPaid = false;
        onPayFinish.onPayFinish(paid);
    }
}
