/*
 * Stand-in for the app's outside hosts, for tests and local runs: the track API (search, playlist
 * search, explore by genre and popular, suggest), the stream and artwork URLs that its answers
 * give, the "more apps" ad feed, the crash-report URL and the connectivity check. It listens on
 * 127.0.0.1 only and answers from the made-up catalogue in Catalogue.
 */
package stubserver;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

public class StubServer {

    private static final String[][] APPS = {
            {"com.example.pocketnotes", "Pocket Notes", "Taschennotizen", "Quick notes that stay on your phone.", "Schnelle Notizen, die auf dem Telefon bleiben."},
            {"com.example.tideclock", "Tide Clock", "Gezeitenuhr", "High and low water at a glance.", "Hoch- und Niedrigwasser auf einen Blick."},
            {"com.example.pixelgarden", "Pixel Garden", "Pixelgarten", "Grow a tiny garden, one pixel a day.", "Ein kleiner Garten, ein Pixel am Tag."}};

    private final HttpServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final Catalogue catalogue = new Catalogue();
    private final List<Map<String, String>> reports = Collections.synchronizedList(new ArrayList<Map<String, String>>());
    private final File reportDir;
    private final Gson gson = new Gson();

    private StubServer(int port, File reportDir) throws IOException {
        this.reportDir = reportDir;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(executor);
        server.start();
    }

    public static StubServer start(int port) throws IOException {
        return start(port, null);
    }

    /** Reports received are also appended, one JSON object a line, to reportDir/acra-reports.json. */
    public static StubServer start(int port, File reportDir) throws IOException {
        return new StubServer(port, reportDir);
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public List<Map<String, String>> reports() {
        synchronized (reports) {
            return new ArrayList<>(reports);
        }
    }

    public static void main(String[] args) throws IOException {
        StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089,
                args.length > 1 ? new File(args[1]) : null);
        System.out.println(s.baseUrl());
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getRawPath();
            Map<String, String> q = parseForm(ex.getRequestURI().getRawQuery());
            String host = ex.getRequestHeaders().getFirst("Host");
            String base = host != null ? "http://" + host : baseUrl();
            if ("POST".equals(ex.getRequestMethod()) && path.equals("/acrareport")) {
                receiveReport(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                send(ex, 200, "text/plain", "OK".getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/")) {
                send(ex, 200, "text/html", "<html><body>ok</body></html>".getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/search/sounds")) {
                sendJson(ex, Collections.singletonMap("collection", page(searchTracks(q.get("q"), base), q)));
            } else if (path.equals("/playlists.json")) {
                sendJson(ex, page(searchPlaylists(q.get("q"), base), q));
            } else if (path.startsWith("/explore/")) {
                sendJson(ex, Collections.singletonMap("tracks", page(explore(decode(path.substring(9)), base), q)));
            } else if (path.equals("/search/suggest")) {
                sendJson(ex, Collections.singletonMap("suggestions", suggest(q.get("q"), number(q.get("limit"), 10))));
            } else if (path.startsWith("/stream/") && catalogue.track(number(path.substring(8), -1)) != null) {
                send(ex, 200, "audio/mpeg", mp3(catalogue.track(number(path.substring(8), -1))));
            } else if (path.matches("/artwork/[^/]+\\.(jpg|png)")) {
                boolean jpg = path.endsWith(".jpg");
                send(ex, 200, jpg ? "image/jpeg" : "image/png", image(path.substring(9), jpg));
            } else if (path.equals("/apps/apps.php")) {
                sendJson(ex, Collections.singletonMap("apps", apps(base)));
            } else {
                send(ex, 404, "text/plain", ("Not found: " + path).getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private List<Object> searchTracks(String query, String base) {
        List<Object> out = new ArrayList<>();
        for (Catalogue.Track t : catalogue.tracks) {
            if (Catalogue.matches(t.text(), query == null ? "" : query)) {
                out.add(Catalogue.json(t, base));
            }
        }
        return out;
    }

    private List<Object> searchPlaylists(String query, String base) {
        List<Object> out = new ArrayList<>();
        for (Catalogue.Playlist p : catalogue.playlists) {
            String text = (p.title + " " + Catalogue.user(p.userId, base).get("username") + " " + p.genre).toLowerCase(Locale.ROOT);
            if (Catalogue.matches(text, query == null ? "" : query)) {
                out.add(Catalogue.json(p, base));
            }
        }
        return out;
    }

    /** One genre's tracks, or for "Popular Music" the most played tracks of all genres. */
    private List<Object> explore(String genre, String base) {
        List<Catalogue.Track> found = new ArrayList<>();
        boolean popular = Catalogue.genreKey(genre).equals("popularmusic");
        for (Catalogue.Track t : catalogue.tracks) {
            if (popular || Catalogue.genreKey(t.genre).equals(Catalogue.genreKey(genre))) {
                found.add(t);
            }
        }
        if (popular) {
            found.sort(Comparator.comparingLong((Catalogue.Track t) -> t.playbacks).reversed());
        }
        List<Object> out = new ArrayList<>();
        for (Catalogue.Track t : found) {
            out.add(Catalogue.json(t, base));
        }
        return out;
    }

    /** Titles and user names that start with the prefix or have a word that does. */
    private List<Object> suggest(String prefix, long limit) {
        String p = prefix == null ? "" : prefix.toLowerCase(Locale.ROOT).trim();
        List<Catalogue.Track> byPlays = new ArrayList<>(catalogue.tracks);
        byPlays.sort(Comparator.comparingLong((Catalogue.Track t) -> t.playbacks).reversed());
        Set<String> seen = new LinkedHashSet<>();
        List<Object> out = new ArrayList<>();
        for (int pass = 0; pass < 2; pass++) {
            for (Catalogue.Track t : byPlays) {
                String text = pass == 0 ? t.title : t.user();
                if (out.size() < limit && startsWord(text.toLowerCase(Locale.ROOT), p) && seen.add(text)) {
                    Map<String, Object> s = new LinkedHashMap<>();
                    s.put("query", text);
                    s.put("kind", pass == 0 ? "track" : "user");
                    s.put("id", pass == 0 ? t.id : t.userId);
                    s.put("score", t.playbacks);
                    out.add(s);
                }
            }
        }
        return out;
    }

    private static boolean startsWord(String text, String prefix) {
        return text.startsWith(prefix) || text.contains(" " + prefix);
    }

    private List<Object> apps(String base) {
        List<Object> out = new ArrayList<>();
        for (String[] a : APPS) {
            String img = base + "/artwork/" + a[0];
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("app_name", a[1]);
            m.put("app_desc", a[3]);
            m.put("app_pkg", a[0]);
            m.put("app_link", "market://details?id=" + a[0]);
            m.put("app_type", "app");
            m.put("banner", img + "-banner.png");
            m.put("ad_banner", img + "-ad.png");
            m.put("logo_link", img + "-logo.png");
            m.put("screen_shots", List.of(img + "-shot1.png", img + "-shot2.png"));
            m.put("lang_code", List.of("en", "de"));
            m.put("lang_app_name", List.of(a[1], a[2]));
            m.put("lang_app_desc", List.of(a[3], a[4]));
            out.add(m);
        }
        return out;
    }

    private void receiveReport(String body) throws IOException {
        Map<String, String> fields = parseForm(body);
        reports.add(fields);
        if (reportDir != null) {
            reportDir.mkdirs();
            synchronized (reports) {
                try (Writer w = new FileWriter(new File(reportDir, "acra-reports.json"), StandardCharsets.UTF_8, true)) {
                    w.write(gson.toJson(fields) + "\n");
                }
            }
        }
    }

    /** Silent MPEG-1 layer III frames (128 kbit/s, 44.1 kHz, mono), about a second per 38 frames. */
    static byte[] mp3(Catalogue.Track t) {
        // Stream length only loosely follows the track: 20 frames plus one per 10 seconds of
        // duration. A 200000 ms track gets 40 frames of 417 bytes, about one second of silence
        // instead of more than three minutes of audio.
        int frames = 20 + t.duration / 10000;
        byte[] out = new byte[frames * 417];
        for (int i = 0; i < frames; i++) {
            out[i * 417] = (byte) 0xFF;
            out[i * 417 + 1] = (byte) 0xFB;
            out[i * 417 + 2] = (byte) 0x90;
            out[i * 417 + 3] = (byte) 0xC0;
        }
        return out;
    }

    /** A 64x64 image in one colour computed from the name. */
    static byte[] image(String name, boolean jpg) throws IOException {
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((name.hashCode() & 0xFFFF) / 65536f, 0.6f, 0.8f) & 0xFFFFFF;
        for (int y = 0; y < 64; y++) {
            for (int x = 0; x < 64; x++) {
                img.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write(img, jpg ? "jpg" : "png", bytes);
        return bytes.toByteArray();
    }

    /** The limit/offset slice; a value that is not a number reads as the fallback. */
    private static List<Object> page(List<Object> all, Map<String, String> q) {
        int offset = (int) Math.min(number(q.get("offset"), 0), all.size());
        int limit = (int) number(q.get("limit"), 50);
        return new ArrayList<>(all.subList(offset, Math.min(all.size(), offset + limit)));
    }

    private static long number(String s, long fallback) {
        return s != null && s.matches("\\d+") ? Long.parseLong(s) : fallback;
    }

    private static Map<String, String> parseForm(String raw) {
        Map<String, String> map = new LinkedHashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (!pair.isEmpty()) {
                    map.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
                }
            }
        }
        return map;
    }

    private static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    private void sendJson(HttpExchange ex, Object body) throws IOException {
        send(ex, 200, "application/json; charset=utf-8", gson.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }
}
