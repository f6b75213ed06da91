package com.branovex.utils.ui;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

public class Utils {

	/** The SIM's subscriber id (IMSI), or null when there is no SIM. */
	public static String getIMSI(Context context) {
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getSubscriberId();
	}

	/** The screen size as width*height, e.g. 480*800. */
	public static String getVga(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return dm.widthPixels + "*" + dm.heightPixels;
	}
}
