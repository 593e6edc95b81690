/*
 * Shows paged track search results in whichever list or grid the layout provides, and asks the
 * host SearchActivity for more results when the user scrolls to the last row or submits a query.
 * Results arrive as local broadcasts to SearchReceiver, which hands them to addSearchResults. That
 * method merges them into songs without duplicates, builds the TracksAdapter, animation and
 * native-ads adapter chain the first time, and saves the list through TrackStore. Search state is
 * shared with the activity through MusicStore prefs: CURRENT_QUERY, search_type and CURRENT_INDEX.
 * The isSearching flag blocks repeated page requests until a broadcast arrives or the fragment
 * resumes.
 */
package com.lantelor.play.music.player.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Toast;

import com.ironsource.mobilcore.MobileCore;
import com.ironsource.mobilcore.NativeAdsAdapter;
import com.lantelor.play.music.player.App;
import com.lantelor.play.music.player.R;
import com.lantelor.play.music.player.SearchActivity;
import com.lantelor.play.music.player.model.Tracks;

import java.io.File;
import java.util.ArrayList;

import org.acra.ACRA;

import unnamed.AppConfig;
import android.support.v4.content.LocalBroadcastManager;
import com.nhaarman.listviewanimations.swinginadapters.prepared.SwingBottomInAnimationAdapter;
import android.support.v4.view.MenuItemCompat;
import unnamed.MusicStore;
import unnamed.TracksAdapter;
import unnamed.TrackStore;

public class SearchFragmentAll extends BaseFragment implements SearchView.OnQueryTextListener {

    View rootView;
    int currentPage = 1;
    GridView gridView;
    ListView listView;
    int itemLayoutId = R.layout.search_result_item;
    /**
     * Created in onActivityCreated, registered in onResume and unregistered in onPause, so
     * broadcasts are handled only while the fragment is resumed.
     */
    SearchFragmentAll.SearchReceiver receiver;
    File downloadDir;
    String cachePath;
    String logTag = "CallDownloadManager";
    /**
     * Stays null until the first non-empty batch of results, and is rebuilt whenever
     * addSearchResults decides the list has started over.
     */
    public TracksAdapter trackAdapter;
    public SwingBottomInAnimationAdapter adWrapperAdapter;
    /**
     * Backing list handed directly to TracksAdapter and mutated in place, so clearing or appending
     * here changes what the adapter shows. It is also sent with item clicks, saved in instance
     * state and persisted through TrackStore.
     */
    public ArrayList<Tracks> songs = new ArrayList<Tracks>();
    int retryCount = 0;
    private SearchView searchView;
    boolean pendingLoad = false;
    Boolean isExploring = false;
    Boolean isRefreshing = false;
    /**
     * Query for which the end-of-results toast was last shown, so that toast appears once per
     * query.
     */
    String lastQuery = "";
    /**
     * Set when a page request goes out; cleared by onResume and by every accepted broadcast, so
     * the scroll listener can ask for the next page again.
     */
    boolean isSearching = false;
    MenuItem searchMenuItem;
    Handler handler = null;
    boolean isFirstLoad = false;
    public int pageCount = 0;
    String currentQuery = "";
    int searchCount = 0;
    private boolean searchClosed = true;
    /**
     * Set only after registration succeeds, so onPause never unregisters a receiver that was not
     * registered.
     */
    private boolean receiverRegistered = false;
    int explorePage = 0;

    NativeAdsAdapter nativeAdsAdapter;

    private boolean menuVisible = false;
    int addCount = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.activity_search, container, false);
        // Initialises the native ad unit each time the view is created, before any adapter chain
        // can be built.
        MobileCore.init(getActivity(), "YOUR_MOBILECORE_DEV_HASH", MobileCore.LOG_TYPE.PRODUCTION,
                MobileCore.AD_UNITS.NATIVE_ADS);
        MobileCore.setNativeAdsBannerSupport(true);
        // Keeps this instance, and fields such as songs and the adapters, across configuration
        // changes, while the views are inflated again.
        setRetainInstance(true);

        setRootView(rootView);

        // The layout supplies either a list or a grid; the grid is looked up only when no list
        // exists, and later code picks the view by testing listView for null.
        listView = (ListView) rootView.findViewById(R.id.songs_cards_list);
        if (listView == null) {
            gridView = (GridView) rootView.findViewById(R.id.songs_cards_grid);
        }

        AdapterView.OnItemClickListener item_listener =
                new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
                        AppConfig.log("list item clicked");
                        Intent intent = new Intent(getActivity(), PlayerFragment.class);
                        // Passes the whole result list plus the clicked position, so the receiver
                        // can step through the list from that track.
                        intent.putParcelableArrayListExtra("data", songs);
                        intent.putExtra("index", pos);
                        getActivity().startActivity(intent);
                    }
                };


        if (listView != null) {
            listView.setOnItemClickListener(item_listener);
        } else {
            gridView.setOnItemClickListener(item_listener);
        }


        AbsListView.OnScrollListener listener = new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Only the idle state acts, so a page is requested once scrolling stops rather
                // than on every scroll frame.
                switch (scrollState) {
                    case SCROLL_STATE_IDLE:
                        // Last item fully visible: request the next page
                        if (view
                                .getLastVisiblePosition() == view.getAdapter().getCount() - 1 &&
                                view.getChildAt(view.getChildCount() - 1).getBottom() <= view.getHeight()) {
                            saveScrollPosition(view);
                        }
                        break;
                    case SCROLL_STATE_FLING:
                        break;
                    case SCROLL_STATE_TOUCH_SCROLL:
                        break;
                }

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        };


        if (listView != null) {
            listView.setOnScrollListener(listener);
        } else {
            gridView.setOnScrollListener(listener);
        }

        return rootView;
    }

    /**
     * Records the last visible row in the list_index pref and asks the activity for the next page.
     * The isSearching guard makes repeated idle events at the bottom send a single request until
     * the flag is cleared. The request is posted to a Handler, so it runs after the current scroll
     * callback returns.
     */
    private void saveScrollPosition(AbsListView view) {
        if (isSearching) return;
        isSearching = true;
        AppConfig.log("list view scroll called");
        final int currentIndex = view.getLastVisiblePosition();
        MusicStore.getInstance().setIntPref("list_index", currentIndex);

        Handler handler = new Handler();
        final Runnable r = new Runnable() {
            public void run() {
                ((SearchActivity) getActivity()).requestResults();
            }
        };

        handler.post(r);
    }

    /**
     * Delegates to the host activity, which must be a SearchActivity or the cast fails.
     */
    public void setProgressVisible(boolean setVisible) {

        if (setVisible == true) {
            ((SearchActivity) getActivity()).showProgress();
        } else {
            ((SearchActivity) getActivity()).hideProgress();
        }
    }

    /**
     * Reports a network only when an active network exists and is both connected and available;
     * the application context is used, so this works even when the fragment is detached.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager cm =
                (ConnectivityManager) App.appContext.getSystemService(Context.CONNECTIVITY_SERVICE);

        return cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnected() && cm.getActiveNetworkInfo().isAvailable();


    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        updateTitle();
        // Restores the list saved by onSaveInstanceState under the same songsList key.
        if (savedInstanceState != null) {
            songs = savedInstanceState.getParcelableArrayList("songsList");
            AppConfig.log("retaining state songlist size :" + songs.size());

        }

        receiver = new SearchFragmentAll.SearchReceiver();
        if (isNetworkAvailable() && (songs.size() == 0)) {
        } else if (!isNetworkAvailable()) {

            if (songs.size() > 0) {
            }

        }
        // Without this, onOptionsItemSelected would not be called for the search item.
        setHasOptionsMenu(true);
    }



    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        AppConfig.log("saving state songlist size :" + songs.size());
        outState.putParcelableArrayList("songsList", songs);
    }


    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
    }


    @Override
    public void onResume() {
        super.onResume();
        isSearching = false;
        AppConfig.log("saerchfragment on resume called");

        // A failure here is only reported silently through ACRA; receiverRegistered then stays
        // false, so onPause skips unregistering.
        try {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.radicallabs.download.activities.SearchFragment");
            LocalBroadcastManager.getInstance(App.appContext).registerReceiver(receiver, intentFilter);
            AppConfig.log("searchReceiver Registered");
            receiverRegistered = true;
        } catch (Exception e) {
            AppConfig.log("exception in registering receiver");
            ACRA.getErrorReporter().handleSilentException(e);

        }

        // Reloads the persisted tracks each time the fragment resumes. Duplicates are skipped in
        // addSearchResults, so a retained list is not doubled.
        addSearchResults(TrackStore.loadTracks());

        downloadDir = new File(App.getDownloadDirectory(getActivity().getApplicationContext()));
        cachePath = App.getDownloadDirectory(getActivity().getApplicationContext());

    }


    @Override
    public void onPause() {
        super.onPause();
        if (receiverRegistered) {
            receiverRegistered = false;
            LocalBroadcastManager.getInstance(App.appContext).unregisterReceiver(receiver);
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean retVal = true;
        switch (item.getItemId()) {
            // Expands the search action view and marks search as open. On platforms older than
            // Honeycomb, the system search dialog is also requested.
            case R.id.action_search:
                searchMenuItem = item;

                searchClosed = false;
                AppConfig.log("search view closed", "search view item selected i:" + searchCount++);
                if (searchView != null) {
                    searchView.onActionViewExpanded();
                } else {
                    MenuItemCompat.expandActionView(searchMenuItem);
                }

                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                    getActivity().onSearchRequested();
                }

                break;
            default:
                retVal = super.onOptionsItemSelected(item);
                break;
        }


        return retVal;
    }


    /**
     * Starts a new text search. It empties the list and refreshes the adapter, then stores the
     * query, search type 1001 and page index 1. Afterwards it asks the activity for results, and
     * the receiver's type 11 handler appends them and advances the index. The keyboard is hidden
     * only while the window has focus, and returning true marks the submit as handled.
     */
    @Override
    public boolean onQueryTextSubmit(String query) {

        songs.clear();
        if (trackAdapter != null) trackAdapter.notifyDataSetChanged();

        MusicStore.getInstance().setStringPref("CURRENT_QUERY", query);
        MusicStore.getInstance().setIntPref("search_type", 1001);
        MusicStore.getInstance().setIntPref("CURRENT_INDEX", 1);


        AppConfig.log("QueryTextSubmit called");
        ((SearchActivity) getActivity()).requestResults();


        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (getActivity().hasWindowFocus()) {
            imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
        }

        return true;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Returning false leaves typing to the SearchView's default handling; nothing is searched
        // until submit.
        return false;
    }

    @Override
    public void setMenuVisibility(boolean visible) {
        super.setMenuVisibility(visible);
        // The flag is only ever set to true here, never back to false.
        if (visible) {
            menuVisible = visible;
        }
    }

    @Override
    public int getTitleResId() {
        // Looks the app_name string up by name at runtime; getIdentifier returns 0 if no such
        // resource exists.
        return getActivity().getResources().getIdentifier("app_name", "string", getActivity().getPackageName());
    }

    /**
     * Empty input shows the search-completed toast, but only when CURRENT_QUERY differs from
     * lastQuery, so a second empty page for the same query stays silent. Non-empty input appends
     * every track not already present, judged by Tracks.equals.
     */
    private void addSearchResults(ArrayList<? extends Tracks> songsResult) {
        AppConfig.log("received list" + songsResult.size());
        AppConfig.log("songlist size" + songs.size());
        AppConfig.log("count " + addCount++);

        if (songsResult.size() == 0) {
            String currentQuery = MusicStore.getInstance().getStringPref("CURRENT_QUERY", "");
            if (!lastQuery.equals(currentQuery)) {
                lastQuery = currentQuery;
                Toast.makeText(getActivity(), getString(R.string.search_completed), Toast.LENGTH_LONG).show();
            }
        } else if (songsResult.size() > 0) {

            for (int i = 0; i < songsResult.size(); i++) {
                if (!songs.contains(songsResult.get(i))) {
                    songs.add(songsResult.get(i));
                }
            }


            AppConfig.log("songslist size after adding" + songs.size());
            // Rebuilds the chain when no adapter exists or when the list holds exactly the new
            // batch. Example: after a submit empties the list, 20 results give 20 == 20 and a
            // fresh chain is built. A second page of 20 gives 40 != 20, so the existing adapter is
            // only notified.
            if ((trackAdapter == null) || (songs.size() == songsResult.size())) {

                if (songs.size() > 0) {


                    trackAdapter
                            = new TracksAdapter(
                            getActivity(),
                            R.layout.search_result_item,
                            songs
                    );

                    // Chain order is TracksAdapter, then SwingBottomInAnimationAdapter, then the native ads
                    // adapter on the view. If building the ads adapter returns null, the view
                    // keeps its previous adapter.
                    adWrapperAdapter = new SwingBottomInAnimationAdapter(trackAdapter);

                    if (listView != null) {


                        // Gives the animation adapter the view whose rows it animates; the grid
                        // branch below does the same for the grid.
                        adWrapperAdapter.setAbsListView(listView);
                        nativeAdsAdapter = MobileCore.buildNativeAdsAdapter(getActivity(),
                                adWrapperAdapter, R.layout.ad_item_search_list);
                        if (nativeAdsAdapter != null) {
                            // First ad position and spacing between ads come from AppConfig.
                            nativeAdsAdapter.setAdsFrequency(AppConfig.adsFirstPosition, AppConfig.adsFrequency);
                            listView.setAdapter(nativeAdsAdapter);
                        }


                    } else {

                        adWrapperAdapter.setAbsListView(gridView);
                        nativeAdsAdapter = MobileCore.buildNativeAdsAdapter(getActivity(),
                                adWrapperAdapter, R.layout.ad_item_search_list);
                        if (nativeAdsAdapter != null) {
                            nativeAdsAdapter.setAdsFrequency(AppConfig.adsFirstPosition, AppConfig.adsFrequency);
                            gridView.setAdapter(nativeAdsAdapter);
                        }
                    }
                }

            }

            // Notifies through the wrapper so the whole chain refreshes, then persists the full
            // merged list for onResume to reload.
            if (songs.size() > 0) {
                adWrapperAdapter.notifyDataSetChanged();
                TrackStore.saveTracks(songs);
            }


        }


    }

    /**
     * Runs each accepted broadcast on the main thread, as LocalBroadcastManager delivers there.
     * Before dispatching on type, every broadcast with the matching action hides progress and
     * clears isSearching.
     */
    public class SearchReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            handleIntent(intent);

        }

        private void handleIntent(Intent intent) {
            if (intent == null) {
                return;
            }

            // Drops broadcasts for any other action; only the action registered in onResume is
            // handled.
            if (!intent.getAction().equals("com.radicallabs.download.activities.SearchFragment")) {
                return;
            }

            // A missing type reads as -1, which matches no case.
            int type = intent.getIntExtra("type", -1);

            setProgressVisible(false);
            isSearching = false;

            switch (type) {
                case 11:

                    // On success, empty pages are not passed to addSearchResults, so its
                    // end-of-results toast is not shown from this path. CURRENT_INDEX still
                    // advances by one, for example from 1 to 2, on every successful response.
                    boolean result = intent.getBooleanExtra("status", false);

                    if (result) {
                        AppConfig.log("calling initCards from receiver");
                        ArrayList<Tracks> songsResult = intent.getParcelableArrayListExtra("result");
                        if (songsResult.size() > 0) {
                            addSearchResults(songsResult);

                        }

                        MusicStore.getInstance().setIntPref("CURRENT_INDEX", MusicStore.getInstance().getIntPref("CURRENT_INDEX", 1) + 1);


                    } else {
                        if (songs.size() > 0) {
                        }
                    }
                    break;

                case 10:

                    // A non-empty query triggers a new request and empties the current list;
                    // invalidating the adapter makes the views drop their rows.
                    String query = intent.getStringExtra("search_string");
                    AppConfig.log("searchReceiver intent received with query" + query);

                    if (!query.equals("")) {
                        ((SearchActivity) getActivity()).requestResults();
                        if (songs.size() > 0) {
                            songs.clear();
                            trackAdapter.notifyDataSetInvalidated();
                        }
                    }
                    break;


                case 13:
                    String songTitle = intent.getStringExtra("song_title");
                    String songUrl = intent.getStringExtra("song_url");
                    int songPosition = intent.getIntExtra("song_pos", 0);
                    break;

                // Explore request: the term arrives in search_string, and an empty term is
                // ignored.
                case 1003:

                    String exploreQuery = intent.getStringExtra("search_string");
                    AppConfig.log("searchReceiver intent received with query" + exploreQuery);

                    if (!exploreQuery.equals("")) {
                        // Explore stores its term as the query (the explore URL takes its category
                        // from it), switches the search type, and restarts paging at 1.
                        MusicStore.getInstance().setStringPref("CURRENT_QUERY", exploreQuery);
                        MusicStore.getInstance().setIntPref("search_type", 1003);
                        MusicStore.getInstance().setIntPref("CURRENT_INDEX", 1);

                        AppConfig.log("explore requestr sent");
                        ((SearchActivity) getActivity()).requestResults();
                    }
                    break;
            }


        }
    }


}
