/*
 * Checks the library screens. These are the downloads list, device music read through the media
 * store, the recently played tab (play, swipe to remove, undo, sort, shuffle) and the favourites
 * star. Each test fills a store or registers DeviceMedia as the media-store provider, builds the
 * screen, acts through clicks or touch events and reads the playback service's title, index and
 * playing flag. Helpers from PlayerTestBase (main, fragment, send, tick, pass, service) supply the
 * activity, the fragment and the service.
 */
package com.lantelor.play.music.player;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.lantelor.play.music.play.ui.activities.HomeActivity;
import com.lantelor.play.music.player.fragment.FavoriteFragment;
import com.lantelor.play.music.player.fragment.LatestFragment;
import com.lantelor.play.music.player.fragment.PlayerFragment;
import com.lantelor.play.music.player.model.Item;
import com.lantelor.play.music.player.model.Tracks;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import host.AndroidHost;
import unnamed.DownloadStore;
import unnamed.FavoritesStore;
import unnamed.LatestStore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Downloaded files, device music, recently played and favorites. */
@RunWith(RobolectricTestRunner.class)
public class LibraryJobsTest extends PlayerTestBase {

    /** The device's media store, with two songs. */
    public static class DeviceMedia extends ContentProvider {
        /**
         * Ignores the uri, selection, arguments and order, and builds a cursor with whatever
         * columns the caller asks for. Values are matched to columns by position only, and each
         * row has seven values, so a projection of any other length makes MatrixCursor.addRow
         * throw IllegalArgumentException.
         */
        @Override
        public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
            MatrixCursor songs = new MatrixCursor(columns);
            songs.addRow(new Object[]{7L, "Dawn Chorus", "Me", "Home", 3L, 90000L, "/sdcard/Music/a.mp3"});
            songs.addRow(new Object[]{8L, "Night Train", "Me", "Home", 3L, 80000L, "/sdcard/Music/b.mp3"});
            return songs;
        }

        @Override
        public boolean onCreate() {
            // Returning true reports the provider as successfully loaded.
            return true;
        }

        @Override
        public String getType(Uri uri) {
            // The type and write methods do nothing, so query is the only part of this provider
            // with an effect.
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String where, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String where, String[] args) {
            return 0;
        }
    }

    /**
     * Builds a fresh row view for the position and clicks it, so the tap works even when that row
     * is not laid out on screen. pass() runs before returning, so the checks that follow come
     * after it.
     */
    static void tap(ListView list, int row) throws Exception {
        list.getAdapter().getView(row, null, list).performClick();
        pass();
    }

    @Test
    public void downloadedFilesAreListedAndPlay() throws Exception {
        Item done = new Item();
        done.id = "5";
        done.path = "/sdcard/Music/downloads";
        done.title = "Paper Echoes.mp3";
        done.status = 1;
        // The download is stored before the screen is built, so the list sees it when the screen
        // first loads.
        DownloadStore.addDownload(done);
        DashboardActivity screen = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        ListView list = (ListView) screen.findViewById(R.id.downloads_list);
        // Exactly one row shows that the single stored download is listed.
        assertEquals(1, list.getAdapter().getCount());
        tap(list, 0);
        assertEquals("Paper Echoes.mp3", service().getTitle());
        assertTrue(service().isPlaying());
    }

    @Test
    public void deviceMusicIsListedAndPlays() throws Exception {
        ProviderInfo info = new ProviderInfo();
        info.authority = MediaStore.AUTHORITY;
        // Registering under MediaStore.AUTHORITY sends media-store queries made during this test
        // to DeviceMedia.
        Robolectric.buildContentProvider(DeviceMedia.class).create(info);
        HomeActivity screen = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ListView list = (ListView) screen.findViewById(R.id.lv_main);
        // Polled for up to 5000 rather than checked once; it succeeds only when both DeviceMedia
        // rows are listed.
        assertTrue(AndroidHost.settle(() -> list.getAdapter().getCount() == 2, 5000));
        // Row 1 is the second cursor row, so "Night Train" must play at queue index 1.
        tap(list, 1);
        assertEquals("Night Train", service().getTitle());
        assertEquals(1, service().getIndex());
        assertTrue(service().isPlaying());
    }

    @Test
    public void recentlyPlayedPlaysRemovesRestoresSortsAndShuffles() throws Exception {
        for (Tracks t : tracks(track("1", "Charlie"), track("2", "Alpha"), track("3", "Bravo")))
            LatestStore.addLatest(t);
        View tab = fragment(main(1), LatestFragment.class).getView();
        ListView list = (ListView) tab.findViewById(R.id.lv_main);
        assertEquals(3, list.getAdapter().getCount());
        // The stored order is Charlie, Alpha, Bravo, so position 1 is Alpha.
        list.performItemClick(null, 1, 0);
        pass();
        assertEquals("Alpha", service().getTitle());

        // Edit mode comes before the swipe below.
        tab.findViewById(R.id.edit).performClick();
        View row = list.getChildAt(0);
        // y is the vertical middle of the first row, and right is two pixels inside the list's
        // right edge, so the whole gesture stays within the list.
        int y = row.getTop() + row.getHeight() / 2, right = list.getWidth() - 2;
        long t = SystemClock.uptimeMillis();
        // Down at x 2, moves to 60 and to the right edge, and up there, 50 ms apart: a
        // left-to-right swipe over row 0 (Charlie). The store and the adapter both drop from 3
        // entries to 2.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 2, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 60, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, right, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, right, y, 0));
        tick(1);
        assertEquals(2, LatestStore.getLatest().size());
        assertEquals(2, list.getAdapter().getCount());
        // the undo bar's button
        ((ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView())
                .getChildAt(1).performClick();
        // Undo restores the entry, so there are 3 again, with Charlie back at row 0.
        assertEquals(3, LatestStore.getLatest().size());
        assertEquals("Charlie", ((Tracks) list.getAdapter().getItem(0)).title);

        // Sorting orders rows by title: Alpha, Bravo, Charlie.
        tab.findViewById(R.id.sort).performClick();
        for (int i = 0; i < 3; i++)
            assertEquals(new String[]{"Alpha", "Bravo", "Charlie"}[i], ((Tracks) list.getAdapter().getItem(i)).title);
        // Shuffle must queue all three tracks and start playing.
        tab.findViewById(R.id.shuffle).performClick();
        pass();
        assertEquals(3, service().getItems().size());
        assertTrue(service().isPlaying());
    }

    @Test
    public void starAddsAndRemovesThePlayingTrackAndTheTabListsIt() throws Exception {
        MainActivity activity = main(0);
        // Starts a three-track queue at index 0; next then moves to "Two" before the star is
        // pressed.
        send("URL", 101, tracks(track("1", "One"), track("2", "Two"), track("3", "Three")), 0);
        tick(2);
        View player = fragment(activity, PlayerFragment.class).getView();
        player.findViewById(R.id.btn_next).performClick();
        tick(2);
        player.findViewById(R.id.fav).performClick();
        // The star stores the playing track, which is "Two", not the first one queued.
        assertEquals(1, FavoritesStore.getFavorites().size());
        assertEquals("Two", FavoritesStore.getFavorites().get(0).title);
        ((android.support.v4.view.ViewPager) activity.findViewById(R.id.main_pager)).setCurrentItem(2);
        // pass() after switching to page 2 comes before the favourites fragment's list is read.
        pass();
        ListView list = (ListView) fragment(activity, FavoriteFragment.class).getView().findViewById(R.id.lv_main);
        assertEquals("Two", ((Tracks) list.getAdapter().getItem(0)).title);
        // Pressing the star again for the same track removes it, leaving the store empty.
        player.findViewById(R.id.fav).performClick();
        assertEquals(0, FavoritesStore.getFavorites().size());
    }
}
