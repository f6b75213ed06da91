// Stand-in for PushWoosh's push notification manager (a push service, not rebuilt): registering
// for pushes does nothing here, so no push message ever arrives.
package com.arellomobile.android.push;

import android.content.Context;

public class PushManager {
    public PushManager(Context context, String appId, String senderId) {
    }

    public void onStartup(Context context) {
    }
}
