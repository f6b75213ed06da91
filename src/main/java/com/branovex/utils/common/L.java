/*
 * Logs through android.util.Log under the tag EGame, unless the caller passes its own tag.
 */
package com.branovex.utils.common;

import android.util.Log;

/**
 * The SDK's log.
 */
public class L {
	private static final String TAG = "EGame";

	public static void d(String msg) {
		Log.d(TAG, msg);
	}

	public static void d(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void i(String msg) {
		Log.i(TAG, msg);
	}
}
