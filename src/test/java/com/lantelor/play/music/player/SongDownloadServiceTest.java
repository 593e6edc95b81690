/*
 * Checks the replies of SongDownloadService, which it sends as local broadcasts on three actions;
 * receiver files each reply under its action in received. prepare registers the receiver on the
 * app's LocalBroadcastManager before each test and close unregisters it after, so one test's
 * replies never land in another's map. start hands the service a type and a data string through an
 * intent; the other tests call the result handlers and the suggestion parser directly on a service
 * instance from AndroidHost.
 */
package com.lantelor.play.music.player;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.lantelor.play.music.player.model.Suggestion;
import com.lantelor.play.music.player.model.Tracks;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import host.AndroidHost;
import host.HostedTest;
import unnamed.SoundCloudUrls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class SongDownloadServiceTest extends HostedTest {

    /**
     * Replies grouped by action in arrival order; an action never broadcast has no key, so
     * received.size() counts the distinct actions heard.
     */
    final Map<String, List<Intent>> received = new HashMap<>();
    final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            received.computeIfAbsent(intent.getAction(), k -> new ArrayList<>()).add(intent);
        }
    };

    @Before
    public void prepare() {
        IntentFilter filter = new IntentFilter("com.radicallabs.download.activities.SearchFragment");
        filter.addAction("search_playlist_action");
        filter.addAction("suggestion_download_action");
        LocalBroadcastManager.getInstance(App.appContext).registerReceiver(receiver, filter);
    }

    @After
    public void close() {
        LocalBroadcastManager.getInstance(App.appContext).unregisterReceiver(receiver);
    }

    void start(String type, String data) {
        App.appContext.startService(new Intent(App.appContext, SongDownloadService.class).putExtra("type", type).putExtra("data", data));
    }

    @Test
    public void failedFetchReportsType12OnEachPathsAction() throws Exception {
        String server = System.getProperty("music.server");
        // Points the server base at a path that does not exist so all three fetches fail; the
        // finally block restores it for later tests.
        System.setProperty("music.server", server + "/missing");
        try {
            start("search_track_type", SoundCloudUrls.getSearchUrl("rock", 1));
            start("search_playlist_type", SoundCloudUrls.getPlaylistsUrl("rock", 1));
            start("suggestion_download", "ro");
            // Waits up to 10000 ms for all three actions to reply; each must then have exactly one
            // reply, of type 12.
            assertTrue(AndroidHost.settle(() -> received.size() == 3, 10000));
        } finally {
            System.setProperty("music.server", server);
        }
        for (List<Intent> replies : received.values()) {
            assertEquals(1, replies.size());
            assertEquals(12, replies.get(0).getIntExtra("type", -1));
        }
    }

    @Test
    public void trackResultsSkipBadEntriesAndPutTheMostPlayedFirst() throws Exception {
        SongDownloadService service = AndroidHost.service(SongDownloadService.class);
        // The bare 7 is not an object and is skipped; the two tracks are reordered by
        // playback_count, 900 before 3.
        service.handleTrackResults(new JSONArray("[{\"id\":\"1\",\"title\":\"Few\",\"playback_count\":3},"
                + "7, {\"id\":\"2\",\"title\":\"Many\",\"playback_count\":900}]"));
        // an empty page and an unreadable one answer "no results", for tracks and playlists
        service.handleTrackResults(new JSONArray("[]"));
        service.handleTrackResults(null);
        service.handlePlaylistResults(null);
        // Runs the main looper so the broadcasts the handlers queued reach receiver.
        ShadowLooper.idleMainLooper();

        List<Intent> replies = received.get("com.radicallabs.download.activities.SearchFragment");
        // Track replies arrive in call order: index 0 holds the two-track result, 1 the empty
        // page, 2 the null page; the null playlist page replies on its own action.
        assertEquals(3, replies.size());
        assertFalse(replies.get(1).getBooleanExtra("status", true));
        assertFalse(replies.get(2).getBooleanExtra("status", true));
        assertFalse(received.get("search_playlist_action").get(0).getBooleanExtra("status", true));
        assertTrue(replies.get(0).getBooleanExtra("status", false));
        ArrayList<Tracks> tracks = replies.get(0).getParcelableArrayListExtra("result");
        assertEquals(2, tracks.size());
        assertEquals("Many", tracks.get(0).title);
        assertEquals("Few", tracks.get(1).title);
    }

    @Test
    public void suggestionsAreTyped303AndNoneWithoutTheirKey() {
        SongDownloadService service = AndroidHost.service(SongDownloadService.class);
        // Each query under "suggestions" becomes a Suggestion of type 303; an object without that
        // key gives an empty list.
        ArrayList<Suggestion> suggestions = service.parseSuggestions("{\"suggestions\":[{\"query\":\"rock on\"}]}");
        assertEquals(1, suggestions.size());
        assertEquals("rock on", suggestions.get(0).query);
        assertEquals(303, suggestions.get(0).type);
        assertEquals(0, service.parseSuggestions("{\"collection\":[]}").size());
    }
}
