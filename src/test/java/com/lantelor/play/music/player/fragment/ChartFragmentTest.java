/*
 * Tests ChartFragment inside MainActivity: the genre list, the Popular fetch and the playlists
 * kept in PlaylistStore. open builds the activity with extra index 3 so it starts on the charts
 * tab, settles, and keeps the ChartFragment it finds. close pauses, stops and destroys that same
 * controller after every test, so each test must call open. rows copies whatever a list's adapter
 * holds and gives an empty list while no adapter is set.
 */
package com.lantelor.play.music.player.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.lantelor.play.music.player.MainActivity;
import com.lantelor.play.music.player.R;
import com.lantelor.play.music.player.model.PlayLists;
import com.lantelor.play.music.player.model.Tracks;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import host.AndroidHost;
import host.HostedTest;
import unnamed.PlaylistStore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The charts tab of MainActivity: genre charts, Popular and the local playlists. */
public class ChartFragmentTest extends HostedTest {

    ActivityController<MainActivity> controller;
    ChartFragment chart;

    void open() throws Exception {
        controller = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("index", 3)).setup();
        AndroidHost.settle(100);
        // The chart field stays null if no ChartFragment is present; with several, the last found
        // is kept.
        for (Fragment f : controller.get().getSupportFragmentManager().getFragments()) {
            if (f instanceof ChartFragment) {
                chart = (ChartFragment) f;
            }
        }
    }

    @After
    public void close() {
        controller.pause().stop().destroy();
    }

    static List<Object> rows(ListView list) {
        List<Object> rows = new ArrayList<>();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            rows.add(list.getAdapter().getItem(i));
        }
        return rows;
    }

    @Test
    public void genreRowListsThatGenresTracks() throws Exception {
        open();
        ListView genres = (ListView) chart.getView().findViewById(R.id.lv_main);
        // Row 9 of the genre list reads "Hip Hop " with a trailing space, while the fetched tracks
        // carry the genre "Hip Hop"; the click must still list five of that genre.
        assertEquals("Hip Hop ", genres.getAdapter().getItem(9));
        genres.performItemClick(null, 9, 0);

        // searchList turns visible once the results are in; waits up to 10000 ms for that.
        assertTrue(AndroidHost.settle(() -> chart.searchList.getVisibility() == View.VISIBLE, 10000));
        List<Object> tracks = rows(chart.searchList);
        assertEquals(5, tracks.size());
        for (Object t : tracks) {
            assertEquals("Hip Hop", ((Tracks) t).genre);
        }
    }

    @Test
    public void failedPopularFetchShowsTheError() throws Exception {
        open();
        String server = System.getProperty("music.server");
        // A missing base path makes the Popular fetch fail, which must show error_in_search as a
        // toast; finally restores the property.
        System.setProperty("music.server", server + "/missing");
        try {
            chart.getView().findViewById(R.id.explore).performClick();
            assertTrue(AndroidHost.settle(() -> ShadowToast.getLatestToast() != null, 10000));
        } finally {
            System.setProperty("music.server", server);
        }
        assertEquals(chart.getString(R.string.error_in_search), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void addedPlaylistIsListedAndOneWithTracksListsThem() throws Exception {
        // Saved before open, so the list starts with "Road trip" as row 0 and the added "Evening"
        // becomes row 1.
        PlayLists trip = new PlayLists();
        trip.id = 1L;
        trip.title = "Road trip";
        trip.tracks = new ArrayList<>();
        for (String title : Arrays.asList("First song", "Second song")) {
            Tracks t = new Tracks();
            t.id = title;
            t.title = title;
            trip.tracks.add(t);
        }
        PlaylistStore.savePlaylists(new ArrayList<>(Arrays.asList(trip)));
        open();

        chart.getView().findViewById(R.id.add).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // OK with an empty name keeps the dialog showing and sets enter_playlist_name as the name
        // field's error.
        dialog.findViewById(R.id.ok).performClick();
        // no name: the dialog stays with an error
        assertTrue(dialog.isShowing());
        assertEquals(chart.getString(R.string.enter_playlist_name), ((EditText) dialog.findViewById(R.id.name)).getError());
        ((EditText) dialog.findViewById(R.id.name)).setText("Evening");
        dialog.findViewById(R.id.ok).performClick();
        // Idles the main looper so the dismissal and the list update take effect before the
        // checks.
        ShadowLooper.idleMainLooper();
        assertTrue(!dialog.isShowing());

        ListView playlists = (ListView) chart.getView().findViewById(R.id.lv_playlist);
        List<Object> listed = rows(playlists);
        assertEquals(2, listed.size());
        assertEquals("Evening", ((PlayLists) listed.get(1)).title);
        assertEquals(2, PlaylistStore.loadPlaylists().size());
        // a row shown for the empty playlist, reused for the other, shows its track count
        View row = playlists.getAdapter().getView(0, playlists.getAdapter().getView(1, null, playlists), playlists);
        assertEquals(View.VISIBLE, row.findViewById(R.id.song_sub_title).getVisibility());

        // an empty playlist leaves the charts shown
        playlists.performItemClick(null, 1, 0);
        assertEquals(View.VISIBLE, chart.scrollView.getVisibility());
        playlists.performItemClick(null, 0, 0);
        // Clicking "Road trip" hides scrollView and lists its two tracks in saved order.
        assertEquals(View.GONE, chart.scrollView.getVisibility());
        List<Object> tracks = rows(chart.searchList);
        assertEquals(2, tracks.size());
        assertEquals("Second song", ((Tracks) tracks.get(1)).title);

        // the tab's view made anew, then a playlist holding a track twice
        trip.tracks.add(trip.tracks.get(0));
        PlaylistStore.savePlaylists(new ArrayList<>(Arrays.asList(trip)));
        // Detaching and attaching rebuild the fragment's view, which reads the store again; the
        // playlist now holds three entries with the first repeated, yet only two rows are listed.
        chart.getFragmentManager().beginTransaction().detach(chart).commitNow();
        chart.getFragmentManager().beginTransaction().attach(chart).commitNow();
        ((ListView) chart.getView().findViewById(R.id.lv_playlist)).performItemClick(null, 0, 0);
        assertEquals(2, rows(chart.searchList).size());
    }
}
