/*
 * Checks how the main activity starts up: its four tabs, menu items, drawer and player. It also
 * checks which tab an intent selects and the toast shown when the internet check fails. start is
 * shared with other tests. It builds the activity, waits until the AsyncTask serial queue has
 * passed the point reached during setup and the service is ready, and then returns. noNetwork and
 * toast let tests clear the active network and read back the latest message.
 */
package com.lantelor.play.music.player;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.support.v4.view.ViewPager;

import com.lantelor.play.music.player.model.Item;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;

import host.AndroidHost;
import host.HostedTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start, the tab the intent asks for and the internet check. */
public class MainActivityTest extends HostedTest {

    /** Starts MainActivity and waits until the connection check has reported to it. */
    public static MainActivity start() throws Exception {
        // setup runs create, start and resume, so any check queued at startup is already on the
        // executor.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // SERIAL_EXECUTOR runs one task at a time in submission order. When this latch reaches
        // zero, every AsyncTask queued on it during setup has finished its background part.
        final CountDownLatch checked = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(new Runnable() {
            public void run() {
                checked.countDown();
            }
        });
        // Both the latch and the activity's serviceReady flag must hold within 15000.
        assertTrue(AndroidHost.settle(() -> checked.getCount() == 0 && activity.serviceReady, 15000));
        // A short further settle after both conditions hold, before the activity is returned.
        AndroidHost.settle(100);
        return activity;
    }

    public static void noNetwork() {
        Context app = RuntimeEnvironment.getApplication();
        // A null active network makes the device look offline to any code that asks
        // ConnectivityManager.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    public static String toast() {
        // Returns null when no toast has been shown, which is what the start test relies on.
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void startShowsTabsMenuDrawerAndPlayer() throws Exception {
        MainActivity activity = start();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.main_pager);
        // Tab 0 is the Player and tab 3 is Explore; a fresh start opens on tab 0.
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals("Player", pager.getAdapter().getPageTitle(0));
        assertEquals("Explore", pager.getAdapter().getPageTitle(3));
        assertEquals(0, pager.getCurrentItem());
        assertNotNull(activity.findViewById(R.id.btn_play));
        assertNotNull(activity.optionsMenu.findItem(R.id.menu_play));
        assertNotNull(activity.optionsMenu.findItem(R.id.menu_settings));
        assertNotNull(activity.findViewById(R.id.sliding_menu));
        // The stand-in server answered the check, so nobody is told of a missing connection.
        assertNull(toast());
    }

    @Test
    public void dataOpensThePlayerAndIndexAloneItsTab() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("index", 3)).setup();
        ViewPager pager = (ViewPager) controller.get().findViewById(R.id.main_pager);
        assertEquals(3, pager.getCurrentItem());
        // A "data" list, even an empty one, must send the pager back to tab 0, even though "index"
        // asks for 3.
        controller.newIntent(new Intent().putParcelableArrayListExtra("data", new ArrayList<Item>()).putExtra("index", 3));
        assertEquals(0, pager.getCurrentItem());
    }

    @Test
    public void noActiveNetworkIsTold() throws Exception {
        noNetwork();
        // noNetwork runs before start, so the check already sees no network.
        start();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.no_internet_connection), toast());
    }

    @Test
    public void unreachableServerIsTold() throws Exception {
        String server = System.getProperty("music.server");
        // Port 0 makes the OS pick a free port. Closing the socket leaves that address with
        // nothing listening, so the connection attempt fails.
        ServerSocket socket = new ServerSocket(0);
        System.setProperty("music.server", "http://127.0.0.1:" + socket.getLocalPort());
        socket.close();
        // The finally block restores the saved server address even when start throws.
        try {
            start();
        } finally {
            System.setProperty("music.server", server);
        }
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.no_internet_connection), toast());
    }
}
