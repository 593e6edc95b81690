/*
 * Tests the "more apps" screens against the local test server. In the first test, the main
 * activity's drawer entry opens AdActivity, which lists the three fetched apps with their titles,
 * install buttons and loaded images. In the second, a tap on a BannerFragment whose banner has
 * loaded starts the app's store page exactly once. In the third, an AdActivity opened before
 * anything is cached starts empty and fills once the feed arrives.
 */
package com.app.ads;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lantelor.play.music.player.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import host.AndroidHost;
import host.HostedTest;
import unnamed.AdsHelper;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class MoreAppsTest extends HostedTest {

    /** The feed fetched from App.onCreate, then drawer "more apps" lists it. */
    @Test
    public void moreAppsFromDrawer() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Before the drawer is used, the wait needs three stored apps and six image files in this
        // directory.
        File images = new File(Environment.getExternalStorageDirectory(), ".tmp/.imgs");
        assertTrue(AndroidHost.settle(() -> AdsHelper.getLocalApps(main).size() == 3
                && images.list() != null && images.list().length == 6, 20000));
        Fragment drawer = main.getSupportFragmentManager().findFragmentById(com.lantelor.play.music.player.R.id.sliding_menu);
        ((ListView) drawer.getView()).performItemClick(null, 9, 302);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(AdActivity.class.getName(), next.getComponent().getClassName());

        AdActivity ad = Robolectric.buildActivity(AdActivity.class, next).setup().get();
        ListView list = (ListView) ad.findViewById(R.id.apps_list);
        assertEquals(3, list.getAdapter().getCount());
        Set<CharSequence> titles = new HashSet<>();
        for (int i = 0; i < 3; i++) {
            View row = list.getAdapter().getView(i, null, list);
            titles.add(((TextView) row.findViewById(R.id.title)).getText().toString());
            assertEquals(ad.getString(R.string.install_app), ((Button) row.findViewById(R.id.btn_install)).getText());
            // Banner and icon must both hold decoded bitmaps, which shows that each row's images
            // were loaded.
            assertNotNull(((BitmapDrawable) ((ImageView) row.findViewById(R.id.banner)).getDrawable()).getBitmap());
            assertNotNull(((BitmapDrawable) ((ImageView) row.findViewById(R.id.icon)).getDrawable()).getBitmap());
        }
        // Row order is not checked, because the titles are compared as a set.
        assertEquals(new HashSet<>(Arrays.asList("Pocket Notes", "Tide Clock", "Pixel Garden")), titles);
    }

    /** A tap on a loaded banner opens the app's store page once. */
    @Test
    public void bannerTapOpensTheStoreOnce() throws Exception {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        BannerFragment banner = new BannerFragment();
        // The fragment's app is set directly before it is attached, so this test needs no feed.
        banner.app = new Apps();
        banner.app.pkg = "com.example.app";
        banner.app.adBanner = AndroidHost.server.baseUrl() + "/artwork/banner.png";
        // commitNow attaches the fragment at once, so its view exists for the touch events below.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, banner).commitNow();
        // Volley's image loader hands on its answers after a short delay on the main looper
        assertTrue(AndroidHost.settle(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return banner.loaded;
        }, 20000));
        // DOWN, MOVE and UP at the same point and time make up a single tap.
        long t = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP})
            banner.getView().dispatchTouchEvent(MotionEvent.obtain(t, t, action, 10, 10, 0));
        // The tap must start one market: URI for the package, and the null check after it shows
        // that no second activity was started.
        assertEquals("market://details?id=com.example.app", shadowOf(host).getNextStartedActivity().getDataString());
        assertNull(shadowOf(host).getNextStartedActivity());
    }

    /** Opened before any feed is cached: the list fills when AdService's broadcast arrives. */
    @Test
    public void listFillsWhenFeedArrives() throws Exception {
        AdActivity ad = Robolectric.buildActivity(AdActivity.class).setup().get();
        ListView list = (ListView) ad.findViewById(R.id.apps_list);
        // The list starts empty because no feed is cached yet.
        assertEquals(0, list.getAdapter().getCount());
        // Waits up to 20 seconds for the broadcast to fill the list with three rows.
        assertTrue(AndroidHost.settle(() -> list.getAdapter().getCount() == 3, 20000));
    }
}
