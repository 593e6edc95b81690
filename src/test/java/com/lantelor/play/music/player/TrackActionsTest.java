/*
 * Tests the action dialog that a track row opens in the Charts tab, checking what each entry does
 * to MusicService's queue, to the latest-played store and to the share intents. openGenre starts
 * MainActivity on tab 3, clicks the first genre and waits until the chart's searchList holds more
 * than two tracks. dialogFor opens a row's dialog by clicking the view the adapter builds for that
 * row and checks the dialog's title; pick then clicks one entry and lets the service settle
 * through pass.
 */
package com.lantelor.play.music.player;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.view.ContextThemeWrapper;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lantelor.play.music.player.fragment.ChartFragment;
import com.lantelor.play.music.player.model.Tracks;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import host.AndroidHost;
import unnamed.LatestStore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The dialog of a track row in the Charts tab, after a genre is opened. */
@RunWith(RobolectricTestRunner.class)
public class TrackActionsTest extends PlayerTestBase {

    MainActivity activity;
    ListView rows;

    @Before
    public void openGenre() throws Exception {
        // Page 3 of main_pager is the one that holds ChartFragment.
        activity = main(3);
        ChartFragment chart = fragment(activity, ChartFragment.class);
        ((ListView) chart.getView().findViewById(R.id.lv_main)).performItemClick(null, 0, 0);
        rows = chart.searchList;
        // At least three rows are needed because the tests use rows 0, 1 and 2.
        assertTrue(AndroidHost.settle(() -> rows.getAdapter() != null && rows.getAdapter().getCount() > 2, 10000));
    }

    ListAdapter dialogFor(int row) {
        // The row view is built outside the list and clicked; its click listener opens the dialog,
        // found afterwards as ShadowDialog's latest.
        rows.getAdapter().getView(row, null, rows).performClick();
        TextView title = (TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.title);
        assertTrue(title.isShown() && title.getText().toString().equals(track(row).title));
        return ((ListView) ShadowDialog.getLatestDialog().findViewById(com.app.ads.R.id.list)).getAdapter();
    }

    void pick(int row, int entry) throws Exception {
        dialogFor(row);
        ListView entries = (ListView) ShadowDialog.getLatestDialog().findViewById(com.app.ads.R.id.list);
        entries.performItemClick(null, entry, 0);
        pass();
    }

    Tracks track(int row) {
        return (Tracks) rows.getAdapter().getItem(row);
    }

    @Test
    public void playAllQueuesTheListAndRecordsItInLatest() throws Exception {
        // Entry 0 on row 1 plays all: the queue takes every listed track and starts from index 0,
        // not from the clicked row.
        pick(1, 0);
        int n = rows.getAdapter().getCount();
        assertEquals(n, service().getItems().size());
        assertEquals(0, service().getIndex());
        assertTrue(service().isPlaying());
        assertEquals(n, LatestStore.getLatest().size());

        // the light theme's dialogs show their titles too
        Resources.Theme theme = activity.getResources().newTheme();
        theme.applyStyle(R.style.AppThemeLight, true);
        Dialog light = new Dialog(new ContextThemeWrapper(activity, theme));
        light.setTitle("Light");
        light.show();
        assertTrue(light.findViewById(android.R.id.title).isShown());
    }

    @Test
    public void entriesPlayQueueShareOrDownloadOneTrack() throws Exception {
        pick(0, 2); // play this
        assertEquals(1, service().getItems().size());
        assertEquals(track(0).title, service().getTitle());
        pick(1, 3); // play next
        pick(2, 4); // enqueue this
        pick(2, 1); // enqueue all
        int n = rows.getAdapter().getCount();
        // Play this leaves one item, play next puts row 1 after it, enqueue this appends row 2 and
        // enqueue all appends the whole list: 3 + n items, rows 0 to 2 first, with row 0 still the
        // one playing.
        assertEquals(3 + n, service().getItems().size());
        for (int i = 0; i < 3; i++)
            assertEquals(track(i), service().getItems().get(i).track);
        assertEquals(track(0).title, service().getTitle());
        assertTrue(service().isPlaying());
        assertEquals(n, LatestStore.getLatest().size());

        // Two handlers for plain-text sends, one in the email package, so the share entry's
        // chooser carries both a general intent and an email intent to inspect.
        ResolveInfo chat = new ResolveInfo();
        chat.activityInfo = new ActivityInfo();
        chat.activityInfo.packageName = "org.example.chat";
        chat.activityInfo.name = "Share";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), chat);
        ResolveInfo email = new ResolveInfo();
        email.activityInfo = new ActivityInfo();
        email.activityInfo.packageName = "com.android.email";
        email.activityInfo.name = "Compose";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), email);
        pick(0, 5);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        String text = chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.contains(track(0).title) && text.endsWith(track(0).permalink_url));
        // the email body reads as plain text
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The email intent may be the chooser's main intent or its first initial intent; this
        // takes whichever names the email package.
        if (!"com.android.email".equals(mail.getPackage()))
            mail = (Intent) chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
        text = mail.getStringExtra(Intent.EXTRA_TEXT);
        // In the email text a newline comes right before the permalink.
        assertTrue(text, text.contains(track(0).title) && text.endsWith("\n" + track(0).permalink_url));

        for (int row = 0; row < 3; row++) {
            ListAdapter entries = dialogFor(row);
            // Each dialog lists six entries, plus a seventh, "Download", at the end only for
            // downloadable tracks.
            assertEquals(track(row).downloadable ? 7 : 6, entries.getCount());
            assertEquals(track(row).downloadable, "Download".equals(entries.getItem(entries.getCount() - 1)));
        }
    }
}
