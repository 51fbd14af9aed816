package com.sf.flat.support.utils;

import android.util.Log;

/**
 * Logging over android.util.Log; debug lines print only while debug mode is on.
 */
public class DebugLog {

	private static final String TAG = "XGame";

	/**
	 * Volatile, so a switch made by DebugModeManager on one thread is seen at once by threads that
	 * log.
	 */
	static volatile boolean debugEnabled = false;

	public static void logError(String msg) {
		// String.valueOf makes a null message print as "null".
		Log.e(TAG, String.valueOf(msg));
	}

	public static void logError(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}

	public static void logE(String msg) {
		Log.e(TAG, String.valueOf(msg));
	}

	public static void logDebug(String tag, String msg) {
		if (debugEnabled) {
			Log.d(tag, String.valueOf(msg));
		}
	}
}
