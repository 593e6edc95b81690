/*
 * Drives SearchActivity's tabs against the server AndroidHost provides: a query typed in the
 * search box, or in a tab's SearchView, starts fetches whose pages of 20 fill that tab's list, and
 * scrolling to the end asks for the next page. Tabs are reached by paging search_pager and found
 * by class in the fragment manager; list and rows read the shown ListView and copy its adapter's
 * items. Replies arrive later, so checks wait on AndroidHost.settle for a row count. scrollToEnd
 * selects the last row, lays the window out and reports an idle scroll to the list's listener.
 */
package com.lantelor.play.music.player.fragment;

import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Looper;
import android.os.Parcel;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;

import com.lantelor.play.music.player.PlaylistActivity;
import com.lantelor.play.music.player.R;
import com.lantelor.play.music.player.SearchActivity;
import com.lantelor.play.music.player.model.PlayLists;
import com.lantelor.play.music.player.model.Suggestion;
import com.lantelor.play.music.player.model.Tracks;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import host.AndroidHost;
import host.HostedTest;
import unnamed.SuggestionAdapter;
import unnamed.SuggestionStore;
import unnamed.TracksAdapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The search screen's jobs, from its search box and tabs, against the stand-in server. */
public class SearchFragmentsTest extends HostedTest {

    ActivityController<SearchActivity> controller;
    SearchActivity activity;

    @Before
    public void prepare() throws Exception {
        // setup creates, starts and resumes the activity; the 100 ms settle lets the pager make
        // its first fragments before tab() looks for them.
        controller = Robolectric.buildActivity(SearchActivity.class).setup();
        activity = controller.get();
        AndroidHost.settle(100);
    }

    /** Its tabs unregister from the broadcasts, which outlive each test's application. */
    @After
    public void close() {
        controller.pause().stop().destroy();
    }

    <T extends Fragment> T tab(Class<T> cls) {
        // Returns the first fragment of the class, or null while the pager has not made that tab.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(f)) {
                return cls.cast(f);
            }
        }
        return null;
    }

    void showTab(int index) throws Exception {
        ((ViewPager) activity.findViewById(R.id.search_pager)).setCurrentItem(index);
        // Paging to a tab makes its fragment if it does not exist yet; the settle lets that finish
        // before tab() is called.
        AndroidHost.settle(100);
    }

    void submit(String query) {
        // Setting the text and firing IME_ACTION_SEARCH submits the box as the keyboard's search
        // key would, which starts the tracks tab's search.
        EditText box = (EditText) activity.findViewById(R.id.search_box);
        box.setText(query);
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    static ListView list(Fragment f) {
        return (ListView) f.getView().findViewById(R.id.songs_cards_list);
    }

    static List<Object> rows(ListView list) {
        List<Object> rows = new ArrayList<>();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            rows.add(list.getAdapter().getItem(i));
        }
        return rows;
    }

    static boolean matches(Tracks t, String query) {
        // The query must already be lowercase; title, uploader name and genre are joined with
        // spaces and lowercased, so a title "Hollow Days" matches "hollow". A track with no user
        // cannot be checked here.
        return (t.title + " " + t.user.username + " " + t.genre).toLowerCase(Locale.ROOT).contains(query);
    }

    /** Shows the list's last row, then lets the list come to rest there. */
    void scrollToEnd(ListView list) {
        View screen = activity.getWindow().getDecorView();
        // setSelection takes effect at layout, so each pass selects the last row and then measures
        // and lays out the window at a fixed 480 by 800; the second pass repeats it once the first
        // layout has made rows.
        for (int pass = 0; pass < 2; pass++) {
            list.setSelection(list.getAdapter().getCount() - 1);
            screen.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            screen.layout(0, 0, 480, 800);
        }
        // Sends SCROLL_STATE_IDLE straight to the list's scroll listener, as a scroll coming to
        // rest would.
        shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    @Test
    public void tracksTabListsMatchesAndTheNextPageOnScroll() throws Exception {
        submit("hollow");
        final SearchFragmentAll all = tab(SearchFragmentAll.class);
        // The first page brings 20 of the matches.
        assertTrue(AndroidHost.settle(() -> rows(list(all)).size() == 20, 10000));

        scrollToEnd(list(all));
        // 23 tracks match: page 2 holds the last 3
        assertTrue(AndroidHost.settle(() -> rows(list(all)).size() == 23, 10000));
        // Every row on both pages must match the query.
        for (Object row : rows(list(all))) {
            assertTrue(matches((Tracks) row, "hollow"));
        }
    }

    @Test
    public void downloadableTabListsOnlyDownloadableMatches() throws Exception {
        showTab(1);
        SearchFragmentDownloadable downloadable = tab(SearchFragmentDownloadable.class);
        // This tab takes its query through the action bar's SearchView; the item is expanded
        // first, then setQuery with submit true sends the query.
        MenuItemCompat.expandActionView(downloadable.searchItem);
        ((SearchView) MenuItemCompat.getActionView(downloadable.searchItem)).setQuery("hollow", true);

        assertTrue(AndroidHost.settle(() -> rows(list(downloadable)).size() > 0, 10000));
        // Read once the first rows appear; only downloadable matches from page 1 are shown.
        List<Object> rows = rows(list(downloadable));
        // of the first page's 20, those that are not downloadable are left out
        assertTrue(rows.size() < 20);
        for (Object row : rows) {
            assertTrue(((Tracks) row).downloadable && matches((Tracks) row, "hollow"));
        }
    }

    @Test
    public void playlistsTabListsMatchesAndOpensOne() throws Exception {
        // a search on the tracks tab first, then the playlists tab
        submit("rock");
        final SearchFragmentAll all = tab(SearchFragmentAll.class);
        assertTrue(AndroidHost.settle(() -> rows(list(all)).size() > 0, 10000));
        showTab(2);
        final SearchFragmentPlaylist playlists = tab(SearchFragmentPlaylist.class);
        // The playlists tab lists results for "rock", the query submitted on the tracks tab, and
        // two playlists with "Rock" in the title come back.
        assertTrue(AndroidHost.settle(() -> rows(list(playlists)).size() == 2, 10000));
        for (Object row : rows(list(playlists))) {
            assertTrue(((PlayLists) row).title.contains("Rock"));
        }
        PlayLists first = (PlayLists) rows(list(playlists)).get(0);

        list(playlists).performItemClick(null, 0, 0);
        // Clicking a playlist starts PlaylistActivity; the intent is written to a Parcel and read
        // back, so the playlist and its tracks must survive that round trip.
        Intent sent = shadowOf(activity).getNextStartedActivity();
        // as Android hands it on: through a Parcel
        Parcel parcel = Parcel.obtain();
        sent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        PlaylistActivity opened = Robolectric.buildActivity(PlaylistActivity.class,
                Intent.CREATOR.createFromParcel(parcel)).setup().get();
        parcel.recycle();

        // The opened screen's title must be the playlist's, and its tracks must match in order,
        // uploader names included.
        assertEquals(first.title, opened.getTitle().toString());
        List<Object> tracks = rows((ListView) opened.findViewById(R.id.playlist_tracks));
        assertEquals(first.tracks.size(), tracks.size());
        for (int i = 0; i < tracks.size(); i++) {
            Tracks t = (Tracks) tracks.get(i);
            assertEquals(first.tracks.get(i).title, t.title);
            assertEquals(first.tracks.get(i).user.username, t.user.username);
        }
    }

    @Test
    public void groupsTabListsTheNextPageOnScroll() throws Exception {
        submit("collection");
        // Groups is page 3; the query submitted from the box reaches it when shown.
        showTab(3);
        final SearchFragmentGroups groups = tab(SearchFragmentGroups.class);
        assertTrue(AndroidHost.settle(() -> rows(list(groups)).size() == 20, 10000));
        scrollToEnd(list(groups));
        // 22 playlists match: page 2 holds the last 2
        assertTrue(AndroidHost.settle(() -> rows(list(groups)).size() == 22, 10000));
    }

    /** A second scroll to the end before the page arrives asks once; a tab beside the word leaves the title whole. */
    @Test
    public void playlistTabsAskOncePerPageAndTitleTheQuery() throws Exception {
        submit("collection\t");
        // Groups, People and Mixs sit at pages 3, 4 and 5, each shown in turn.
        Class<?>[] tabs = {SearchFragmentGroups.class, SearchFragmentPeople.class, SearchFragmentMixs.class};
        for (int i = 0; i < tabs.length; i++) {
            showTab(3 + i);
            final Fragment f = tab(tabs[i].asSubclass(Fragment.class));
            assertTrue(AndroidHost.settle(() -> rows(list(f)).size() == 20, 10000));
            scrollToEnd(list(f));
            // Scrolls to the end twice in a row and then idles the main looper once, before the
            // next page has been delivered.
            scrollToEnd(list(f));
            shadowOf(Looper.getMainLooper()).idle();
            int asked = 0;
            // Counts every started service whose type extra is search_playlist_type; the check
            // expects exactly one.
            for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices()) {
                asked += "search_playlist_type".equals(sent.getStringExtra("type")) ? 1 : 0;
            }
            assertEquals(1, asked);
            assertTrue(AndroidHost.settle(() -> rows(list(f)).size() == 22, 10000));
            // For "collection\t" the action bar title reads "Collection ", capitalised, with the
            // tab gone and a space at the end.
            assertEquals("Collection ", String.valueOf(activity.getSupportActionBar().getTitle()));
        }
    }

    @Test
    public void searchActionExpandsTheSearchOnEveryTab() throws Exception {
        // The null at index 1 skips the downloadable tab; every other tab is paged to by its
        // index.
        Class<?>[] tabs = {SearchFragmentAll.class, null, SearchFragmentPlaylist.class,
                SearchFragmentGroups.class, SearchFragmentPeople.class, SearchFragmentMixs.class};
        for (int i = 0; i < tabs.length; i++) {
            if (tabs[i] == null) {
                continue;
            }
            showTab(i);
            // A RoboMenuItem with a SearchView as its action view is passed to
            // onOptionsItemSelected directly; the tab must return true and expand it.
            RoboMenuItem item = new RoboMenuItem(R.id.action_search);
            item.setActionView(new SearchView(activity));
            assertTrue(tab(tabs[i].asSubclass(Fragment.class)).onOptionsItemSelected(item));
            assertTrue(item.isActionViewExpanded());
        }
    }

    /** Whether the list, through its adapter, is told of a change. */
    static boolean[] listen(ListView list) {
        // A one-element array lets the anonymous observer set a flag that the caller reads after
        // the query.
        final boolean[] told = {false};
        list.getAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                told[0] = true;
            }
        });
        return told;
    }

    /** Each tab's new query empties its shown list and tells the list so. */
    @Test
    public void newQueryEmptiesTheShownList() throws Exception {
        // before any results came
        tab(SearchFragmentAll.class).onQueryTextSubmit("collection");
        // Submitted straight to the tracks tab, then a 200 ms settle before the other tabs are
        // shown.
        AndroidHost.settle(200);
        Class<?>[] tabs = {SearchFragmentPlaylist.class, SearchFragmentGroups.class,
                SearchFragmentPeople.class, SearchFragmentMixs.class};
        // Tabs 2 to 5 first load rows; a new query through each one's OnQueryTextListener must
        // clear the list and notify its observer at once, with no settle in between.
        for (int i = 0; i < tabs.length; i++) {
            showTab(2 + i);
            final Fragment f = tab(tabs[i].asSubclass(Fragment.class));
            assertTrue(AndroidHost.settle(() -> rows(list(f)).size() > 0, 10000));
            boolean[] told = listen(list(f));
            ((SearchView.OnQueryTextListener) f).onQueryTextSubmit("rock");
            assertTrue(rows(list(f)).isEmpty() && told[0]);
        }
        showTab(1);
        final SearchFragmentDownloadable downloadable = tab(SearchFragmentDownloadable.class);
        MenuItemCompat.expandActionView(downloadable.searchItem);
        SearchView search = (SearchView) MenuItemCompat.getActionView(downloadable.searchItem);
        // The downloadable tab's rows come from its SearchView; "rock" set the same way must clear
        // them at once and notify the list.
        search.setQuery("hollow", true);
        assertTrue(AndroidHost.settle(() -> rows(list(downloadable)).size() > 0, 10000));
        boolean[] told = listen(list(downloadable));
        search.setQuery("rock", true);
        assertTrue(rows(list(downloadable)).isEmpty() && told[0]);
    }

    @Test
    public void exploreBroadcastListsTheGenre() throws Exception {
        showTab(1);
        final SearchFragmentDownloadable downloadable = tab(SearchFragmentDownloadable.class);
        // A local broadcast of type 1003 with search_string "Rock" must make the downloadable tab
        // list tracks of that genre only.
        Intent explore = new Intent("com.radicallabs.download.activities.SearchFragment");
        explore.putExtra("type", 1003);
        explore.putExtra("search_string", "Rock");
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).sendBroadcast(explore);
        assertTrue(AndroidHost.settle(() -> rows(list(downloadable)).size() > 0, 10000));
        for (Object row : rows(list(downloadable))) {
            assertEquals("Rock", ((Tracks) row).genre);
        }
    }

    /** A list narrowed by its filter comes back whole when the filter is widened or cleared. */
    @Test
    public void filtersWidenAgain() throws Exception {
        // Two suggestions, "ab" and "ac", and two tracks, of which only the first is downloadable.
        ArrayList<Suggestion> typed = new ArrayList<>();
        ArrayList<Tracks> found = new ArrayList<>();
        for (String q : new String[]{"ab", "ac"}) {
            Suggestion s = new Suggestion();
            s.query = q;
            typed.add(s);
            Tracks t = new Tracks();
            t.downloadable = q.equals("ab");
            found.add(t);
        }
        SuggestionAdapter suggestions = new SuggestionAdapter(activity, 0, typed);
        // Filtering publishes later, hence the settles; "ab" keeps one, then the wider "a" must
        // bring both back, so each filter starts from the full list rather than the last result.
        suggestions.getFilter().filter("ab");
        assertTrue(AndroidHost.settle(() -> suggestions.getCount() == 1, 5000));
        suggestions.getFilter().filter("a");
        assertTrue(AndroidHost.settle(() -> suggestions.getCount() == 2, 5000));

        TracksAdapter tracks = new TracksAdapter(activity, 0, found);
        // The "downloadable" constraint keeps the one downloadable track; the empty constraint
        // must restore both.
        tracks.getFilter().filter("downloadable");
        assertTrue(AndroidHost.settle(() -> tracks.getCount() == 1, 5000));
        tracks.getFilter().filter("");
        assertTrue(AndroidHost.settle(() -> tracks.getCount() == 2, 5000));
    }

    @Test
    public void typingShowsAndStoresSuggestionsOnce() throws Exception {
        EditText box = (EditText) activity.findViewById(R.id.search_box);
        final ListView suggestions = (ListView) activity.findViewById(R.id.suggestion_list);
        // Typing "hol" fetches suggestions; each shown one contains "hol", and SuggestionStore
        // must hold the same list in the same order.
        box.setText("hol");
        assertTrue(AndroidHost.settle(() -> suggestions.getVisibility() == View.VISIBLE, 10000));
        List<Object> shown = rows(suggestions);
        assertTrue(shown.size() > 0);
        for (Object s : shown) {
            assertTrue(((Suggestion) s).query.toLowerCase(Locale.ROOT).contains("hol"));
        }
        assertEquals(shown, SuggestionStore.loadSuggestions());

        final Object before = suggestions.getAdapter();
        box.setText("hol");
        // A new adapter is the sign that the second fetch for the same text has been applied.
        assertTrue(AndroidHost.settle(() -> suggestions.getAdapter() != before, 10000));
        // the same suggestions again are kept once
        assertEquals(shown, SuggestionStore.loadSuggestions());

        // Clicking suggestion 0 puts its query in the box and runs the search on the tracks tab.
        suggestions.performItemClick(null, 0, 0);
        final SearchFragmentAll all = tab(SearchFragmentAll.class);
        assertTrue(AndroidHost.settle(() -> rows(list(all)).size() > 0, 10000));
        assertEquals(((Suggestion) shown.get(0)).query, box.getText().toString());
    }
}
