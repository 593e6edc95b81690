/*
 * Keeps a list of download records as a JSON array in one string preference, and reads and
 * rewrites the whole list on every change. addDownload loads the list with getItems, updates it in
 * memory and writes it back through saveItems.
 */
package unnamed;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.lantelor.play.music.player.model.Item;

import java.util.ArrayList;

public class DownloadStore {
    public static void addDownload(Item _data) {
            ArrayList<Item> tracks = getItems();

        if (tracks == null)
            tracks = new ArrayList<Item>();

            for (int i = 0; i < tracks.size(); i++) {
                AppConfig.log("items id" + tracks.get(i) + "list contains " + tracks.contains(_data));
            }

            // contains and remove use Item.equals, so an equal record is taken out and the new one
            // appended: [A,B,C] plus a record equal to B becomes [A,C,B], carrying the new
            // record's fields.
            if (!tracks.contains(_data)) {

                tracks.add(_data);
                saveItems(tracks);

            } else {
                tracks.remove(_data);
                tracks.add(_data);
                saveItems(tracks);
            }



    }

    public static void saveItems(ArrayList<Item> _tracks) {
        Gson gson = new Gson();
        String json = gson.toJson(_tracks);

        saveJson(json);

    }

    public static ArrayList<Item> getItems() {
        ArrayList<Item> tracks = new ArrayList<Item>();
        String json = loadJson();

        // The default empty preference means nothing has been stored yet, and the method returns
        // an empty list.
        if (!json.equals("")) {

            JsonArray array = new JsonParser().parse(json).getAsJsonArray();
            Gson gson = new Gson();

            for (int i = 0; i < array.size(); i++) {

                Item item = gson.fromJson(array.get(i), Item.class);
                // The stored type is ignored: every record loaded here gets type 402.
                item.type = 402;

                tracks.add(item);
            }

        }

        return tracks;
    }


    static private void saveJson(String _json) {
        MusicStore.getInstance().setStringPref("song_download_data", _json);
    }

    static private String loadJson() {
        return MusicStore.getInstance().getStringPref("song_download_data", "");
    }
}
