/*
 * Robolectric tests of downloading a track, end to end and on an HTTP error. The first opens
 * MainActivity on its charts tab, picks a genre, and taps the first downloadable track. It chooses
 * Download in the track's dialog and waits until App.activeDownloadIds is empty. It then checks
 * the saved bytes against the stream, the DownloadStore entry, the notification and the media
 * scan, and taps again to show that a track already on disk is not fetched twice. The second calls
 * TracksAdapter.downloadTrack directly with a URL that answers 404 and checks the error status,
 * the notification text and an empty download directory.
 */
package unnamed;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.lantelor.play.music.player.App;
import com.lantelor.play.music.player.MainActivity;
import com.lantelor.play.music.player.R;
import com.lantelor.play.music.player.fragment.ChartFragment;
import com.lantelor.play.music.player.model.Item;
import com.lantelor.play.music.player.model.Tracks;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.Collections;

import host.AndroidHost;
import host.HostedTest;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class DownloadTrackTest extends HostedTest {

    /**
     * Both tests read the notification posted under id 1, where download progress and the final
     * "No Downloads" text appear.
     */
    private static CharSequence notificationText(Context context) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(shadowOf(nm).getNotification(1)).getContentText();
    }

    /** Charts tab, a genre, a downloadable track's dialog, Download. */
    @Test
    public void downloadFromChartsTab() throws Exception {
        // An "index" extra of 3 opens MainActivity on the same pager page that the menu's entry
        // 103 selects.
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("index", 3)).setup().get();
        AndroidHost.settle(300);
        ChartFragment charts = null;
        // The last ChartFragment among the added fragments is used; if none is found, the next
        // line throws.
        for (Object f : main.getSupportFragmentManager().getFragments())
            if (f instanceof ChartFragment) charts = (ChartFragment) f;
        ((ListView) charts.getView().findViewById(R.id.lv_main)).performItemClick(null, 0, 0);
        // The genre click fills searchList asynchronously, so the next line waits until its
        // adapter has at least one row.
        ListView list = charts.searchList;
        assertTrue(AndroidHost.settle(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0, 20000));
        ListAdapter rows = list.getAdapter();
        // Rows that are not downloadable are skipped; if there are none, getItem runs past the end
        // and throws.
        int pos = 0;
        while (!((Tracks) rows.getItem(pos)).downloadable) pos++;
        Tracks track = (Tracks) rows.getItem(pos);
        // Tapping the row opens the dialog whose row 6 is the Download action.
        rows.getView(pos, null, list).performClick();
        ((ListView) ShadowDialog.getLatestDialog().findViewById(com.app.ads.R.id.list)).performItemClick(null, 6, 0);
        // The expected text is the downloading string, the count 1 and the songs string joined
        // with no separator.
        assertEquals(main.getString(R.string.downloading) + 1 + main.getString(R.string.songs), notificationText(main));

        // A download counts as finished once its id has left activeDownloadIds.
        assertTrue(AndroidHost.settle(() -> App.activeDownloadIds.isEmpty(), 20000));
        // The file name is the sanitized track title plus ".mp3" inside the app's download
        // directory.
        File file = new File(App.getDownloadDirectory(main), AppUtils.sanitizeName(track.title + ".mp3"));
        // The stream is fetched again so that the saved file can be compared with it byte for
        // byte.
        try (InputStream in = new URL(track.stream_url).openStream()) {
            assertArrayEquals(in.readAllBytes(), java.nio.file.Files.readAllBytes(file.toPath()));
        }
        Item item = DownloadStore.getItems().get(0);
        assertEquals(track.id, item.id);
        assertEquals(1, item.status);
        assertEquals("No Downloads", notificationText(main));
        // Exactly one path, the new file, was handed to the media scanner.
        assertEquals(Collections.singleton(file.getPath()), ShadowMediaScannerConnection.getSavedPaths());

        // downloaded before: its file is found, so no second download starts
        rows.getView(pos, null, list).performClick();
        ((ListView) ShadowDialog.getLatestDialog().findViewById(com.app.ads.R.id.list)).performItemClick(null, 6, 0);
        // The file from the first download is found, so the second tap adds no id.
        assertTrue(App.activeDownloadIds.isEmpty());
    }

    /** A non-2xx answer: error status in DownloadStore, notification updated, no file left. */
    @Test
    public void httpErrorMarksDownloadFailed() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Tracks track = new Tracks();
        // The string id "999999" is tracked as the long 999999 in activeDownloadIds and as the key
        // in DownloadRegistry.tasks.
        track.id = "999999";
        track.title = "Lost Song";
        track.downloadable = true;
        track.stream_url = AndroidHost.server.baseUrl() + "/stream/999999";
        new TracksAdapter(app, 0, null).downloadTrack(track);
        // The id is registered before downloadTrack returns, while the transfer itself finishes
        // later.
        assertEquals(Collections.singletonList(999999L), App.activeDownloadIds);

        assertTrue(AndroidHost.settle(() -> App.activeDownloadIds.isEmpty(), 20000));
        // The task recorded for the id ends with a failure whose message carries the HTTP status.
        assertEquals("http error code: 404", DownloadRegistry.tasks.get(999999L).get().getMessage());
        Item item = DownloadStore.getItems().get(0);
        assertEquals(9, item.status);
        // A failed item keeps "-" as its size.
        assertEquals("-", item.size);
        assertEquals("No Downloads", notificationText(app));
        // No partial file remains in the download directory.
        assertEquals(0, new File(App.getDownloadDirectory(app)).list().length);
    }
}
