package unnamed;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.lantelor.play.music.player.App;
import com.lantelor.play.music.player.model.Item;
import com.lantelor.play.music.player.model.Tracks;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Preferences of the app, kept in the same file as App.prefs, plus the conversion of tracks into
 * playable items and album art loading. The file is opened through App.appContext on each use,
 * because App.onCreate reads "theme" before App.prefs is set.
 */
public class MusicStore {

    private static final Uri ALBUM_ART_URI = Uri.parse("content://media/external/audio/albumart");

    private static MusicStore instance;

    public static synchronized MusicStore getInstance() {
        if (instance == null) {
            instance = new MusicStore();
        }
        return instance;
    }

    private SharedPreferences getPrefs() {
        return App.appContext.getSharedPreferences(App.appContext.getPackageName(),
                Context.MODE_PRIVATE);
    }

    public int getIntPref(String key, int defValue) {
        return getPrefs().getInt(key, defValue);
    }

    public void setIntPref(String key, int value) {
        getPrefs().edit().putInt(key, value).commit();
    }

    public String getStringPref(String key, String defValue) {
        return getPrefs().getString(key, defValue);
    }

    public void setStringPref(String key, String value) {
        getPrefs().edit().putString(key, value).commit();
    }

    public boolean getBooleanPref(String key, boolean defValue) {
        return getPrefs().getBoolean(key, defValue);
    }

    public void setBooleanPref(String key, boolean value) {
        getPrefs().edit().putBoolean(key, value).commit();
    }

    /**
     * Streamed items (type 400): path is the stream URL with the client id, album the artwork
     * URL. A duration that is missing or not a number gives 0.
     */
    public ArrayList<Item> toItems(ArrayList<Tracks> tracks) {
        ArrayList<Item> items = new ArrayList<Item>();
        for (Tracks track : tracks) {
            Item item = new Item();
            item.type = 400;
            item.id = track.id;
            item.title = track.title;
            item.track = track;
            item.path = SoundCloudUrls.addClientId(track.stream_url);
            item.album = track.artwork_url;
            item.artist = track.user != null ? track.user.username : null;
            try {
                item.duration = Long.parseLong(track.duration);
            } catch (NumberFormatException e) {
                item.duration = 0;
            }
            items.add(item);
        }
        return items;
    }

    /**
     * Decodes the media store's art of an album, halved while it stays at least width x height.
     * Returns null when there is no art or it cannot be read.
     */
    public Bitmap loadAlbumArt(long albumId, int width, int height) {
        ContentResolver resolver = App.appContext.getContentResolver();
        Uri uri = ContentUris.withAppendedId(ALBUM_ART_URI, albumId);
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            decode(resolver, uri, options);
            if (options.outWidth <= 0 || options.outHeight <= 0)
                return null;

            int sampleSize = 1;
            while (options.outWidth / (sampleSize * 2) >= width
                    && options.outHeight / (sampleSize * 2) >= height) {
                sampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            options.inSampleSize = sampleSize;
            return decode(resolver, uri, options);
        } catch (Exception e) {
            AppConfig.log("no album art for " + albumId + ": " + e);
            return null;
        }
    }

    private static Bitmap decode(ContentResolver resolver, Uri uri, BitmapFactory.Options options)
            throws IOException {
        InputStream in = resolver.openInputStream(uri);
        if (in == null)
            return null;
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
    }
}
