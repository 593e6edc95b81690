/*
 * Keeps favorite tracks as a JSON array under one string preference. Each add or remove is
 * announced to receivers in the same process through a local broadcast with action FAV_ACTION.
 * Every change reads the whole list with getFavorites, edits it in memory and writes it back with
 * saveFavorites before the broadcast goes out.
 */
package unnamed;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.lantelor.play.music.player.App;
import com.lantelor.play.music.player.model.Tracks;

import java.util.ArrayList;

public class FavoritesStore {




    /**
     * LocalBroadcastManager delivers only to receivers registered inside this app process for
     * FAV_ACTION; the intent carries no extras, so receivers must reload the list themselves.
     */
    private static void notifyFavoritesChanged() {
        Intent intent = new Intent();
        intent.setAction("FAV_ACTION");


        LocalBroadcastManager
                .getInstance(App.appContext)
                .sendBroadcast(intent);

    }

    public static void addFavorite(Tracks _data) {
            ArrayList<Tracks> tracks = getFavorites();

            if (tracks == null)
            tracks = new ArrayList<Tracks>();

            for (int i = 0; i < tracks.size(); i++) {
                AppConfig.log("Trackss id" + tracks.get(i) + "list contains " + tracks.contains(_data));
            }

            // A track equal to one already stored is not added a second time and keeps its
            // position; the broadcast below is sent either way.
            if (!tracks.contains(_data)) {

                tracks.add(_data);
                saveFavorites(tracks);

            }


            notifyFavoritesChanged();
    }



    public static void removeFavorite(Tracks _data) {
            ArrayList<Tracks> tracks = getFavorites();

            // remove drops only the first equal element, and FAV_ACTION is broadcast even when
            // nothing was removed.
            if (tracks.contains(_data)) {
                tracks.remove(_data);
                saveFavorites(tracks);

            }
            notifyFavoritesChanged();
    }





    public static void saveFavorites(ArrayList<Tracks> _tracks) {
        Gson gson = new Gson();
        String json = gson.toJson(_tracks);

        saveJson(json);

    }

    public static ArrayList<Tracks> getFavorites() {
        ArrayList<Tracks> tracks = new ArrayList<Tracks>();
        String json = loadJson();

        if (!json.equals("")) {

            // The stored text must be a JSON array; each element is mapped to Tracks on its own,
            // and getAsJsonArray throws if the parsed value is not an array.
            JsonArray array = new JsonParser().parse(json).getAsJsonArray();
            Gson gson = new Gson();

            for (int i = 0; i < array.size(); i++) {

                Tracks track = gson.fromJson(array.get(i), Tracks.class);

                tracks.add(track);
            }

        }

        return tracks;
    }


    static private void saveJson(String _json) {
        MusicStore.getInstance().setStringPref("LOCAL_FAV_data", _json);
    }

    static private String loadJson() {
        return MusicStore.getInstance().getStringPref("LOCAL_FAV_data", "");
    }
}
