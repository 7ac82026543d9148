package com.ixtator.util;

import android.util.Log;

/**
 * The app's one log tag.
 */
public final class Logger {
	private static final String TAG = "MyNews24";

	private Logger() {
	}

	public static void info(String message) {
		Log.i(TAG, message);
	}
}
