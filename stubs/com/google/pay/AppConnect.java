// Stand-in for the Uucun billing SDK (com.google.pay.AppConnect): a billing service, so no fee is ever charged;
// pay starts and answers unpaid (onResult) unless a test's own call to answerNext says otherwise for the next payment.
package com.google.pay;

import android.content.Context;

import java.util.HashMap;

public final class AppConnect {

    private static AppConnect instance = null;
    private static boolean nextPaid = false;

    private AppConnect() {
    }

    public static synchronized AppConnect getInstance(Context context) {
        if (instance == null) {
            instance = new AppConnect();
        }
        return instance;
    }

    /** Test hook: the next pay answers paid (true) or unpaid. */
    public static void answerNext(boolean paid) {
        nextPaid = paid;
    }

    public void pay(String feeId, int amount, int feeType, String secretKey, HashMap<String, String> argsMaps,
            FeeCallBack callBack) {
        boolean paid = nextPaid;
        nextPaid = false;
        callBack.onStart();
        if (paid) {
            callBack.onSuccess();
        } else {
            callBack.onResult(1, "not paid");
        }
    }
}
