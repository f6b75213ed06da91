// Stand-in for the Chartboost ad SDK (an ad service, not rebuilt): no interstitial is ever
// cached or shown, so the back key is never taken by one.
package com.chartboost.sdk;

import android.app.Activity;

public class Chartboost {
    private static final Chartboost shared = new Chartboost();

    public static Chartboost sharedChartboost() {
        return shared;
    }

    /**
     * delegate: the ad event listener (the game passes none).
     */
    public void onCreate(Activity activity, String appId, String appSignature, Object delegate) {
    }

    public void onStart(Activity activity) {
    }

    public void onStop(Activity activity) {
    }

    public void onDestroy(Activity activity) {
    }

    public boolean onBackPressed() {
        return false;
    }

    public void startSession() {
    }

    public void cacheInterstitial() {
    }

    public void cacheInterstitial(String location) {
    }

    public boolean hasCachedInterstitial() {
        return false;
    }

    public boolean hasCachedInterstitial(String location) {
        return false;
    }

    public void showInterstitial() {
    }

    public void showInterstitial(String location) {
    }
}
