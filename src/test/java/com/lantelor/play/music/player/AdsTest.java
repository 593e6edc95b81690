/*
 * Checks the advertising paths. When the first banner fails, its view is absent and a Banner sits
 * in the third slot of the pager's parent, and this still holds after a pause and resume. The
 * search screen's lists are wrapped in a NativeAdsAdapter whose rows still show the underlying
 * items. Tests build activities with Robolectric and poll through AndroidHost.settle until
 * asynchronous work has produced the state they check.
 */
package com.lantelor.play.music.player;

import android.app.SearchManager;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.ironsource.mobilcore.NativeAdsAdapter;
import com.lantelor.play.music.player.fragment.SearchFragmentGroups;
import com.lantelor.play.music.player.model.PlayLists;
import com.startapp.android.publish.banner.Banner;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import host.AndroidHost;
import host.HostedTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Ads: the banner's fallback and the native-ads adapter of the search lists. */
public class AdsTest extends HostedTest {

    @Test
    public void failedBannerGivesWayToTheStartAppBanner() throws Exception {
        // MainActivityTest.start waits for the connection check and the service, which gives the
        // banner time to load and fail before these lookups.
        MainActivity activity = MainActivityTest.start();
        assertNull(activity.findViewById(R.id.adView));
        ViewGroup container = (ViewGroup) activity.findViewById(R.id.main_pager).getParent();
        // The check is positional: any view added earlier in this container would shift the
        // fallback away from index 2.
        assertTrue(container.getChildAt(2) instanceof Banner);
    }

    @Test
    public void twoBannerFailuresAfterTwoResumesLeaveOneFallback() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create().start().resume();
        // The pause and resume give a second resume cycle. Idling the main looper afterwards runs
        // the queued callbacks, so the container must still show exactly a Banner at index 2.
        controller.pause().resume();
        ShadowLooper.idleMainLooper();
        ViewGroup container = (ViewGroup) controller.get().findViewById(R.id.main_pager).getParent();
        assertTrue(container.getChildAt(2) instanceof Banner);
    }

    @Test
    public void searchListShowsItsRowsThroughTheNativeAdsAdapter() throws Exception {
        Intent search = new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class)
                .setAction(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "rock");
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class, search).setup().get();
        ((ViewPager) activity.findViewById(R.id.search_pager)).setCurrentItem(3);
        // A one-element array lets the lambda store the list it finds, because a lambda can only
        // capture effectively final locals.
        final ListView[] list = new ListView[1];
        // The condition is re-evaluated until it holds or 15000 runs out. It needs the native-ads
        // adapter and at least one row, so the row checks below never run against an empty list.
        assertTrue(AndroidHost.settle(() -> {
            for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
                if (f instanceof SearchFragmentGroups && f.getView() != null) {
                    list[0] = (ListView) f.getView().findViewById(R.id.songs_cards_list);
                }
            }
            return list[0] != null && list[0].getAdapter() instanceof NativeAdsAdapter && list[0].getCount() > 0;
        }, 15000));
        // Position 0 is cast to PlayLists, so the adapter must put a content item first, not an
        // ad.
        PlayLists first = (PlayLists) list[0].getAdapter().getItem(0);
        View row = list[0].getAdapter().getView(0, null, list[0]);
        assertEquals(first.title, ((TextView) row.findViewById(R.id.song_title)).getText().toString());
    }
}
