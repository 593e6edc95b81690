/*
 * Sets up process-wide state in onCreate: shared preferences, app context, a main-thread Handler,
 * crash reporting and the notification manager, all held in static fields that stay null until
 * onCreate has run. Analytics trackers are created lazily, one per TrackerName key. The static
 * helpers work on download state: getDownloadDirectory resolves and creates the folder, while
 * showDownloadNotification and removeDownloadId share notificationBuilder, activeDownloadIds and
 * notification id 1, so removals update the notification that the show call posted.
 */
package com.lantelor.play.music.player;

import android.app.Application;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.acra.ACRA;
import org.acra.ReportingInteractionMode;

import unnamed.AdsHelper;
import unnamed.AppConfig;
import unnamed.AppUtils;
import unnamed.HttpReportSender;
import unnamed.MusicStore;
import org.acra.annotation.ReportsCrashes;

/**
 * Crash reports go through ACRA in DIALOG mode, which asks the user with the dialog strings and
 * icons below before sending; onCreate then swaps in HttpReportSender as the sender.
 */
@ReportsCrashes(
        mailTo="",
        formUriBasicAuthLogin = "",
        formUri = "https://reports.example/acrareport",
        formKey="",
        mode = ReportingInteractionMode.DIALOG,
        resToastText = R.string.crash_toast_text,
        resNotifTickerText = R.string.crash_toast_text,
        resNotifTitle = R.string.crash_notif_title,
        resNotifIcon = android.R.drawable.stat_notify_error,
        resDialogText = R.string.crash_dialog_text,
        resDialogTitle = R.string.crash_dialog_title,
        resDialogIcon = android.R.drawable.ic_dialog_info,
        resDialogCommentPrompt = R.string.crash_dialog_comment_prompt,
        resDialogOkToast = android.R.string.ok
)


public class App extends Application {
    /**
     * Stored under the package name; downloadPrefs is a separate file named with the package name
     * written twice.
     */
    public static SharedPreferences prefs;
    public static SharedPreferences downloadPrefs;
    public static Context appContext;
    public static NotificationManager notificationManager;
    public static Handler handler;
    public static boolean started = false;
    static String logTag = "Music Downloader";
    public static NotificationCompat.Builder notificationBuilder;
    /**
     * Ids of downloads still running; its size is the count shown in the notification, and
     * removeDownloadId takes ids out of it.
     */
    public static List<Long> activeDownloadIds = new ArrayList<Long>();
    public static int downloadCount=0;
    
    /**
     * Filled lazily by getTracker; because the enum has a single constant, the map never holds
     * more than one tracker.
     */
    HashMap<TrackerName, Tracker> trackers = new HashMap<TrackerName, Tracker>();
    
    /**
     * Synchronized so that two threads asking at once cannot both create and store a tracker for
     * the same key.
     */
    synchronized public Tracker getTracker(TrackerName trackerId) {
        if (!trackers.containsKey(trackerId)) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            // Verbose logging is set only when a new tracker is built, not on later lookups.
            analytics.getLogger().setLogLevel(com.google.android.gms.analytics.Logger.LogLevel.VERBOSE);
            Tracker t = analytics.newTracker("UA-XXXXXXXX-X");
            trackers.put(trackerId, t);

        }
        return trackers.get(trackerId);
    }
    
    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(logTag, "onCreate");
        // Assigned first because the notification builder and manager below are created from it.
        appContext=getApplicationContext();
        // The stored theme is read with the dark style as default, the same pref and default
        // BaseActivity uses.
        getApplicationContext().setTheme(MusicStore.getInstance().getIntPref("theme",R.style.AppThemeDark));
        prefs=getSharedPreferences(getPackageName(), MODE_PRIVATE);
        downloadPrefs=getSharedPreferences(getPackageName()+getPackageName(), MODE_PRIVATE);
        AdsHelper.fetchApps(getApplicationContext());
        // Application.onCreate runs on the main thread, so this Handler posts to the main thread.
        handler = new Handler();
        
        ACRA.init(this);
        // The custom sender is set after init, replacing the default one.
        ACRA.getErrorReporter().setReportSender(new HttpReportSender(this));

        notificationBuilder = new NotificationCompat.Builder(appContext);
        notificationManager = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
        
        super.onCreate();
    }

    
    
    
    /**
     * Returns the stored DOWNLOAD_DIR_PREFS path if there is one, otherwise a default under
     * external storage ending in the download_dir_name string and a separator, and tries to create
     * the folder.
     */
    public static String getDownloadDirectory(Context context){
        String downloadPath="";
        // Below API 8, getExternalStoragePublicDirectory does not exist, so the default falls back
        // to the storage root instead of the public Music folder.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
            downloadPath=MusicStore.getInstance().getStringPref("DOWNLOAD_DIR_PREFS", 
                    Environment.getExternalStorageDirectory().getPath() + File.separator +context.getString(R.string.download_dir_name)+File.separator);
        }else{
            downloadPath=MusicStore.getInstance().getStringPref("DOWNLOAD_DIR_PREFS",
                    Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC).getPath() + File.separator+context.getString(R.string.download_dir_name)+File.separator);
        }
        // A failed mkdirs or an exception is only logged, so callers may get a path that does not
        // exist yet.
        try {
            File f=new File(downloadPath);
            if (!f.exists()) {
                f.mkdirs();
            }  
        } catch (Exception e) {
        AppConfig.log("exception in creating download dir"+e);
        }
        return downloadPath;
    }

    
    
    /**
     * Replaces the shared builder with a fresh one, so later calls to removeDownloadId edit this
     * notification rather than an older one.
     */
    public static void showDownloadNotification(Context c) {
        notificationBuilder = new NotificationCompat.Builder(c);
        Intent notificationIntent = new Intent(c, DashboardActivity.class);
        // REORDER_TO_FRONT brings an existing DashboardActivity forward instead of stacking a new
        // one.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        PendingIntent intent = PendingIntent.getActivity(c, 0,notificationIntent, 0);
        
        notificationBuilder.setSmallIcon(R.drawable.ic_launcher)
                .setOngoing(true)
                .setContentTitle(c.getString(R.string.app_name))
                .setContentText(c.getString(R.string.downloading)+activeDownloadIds.size()+c.getString(R.string.songs))
                .setProgress(0, 0, true).setContentIntent(intent);
        // Id 1 is shared with removeDownloadId, so each update replaces this notification rather
        // than adding another.
        notificationManager.notify(1, notificationBuilder.build());
    }

    /**
     * Takes one id out of activeDownloadIds and rewrites notification 1 with the remaining count;
     * the notification is refreshed even when the id was 0 or already gone.
     */
    public static void removeDownloadId(long id) {
        try {
            // An id of 0 is treated as missing and nothing is removed.
            if (id != 0) {
                // Because id is a long, it is boxed to Long and removes by value through
                // remove(Object); passing an int here would remove by index instead.
                if (App.activeDownloadIds.remove(id)) {
                    AppConfig.log("d", "ID " + id + " REMOVED from Notification");
                } else {
                    AppConfig.log("d", "ID " + id + " Already REMOVED from Notification");
                }
            } else {
                AppConfig.log("w", "ID " + " not found!");
            }
            AppUtils.applyNotificationDefaults(notificationBuilder);

            // With ids left, e.g. [5, 7] after removing 3, the text becomes " 2 " and stays
            // ongoing; an empty list shows "No Downloads" with a full determinate bar and makes
            // the notification dismissible.
            if (activeDownloadIds.size() > 0) {
                notificationBuilder.setContentText(" " + App.activeDownloadIds.size() + " ").setOngoing(true);
                notificationManager.notify(1, notificationBuilder.build());
            } else {
                notificationBuilder.setContentText("No Downloads").setProgress(100, 100, false).setOngoing(false);
                App.notificationManager.notify(1, notificationBuilder.build());
                AppConfig.log("d", "No downloads in progress.");
            }
        } catch (NullPointerException e) {
            Log.e(logTag, "NPE at removeIdUpdateNotification: " + e.getMessage());
        }
    }

    /**
     * Keys for getTracker; each constant gets its own tracker.
     */
    public enum TrackerName {
        TRACKER
    }

}
