/*
 * Exercises the playback service through start commands. The areas covered are queue building and
 * indices, wrapping at the queue's ends, the foreground notification and its buttons, lock-screen
 * metadata and state, media buttons, audio focus, artwork and release on stop. Commands go through
 * PlayerTestBase helpers, and the service's state is read back through its fields and through
 * platform shadows. Reflection reads the lock-screen client's private fields.
 */
package com.lantelor.play.music.player;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaMetadata;
import android.media.MediaPlayer;
import android.media.RemoteControlClient;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.lantelor.play.music.player.model.Item;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;

import host.AndroidHost;
import unnamed.MusicStore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The playback service, its notification, lock-screen and media-button controls, and its queue. */
@RunWith(RobolectricTestRunner.class)
public class MusicServiceTest extends PlayerTestBase {

    /**
     * Joins the queue's titles in order. For example, queue A, X, B, Y gives "AXBY", so a single
     * string comparison checks both content and order.
     */
    static String titles() {
        StringBuilder s = new StringBuilder();
        for (Item item : service().getItems())
            s.append(item.title);
        return s.toString();
    }

    /**
     * Reads the private mPlaybackState field of the platform client that sits behind the service's
     * remoteControlClient.
     */
    static int lockScreenState() {
        return ReflectionHelpers.getField(service().remoteControlClient.getClient(), "mPlaybackState");
    }

    @Test
    public void notificationLockScreenMediaButtonsFocusAndArtworkBackground() throws Exception {
        MainActivity activity = main(1);
        // The window background is captured before playback, so its replacement can be detected by
        // identity.
        Drawable background = activity.getWindow().getDecorView().getBackground();
        send("URL", 101, tracks(track("100001", "One"), track("100002", "Two")), 0);
        File art = new File(activity.getFilesDir(), "artwork.jpg");
        // Polled for up to 10000 until the artwork file appears in the files directory.
        assertTrue(AndroidHost.settle(art::exists, 10000));
        assertNotSame(background, activity.getWindow().getDecorView().getBackground());
        // the artwork joins the lock screen's title and duration
        assertTrue(AndroidHost.settle(() -> service().albumArt != null, 10000));
        // The lock-screen metadata is read from the client's private mMediaMetadata field.
        MediaMetadata shown = ReflectionHelpers.getField(service().remoteControlClient.getClient(), "mMediaMetadata");
        assertEquals("One", shown.getString(MediaMetadata.METADATA_KEY_TITLE));
        assertEquals(90000, shown.getLong(MediaMetadata.METADATA_KEY_DURATION));
        assertNotNull(shown.getBitmap(MediaMetadata.METADATA_KEY_ART));

        MusicService service = service();
        // The service must be in the foreground with its own notification id.
        assertEquals(service.notificationId, shadowOf(service).getLastForegroundNotificationId());
        Application app = RuntimeEnvironment.getApplication();
        // The notification's RemoteViews are inflated into a throwaway FrameLayout so that its
        // buttons can be clicked.
        View controls = shadowOf(service).getLastForegroundNotification().contentView.apply(app, new FrameLayout(app));
        controls.findViewById(R.id.btn_next).performClick();
        pass();
        assertEquals("Two", service.getTitle());
        assertTrue(service.isPlaying());

        RemoteControlClient lockScreen = (RemoteControlClient) service.remoteControlClient.getClient();
        assertNotNull(lockScreen.getMediaSession());
        assertEquals(RemoteControlClient.PLAYSTATE_PLAYING, lockScreenState());
        // The lock screen's media-button intent must target MusicIntentReceiver, so its presses
        // come back as service commands.
        assertEquals(MusicIntentReceiver.class.getName(),
                shadowOf(lockScreen.getRcMediaIntent()).getSavedIntent().getComponent().getClassName());
        // Play/pause goes through the receiver, with pass() after each press. The first press
        // pauses and sets the lock screen to paused; the second resumes.
        new MusicIntentReceiver().onReceive(app, new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT,
                new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE)));
        pass();
        assertFalse(service.isPlaying());
        assertEquals(RemoteControlClient.PLAYSTATE_PAUSED, lockScreenState());
        new MusicIntentReceiver().onReceive(app, new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT,
                new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE)));
        pass();
        assertTrue(service.isPlaying());

        // Uses the listener from the last audio-focus request: a transient loss pauses and a later
        // gain resumes.
        AudioManager.OnAudioFocusChangeListener focus =
                shadowOf((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).getLastAudioFocusRequest().listener;
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        assertFalse(service.isPlaying());
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertTrue(service.isPlaying());

        // Close must stop the service, leave the foreground and call stopSelf.
        controls.findViewById(R.id.btn_close).performClick();
        pass();
        assertEquals(MusicService.State.Stopped, service.state);
        assertTrue(shadowOf(service).isForegroundStopped());
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void playAndEnqueueRequestsSetTheQueueAndIndex() throws Exception {
        // PLAY with no queue leaves the items null.
        send("PLAY");
        assertNull(service().getItems());
        // Enqueueing into an empty queue starts the first track, A.
        send("ACTION_ENQUEUE", 108, tracks(track("1", "A"), track("2", "B")), 0);
        assertEquals("AB", titles());
        assertEquals("A", service().getTitle());
        assertTrue(service().isPlaying());
        // Add-next puts X after the current A, giving A X B; enqueue then appends Y to give AXBY,
        // and A keeps playing.
        send("ACTION_ADD_NEXT", 105, tracks(track("3", "X")), 0);
        send("ACTION_ENQUEUE", 108, tracks(track("4", "Y")), 0);
        assertEquals("AXBY", titles());
        assertEquals("A", service().getTitle());
        send("PAUSE");
        // While paused, add-next is expected to put Z at the end (AXBYZ), keep index 0 and resume
        // playing.
        send("ACTION_ADD_NEXT", 105, tracks(track("5", "Z")), 0);
        assertEquals("AXBYZ", titles());
        assertEquals(0, service().getIndex());
        assertTrue(service().isPlaying());

        // URL replaces the queue and starts at the given index: 2 in C, D, E is E.
        send("URL", 101, tracks(track("6", "C"), track("7", "D"), track("8", "E")), 2);
        assertEquals("CDE", titles());
        assertEquals("E", service().getTitle());
        // Type 0 must leave the queue as it was.
        send("URL", 0, tracks(track("9", "F")), 0);
        assertEquals("CDE", titles());
    }

    @Test
    public void skipRewindAndCompletionWrapAtTheEndsOfTheQueue() throws Exception {
        // Starting at index 2 of 3, skip wraps to 0 and rewind wraps back to 2.
        send("URL", 101, tracks(track("1", "A"), track("2", "B"), track("3", "C")), 2);
        send("SKIP");
        assertEquals(0, service().getIndex());
        send("REWIND");
        assertEquals(2, service().getIndex());
        // Advancing the main looper by the duration plus 10 ms lets C finish; completion wraps to
        // A and keeps playing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(service().getDuration() + 10));
        pass();
        assertEquals("A", service().getTitle());
        assertTrue(service().isPlaying());

        // PLAY while playing pauses, and a second PLAY resumes.
        send("PLAY");
        assertFalse(service().isPlaying());
        send("PLAY");
        assertTrue(service().isPlaying());
        send("STOP");
        assertEquals(MusicService.State.Stopped, service().state);
        // After STOP, a skip is expected to leave index 0, and a toggle then plays A.
        send("SKIP");
        assertEquals(0, service().getIndex());
        send("TOGGLE_PLAYBACK");
        assertEquals("A", service().getTitle());
        assertTrue(service().isPlaying());
    }

    @Test
    public void singleItemPlaysAndAnEmptyQueueLeavesThePausedTrack() throws Exception {
        // The single Item is built through MusicStore.toItems and passed as the "data" extra with
        // type 106.
        Item solo = MusicStore.getInstance().toItems(tracks(track("1", "A"))).get(0);
        RuntimeEnvironment.getApplication().startService(new Intent(RuntimeEnvironment.getApplication(), MusicService.class)
                .setAction("com.app.musicplayer.action.PLAY_SONG").putExtra("type", 106).putExtra("data", solo));
        pass();
        assertEquals("A", service().getTitle());
        assertTrue(service().isPlaying());
        send("PAUSE");
        // An empty enqueue while paused keeps the Paused state and the same track.
        send("ACTION_ENQUEUE", 108, tracks(), 0);
        assertEquals(MusicService.State.Paused, service().state);
        assertEquals("A", service().getTitle());
    }

    @Test
    public void stopReleasesThePlayerAndTheWifiLock() throws Exception {
        send("URL", 101, tracks(track("1", "A"), track("2", "B")), 0);
        send("SKIP");
        // The reference is taken before STOP, so the shadow of this same instance can be checked
        // afterwards.
        MediaPlayer player = service().mediaPlayer;
        assertTrue(service().wifiLock.isHeld());
        send("STOP");
        // END is the state a MediaPlayer enters after release().
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        assertFalse(service().wifiLock.isHeld());
    }
}
