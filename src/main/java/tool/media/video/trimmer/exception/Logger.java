/*
 * Sends info messages, and exceptions with their stack traces, to logcat under one fixed tag.
 */
package tool.media.video.trimmer.exception;

import android.util.Log;

public class Logger {
	private static final String TAG = "OPlayer";

	public static void i(String msg) {
		Log.i(TAG, msg);
	}

	public static void e(Throwable e) {
		Log.e(TAG, e.getMessage(), e);
	}
}
