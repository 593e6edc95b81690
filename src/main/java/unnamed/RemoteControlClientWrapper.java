/*
 * Wraps a RemoteControlClient built from the media button PendingIntent. It passes playback state,
 * transport-control flags and metadata straight on to that client. Metadata goes through a nested
 * editor whose put methods return itself so calls can be chained, and apply() publishes them.
 * getClient hands the raw client out as Object.
 */
package unnamed;

import android.app.PendingIntent;
import android.graphics.Bitmap;
import android.media.RemoteControlClient;

/**
 * Holds the RemoteControlClient that shows playback state, metadata and transport controls
 * outside the app. RemoteControlHelper registers it with the AudioManager.
 */
@SuppressWarnings("deprecation")
public class RemoteControlClientWrapper {

    private static final String CLIENT_CLASS = "android.media.RemoteControlClient";

    private RemoteControlClient client;

    public RemoteControlClientWrapper(PendingIntent mediaButtonIntent) {
        client = new RemoteControlClient(mediaButtonIntent);
    }

    /**
     * Loads the client class by name through the given loader; where that class does not exist, it
     * throws ClassNotFoundException.
     */
    public static Class<?> getRemoteControlClientClass(ClassLoader classLoader)
            throws ClassNotFoundException {
        return classLoader.loadClass(CLIENT_CLASS);
    }

    public Object getClient() {
        return client;
    }

    public void setPlaybackState(int state) {
        client.setPlaybackState(state);
    }

    public void setTransportControls(int flags) {
        client.setTransportControlFlags(flags);
    }

    /**
     * @param startEmpty true to drop the metadata shown so far
     */
    public MetadataEditor editMetadata(boolean startEmpty) {
        // Each call starts a new platform editor, and the wrapper keeps no editor state between
        // calls.
        return new MetadataEditor(client.editMetadata(startEmpty));
    }

    /**
     * Chainable editor; nothing is shown until apply().
     */
    public static class MetadataEditor {

        private RemoteControlClient.MetadataEditor editor;

        MetadataEditor(RemoteControlClient.MetadataEditor editor) {
            this.editor = editor;
        }

        /**
         * The String, long and Bitmap overloads call putString, putLong or putBitmap to match the
         * value's type, and all of them use the same key.
         */
        public MetadataEditor putMetadata(int key, String value) {
            editor.putString(key, value);
            return this;
        }

        public MetadataEditor putMetadata(int key, long value) {
            editor.putLong(key, value);
            return this;
        }

        public MetadataEditor putMetadata(int key, Bitmap value) {
            editor.putBitmap(key, value);
            return this;
        }

        public void apply() {
            editor.apply();
        }
    }
}
