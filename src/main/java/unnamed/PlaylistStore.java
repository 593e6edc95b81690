/*
 * Persists playlists as one JSON array string in a MusicStore string preference. loadPlaylists
 * parses that string element by element into PlayLists objects, and savePlaylists overwrites it
 * with the whole serialized list. addPlaylist chains load, append-if-absent and save, then
 * notifies in-app receivers through a local broadcast.
 */
package unnamed;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.lantelor.play.music.player.App;
import com.lantelor.play.music.player.model.PlayLists;

import java.util.ArrayList;

public class PlaylistStore {

        /**
         * Tells receivers registered with LocalBroadcastManager for PLAYLIST_ACTION that playlists
         * may have changed; the intent carries no extras.
         */
        private static void sendPlaylistUpdateBroadcast() {
            Intent broadcastIntent = new Intent();
            broadcastIntent.setAction("PLAYLIST_ACTION");
            LocalBroadcastManager.getInstance(App.appContext).sendBroadcast(broadcastIntent);
        }

    public static void addPlaylist(PlayLists m) {
        ArrayList<PlayLists> list = loadPlaylists();
        // loadPlaylists always returns a list, so this guard does not trigger.
        if (list == null) {
            list = new ArrayList<>();
        }

        // Logging only; the list is not changed here.
        for (int i = 0; i < list.size(); i++) {
            AppConfig.log("PlayListss id" + list.get(i) + "list contains " + list.contains(m));
        }
        // Duplicates are found through PlayLists.equals. A duplicate is not saved, but the
        // broadcast below is still sent.
        if (!list.contains(m)) {
            list.add(m);
            savePlaylists(list);
        }
        sendPlaylistUpdateBroadcast();
    }

    public static void savePlaylists(ArrayList<PlayLists> list) {
        Gson gson = new Gson();
        savePlaylistJson(gson.toJson(list));
    }

    public static ArrayList<PlayLists> loadPlaylists() {
        ArrayList<PlayLists> playlist = new ArrayList<>();
        String raw = loadPlaylistJson();

        // An empty stored value means nothing was saved and yields an empty list. Text that is not
        // a JSON array makes parsing throw.
        if (!raw.equals("")) {
            JsonParser parser = new JsonParser();
            JsonArray arry = parser.parse(raw).getAsJsonArray();

            Gson gson = new Gson();

            for (int i = 0; i < arry.size(); i++) {
                playlist.add(gson.fromJson(arry.get(i), PlayLists.class));
            }
        }
        return playlist;
    }

    private static void savePlaylistJson(String json) {
        MusicStore.getInstance().setStringPref("LOCAL_playlist_data", json);
    }

    private static String loadPlaylistJson() {
        return MusicStore.getInstance().getStringPref("LOCAL_playlist_data", "");
    }
}
