/*
 * Stand-in data for the track API: a fixed set of made-up tracks, users and playlists built in
 * code. URLs in the answers are made from the base URL that the request came in on.
 */
package stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

public class Catalogue {

    /** The genres of the app's charts tab (res/values/arrays.xml, chart_array_header_new). */
    static final String[] GENRES = {"Alternative Rock", "Ambient", "Classical", "Country", "Dance",
            "Deep House", "Disco", "Electronic", "Folk", "Hip Hop", "House", "Indie", "Jazz", "Latin",
            "Metal", "Piano", "Pop", "Reggae", "Rock", "Soul", "Techno", "Trance"};
    static final int PER_GENRE = 5;

    private static final String[] ADJECTIVES = {"Midnight", "Paper", "Golden", "Hollow",
            "Electric", "Quiet", "Northern", "Velvet"};
    private static final String[] NOUNS = {"Lights", "Rivers", "Echoes", "Streets", "Gardens",
            "Signals", "Horizons", "Lanterns"};
    private static final String[] USERS = {"Fernhollow", "Kato Lumen", "Ashgrove Trio",
            "Nilo Brandtwick", "Pale Orchardine", "Juno Fairweld", "Tidewater Sixes", "Oskarine Vale",
            "Lantern Yardley", "Mina Corvidae", "Static Meadowlark", "Rhea Castelune"};

    static class Track {
        long id;
        int userId;
        String title, genre;
        int duration;
        boolean downloadable;
        long playbacks, favoritings, reposts, comments;
        String createdAt;

        String user() {
            return USERS[userId - 1];
        }

        String text() {
            return (title + " " + user() + " " + genre).toLowerCase(Locale.ROOT);
        }
    }

    static class Playlist {
        long id;
        int userId;
        String title, genre, createdAt;
        List<Track> tracks = new ArrayList<>();
    }

    final List<Track> tracks = new ArrayList<>();
    final List<Playlist> playlists = new ArrayList<>();

    Catalogue() {
        // java.util.Random with a fixed seed repeats the same sequence, so every start builds the
        // same 110 tracks (22 genres times 5) and 26 playlists with the same counts, unlike a live
        // catalogue whose numbers change.
        Random rnd = new Random(20140301L);
        for (int i = 0; i < GENRES.length * PER_GENRE; i++) {
            Track t = new Track();
            int k = (i * 5) % 64;
            t.id = 100001 + i;
            t.genre = GENRES[i / PER_GENRE];
            t.title = ADJECTIVES[k / 8] + " " + NOUNS[k % 8];
            t.userId = 1 + (i * 7) % USERS.length;
            t.duration = 90000 + rnd.nextInt(240000);
            t.downloadable = i % 3 != 0;
            t.playbacks = 100 + rnd.nextInt(900000);
            t.favoritings = t.playbacks / (10 + rnd.nextInt(40));
            t.reposts = t.favoritings / (2 + rnd.nextInt(8));
            t.comments = t.favoritings / (3 + rnd.nextInt(20));
            t.createdAt = date(i);
            tracks.add(t);
        }
        // one playlist of each genre, then mixes across genres
        for (int g = 0; g < GENRES.length + 4; g++) {
            Playlist p = new Playlist();
            p.id = 5001 + g;
            p.userId = 1 + (g * 5) % USERS.length;
            p.createdAt = date(g * 3);
            if (g < GENRES.length) {
                p.genre = GENRES[g];
                p.title = GENRES[g] + " " + NOUNS[g % 8] + " Collection";
                for (int i = 0; i < 5; i++) {
                    p.tracks.add(tracks.get(g * PER_GENRE + (i * 3 + g) % PER_GENRE));
                }
            } else {
                p.genre = "Mixed";
                p.title = ADJECTIVES[g % 8] + " Mix " + (g - GENRES.length + 1);
                for (int i = 0; i < 6; i++) {
                    p.tracks.add(tracks.get((g * 11 + i * 13) % tracks.size()));
                }
            }
            playlists.add(p);
        }
    }

    private static String date(int i) {
        return String.format(Locale.ROOT, "2014/%02d/%02d %02d:%02d:00 +0000",
                1 + i % 12, 1 + (i * 7) % 28, (i * 5) % 24, (i * 13) % 60);
    }

    /** True when every word of the query is found in the text. */
    static boolean matches(String text, String query) {
        for (String word : query.toLowerCase(Locale.ROOT).trim().split("\\s+")) {
            if (!text.contains(word)) {
                return false;
            }
        }
        return true;
    }

    /** Lower case letters and digits only, so "hip+hop", "Hip Hop" and "hip-hop" are one genre. */
    static String genreKey(String genre) {
        return genre.toLowerCase(Locale.ROOT).replaceAll("[^\\p{L}\\p{Nd}]", "");
    }

    Track track(long id) {
        for (Track t : tracks) {
            if (t.id == id) {
                return t;
            }
        }
        return null;
    }

    static Map<String, Object> user(int id, String base) {
        Map<String, Object> u = new LinkedHashMap<>();
        u.put("id", id);
        u.put("username", USERS[id - 1]);
        u.put("permalink_url", base + "/" + slug(USERS[id - 1]));
        return u;
    }

    static Map<String, Object> json(Track t, String base) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("kind", "track");
        m.put("id", t.id);
        m.put("created_at", t.createdAt);
        m.put("user_id", t.userId);
        m.put("duration", t.duration);
        m.put("streamable", true);
        m.put("downloadable", t.downloadable);
        m.put("genre", t.genre);
        m.put("title", t.title);
        m.put("permalink_url", base + "/" + slug(t.user()) + "/" + slug(t.title));
        m.put("artwork_url", base + "/artwork/" + t.id + ".jpg");
        m.put("user", user(t.userId, base));
        m.put("stream_url", base + "/stream/" + t.id);
        m.put("playback_count", t.playbacks);
        // These counts are derived rather than tallied: a downloadable track with 500000 plays
        // shows 10000 downloads and any other track shows 0. Likes always equal favoritings, and
        // every track and playlist is marked streamable.
        m.put("download_count", t.downloadable ? t.playbacks / 50 : 0);
        m.put("favoritings_count", t.favoritings);
        m.put("likes_count", t.favoritings);
        m.put("reposts_count", t.reposts);
        m.put("comment_count", t.comments);
        return m;
    }

    static Map<String, Object> json(Playlist p, String base) {
        Map<String, Object> m = new LinkedHashMap<>();
        List<Object> list = new ArrayList<>();
        long duration = 0;
        for (Track t : p.tracks) {
            list.add(json(t, base));
            duration += t.duration;
        }
        m.put("kind", "playlist");
        m.put("id", p.id);
        m.put("created_at", p.createdAt);
        m.put("user_id", p.userId);
        m.put("user", user(p.userId, base));
        m.put("duration", duration);
        m.put("sharing", "public");
        m.put("track_count", p.tracks.size());
        m.put("streamable", true);
        m.put("genre", p.genre);
        m.put("playlist_type", "compilation");
        m.put("title", p.title);
        m.put("permalink_url", base + "/" + slug(USERS[p.userId - 1]) + "/sets/" + slug(p.title));
        m.put("artwork_url", base + "/artwork/pl" + p.id + ".jpg");
        m.put("tracks", list);
        return m;
    }

    static String slug(String s) {
        return s.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]+", "-");
    }
}
