/*
 * Checks the Player tab against the service. It covers the title and elapsed time, the seek bar's
 * range and progress, art fading in, next and previous, play and pause, seeking, the queue list
 * and previous after a stop. The test starts a three-track queue, advances time with tick and
 * compares the view contents with the service's title, position and index.
 */
package com.lantelor.play.music.player;

import android.graphics.drawable.TransitionDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lantelor.play.music.player.fragment.PlayerFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.AndroidHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Player tab shows the playing track and controls it. */
@RunWith(RobolectricTestRunner.class)
public class PlayerScreenTest extends PlayerTestBase {

    @Test
    public void showsAndControlsThePlayingTrack() throws Exception {
        MainActivity activity = main(0);
        send("URL", 101, tracks(track("100001", "One"), track("100002", "Two"), track("100003", "Three")), 0);
        tick(2);
        View screen = fragment(activity, PlayerFragment.class).getView();
        TextView title = (TextView) screen.findViewById(R.id.songTitle);
        SeekBar bar = (SeekBar) screen.findViewById(R.id.songProgressBar);
        ImageView art = (ImageView) screen.findViewById(R.id.song_art);
        assertEquals("One", title.getText().toString());
        // After tick(2) the elapsed label must read "00:02", and the bar's progress must be within
        // 100 of 2000, so the bar counts in milliseconds.
        assertEquals("00:02", ((TextView) screen.findViewById(R.id.elapsed_time)).getText().toString());
        // The bar's maximum must equal the service's duration.
        assertEquals(service().getDuration(), bar.getMax());
        assertEquals(2000, bar.getProgress(), 100);
        // the track's art, fetched from its URL, fades in over the placeholder
        assertTrue(AndroidHost.settle(() -> art.getDrawable() instanceof TransitionDrawable, 10000));

        screen.findViewById(R.id.btn_next).performClick();
        tick(2);
        assertEquals("Two", title.getText().toString());
        screen.findViewById(R.id.btn_prev).performClick();
        tick(2);
        assertEquals("One", title.getText().toString());

        screen.findViewById(R.id.btn_play).performClick();
        tick(1);
        assertFalse(service().isPlaying());
        // The position saved while paused must differ from the one after resuming for one tick,
        // which shows playback moved on.
        int paused = service().getPosition();
        screen.findViewById(R.id.btn_play).performClick();
        tick(1);
        assertTrue(service().isPlaying());
        assertNotEquals(paused, service().getPosition());

        // Calling the listener with fromUser true treats the change as a user seek, so the service
        // must move to about 30000.
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 30000, true);
        pass();
        assertEquals(30000, service().getPosition(), 100);

        // Overflow shows the queue list with all three tracks.
        screen.findViewById(R.id.overflow).performClick();
        ListView queue = (ListView) screen.findViewById(R.id.song_list);
        assertEquals(View.VISIBLE, queue.getVisibility());
        assertEquals(3, queue.getAdapter().getCount());
        // Clicking row 2 plays "Three" at index 2.
        queue.getAdapter().getView(2, null, queue).performClick();
        tick(2);
        assertEquals(2, service().getIndex());
        assertEquals("Three", title.getText().toString());

        // paused and played again, then stopped from the notification: previous plays the one before
        screen.findViewById(R.id.btn_play).performClick();
        tick(1);
        screen.findViewById(R.id.btn_play).performClick();
        tick(1);
        // After the pause, play and STOP, previous from index 2 must play index 1 and set playback
        // going again.
        send("STOP");
        assertFalse(service().isPlaying());
        screen.findViewById(R.id.btn_prev).performClick();
        tick(2);
        assertTrue(service().isPlaying());
        assertEquals(1, service().getIndex());
    }
}
