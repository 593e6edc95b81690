/*
 * Robolectric tests of the stores of recently played tracks, favourites and saved playlists, plus
 * MusicStore.toItems, TimeFormat and TracksComparator. Tracks are matched by id, so a probe built
 * with only an id finds or removes the stored entry whatever its title. Adding an id that is
 * already stored changes nothing in the latest list, the favourites or the playlists. The
 * remaining tests check how tracks become playable items, how durations are formatted, and the
 * order of titles.
 */
package unnamed;

import com.lantelor.play.music.player.PlayerTestBase;
import com.lantelor.play.music.player.model.Item;
import com.lantelor.play.music.player.model.PlayLists;
import com.lantelor.play.music.player.model.Tracks;
import com.lantelor.play.music.player.model.TracksComparator;
import com.lantelor.play.music.player.model.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The stores of played, favourite and local playlists, and the rules the lists rest on. */
@RunWith(RobolectricTestRunner.class)
public class StoresTest extends PlayerTestBase {

    static Tracks track(String id, String title) {
        Tracks t = new Tracks();
        t.id = id;
        t.title = title;
        return t;
    }

    @Test
    public void latestAndFavoritesKeepOneEntryPerIdInOrderAndRemoveIt() {
        LatestStore.addLatest(track("1", "A"));
        LatestStore.addLatest(track("2", "B"));
        // Re-adding id 1 neither duplicates nor moves it: the list stays A, B and keeps the first
        // title.
        LatestStore.addLatest(track("1", "A again"));
        assertEquals(Arrays.asList("A", "B"), titles(LatestStore.getLatest()));
        LatestStore.removeLatest(track("1", null));
        // Removing an id that isn't stored is ignored.
        LatestStore.removeLatest(track("9", null));
        assertEquals(Arrays.asList("B"), titles(LatestStore.getLatest()));

        FavoritesStore.addFavorite(track("1", "A"));
        FavoritesStore.addFavorite(track("1", "A"));
        assertTrue(FavoritesStore.getFavorites().contains(track("1", null)));
        FavoritesStore.removeFavorite(track("1", null));
        assertFalse(FavoritesStore.getFavorites().contains(track("1", null)));
        // Favourites are separate from the latest list: removing the favourite leaves the latest
        // list with its one entry.
        assertEquals(1, LatestStore.getLatest().size());
    }

    @Test
    public void playlistsAreStoredOncePerId() {
        PlayLists mix = new PlayLists();
        mix.id = 7L;
        mix.title = "Mix";
        PlaylistStore.addPlaylist(mix);
        // A second add of the same playlist id stores nothing new.
        PlaylistStore.addPlaylist(mix);
        assertEquals(1, PlaylistStore.loadPlaylists().size());
        assertEquals("Mix", PlaylistStore.loadPlaylists().get(0).title);
    }

    @Test
    public void tracksBecomeStreamedItems() {
        Tracks t = track("5", "Song");
        t.stream_url = "http://host/stream/5";
        t.artwork_url = "http://host/art.jpg";
        t.duration = "125000";
        t.user = new User();
        t.user.username = "Me";
        Tracks bad = track("6", "Other");
        bad.duration = "n/a";
        // The tracks go in a mutable list; each becomes one Item in the same order.
        List<Item> items = MusicStore.getInstance().toItems(new ArrayList<>(Arrays.asList(t, bad)));
        Item item = items.get(0);
        assertEquals(400, item.type);
        // The item's URL is the stream URL with the client id appended as a query parameter.
        assertEquals("http://host/stream/5?client_id=" + AppConfig.clientId, item.getURL());
        assertEquals("http://host/art.jpg", item.album);
        assertEquals("Me", item.artist);
        // The duration string is parsed as milliseconds; an unparsable one such as "n/a" gives 0,
        // and a track with no user gives a null artist.
        assertEquals(125000, item.duration);
        assertEquals(t, item.track);
        assertEquals(0, items.get(1).duration);
        assertNull(items.get(1).artist);
    }

    @Test
    public void timesAndTitleOrder() {
        // 125000 ms is 125 s, so 2 min 5 s; 3725000 ms is 3725 s, which shows as 62:05 without
        // hours and as 01:02:05 with them.
        assertEquals("02:05", TimeFormat.formatMinutesSeconds(125000));
        assertEquals("62:05", TimeFormat.formatMinutesSeconds(3725000));
        assertEquals("01:02:05", TimeFormat.formatHoursMinutesSeconds(3725000));
        assertTrue(TimeFormat.isNullOrEmpty("") && TimeFormat.isNullOrEmpty(null) && !TimeFormat.isNullOrEmpty("1"));
        List<Tracks> list = new ArrayList<>(Arrays.asList(track("1", "b"), track("2", "B"), track("3", "a")));
        Collections.sort(list, new TracksComparator());
        // The comparator orders titles case-sensitively, so uppercase "B" comes before both
        // lowercase titles.
        assertEquals(Arrays.asList("B", "a", "b"), titles(list));
    }

    /**
     * Titles are collected in list order, so order checks compare positions directly.
     */
    static List<String> titles(List<Tracks> tracks) {
        List<String> titles = new ArrayList<>();
        for (Tracks t : tracks)
            titles.add(t.title);
        return titles;
    }
}
