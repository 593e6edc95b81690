/*
 * Shows playlist search results in a list or a grid and loads them one page at a time through
 * SongDownloadService. A submitted query is saved in MusicStore prefs, which reset the page
 * counter CURRENT_INDEX to 1, and then doSearch starts the service with the URL from the host
 * SearchActivity. The service answers with local broadcasts on "search_playlist_action" to
 * PlayListReceiver, which is registered in onResume and unregistered in onPause. A successful page
 * is merged into the shared playLists list, and CURRENT_INDEX then goes up by one. Scrolling to
 * the end asks for the next page, and the loading flag stops a second request until a broadcast
 * arrives.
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
import com.nhaarman.listviewanimations.swinginadapters.prepared.SwingBottomInAnimationAdapter;
import android.support.v4.view.MenuItemCompat;
import unnamed.MusicStore;
import unnamed.PlayListsAdapter;

public class SearchFragmentMixs extends BaseFragment implements SearchView.OnQueryTextListener {
    /**
     * Built in addPlayLists over the same playLists instance, so adding to that list and calling
     * notify on the wrapper is enough to show new rows.
     */
    PlayListsAdapter resultsAdapter;

    PlayListReceiver playListReceiver;


    NativeAdsAdapter nativeAdsAdapter;
    File cacheDir;
    String cachePath;

    /**
     * Backs the adapter chain and is saved to and restored from instance state under "songsList".
     * addPlayLists appends to it and skips items that contains() already finds.
     */
    public ArrayList<PlayLists> playLists = new ArrayList<PlayLists>();

    Boolean hasResults = false;

    Boolean hasMoreResults = false;

    View rootView;


    GridView gridView;
    ListView listView;

    /**
     * Sits between resultsAdapter and the native-ads adapter, and it is the adapter that gets
     * notified when playLists changes.
     */
    public SwingBottomInAnimationAdapter wrappedAdapter;

    /**
     * Makes onPause unregister only after a registration that succeeded in onResume.
     */
    private boolean receiverRegistered = false;

    MenuItem searchMenuItem;
    private SearchView searchView;


    private boolean menuVisible = false;
    String lastQuery = "";
    int addCount=0;

    int pageIndex = 1;
    int itemLayoutId = R.layout.search_result_item;
    String downloadManagerTag = "CallDownloadManager";
    int selectedIndex = 0;
    /**
     * Set when an end-of-list request starts. It is cleared by every broadcast on the search
     * action and by onResume, so one scroll to the bottom sends at most one request.
     */
    boolean loading = false;
    boolean searching = false;
    Handler handler = null;
    boolean loaded = false;
    public int position = 0;
    String searchUrl = "";
    int searchOpenCount = 0;
    private boolean searchVisible = true;



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.activity_search, container, false);

        // The ads library is set up here, before addPlayLists asks it to build a native-ads
        // adapter.
        MobileCore.init(getActivity(), "YOUR_MOBILECORE_DEV_HASH", MobileCore.LOG_TYPE.PRODUCTION, MobileCore.AD_UNITS.NATIVE_ADS);
        MobileCore.setNativeAdsBannerSupport(true);

        // The retained instance keeps fields such as playLists and the adapters across
        // configuration changes.
        setRetainInstance(true);
        setRootView(rootView);

        // The layout resource decides whether a list or a grid is present, so from here on every
        // wiring step picks whichever one is not null.
        listView = (ListView) rootView.findViewById(R.id.songs_cards_list);


        // the layout holds either a list or a grid
        if (listView == null) {
            gridView = (GridView) rootView.findViewById(R.id.songs_cards_grid);
        }

        AdapterView.OnItemClickListener mListItemClickListener = new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                AppConfig.log("list item clicked");

                // The clicked PlayLists object is passed as the parcelable extra "data" to
                // PlaylistActivity.
                Intent i = new Intent(getActivity(), PlaylistActivity.class);
                PlayLists selectedPlayList = playLists.get(position);
                i.putExtra("data", selectedPlayList);
                getActivity().startActivity(i);


            }
        };

        if (listView != null) {

            listView.setOnItemClickListener(mListItemClickListener);
        } else {
            gridView.setOnItemClickListener(mListItemClickListener);
        }


        AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    // Only the idle state is checked, so the test runs once after a fling stops
                    // and not on every scroll frame. For example, with 20 adapter rows, last
                    // visible position 19 and the last child's bottom at or above the view's
                    // height, the next page is requested.
                    case SCROLL_STATE_IDLE:
                        // load the next page once the last item is fully shown
                        if (view.getLastVisiblePosition() == view.getAdapter().getCount() - 1
                                && view.getChildAt(view.getChildCount() - 1).getBottom() <= view.getHeight()) {
                            onListEndReached(view);

                        }
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }


        };
        if (listView != null) {
            listView.setOnScrollListener(onScrollListener);

        } else {
            gridView.setOnScrollListener(onScrollListener);
        }

        return rootView;
    }


    /**
     * Guards against repeated requests, records how far the user has scrolled, and then queues a
     * search for the next page.
     */
    private void onListEndReached(AbsListView view) {
        if (loading) return;
        loading = true;

        AppConfig.log("list view scroll called");
        int endIndex = view.getLastVisiblePosition();


        // The last visible position is stored in prefs under "list_index".
        MusicStore.getInstance().setIntPref("list_index", endIndex);

        // Posting to the main looper runs doSearch after the scroll callback has returned, not
        // inside it.
        Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                doSearch();
            }
        });


    }


    /**
     * Returns true only when there is an active network and it reports itself both connected and
     * available.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) App.appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        return connectivityManager.getActiveNetworkInfo() != null && connectivityManager.getActiveNetworkInfo().isConnected() && connectivityManager.getActiveNetworkInfo().isAvailable();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);


        updateTitle();

        if (savedInstanceState != null) {
            // Restoring replaces the list, so the adapters built later in addPlayLists bind to
            // this restored instance.
            playLists = savedInstanceState.getParcelableArrayList("songsList");
            AppConfig.log("retaining state songlist size :" + playLists.size());
        }
        // Created here but registered only in onResume, so broadcasts that arrive while paused are
        // not delivered.
        playListReceiver = new PlayListReceiver();


        if (isNetworkAvailable() && playLists.size() == 0 || !isNetworkAvailable() || playLists.size() <= 0) {

        }
        setHasOptionsMenu(true);
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        AppConfig.log("saving state songlist size :" + playLists.size());
        outState.putParcelableArrayList("songsList", playLists);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {

        super.onPrepareOptionsMenu(menu);

    }

    @Override
    public void onResume() {
        super.onResume();
        // Clears any request left pending before the pause, because its answer may have arrived
        // while the receiver was unregistered.
        loading = false;
        AppConfig.log("saerchfragment on resume called");

        try {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("search_playlist_action");

            // The receiver is registered with LocalBroadcastManager, so only broadcasts sent
            // inside this process with the same action reach it.
            LocalBroadcastManager.getInstance(App.appContext).registerReceiver(playListReceiver, intentFilter);

            AppConfig.log("searchReceiver Registered");
            receiverRegistered = true;
        } catch (Exception e) {
            AppConfig.log("exception in registering receiver");
            ACRA.getErrorReporter().handleSilentException(e);
        }


        AppConfig.log("calling doSearch" + doSearchCount++);

        AppConfig.log("search started for " + MusicStore.getInstance().getStringPref("CURRENT_QUERY", "") + "/" + MusicStore.getInstance().getIntPref("CURRENT_INDEX", 1) + ".html");

        // The host must be a SearchActivity. A null URL means no request is made and the progress
        // indicator stays hidden.
        String url = ((SearchActivity) getActivity()).getSearchUrl();

        if (url != null) {
            Intent mIntent = new Intent(App.appContext, SongDownloadService.class);
            mIntent.putExtra("data", url);
            mIntent.putExtra("type", "search_playlist_type");
            mIntent.setAction("search_playlist_action");
            App.appContext.startService(mIntent);
            // The matching hideProgress call happens in the receiver when the service answers.
            setProgressVisible(true);
        }


        // Rebinds results that were restored or retained, so they show before the new page
        // arrives.
        if (playLists.size() > 0) {
            addPlayLists(playLists);
        }

        cacheDir = new File(App.getDownloadDirectory(getActivity().getApplicationContext()));
        cachePath = App.getDownloadDirectory(getActivity().getApplicationContext());
    }


    @Override
    public void onPause() {
        super.onPause();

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
        switch (item.getItemId()) {

            case R.id.action_search:
                searchMenuItem = item;

                // searchVisible is only written here.
                searchVisible = false;

                AppConfig.log("search view closed", "search view item selected i:" + (searchOpenCount++));

                if (searchView != null) {

                    // Expands the existing SearchView directly, or else falls back to expanding
                    // the menu item's action view.
                    searchView.onActionViewExpanded();
                } else {

                    MenuItemCompat.expandActionView(searchMenuItem);
                }

                // Below Honeycomb the action view cannot expand, so the activity's search dialog
                // is opened.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                    getActivity().onSearchRequested();
                }
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }


    @Override
    public boolean onQueryTextSubmit(String query) {
        // Old results are cleared and the views refreshed at once, so they do not stay on screen
        // while the new query loads.
        playLists.clear();
        if (wrappedAdapter != null) wrappedAdapter.notifyDataSetChanged();
        // Search type 1001 marks a text query. CURRENT_INDEX goes back to 1 so that paging starts
        // again from the first page.
        MusicStore.getInstance().setStringPref("CURRENT_QUERY", query);
        MusicStore.getInstance().setIntPref("search_type", 1001);
        MusicStore.getInstance().setIntPref("CURRENT_INDEX", 1);

        AppConfig.log("QueryTextSubmit called");

        doSearch();


        final InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // The soft keyboard is hidden only while the activity window has focus.
        if (getActivity().hasWindowFocus()) {
            imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
        }

        return true;
    }

    int doSearchCount = 0;


    /**
     * Handles every service reply on the search action. The "type" extra chooses the case, and -1
     * is used when the extra is missing.
     */
    public class PlayListReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            handleSearchIntent(intent);
        }

        private void handleSearchIntent(Intent intent) {
            String query;
            String url;
            if (intent != null && intent.getAction().equals("search_playlist_action")) {
                int type = intent.getIntExtra("type", -1);
                ArrayList<PlayLists> result;
                // These run for every type, including ones that have no case, so the progress
                // indicator goes away and paging is unlocked whatever the service sends.
                setProgressVisible(false);
                loading = false;
                switch (type) {


                    // Type 10 carries a new query string. A non-empty one starts a search and
                    // drops the current results.
                    case 10:

                        query = intent.getStringExtra("search_string");

                        AppConfig.log("searchReceiver intent received with query" + query);


                        if (!query.equals("")) {

                            doSearch();
                            if (playLists.size() > 0) {
                                playLists.clear();
                                resultsAdapter.notifyDataSetInvalidated();
                            }
                        }


                        break;

                    case 11:
                        boolean success = intent.getBooleanExtra("status", false);

                        // When the reply succeeds, an empty result list still goes through the
                        // counter update, but it skips addPlayLists and so shows no completion
                        // toast.
                        if (success) {
                            AppConfig.log("calling initCards from receiver from playliost frgment");
                            result = intent.getParcelableArrayListExtra("result");
                            if (result.size() > 0) {
                                addPlayLists(result);

                            }
                            // Moves the page counter forward, so after the first page the value
                            // logged by doSearch goes from 1 to 2.
                            MusicStore.getInstance().setIntPref("CURRENT_INDEX", MusicStore.getInstance().getIntPref("CURRENT_INDEX", 1) + 1);
                        } else {

                            if (playLists.size() <= 0) {

                            }
                        }

                        break;

                    case 13:
                        String song_title = intent.getStringExtra("song_title");


                        url = intent.getStringExtra("song_url");

                        int id = intent.getIntExtra("song_pos", 0);

                        break;

                    // Type 1003 starts an explore request. It clears the stored query, sets search
                    // type 1003 and resets the page counter before searching.
                    case 1003:


                        query = intent.getStringExtra("search_string");

                        AppConfig.log("searchReceiver intent received with query" + query);


                        if (!query.equals("")) {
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



    /**
     * Updates the action bar title from the stored query and then asks SongDownloadService for the
     * URL the activity builds.
     */
    public void doSearch() {

        AppConfig.log("calling doSearch" + doSearchCount++);

        AppConfig.log("search started for " + MusicStore.getInstance().getStringPref("CURRENT_QUERY", "") + "/" + MusicStore.getInstance().getIntPref("CURRENT_INDEX", 1) + ".html");


        if (((SearchActivity) getActivity()) != null) {
            // The title is changed only while the fragment is visible and resumed and the host has
            // a support action bar.
            if (isVisible() && isResumed()) {
                if (((SearchActivity) getActivity()).getSupportActionBar() != null) {

                    Handler handler = new Handler();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {

                            // The app name is the fallback both when the pref is missing and when
                            // it is empty. For example, "rock+ballads" becomes the title "Rock
                            // Ballads ".
                            String query = MusicStore.getInstance().getStringPref("CURRENT_QUERY", App.appContext.getApplicationContext().getString(R.string.app_name));
                            if (query.equals("")) {

                                if (getActivity() != null) {
                                    ((SearchActivity) getActivity()).setActionBarTitle(formatQuery(App.appContext.getApplicationContext().getString(R.string.app_name)));
                                }
                            } else {
                                if (getActivity() != null) {
                                    ((SearchActivity) getActivity()).setActionBarTitle(formatQuery(MusicStore.getInstance().getStringPref("CURRENT_QUERY", App.appContext.getApplicationContext().getString(R.string.app_name))));

                                }
                            }
                        }
                    });
                }
            }
        }

        // The URL is read again on every call, so the page and type values the activity reads come
        // from prefs at the moment of this call.
        String url = ((SearchActivity) getActivity()).getSearchUrl();

        if (url != null) {
            Intent mIntent = new Intent(App.appContext, SongDownloadService.class);
            mIntent.putExtra("data", url);
            mIntent.putExtra("type", "search_playlist_type");
            mIntent.setAction("search_playlist_action");
            App.appContext.startService(mIntent);

        }

    }

    @Override
    public void setMenuVisibility(boolean visible) {
        super.setMenuVisibility(visible);
        if (visible) {
            menuVisible = visible;
        }
    }

    /**
     * Turns the "+" separators in a stored query into spaces before capitalising each word.
     */
    private String formatQuery(String query) {
        String formattedQuery = null;
        formattedQuery = query.replace("+", " ");

        formattedQuery = capitalizeWords(formattedQuery);

        return formattedQuery;
    }

    /**
     * Splits on single spaces. A blank piece, such as the one between two spaces in a row, is kept
     * and followed by a space, and each real word is capitalised with a trailing space. Example:
     * "hello  WORLD" splits into "hello", "" and "WORLD", giving "Hello  World ".
     */
    String capitalizeWords(String query) {
        String[] words = query.split(" ");
        String results = "";
        for (String word : words) {
            if (word != null && word.trim().length() > 0)
                results += capitalizeWord(word);
            else
                results += word + " ";
        }
        return results;

    }



    /**
     * Requires at least one non-whitespace character, because trimmed.substring(0, 1) throws on an
     * empty string. capitalizeWords makes sure of this by checking the trimmed length first.
     * Example: "wORLD" gives "World ".
     */
    String capitalizeWord(String word) {
        String result = "";
        String trimmed = word.trim();

        String leadingWhiteSpaces = "";
        if (trimmed.length() != word.length()) {

            int index = word.indexOf(trimmed.charAt(0));
            leadingWhiteSpaces = word.substring(0, index);
        }
        String firstLetter = trimmed.substring(0, 1);
        String rest = trimmed.substring(1, trimmed.length());

        firstLetter = firstLetter.toUpperCase();
        rest = rest.toLowerCase();
        result = firstLetter + leadingWhiteSpaces + rest + " ";
        return result;
    }


    /**
     * Returning false leaves typing to the SearchView's default handling, so a search starts only
     * on submit.
     */
    @Override
    public boolean onQueryTextChange(String newText) {

        return false;
    }

    public void setProgressVisible(boolean visible) {

        // The indicator changes only when the fragment is user-visible, attached and shown, so a
        // hidden fragment never changes the host's progress state.
        if (getUserVisibleHint()) {
            if (getActivity() != null) {

                if (isVisible()) {
                    if (visible) {
                        ((SearchActivity) getActivity()).showProgress();

                    } else {
                        ((SearchActivity) getActivity()).hideProgress();

                    }

                }
            }
        }
    }

    @Override
    public int getTitleResId() {

        // The title resource is looked up at runtime by the name "app_name" in the activity's
        // package.
        return this.getActivity().getResources().getIdentifier("app_name", "string", this.getActivity().getPackageName());

    }

    int count = 0;

    /**
     * Merges one page of results into playLists, builds the adapter chain the first time it is
     * needed, and refreshes the views.
     */
    private void addPlayLists(ArrayList<? extends PlayLists> result) {


        AppConfig.log("playlist received list" + result.size());
        AppConfig.log("playlist size" + playLists.size());
        AppConfig.log("count " + count++);


        // An empty page raises the "search completed" toast when the stored query differs from
        // lastQuery.
        if (result.size() == 0) {

            String query = MusicStore.getInstance().getStringPref("CURRENT_QUERY", "");

            if (lastQuery != query) {
                lastQuery = query;
                Toast.makeText(getActivity(), getString(R.string.search_completed), Toast
                        .LENGTH_LONG).show();
            }
        }


        // Each item is checked with contains, which uses PlayLists.equals, so pages that overlap
        // do not add duplicate rows.
        for (int i = 0; i < result.size(); i++) {
            if (!playLists.contains(result.get(i))) {
                playLists.add(result.get(i));
            }
        }
        AppConfig.log("songslist size after adding" + playLists.size());


        // The chain is built when none exists, or when every item in playLists came from this
        // page. For example, 0 old items plus a page of 20 gives sizes 20 and 20, so it is built
        // again after a new query cleared the list.
        if (resultsAdapter == null || playLists.size() == result.size()) {

            if (playLists.size() > 0) {
                resultsAdapter = new PlayListsAdapter(this.getActivity(), R.layout.search_result_item, playLists);

                wrappedAdapter = new SwingBottomInAnimationAdapter(resultsAdapter);

                if (listView != null) {

                    wrappedAdapter.setAbsListView(listView);

                    // If the ads library returns null, no adapter is set on the view in this call.
                    nativeAdsAdapter = MobileCore.buildNativeAdsAdapter(getActivity(), wrappedAdapter, R.layout.ad_item_search_list);
                    if (nativeAdsAdapter != null) {
                        nativeAdsAdapter.setAdsFrequency(AppConfig.adsFirstPosition, AppConfig.adsFrequency);
                        listView.setAdapter(nativeAdsAdapter);

                    }


                } else {
                    wrappedAdapter.setAbsListView(gridView);
                    nativeAdsAdapter = MobileCore.buildNativeAdsAdapter(getActivity(), wrappedAdapter, R.layout.ad_item_search_list);
                    if (nativeAdsAdapter != null) {
                        nativeAdsAdapter.setAdsFrequency(AppConfig.adsFirstPosition, AppConfig.adsFrequency);
                        gridView.setAdapter(nativeAdsAdapter);
                    }

                }
            }

        }


        // Notifying the animation wrapper passes the change through to the native-ads adapter that
        // wraps it.
        if (playLists.size() > 0) {

            wrappedAdapter.notifyDataSetChanged();
        }

    }
}
