/*
 * Keeps suggestions as one JSON array string in a MusicStore string preference. loadSuggestions
 * parses it into Suggestion objects, and saveSuggestions overwrites it with the whole list.
 * addSuggestion loads the list, appends the suggestion when equals finds no match, and saves.
 * Unlike addPlaylist, no broadcast follows a change.
 */
package unnamed;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.lantelor.play.music.player.model.Suggestion;

import java.util.ArrayList;

public class SuggestionStore {

    public static void addSuggestion(Suggestion suggestion) {
        ArrayList<Suggestion> list = loadSuggestions();
        // Never taken, since loadSuggestions returns a new list even when nothing is stored.
        if (list == null) {
            list = new ArrayList<>();
        }

        // Logging only; nothing is changed.
        for (int i = 0; i < list.size(); i++) {
            AppConfig.log("Suggestions id" + list.get(i) + "list contains " + list.contains(suggestion));
        }
        if (!list.contains(suggestion)) {
            list.add(suggestion);
            saveSuggestions(list);
        }
    }

    public static void saveSuggestions(ArrayList<Suggestion> list) {
        Gson gson = new Gson();
        saveSuggestionsJson(gson.toJson(list));
    }

    public static ArrayList<Suggestion> loadSuggestions() {
        ArrayList<Suggestion> suggestions = new ArrayList<>();
        String raw = loadSuggestionsJson();

        // An empty string means nothing was saved. Malformed or non-array JSON makes parsing
        // throw, and addSuggestion then throws too.
        if (!raw.equals("")) {
            JsonParser parser = new JsonParser();
            JsonArray arry = parser.parse(raw).getAsJsonArray();
            Gson gson = new Gson();
            for (int i = 0; i < arry.size(); i++) {

                suggestions.add(gson.fromJson(arry.get(i), Suggestion.class));
            }
        }

        return suggestions;
    }

    private static void saveSuggestionsJson(String json) {
        MusicStore.getInstance().setStringPref("LOCAL_SUGGESTION_data", json);
    }

    private static String loadSuggestionsJson() {
        return MusicStore.getInstance().getStringPref("LOCAL_SUGGESTION_data", "");
    }
}
