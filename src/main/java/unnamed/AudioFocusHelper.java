/*
 * Asks the AudioManager for lasting focus on the music stream and registers itself as the
 * listener. It then turns the system's focus-change codes into the callback's two methods.
 * requestFocus and abandonFocus return whether the system granted the request.
 */
package unnamed;

import android.content.Context;
import android.media.AudioManager;

/**
 * Requests and gives up audio focus for music playback and passes focus changes on to its
 * callback.
 */
public class AudioFocusHelper implements AudioManager.OnAudioFocusChangeListener {

    private AudioManager audioManager;
    private AudioFocusCallback callback;

    public AudioFocusHelper(Context context, AudioFocusCallback callback) {
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        this.callback = callback;
    }

    public boolean requestFocus() {
        // Passing this as the listener is what sends later focus changes to onAudioFocusChange.
        return audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
    }

    public boolean abandonFocus() {
        return audioManager.abandonAudioFocus(this) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
                callback.onFocusGained();
                break;
            case AudioManager.AUDIOFOCUS_LOSS:
            // Lasting loss and short loss both report canDuck as false, so the callback cannot
            // tell them apart. Any code not listed here, such as a transient gain, is ignored.
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                callback.onFocusLost(false);
                break;
            // This is the only loss after which playback may go on at a lower volume.
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                callback.onFocusLost(true);
                break;
        }
    }
}
