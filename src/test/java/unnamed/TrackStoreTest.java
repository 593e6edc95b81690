/*
 * Saves two tracks through TrackStore and loads them back under Robolectric. It checks that the
 * list comes back equal, element by element in the saved order, with the title, downloadable flag,
 * play count and nested user name intact.
 */
package unnamed;

import com.lantelor.play.music.player.model.Tracks;
import com.lantelor.play.music.player.model.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class TrackStoreTest {

    @Test
    public void savedTracksComeBackInOrderWithTheirFields() {
        // The store must start empty, or the loaded list would hold more than the two tracks and
        // the index checks below would read other tracks.
        assertTrue(TrackStore.loadTracks().isEmpty());
        ArrayList<Tracks> tracks = new ArrayList<>();
        // The ids go 7 then 3, not in rising order, so a load that sorted by id would swap them
        // and fail the index checks.
        for (String id : new String[]{"7", "3"}) {
            Tracks t = new Tracks();
            t.id = id;
            t.title = "Song " + id;
            t.downloadable = id.equals("3");
            t.playback_count = 42;
            t.user = new User();
            t.user.username = "Singer " + id;
            tracks.add(t);
        }
        TrackStore.saveTracks(tracks);

        ArrayList<Tracks> loaded = TrackStore.loadTracks();
        assertEquals(tracks, loaded);
        assertEquals("Song 3", loaded.get(1).title);
        assertEquals("Singer 3", loaded.get(1).user.username);
        assertTrue(loaded.get(1).downloadable && !loaded.get(0).downloadable);
        assertEquals(42, loaded.get(0).playback_count);
    }
}
