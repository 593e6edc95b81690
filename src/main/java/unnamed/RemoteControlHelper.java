/*
 * Registers and unregisters a remote control client with AudioManager through reflection, so the
 * class still loads where those methods are absent. The lookup runs once, when the class loads. If
 * it fails, both public calls return at once and do nothing.
 */
package unnamed;

import android.media.AudioManager;
import android.util.Log;

import java.lang.reflect.Method;

public class RemoteControlHelper {

	private static Method registerMethod;
	private static Method unregisterMethod;
	private static boolean remoteControlSupported = false;

	static {
		try {
			final Class<AudioManager> audioManagerClass = AudioManager.class;
			final Class<?> remoteControlClientClass = RemoteControlClientWrapper.getRemoteControlClientClass(RemoteControlHelper.class.getClassLoader());
			registerMethod = audioManagerClass.getMethod("registerRemoteControlClient", remoteControlClientClass);
			unregisterMethod = AudioManager.class.getMethod("unregisterRemoteControlClient", remoteControlClientClass);
			// Reached only after both methods were found, so a lookup that finds just one of them
			// still leaves support off.
			remoteControlSupported = true;
		// Remote control clients are not available on this platform
		} catch (ClassNotFoundException e) {
		} catch (NoSuchMethodException e) {
		} catch (IllegalArgumentException e) {
		} catch (SecurityException e) {
		}
	}

	public static void registerRemoteControlClient(AudioManager audioManager, RemoteControlClientWrapper remoteControlClient) {
		if (!remoteControlSupported) {
			return;
		}
		try {
			// Failures from invoke are logged, not thrown, so callers cannot tell whether
			// registration took place.
			registerMethod.invoke(audioManager, remoteControlClient.getClient());
		} catch (Exception e) {
			Log.e("RemoteControlHelper", e.getMessage(), e);
		}
	}

	public static void unregisterRemoteControlClient(AudioManager audioManager, RemoteControlClientWrapper remoteControlClient) {
		if (!remoteControlSupported) {
			return;
		}
		try {
			unregisterMethod.invoke(audioManager, remoteControlClient.getClient());
		} catch (Exception e) {
			Log.e("RemoteControlHelper", e.getMessage(), e);
		}
	}
}
