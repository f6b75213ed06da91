// Stand-in for the Tapjoy offer wall SDK (an ad and reward service, not rebuilt). There is no
// instance until requestTapjoyConnect; then the offer wall shows nothing and, with no Tapjoy
// server to ask, reading or spending points fails through the notifier.
package com.tapjoy;

import android.content.Context;

public class TapjoyConnect {
    private static TapjoyConnect instance;

    public static void requestTapjoyConnect(Context context, String appId, String secretKey) {
        instance = new TapjoyConnect();
    }

    /**
     * null until requestTapjoyConnect is called.
     */
    public static TapjoyConnect getTapjoyConnectInstance() {
        return instance;
    }

    public void setEarnedPointsNotifier(TapjoyEarnedPointsNotifier notifier) {
    }

    public void showOffers() {
    }

    public void getTapPoints(TapjoyNotifier notifier) {
        notifier.getUpdatePointsFailed("Tapjoy cannot be reached");
    }

    public void spendTapPoints(int amount, TapjoySpendPointsNotifier notifier) {
        notifier.getSpendPointsResponseFailed("Tapjoy cannot be reached");
    }
}
