package unnamed;

import android.content.ComponentName;
import android.media.AudioManager;

/**
 * Makes a receiver the target of the media buttons, or stops it being that target.
 */
@SuppressWarnings("deprecation")
public class MediaButtonHelper {

    public static void registerMediaButton(AudioManager audioManager, ComponentName receiver) {
        audioManager.registerMediaButtonEventReceiver(receiver);
    }

    public static void unregisterMediaButton(AudioManager audioManager, ComponentName receiver) {
        audioManager.unregisterMediaButtonEventReceiver(receiver);
    }
}
