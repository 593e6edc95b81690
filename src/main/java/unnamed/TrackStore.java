/*
 * Saves and restores a list of Tracks as one JSON array string in the MusicStore string preference
 * search_data. saveTracks replaces the stored list whole. loadTracks rebuilds it element by
 * element and returns an empty list when nothing has been saved.
 */
package unnamed;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.lantelor.play.music.player.model.Tracks;

import java.util.ArrayList;

public class TrackStore {

    public static void saveTracks(ArrayList<Tracks> list) {
        Gson gson = new Gson();
        saveTracksJson(gson.toJson(list));
    }

    public static ArrayList<Tracks> loadTracks() {
        ArrayList<Tracks> tracks = new ArrayList<>();
        String raw = loadTracksJson();
        // Text that is not a JSON array makes parsing throw instead of returning a list.
        if (!raw.equals("")) {
            JsonParser parser = new JsonParser();
            JsonArray arry = parser.parse(raw).getAsJsonArray();
            Gson gson = new Gson();
            for (int i = 0; i < arry.size(); i++) {
                tracks.add(gson.fromJson(arry.get(i), Tracks.class));
            }
        }
        return tracks;
    }

    private static void saveTracksJson(String json) {
        MusicStore.getInstance().setStringPref("search_data", json);
    }

    private static String loadTracksJson() {
        return MusicStore.getInstance().getStringPref("search_data", "");

    }


}
