// Stand-in for the Unicom multimode billing SDK's phone tools (com.infinit.MultimodeBilling.tools.PhoneInfoTools):
// the app's meta-data (appId_unicom, fidSms_unicom, any name) and the SIM's subscriber id.
package com.infinit.MultimodeBilling.tools;

import android.content.Context;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;

public final class PhoneInfoTools {

    private PhoneInfoTools() {
    }

    /** The application's meta-data value of this name; null when there is none. */
    public static Object getMetaInfo(Context context, String name) throws PackageManager.NameNotFoundException {
        android.os.Bundle metaData = context.getPackageManager()
                .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
        return metaData == null ? null : metaData.get(name);
    }

    /** The meta-data appId_unicom; null when there is none. */
    public static String getAppid(Context context) throws PackageManager.NameNotFoundException {
        Object value = getMetaInfo(context, "appId_unicom");
        return value == null ? null : value.toString();
    }

    /** The meta-data fidSms_unicom; null when there is none. */
    public static String getFidSms(Context context) throws PackageManager.NameNotFoundException {
        Object value = getMetaInfo(context, "fidSms_unicom");
        return value == null ? null : value.toString();
    }

    /** The SIM's subscriber id; null without a SIM. */
    public static String getIMSI(Context context) {
        return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSubscriberId();
    }
}
