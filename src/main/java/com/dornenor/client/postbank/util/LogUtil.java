/*
 * Writes error-level messages to the Android log under one fixed tag.
 */
package com.dornenor.client.postbank.util;

import android.util.Log;

public class LogUtil {
	private static final String LOG_TAG = "LOG_TAG";

	public static void logTagE(String message){
		Log.e(LOG_TAG, message);
	}
}
