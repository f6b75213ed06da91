// Stand-in for the MobileAppTracker install tracking SDK (an ad tracking service, not rebuilt):
// installs and updates are accepted and reported nowhere.
package com.mobileapptracker;

import android.content.Context;

public class MobileAppTracker {
    public MobileAppTracker(Context context, String advertiserId, String key) {
    }

    public void setDebugMode(boolean debug) {
    }

    public void trackInstall() {
    }

    public void trackUpdate() {
    }
}
