package unnamed;

import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.MediaStore;

import com.lantelor.play.music.player.model.Item;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the music on the device from the media store into items of type 401, sorted by title.
 */
public class DataLoader {

    private static final String[] PROJECTION = {
            MediaStore.Audio.Media._ID,
            MediaStore.Audio.Media.TITLE,
            MediaStore.Audio.Media.ARTIST,
            MediaStore.Audio.Media.ALBUM,
            MediaStore.Audio.Media.ALBUM_ID,
            MediaStore.Audio.Media.DURATION,
            MediaStore.Audio.Media.DATA
    };

    private ContentResolver contentResolver;

    /** The loaded items, an ArrayList; empty until prepare() has run. */
    public List<Item> items = new ArrayList<Item>();

    public DataLoader(ContentResolver contentResolver) {
        this.contentResolver = contentResolver;
    }

    /**
     * Queries the media store; call it off the main thread. No cursor gives an empty list.
     */
    public void prepare() {
        ArrayList<Item> loaded = new ArrayList<Item>();
        Cursor cursor = contentResolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                PROJECTION, MediaStore.Audio.Media.IS_MUSIC + " != ?", new String[]{"0"},
                MediaStore.Audio.Media.TITLE);
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    Item item = new Item();
                    item.type = 401;
                    item.id = String.valueOf(cursor.getLong(0));
                    item.title = cursor.getString(1);
                    item.artist = cursor.getString(2);
                    item.album = cursor.getString(3);
                    item.album_id = cursor.getLong(4);
                    item.duration = cursor.getLong(5);
                    item.path = cursor.getString(6);
                    loaded.add(item);
                }
            } finally {
                cursor.close();
            }
        }
        AppConfig.log("DataLoader found " + loaded.size() + " songs");
        items = loaded;
    }
}
