/*
 * Drives the settings dialog of a started MainActivity through Robolectric, clicking its buttons
 * and checking the intents it starts, the preferences it writes and the views it updates. Each
 * test gets a fresh activity from MainActivityTest.start in prepare. open lets queued work run
 * before looking a dialog fragment up by tag, so settings and the directory chooser are found only
 * after they are added. click presses one button and returns the next activity intent the shadow
 * recorded, so one open dialog serves several link checks in turn.
 */
package com.lantelor.play.music.player;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

import host.AndroidHost;
import host.HostedTest;
import unnamed.MusicStore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Settings: the download location chooser, help, store links, about and the internet check switch. */
public class SettingsDialogTest extends HostedTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private MainActivity activity;

    @Before
    public void prepare() throws Exception {
        activity = MainActivityTest.start();
    }

    /**
     * Settles for 100 ms first, because a shown DialogFragment is added by a transaction that runs
     * later; looked up too early, the tag finds nothing.
     */
    private DialogFragment open(String tag) throws Exception {
        AndroidHost.settle(100);
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    private DialogFragment settings() throws Exception {
        shadowOf(activity).clickMenuItem(R.id.menu_settings);
        return open("SETTINGS");
    }

    /**
     * Returns null when the click started no activity; each call takes one recorded intent off the
     * shadow, so intents are checked in click order.
     */
    private Intent click(DialogFragment dialog, int id) {
        dialog.getDialog().findViewById(id).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void settingsLinksAndInternetSwitch() throws Exception {
        DialogFragment settings = settings();
        // Before any folder is chosen, the label shows the same path App.getDownloadDirectory
        // returns.
        assertEquals(App.getDownloadDirectory(app),
                ((TextView) settings.getDialog().findViewById(R.id.txt_download_loc)).getText().toString());

        Intent help = click(settings, R.id.btn_help);
        // The help intent is used to build a real IntroActivity, which checks both where help
        // leads and that the intro opens with four pages, starting at the search heading.
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class, help).setup().get();
        AndroidHost.settle(100);
        assertEquals(4, ((ViewPager) intro.findViewById(R.id.intro_pager)).getAdapter().getCount());
        assertEquals(app.getString(R.string.help_heading_search),
                ((TextView) intro.findViewById(R.id.txt_heading)).getText().toString());

        assertEquals("https://play.google.com/store/search?q=pub:Sample Studio",
                click(settings, R.id.btn_more).getDataString());
        assertEquals("market://details?id=" + app.getPackageName(), click(settings, R.id.btn_rate_this).getDataString());
        assertEquals(AboutLicenseDialogActivity.class.getName(),
                click(settings, R.id.btn_about).getComponent().getClassName());

        // The switch writes CHECK_FOR_INTERNET at once; the read uses true as its default, so
        // false here can only come from the click.
        settings.getDialog().findViewById(R.id.chk_wifi).performClick();
        assertFalse(MusicStore.getInstance().getBooleanPref("CHECK_FOR_INTERNET", true));
        // The switch is obeyed at the next start: no check, so nothing is told without a network.
        MainActivityTest.noNetwork();
        MainActivityTest.start();
        assertNull(MainActivityTest.toast());
    }

    @Test
    public void chooserBrowsesAndStoresTheChosenFolder() throws Exception {
        String downloads = App.getDownloadDirectory(app);
        // A subfolder made before the chooser opens, so the chooser's first entry is "Rock".
        File rock = new File(downloads, "Rock");
        rock.mkdirs();
        DialogFragment settings = settings();
        settings.getDialog().findViewById(R.id.btn_download_loc).performClick();
        DialogFragment chooser = open("DIR_CHOSSER");
        TextView current = (TextView) chooser.getDialog().findViewById(R.id.current_directory);
        ListView folders = (ListView) chooser.getDialog().findViewById(R.id.directory_list);
        // The chooser opens where downloads go.
        assertEquals(new File(downloads).getAbsolutePath(), current.getText().toString());
        assertEquals("Rock", folders.getItemAtPosition(0));

        // Entry 0 enters Rock and up returns to the downloads folder; the second click on entry 0
        // enters Rock again so that choose stores it.
        folders.performItemClick(null, 0, 0);
        assertEquals(rock.getAbsolutePath(), current.getText().toString());
        chooser.getDialog().findViewById(R.id.btn_directory_up).performClick();
        assertEquals(new File(downloads).getAbsolutePath(), current.getText().toString());
        folders.performItemClick(null, 0, 0);
        chooser.getDialog().findViewById(R.id.btn_directory_choose).performClick();
        AndroidHost.settle(100);

        // The stored path carries a trailing slash, Rock's absolute path plus "/", and the
        // preference, App.getDownloadDirectory and the settings label must all hold that same
        // string.
        String chosen = rock.getAbsolutePath() + "/";
        assertEquals(chosen, MusicStore.getInstance().getStringPref("DOWNLOAD_DIR_PREFS", null));
        assertEquals(chosen, App.getDownloadDirectory(app));
        assertEquals(chosen, ((TextView) settings.getDialog().findViewById(R.id.txt_download_loc)).getText().toString());

        // A second visit that goes up and then cancels must leave the stored folder as it was.
        settings.getDialog().findViewById(R.id.btn_download_loc).performClick();
        chooser = open("DIR_CHOSSER");
        chooser.getDialog().findViewById(R.id.btn_directory_up).performClick();
        chooser.getDialog().findViewById(R.id.btn_directory_cancel).performClick();
        AndroidHost.settle(100);
        assertEquals(chosen, App.getDownloadDirectory(app));
    }

    @Test
    public void moreFallsBackToTheMarketSearch() throws Exception {
        // With an activity registered for the market search and checkActivities on, the shadow
        // starts only intents something resolves; the More button must then send the market search
        // address instead of the web address the first test sees.
        Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:Sample Studio"));
        ResolveInfo store = new ResolveInfo();
        store.activityInfo = new android.content.pm.ActivityInfo();
        store.activityInfo.packageName = "com.example.store";
        store.activityInfo.name = "com.example.store.Search";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(market, store);
        shadowOf(app).checkActivities(true);
        assertEquals(market.getDataString(), click(settings(), R.id.btn_more).getDataString());
    }

    @Test
    public void closingByBackDestroysTheDialogsAd() throws Exception {
        DialogFragment settings = settings();
        // The dialog's AdView is read by its field name, and a listener is set so the check below
        // can tell whether it was cleared.
        AdView ad = ReflectionHelpers.getField(settings, "adView");
        ad.setAdListener(new AdListener() {});
        settings.getDialog().onBackPressed();
        AndroidHost.settle(100);
        // A null adListener after back and a settle is taken as the sign that closing by back
        // destroyed the ad.
        assertNull(ReflectionHelpers.getField(ad, "adListener"));
    }
}
