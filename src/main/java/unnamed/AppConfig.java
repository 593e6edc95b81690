package unnamed;

import android.util.Log;

/**
 * Static settings of the app and its log helpers.
 */
public class AppConfig {

    private static final String TAG = "Music Downloader";

    /** Logging and the service's debug toasts; false in a release build. */
    public static boolean debug = false;

    /** When set, store links point to the Amazon store instead of Google Play. */
    public static boolean amazonStore = false;

    /** Native ads: first position and frequency. adsFrequency must not be 0. */
    public static int adsFirstPosition = 5;
    public static int adsFrequency = 10;

    /** SoundCloud client_id. A placeholder: the real id is not part of the code. */
    public static String clientId = "soundcloud-client-id";

    /** Tracks per page: the limit of a search and the step of the offset. */
    public static int pageSize = 20;

    /** Ad unit ids (placeholders). */
    public static String adBannerUnitId = "ad-banner-unit-id";
    public static String adInterstitialUnitId = "ad-interstitial-unit-id";

    /** Store page of this app, appended to shared text. */
    public static String appShareUrl = "https://play.google.com/store/apps/details?id=com.lantelor.play.music.player";

    /**
     * File name of the app's font under assets/fonts/.
     */
    public static String getFontName() {
        return "robotolight.ttf";
    }

    /**
     * Points an outside URL at this machine for a run here: when the system property
     * "music.server" holds a base URL (e.g. http://127.0.0.1:8089), it takes the place of the
     * URL's scheme and host; unset, the URL stays as the code gives it.
     */
    public static String outsideHost(String url) {
        String server = System.getProperty("music.server");
        if (server == null || url == null) {
            return url;
        }
        return url.replaceFirst("^[a-zA-Z]+://[^/?]*", server);
    }

    public static void log(String msg) {
        if (debug)
            Log.d(TAG, msg);
    }

    /**
     * Callers pass either a tag or a level ("d", "w", "e") first; it is used as the tag.
     */
    public static void log(String tag, String msg) {
        if (debug)
            Log.d(tag, msg);
    }
}
