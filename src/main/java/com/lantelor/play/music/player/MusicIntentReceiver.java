/*
 * Receives audio-noisy and media-button broadcasts and forwards each one to MusicService as a
 * startService intent. The intent's action is a shared prefix plus a command name. Only the first
 * key-down of a button counts, and keys that are not listed are ignored.
 */
package com.lantelor.play.music.player;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.view.KeyEvent;

/**
 * Turns media buttons and unplugged headphones into MusicService commands.
 */
public class MusicIntentReceiver extends BroadcastReceiver {

    /**
     * MusicService commands are this prefix plus a name; for example, "SKIP" becomes
     * "com.app.musicplayer.action.SKIP".
     */
    private static final String ACTION_PREFIX = "com.app.musicplayer.action.";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(action)) {
            // Headphones were unplugged: don't go on playing through the speaker
            sendCommand(context, "PAUSE");
        } else if (Intent.ACTION_MEDIA_BUTTON.equals(action)) {
            // A media-button broadcast without a key event is dropped by the check below.
            KeyEvent keyEvent = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
            // Only the first press counts, not its release or the repeats of a held button
            if (keyEvent == null || keyEvent.getAction() != KeyEvent.ACTION_DOWN
                    || keyEvent.getRepeatCount() > 0)
                return;

            // Both the headset hook and play/pause toggle playback; next maps to SKIP and previous
            // to REWIND.
            switch (keyEvent.getKeyCode()) {
                case KeyEvent.KEYCODE_HEADSETHOOK:
                case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                    sendCommand(context, "TOGGLE_PLAYBACK");
                    break;
                case KeyEvent.KEYCODE_MEDIA_PLAY:
                    sendCommand(context, "PLAY");
                    break;
                case KeyEvent.KEYCODE_MEDIA_PAUSE:
                    sendCommand(context, "PAUSE");
                    break;
                case KeyEvent.KEYCODE_MEDIA_STOP:
                    sendCommand(context, "STOP");
                    break;
                case KeyEvent.KEYCODE_MEDIA_NEXT:
                    sendCommand(context, "SKIP");
                    break;
                case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                    sendCommand(context, "REWIND");
                    break;
            }
        }
    }

    private static void sendCommand(Context context, String command) {
        Intent intent = new Intent(ACTION_PREFIX + command);
        // An explicit class sends the command straight to MusicService instead of relying on
        // intent resolution.
        intent.setClass(context, MusicService.class);
        context.startService(intent);
    }
}
