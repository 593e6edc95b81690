/*
 * Static helpers with no shared state apart from a log tag. They cover display formatting of
 * counts and byte sizes, a debug-only logger and filename cleanup. They also apply the user's
 * notification sound, vibrate and lights choice to a builder, and ask the media scanner to index
 * files.
 */
package unnamed;

import android.app.Notification;
import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.lantelor.play.music.player.App;

public class AppUtils {
    /**
     * Log tag used by the scan-completed callback in scanMediaFiles.
     */
    static String TAG = "Utils";

    /**
     * Integer division drops the remainder, so 999 gives "999", 1999 gives "1k" and 25400 gives
     * "25k".
     */
    public static String formatCount(long number) {
        if(number < 1000){
            return number + "";
        }else{
            return ((number / 1000) + "k");
        }
    }

    /**
     * Writes only when AppConfig.debug is set. Each of the accepted types v, d, i and w is written
     * through Log.e, and any other type string writes nothing. type must not be null.
     */
    public static void log(String type, String msg, String tag) {
        if (AppConfig.debug) {
            if (type.equals("v"))
                Log.e(tag, msg);
            if (type.equals("d"))
                Log.e(tag, msg);
            if (type.equals("i"))
                Log.e(tag, msg);
            if (type.equals("w"))
                Log.e(tag, msg);
        }
    }


    /**
     * Reads the notification_defaults preference, "0" when unset. Values "0" to "6" map to sound,
     * vibrate and lights combinations: "1" gives sound plus lights, and "3" gives all three. "7"
     * or any other value leaves the builder's defaults as they were, and a null builder is
     * ignored.
     */
    public static void applyNotificationDefaults(NotificationCompat.Builder notification) {
        String val = App.prefs.getString("notification_defaults", "0");
        if (notification != null) {

            if (val.equals("0"))
                notification.setDefaults(Notification.DEFAULT_SOUND |
                        Notification.DEFAULT_VIBRATE);

            if (val.equals("1"))
                notification.setDefaults(Notification.DEFAULT_SOUND |
                        Notification.DEFAULT_LIGHTS);

            if (val.equals("2"))
                notification.setDefaults(Notification.DEFAULT_VIBRATE |
                        Notification.DEFAULT_LIGHTS);

            if (val.equals("3"))
                notification.setDefaults(Notification.DEFAULT_ALL);

            if (val.equals("4"))
                notification.setDefaults(Notification.DEFAULT_SOUND);

            if (val.equals("5"))
                notification.setDefaults(Notification.DEFAULT_VIBRATE);

            if (val.equals("6"))
                notification.setDefaults(Notification.DEFAULT_LIGHTS);

            // "7" leaves the defaults unchanged
            if (val.equals("7")) {
            }
        }

    }

    /**
     * Values below one unit print as plain bytes, except 0 and -1, which print "-". Otherwise exp
     * counts whole unit steps and picks the prefix: 1536 with si false gives exp 1 and "1.5 KiB",
     * and 1500 with si true gives "1.5 kB". String.format uses the default locale, so the decimal
     * point may be a comma.
     */
    public static String formatFileSize(long bytes, boolean si) {
        int unit = si ? 1000 : 1024;
        // Zero and -1 are shown as "-"
        if (bytes < unit) return bytes == 0 || bytes == -1 ? "-" : bytes + " B";
        int exp = (int) (Math.log(bytes) / Math.log(unit));
        String pre = (si ? "kMGTPE" : "KMGTPE").charAt(exp - 1) + (si ? "" : "i");
        return String.format("%.1f %sB", bytes / Math.pow(unit, exp), pre)
                .replace("-1 B", "-")
                .replace("0 B", "-");
    }

    /**
     * Keeps only Java identifier characters and dots, so spaces, slashes and most punctuation
     * vanish: "My Song/1.mp3" becomes "MySong1.mp3". title must not be null.
     */
    public static String sanitizeName(String title) {
        StringBuilder name = new StringBuilder();
        for (char c : title.toCharArray()) {
            // Any characters in the title that aren't valid for the name of a file
            // should just be removed.
            boolean valid = Character.isJavaIdentifierPart(c);
            if (valid || c == '.') {
                name.append(c);
            }
        }
        return name.toString();
    }

    public static void scanMediaFiles(Context context,
                               String[] paths,
                               String[] mimeTypes) {
        // The scan runs asynchronously, and the listener only logs each path with the Uri the
        // scanner reports for it.
        MediaScannerConnection.scanFile(context,
                paths,
                mimeTypes,
                new MediaScannerConnection.OnScanCompletedListener() {
                    public void onScanCompleted(String path, Uri uri) {
                        Log.v(TAG, "file " + path + " was scanned successfully: " + uri);
                    }
                });

    }
}
