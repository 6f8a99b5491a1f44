/*
 * Writes messages to the Android log under one fixed tag, at error or info level.
 */
package com.valbelia.sdk.util;

import android.util.Log;

public class KCLog {
	private static final String TAG = "KCSDK";

	public static void e(String msg) {
		Log.e(TAG, msg);
	}

	public static void i(String msg) {
		Log.i(TAG, msg);
	}
}
