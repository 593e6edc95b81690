package unnamed;

import android.util.Log;

public class Logger {

	public static boolean verboseLogging = false;

	private static boolean loggingEnabled = true;

	public static void log(String t) {
		if (loggingEnabled)
			Log.e("SampleAds : ", t);
	}

	public static void log(String tag, String t) {
		if (loggingEnabled) {
			Log.e(tag, t);
		}

	}

}
