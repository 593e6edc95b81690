/*
 * Shows playlist search results in a list or grid, fetched page by page through a background
 * service and delivered back as local broadcasts. onResume registers PlayListReceiver and starts
 * SongDownloadService with the activity's search URL. The receiver appends each loaded page to the
 * shared playlists list and advances the CURRENT_INDEX preference. Scrolling to the end calls
 * doSearch again for the next page, with isLoading blocking repeat requests until a reply arrives.
 * Query submission and explore requests reset the MusicStore search preferences before searching.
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
import com.lantelor.play.music.player.PlaylistActivity;
import com.lantelor.play.music.player.R;
import com.lantelor.play.music.player.SearchActivity;
import com.lantelor.play.music.player.SongDownloadService;
import com.lantelor.play.music.player.model.PlayLists;

import java.io.File;
import java.util.ArrayList;

import org.acra.ACRA;

import unnamed.AppConfig;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.MenuItemCompat;
import unnamed.MusicStore;
import unnamed.PlayListsAdapter;
import com.nhaarman.listviewanimations.swinginadapters.prepared.SwingBottomInAnimationAdapter;

/**
 * Fragment that listens for search submissions from the SearchView and renders PlayLists results
 * wrapped in an animation adapter and a native-ads adapter.
 */
public class SearchFragmentPlaylist extends BaseFragment implements SearchView.OnQueryTextListener {


    /**
     * Built over the playlists list itself, so adding to playlists and notifying the wrapper is
     * enough to show new rows.
     */
    public PlayListsAdapter resultsAdapter;
    /**
     * Animation layer between resultsAdapter and the ads adapter; appendPlaylists notifies this
     * one after each batch.
     */
    public SwingBottomInAnimationAdapter wrappedAdapter;
    ListView listView;
    GridView gridView;
    PlayListReceiver playListReceiver;
    NativeAdsAdapter adsAdapter;
    int pageNumber = 1;
    View rootView;
    int itemLayoutId = R.layout.search_result_item;
    String logTag = "CallDownloadManager";
    String storagePath;
    File storageDir;
    MenuItem searchMenuItem;
    /**
     * Holds every result shown, in arrival order and without duplicates. It is saved and restored
     * under the "songsList" key and passed by index to PlaylistActivity on click.
     */
    public ArrayList<PlayLists> playlists = new ArrayList<PlayLists>();
    int offset = 0;
    boolean pendingLoad = false;
    Boolean hasMore = false;
    /**
     * Set while a next-page request is outstanding; cleared by any search broadcast and on resume,
     * so one scroll to the end triggers at most one request.
     */
    Boolean isLoading = false;
    /**
     * Query for which the "search completed" toast was last shown, used to show it only once per
     * query.
     */
    String lastQuery = "";
    boolean hasLoaded = false;
    Handler handler = null;
    boolean searchPending = false;
    public int resultCount = 0;
    String queryText = "";
    int searchClickCount = 0;
    private SearchView searchView;
    private boolean searchViewClosed = true;
    /**
     * Tracks registration so onPause unregisters only what onResume actually registered.
     */
    private boolean receiverRegistered = false;
    int doSearchCount = 0;
    /**
     * Only ever set to true, in setMenuVisibility.
     */
    private boolean visibleToUser = false;
    int addCount = 0;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.activity_search, container, false);
        // Native ads must be initialised here before appendPlaylists builds the ads adapter with
        // MobileCore.buildNativeAdsAdapter.
        MobileCore.init(getActivity(), "YOUR_MOBILECORE_DEV_HASH", MobileCore.LOG_TYPE.PRODUCTION, MobileCore.AD_UNITS.NATIVE_ADS);
        MobileCore.setNativeAdsBannerSupport(true);
        // With the instance retained, playlists and the adapters survive a configuration change,
        // while the views are inflated again here.
        setRetainInstance(true); //we dont want object to be deleted

        setRootView(rootView);

        listView = (ListView) rootView.findViewById(R.id.songs_cards_list);

        // The layout provides either a list or a grid; everything below uses the list when present
        // and falls back to the grid.
        if (listView == null)    //list view is null
            gridView = (GridView) rootView.findViewById(R.id.songs_cards_grid);


        AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
            // Opens PlaylistActivity with the PlayLists at the clicked position as the "data"
            // extra.
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                AppConfig.log("list item clicked");
                Intent i = new Intent(getActivity(), PlaylistActivity.class);
                i.putExtra("data", playlists.get(position));
                getActivity().startActivity(i);
            }
        };


        if (listView != null)
            listView.setOnItemClickListener(itemClickListener);
        else
            gridView.setOnItemClickListener(itemClickListener);

        AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    // Fires only when scrolling stops. Example: with 25 adapter rows and the last
                    // visible position at 24, the next page is loaded once row 24's bottom edge is
                    // inside the view. The count comes from the adapter set on the view, which is
                    // the ads wrapper.
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        // load the next page once the last item is fully shown
                        if (view.getLastVisiblePosition() == view.getAdapter().getCount() - 1
                                && view.getChildAt(view.getChildCount() - 1).getBottom() <= view.getHeight()) {
                            loadMoreResults(view);
                        }
                    default:
                        break;
                }
            }

            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {

            }
        };

        if (listView != null)
            listView.setOnScrollListener(scrollListener);
        else
            gridView.setOnScrollListener(scrollListener);

        return rootView;
    }

    /**
     * Guards with isLoading, records the last visible position in the "list_index" preference,
     * then posts doSearch to run after the current scroll callback returns.
     */
    private void loadMoreResults(AbsListView view) {
        if (isLoading) return;
        isLoading = true;
        AppConfig.log("list view scroll called");
        int startIndex = view.getLastVisiblePosition();
        MusicStore.getInstance().setIntPref("list_index", startIndex);
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                doSearch();
            }
        });
    }

    /**
     * True only when an active network exists and reports itself both connected and available.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) App.appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        return connectivityManager.getActiveNetworkInfo() != null
                && connectivityManager.getActiveNetworkInfo().isConnected()
                && connectivityManager.getActiveNetworkInfo().isAvailable();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        updateTitle();
        // Restores results saved by onSaveInstanceState; onResume then re-renders them through
        // appendPlaylists.
        if (savedInstanceState != null) {
            //Restore the fragment's state here
            playlists = savedInstanceState.getParcelableArrayList("songsList");
            AppConfig.log("retaining state songlist size :" + playlists.size());
        }
        // Created here and registered in onResume, so it must exist before the first resume.
        playListReceiver = new PlayListReceiver();


        if ((isNetworkAvailable() && playlists.size() == 0) || (!isNetworkAvailable()) || playlists.size() <= 0) {
        }

        // Required for onOptionsItemSelected to receive the search action.
        setHasOptionsMenu(true);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        AppConfig.log("saving state songlist size :" + playlists.size());
        outState.putParcelableArrayList("songsList", playlists);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

    }

    @Override
    public void onResume() {
        super.onResume();
        // Clears a load flag left set if a reply broadcast arrived while paused and was missed.
        isLoading = false;
        AppConfig.log("saerchfragment on resume called");

        try {
            IntentFilter filter = new IntentFilter();
            filter.addAction("search_playlist_action");
            // Registered before the service starts so that its replies on "search_playlist_action"
            // are not missed.
            LocalBroadcastManager.getInstance(App.appContext).registerReceiver(playListReceiver, filter);
            AppConfig.log("searchReceiver Registered");
            receiverRegistered = true;
        } catch (Exception e) {
            AppConfig.log("exception in registering receiver");
            ACRA.getErrorReporter().handleSilentException(e);
        }

        AppConfig.log("calling doSearch" + doSearchCount++);
        AppConfig.log("search started for " + MusicStore.getInstance().getStringPref("CURRENT_QUERY", "") + "/" + MusicStore.getInstance().getIntPref("CURRENT_INDEX", 1) + ".html");
        // Starts a fetch on every resume when the activity supplies a URL; the service receives
        // the URL as "data" and a type tag, and the progress indicator stays on until a reply
        // broadcast hides it.
        String url = ((SearchActivity) getActivity()).getSearchUrl();
        if (url != null) {
            Intent service = new Intent(App.appContext, SongDownloadService.class);
            service.putExtra("data", url);
            service.putExtra("type", "search_playlist_type");
            service.setAction("search_playlist_action");
            App.appContext.startService(service);
            updateSearchProgress(true);
        }

        // Passing playlists to itself adds nothing, but the sizes are equal, so appendPlaylists
        // rebuilds the adapters and attaches them to the newly inflated view.
        if (playlists.size() > 0)
            appendPlaylists(playlists);

        storageDir = new File(App.getDownloadDirectory(getActivity().getApplicationContext()));
        storagePath = App.getDownloadDirectory(getActivity().getApplicationContext());


    }

    /**
     * stop listening for events
     */
    @Override
    public void onPause() {
        super.onPause();
        // Unregistered on pause, so broadcasts sent while the fragment is paused are not received.
        if (receiverRegistered) {
            receiverRegistered = false;
            LocalBroadcastManager.getInstance(App.appContext).unregisterReceiver(playListReceiver);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean flag = false;
        // Handle item selection
        switch (item.getItemId()) {

            case R.id.action_search:
                searchMenuItem = item;
                // Expands the existing SearchView if there is one, otherwise the menu item's
                // action view; devices before Honeycomb also get the system search dialog.
                searchViewClosed = false;
                AppConfig.log("search view closed", "search view item selected i:" + searchClickCount++);
                if (searchView != null)
                    searchView.onActionViewExpanded();
                else
                    MenuItemCompat.expandActionView(searchMenuItem);

                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
                    getActivity().onSearchRequested();

                flag = true;
                break;
        }
        if (!flag)
            return super.onOptionsItemSelected(item);
        else return flag;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // A new query starts from an empty list and page 1. search_type 1001 marks a typed query,
        // as opposed to 1003 for explore.
        playlists.clear();
        if (wrappedAdapter != null) wrappedAdapter.notifyDataSetChanged();
        MusicStore.getInstance().setStringPref("CURRENT_QUERY", query);
        MusicStore.getInstance().setIntPref("search_type", 1001);
        MusicStore.getInstance().setIntPref("CURRENT_INDEX", 1);
        AppConfig.log("QueryTextSubmit called");
        doSearch();

        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

        // The keyboard is hidden only while the activity window has focus.
        if (getActivity().hasWindowFocus()) {
            imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
        }
        return true;
    }

    /**
     * Updates the action bar title when the fragment is attached, visible and resumed, then
     * requests the page described by the activity's current search URL. Called for the first page
     * and for every later page.
     */
    public void doSearch() {
        AppConfig.log("calling doSearch" + doSearchCount++);
        AppConfig.log("search started for " + MusicStore.getInstance().getStringPref("CURRENT_QUERY", "") + "/" + MusicStore.getInstance().getIntPref("CURRENT_INDEX", 1) + ".html");
        if (((SearchActivity) getActivity()) != null && isVisible() && isResumed() && ((SearchActivity) getActivity()).getSupportActionBar() != null) {

            // show the current query (or the app name) as the title
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    // An empty CURRENT_QUERY, as set by an explore request, shows the app name as
                    // the title instead.
                    if (MusicStore.getInstance().getStringPref("CURRENT_QUERY", App.appContext.getApplicationContext().getString(R.string.app_name)).equals("")) {
                        if (getActivity() != null)
                            ((SearchActivity) getActivity()).setActionBarTitle(normalizeQuery(App.appContext.getApplicationContext().getString(R.string.app_name)));
                    } else if (getActivity() != null)
                        ((SearchActivity) getActivity()).setActionBarTitle(normalizeQuery(MusicStore.getInstance().getStringPref("CURRENT_QUERY", App.appContext.getApplicationContext().getString(R.string.app_name))));
                }
            });


        }


        String url = ((SearchActivity) getActivity()).getSearchUrl();
        if (url != null) {
            Intent service = new Intent(App.appContext, SongDownloadService.class);
            service.putExtra("data", url);
            service.putExtra("type", "search_playlist_type");
            service.setAction("search_playlist_action");
            updateSearchProgress(true);
            App.appContext.startService(service);
        }
    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        // Only a true value is stored, so the flag never goes back to false.
        if (menuVisible) visibleToUser = menuVisible;
    }

    /**
     * Turns a query such as "hip+hop" into "Hip Hop " for the title: pluses become spaces, then
     * each word is title-cased.
     */
    private String normalizeQuery(String queryWord) {//Converted queryword to normalized form
        return toTitleCase(queryWord.replace("+", " "));
    }

    /**
     * Splits on single spaces. Each non-blank word is capitalised and followed by one space, so
     * the result always ends with a trailing space. Empty pieces from doubled spaces add just a
     * space.
     */
    String toTitleCase(String givenString) {
        String[] arr = givenString.split(" ");
        StringBuffer sb = new StringBuffer();

        for (int i = 0; i < arr.length; i++) {
            if (arr[i] != null && arr[i].trim().length() > 0) {
                sb.append(capitalizeWord(arr[i]));
            } else
                sb.append(arr[i]).append(" ");
        }
        return sb.toString();
    }

    /**
     * Upper-cases the first character and lower-cases the rest, e.g. "rOCK" becomes "Rock ".
     * Expects a non-empty word, which toTitleCase guarantees.
     */
    String capitalizeWord(String str) {
        String trimmed = str.trim();
        String leadingWhiteSpaces = "";
        if (trimmed.length() != str.length())
            leadingWhiteSpaces = str.substring(0, str.charAt(trimmed.indexOf(0)));
        String first = trimmed.substring(0, 1);
        String afterfirst = trimmed.substring(1);
        return first.toUpperCase() + leadingWhiteSpaces + afterfirst.toLowerCase() + " ";
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Returning false leaves the SearchView's default handling of typing in place; only
        // submission triggers a search.
        return false;
    }

    @Override
    public int getTitleResId() {
        // Looks up the "app_name" string by name in the hosting activity's package.
        return getActivity().getResources().getIdentifier("app_name", "string", getActivity().getPackageName());
    }

    /**
     * Merges a page of results into playlists, skipping entries already present according to
     * PlayLists.equals. An empty page means there are no more results and shows a completion
     * toast.
     */
    private void appendPlaylists(ArrayList<? extends PlayLists> list) {
        AppConfig.log("playlist received list" + list.size());
        AppConfig.log("playlist size" + playlists.size());

        AppConfig.log("count " + addCount++);
        if (list.size() == 0)        //means no more results to be loaded
        {
            String query = MusicStore.getInstance().getStringPref("CURRENT_QUERY", "");

            if (lastQuery != query) {
                lastQuery = query;
                Toast.makeText(getActivity(), getString(R.string.search_completed), Toast.LENGTH_LONG).show();
            }
        }

        for (int i = 0; i < list.size(); i++) {
            if (!playlists.contains(list.get(i)))
                playlists.add(list.get(i));
        }


        AppConfig.log("songslist size after adding" + playlists.size());

        // Builds the adapter chain when none exists or when the total equals the batch size.
        // Example: an empty list receiving 20 items gives 20 == 20, so it rebuilds; a second page
        // of 20 gives 40 != 20, so it only notifies. The chain is never built while playlists is
        // empty.
        if (((resultsAdapter == null) || (playlists.size() == list.size())) && playlists.size() > 0) {
            resultsAdapter = new PlayListsAdapter(getActivity(), R.layout.search_result_item, playlists);
            wrappedAdapter = new SwingBottomInAnimationAdapter(resultsAdapter);
            if (listView != null) {
                wrappedAdapter.setAbsListView(listView);
                // Ads are inserted at AppConfig.adsFirstPosition and then every
                // AppConfig.adsFrequency rows, the same for list and grid.
                adsAdapter = MobileCore.buildNativeAdsAdapter(getActivity(), wrappedAdapter, R.layout.ad_item_search_list);
                adsAdapter.setAdsFrequency(AppConfig.adsFirstPosition, AppConfig.adsFrequency);
                listView.setAdapter(adsAdapter);
            } else {
                wrappedAdapter.setAbsListView(gridView);
                adsAdapter = MobileCore.buildNativeAdsAdapter(getActivity(), wrappedAdapter, R.layout.ad_item_search_list);
                adsAdapter.setAdsFrequency(AppConfig.adsFirstPosition, AppConfig.adsFrequency);
                gridView.setAdapter(adsAdapter);
            }
        }

        // wrappedAdapter is set once playlists is non-empty, because the block above builds it the
        // first time results exist.
        if ((playlists.size() > 0))
            wrappedAdapter.notifyDataSetChanged();
    }

    /**
     * Toggles the activity's progress indicator only when the fragment is attached, visible and
     * marked visible to the user; otherwise the call is ignored.
     */
    public void updateSearchProgress(boolean startProgress) {
        if (getUserVisibleHint() && getActivity() != null && isVisible()) {
            if (startProgress)
                ((SearchActivity) getActivity()).showProgress();
            else
                ((SearchActivity) getActivity()).hideProgress();
        }

    }

    /**
     * Receives the playlist search broadcasts
     */
    public class PlayListReceiver extends BroadcastReceiver {
        /**
         * Called with broadcasts registered in onResume for the "search_playlist_action" action.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            handleIntent(intent);
        }

        private void handleIntent(Intent intent) {

            if (intent != null) {
                final String action = intent.getAction();
                // Every reply hides the progress indicator and clears isLoading before the type is
                // examined, so a new page can be requested afterwards.
                if (action.equals("search_playlist_action")) {

                    int type = intent.getIntExtra("type", -1);
                    updateSearchProgress(false);
                    isLoading = false;
                    switch (type) {
                        // A new non-empty search string starts a fetch and then clears any shown
                        // results.
                        case 10:    //new search string received
                            String searchText = intent.getStringExtra("search_string");
                            AppConfig.log("searchReceiver intent received with query" + searchText);
                            if (!searchText.equals("")) {
                                doSearch();
                                if (playlists.size() > 0) {
                                    playlists.clear();
                                    resultsAdapter.notifyDataSetInvalidated();
                                }
                            }
                            break;

                        case 13:    //single song details
                            String name = intent.getStringExtra("song_title");
                            String url = intent.getStringExtra("song_url");
                            int position = intent.getIntExtra("song_pos", 0);
                            break;

                        case 11:    //result page loaded
                            // On success, a non-empty page is appended and CURRENT_INDEX is
                            // advanced by one, so the next doSearch asks for the following page. A
                            // failed reply changes nothing.
                            boolean status = intent.getBooleanExtra("status", false);

                            if (status) {
                                AppConfig.log("calling initCards from receiver from playliost frgment");
                                ArrayList<? extends PlayLists> list = intent.getParcelableArrayListExtra("result");
                                if (list.size() > 0)
                                    appendPlaylists(list);

                                MusicStore.getInstance().setIntPref("CURRENT_INDEX", MusicStore.getInstance().getIntPref("CURRENT_INDEX", 1) + 1);
                            } else if (playlists.size() <= 0) {

                            }
                            break;

                        // Explore clears the query, which makes the title fall back to the app
                        // name, and restarts at page 1 with search_type 1003.
                        case 1003:    //explore request
                            String exploreQuery = intent.getStringExtra("search_string");
                            AppConfig.log("searchReceiver intent received with query" + exploreQuery);
                            if (!exploreQuery.equals("")) {
                                MusicStore.getInstance().setStringPref("CURRENT_QUERY", "");
                                MusicStore.getInstance().setIntPref("search_type", 1003);
                                MusicStore.getInstance().setIntPref("CURRENT_INDEX", 1);

                                AppConfig.log("explore requestr sent");
                                doSearch();
                            }
                            break;

                    }
                }

            }
        }

    }
}
