/*
 * Checks how MusicIntentReceiver turns media-button key events and the audio-becoming-noisy
 * broadcast into service-start intents aimed at MusicService. Each event is handed straight to
 * onReceive, and the started service is read back from the application's shadow. This confirms the
 * action names, confirms that key-ups and repeated presses start nothing, and confirms that
 * unplugging maps to pause.
 */
package com.lantelor.play.music.player;

import android.app.Application;
import android.content.Intent;
import android.media.AudioManager;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Media buttons and unplugged headphones become MusicService commands. */
@RunWith(RobolectricTestRunner.class)
public class MusicIntentReceiverTest extends PlayerTestBase {

    @Test
    public void pressedKeysAndUnpluggingMapToServiceActions() {
        Application app = RuntimeEnvironment.getApplication();
        // keys and actions are parallel arrays: the key at i must give the action at i, so headset
        // hook and play/pause both toggle playback.
        int[] keys = {KeyEvent.KEYCODE_HEADSETHOOK, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, KeyEvent.KEYCODE_MEDIA_PLAY,
                KeyEvent.KEYCODE_MEDIA_PAUSE, KeyEvent.KEYCODE_MEDIA_STOP, KeyEvent.KEYCODE_MEDIA_NEXT,
                KeyEvent.KEYCODE_MEDIA_PREVIOUS};
        String[] actions = {"TOGGLE_PLAYBACK", "TOGGLE_PLAYBACK", "PLAY", "PAUSE", "STOP", "SKIP", "REWIND"};
        MusicIntentReceiver receiver = new MusicIntentReceiver();
        // Clears services started earlier, so the queue read below holds only intents from this
        // test.
        shadowOf(app).clearStartedServices();
        for (int i = 0; i < keys.length; i++) {
            receiver.onReceive(app, new Intent(Intent.ACTION_MEDIA_BUTTON)
                    .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, keys[i])));
            // Each key-down must start exactly one service; reading the intent removes it from the
            // queue.
            Intent command = shadowOf(app).getNextStartedService();
            assertEquals("com.app.musicplayer.action." + actions[i], command.getAction());
            assertEquals(MusicService.class.getName(), command.getComponent().getClassName());
        }
        // A key-up, then a key-down with repeat count 1, must start nothing.
        receiver.onReceive(app, new Intent(Intent.ACTION_MEDIA_BUTTON)
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_NEXT)));
        receiver.onReceive(app, new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT,
                KeyEvent.changeTimeRepeat(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_NEXT), 0, 1)));
        assertNull(shadowOf(app).getNextStartedService());
        // The noisy broadcast, sent when audio output is about to change, must start a pause
        // command.
        receiver.onReceive(app, new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        assertEquals("com.app.musicplayer.action.PAUSE", shadowOf(app).getNextStartedService().getAction());
    }
}
