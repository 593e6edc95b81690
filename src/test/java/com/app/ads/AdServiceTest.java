/*
 * Tests the ad feed cache. Before each test, one cached app is put into the default shared
 * preferences under "ad_axtiondata", with its image URLs on the local test server. A receiver
 * records every local "ad_axtion" broadcast whose type extra is 26. Each test sets "last_date" and
 * waits. A date three days old must give the cached list and then a fetched one, and must move
 * last_date forward. A date half a day old must give only the cached list and leave last_date
 * unchanged.
 */
package com.app.ads;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import host.AndroidHost;
import host.HostedTest;
import unnamed.PrefsStore;

import static org.junit.Assert.*;

/** AdService's cache and its once-a-day refetch, run from the fetch that App.onCreate starts. */
public class AdServiceTest extends HostedTest {

    /**
     * One day in milliseconds: 24 × 60 × 60 × 1000 = 86,400,000.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;
    private final List<ArrayList<Apps>> broadcasts = new ArrayList<>();
    private Context app;

    @Before
    public void prepare() {
        app = RuntimeEnvironment.getApplication();
        // The cached entry's banner, ad banner and logo URLs all point at the test server.
        String img = AndroidHost.server.baseUrl() + "/artwork/cached";
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("ad_axtiondata",
                "{\"apps\":[{\"app_name\":\"Cached\",\"app_pkg\":\"cached.app\",\"app_link\":\"l\",\"app_type\":\"app\","
                        + "\"banner\":\"" + img + "-b.png\",\"ad_banner\":\"" + img + "-a.png\",\"app_desc\":\"d\","
                        + "\"logo_link\":\"" + img + "-l.png\",\"screen_shots\":[],\"lang_code\":[],"
                        + "\"lang_app_name\":[],\"lang_app_desc\":[]}]}").commit();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Only broadcasts of type 26 are kept, and the Apps list is taken from the "data"
                // extra.
                if (intent.getIntExtra("type", -1) == 26)
                    broadcasts.add(intent.<Apps>getParcelableArrayListExtra("data"));
            }
        }, new IntentFilter("ad_axtion"));
    }

    @Test
    public void cachedListFirstThenFetchedAfterADay() throws Exception {
        // Three days ago is beyond one day, so a second broadcast with the fetched list is
        // expected after the cached one.
        PrefsStore.getInstance(app).putLong("last_date", System.currentTimeMillis() - 3 * DAY);
        assertTrue(AndroidHost.settle(() -> broadcasts.size() == 2, 20000));
        assertEquals(1, broadcasts.get(0).size());
        assertEquals("cached.app", broadcasts.get(0).get(0).pkg);
        assertEquals(3, broadcasts.get(1).size());
        // The fetched list of three must not contain an app equal to the cached one, so the second
        // broadcast cannot be the cache again.
        assertFalse(broadcasts.get(1).contains(broadcasts.get(0).get(0)));
        // last_date must now be within the last day, which means the fetch rewrote it.
        assertTrue(PrefsStore.getInstance(app).getLong("last_date", 0) > System.currentTimeMillis() - DAY);
    }

    @Test
    public void noFetchWithinADay() throws Exception {
        // Half a day ago is within one day, so no fetch should follow.
        long last = System.currentTimeMillis() - DAY / 2;
        PrefsStore.getInstance(app).putLong("last_date", last);
        assertTrue(AndroidHost.settle(() -> broadcasts.size() == 1, 20000));
        // Waits one more second so that a late second broadcast would be caught by the next
        // assert.
        AndroidHost.settle(1000);
        assertEquals(1, broadcasts.size());
        assertEquals(last, PrefsStore.getInstance(app).getLong("last_date", 0));
    }
}
