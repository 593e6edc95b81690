/*
 * Writes messages at error level to the Android log, under a fixed tag or a given one, whenever
 * loggingEnabled is set.
 */
package unnamed;

import android.util.Log;

public class Logger {

	public static boolean verboseLogging = false;

	private static boolean loggingEnabled = true;

	public static void log(String msg) {
		if (loggingEnabled)
			Log.e("SampleAds : ", msg);
	}

	public static void log(String tag, String msg) {
		if (loggingEnabled) {
			Log.e(tag, msg);
		}

	}

}
