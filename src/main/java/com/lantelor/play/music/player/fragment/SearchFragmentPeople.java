/*
 * Shows playlist search results in a list or grid with native ads mixed in, fetching them page by
 * page through a background service. onResume registers a local broadcast receiver and starts
 * SongDownloadService with the host activity's search URL. The service's replies arrive in
 * PlayListReceiver, which merges new playlists through addPlayLists and advances the CURRENT_INDEX
 * preference. Scrolling to the very end calls loadNextPage and then doSearch for the next page,
 * while submitting a query resets the preferences to page 1. The loading flag, the playLists list
 * and the MusicStore preferences CURRENT_QUERY, CURRENT_INDEX and search_type are shared by all
 * these paths.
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

import com.nhaarman.listviewanimations.swinginadapters.prepared.SwingBottomInAnimationAdapter;
import unnamed.AppConfig;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.MenuItemCompat;
import unnamed.MusicStore;
import unnamed.PlayListsAdapter;

public class SearchFragmentPeople extends BaseFragment implements SearchView.OnQueryTextListener
{

    int pageIndex = 1;
    int resultLayoutId = R.layout.search_result_item;

    ListView listView;
    GridView gridView;
    View rootView;
    String callTag = "CallDownloadManager";
    /**
     * Backing list handed to PlayListsAdapter, so changes to it show after a notify; it is saved
     * and restored under the key "songsList", and addPlayLists never adds an entry it already
     * contains.
     */
    public ArrayList<PlayLists> playLists = new ArrayList<PlayLists>();
    String cacheDirPath;

    File cacheDir;
    int lastPosition = 0;
    PlayListReceiver playListReceiver;
    boolean searchPending = false;
    Boolean hasMoreResults = false;
    Boolean hasResults = false;
    PlayListsAdapter listAdapter;
    NativeAdsAdapter adsAdapter;
    MenuItem searchMenuItem;
    /**
     * Paging guard: set by loadNextPage and cleared in onResume and on every broadcast from the
     * service, so only one scroll-triggered request runs at a time.
     */
    boolean loading = false;
    private SearchView searchView;

    /**
     * Query for which the "search completed" toast was last shown, so an empty batch announces
     * completion once rather than on every empty reply.
     */
    String lastQuery = "";
    boolean isRefreshing = false;
    Handler handler = null;
    public SwingBottomInAnimationAdapter cardsAdapter;

    boolean isAttached = false;
    public int retryCount = 0;
    String pendingQuery = "";
    int searchClickCount = 0;
    private boolean searchViewClosed = true;


    /**
     * Set only after registration succeeds, so onPause unregisters only a receiver that is really
     * registered.
     */
    private boolean isReceiverRegistered = false;
    int searchCallCount = 0;
    private boolean isMenuVisible = false;
    int receivedBatchCount = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        rootView =  inflater.inflate(R.layout.activity_search, container, false);

        // MobileCore must be initialised before addPlayLists calls buildNativeAdsAdapter.
        MobileCore.init(getActivity(), "YOUR_MOBILECORE_DEV_HASH", MobileCore.LOG_TYPE.PRODUCTION, MobileCore.AD_UNITS.NATIVE_ADS);
        MobileCore.setNativeAdsBannerSupport(true);

        // The fragment instance is kept across configuration changes, so fields such as playLists
        // survive even without the saved Bundle.
        setRetainInstance(true);

        setRootView(rootView);

        // The inflated layout holds either a list or a grid; a null listView selects the grid, and
        // every later view branch tests listView for null in the same way.
        listView = (ListView)rootView.findViewById(R.id.songs_cards_list);
        if(listView == null)
        {
            gridView = (GridView)rootView.findViewById(R.id.songs_cards_grid);

        }

        AdapterView.OnItemClickListener clickListener = new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                AppConfig.log("list item clicked");
                Intent intent = new Intent(getActivity(), PlaylistActivity.class);
                // Passes the tapped PlayLists object to PlaylistActivity as the "data" extra.
                intent.putExtra("data", playLists.get(position));
                getActivity().startActivity(intent);
            }
        };




        if(listView!= null)
        {
            listView.setOnItemClickListener(clickListener);
        }
        else
        {
            gridView.setOnItemClickListener(clickListener);
        }



        AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener()
        {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState)
            {

                switch(scrollState)
                {
                    case SCROLL_STATE_IDLE:
                        // This is state_idle code.
                        if (view.getLastVisiblePosition() == view.getAdapter().getCount() - 1 && view.getChildAt(view.getChildCount() - 1).getBottom() <= view.getHeight())
                        {
                            loadNextPage(view);
                        }

                        break;

                    case SCROLL_STATE_TOUCH_SCROLL:
                        // this is state_scroll code.
                        break;

                    case SCROLL_STATE_FLING:
                        // this is stateINERTIA code
                        break;
                }

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
            {

            }
        };

        if(listView!= null)
        {
            listView.setOnScrollListener(scrollListener);
        }
        else
        {
            gridView.setOnScrollListener(scrollListener);

        }

        return rootView;
    }

    private void loadNextPage(AbsListView view)
    {
        // Drops repeat calls while a page request is still waiting for its reply.
        if (loading) return;
        loading = true;
        AppConfig.log("list view scroll called");
        final int lastVisiblePosition = view.getLastVisiblePosition();

        // Remembers the last visible position in the "list_index" preference.
        MusicStore.getInstance().setIntPref("list_index", lastVisiblePosition);
        final Handler handler = new Handler();

        // Posting defers doSearch to a later pass of the main message loop instead of running it
        // inside the scroll callback.
        handler.post( new Runnable() {  public void run()
        {
            doSearch();
        }
        });
    }

    public boolean isNetworkAvailable()
    {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) App.appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Requires an active network that reports both connected and available.
        return connectivityManager.getActiveNetworkInfo() != null && connectivityManager.getActiveNetworkInfo().isConnected() && connectivityManager.getActiveNetworkInfo().isAvailable();
    }




    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        updateTitle();



        // Restores the list when the system recreates the fragment from a saved Bundle.
        if(savedInstanceState != null)
        {
            playLists = savedInstanceState.getParcelableArrayList("songsList");
            AppConfig.log("retaining state songlist size :" + playLists.size());
        }
        playListReceiver = new PlayListReceiver();

        if(isNetworkAvailable() && playLists.size()==0 || !isNetworkAvailable() && playLists.size() > 0)
        {
        }

        // Needed so that onOptionsItemSelected receives the action_search item.
        setHasOptionsMenu(true);

    }


    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        // Always call the superclass so it can save the view hierarchy state
        super.onSaveInstanceState(outState);
        AppConfig.log("saving state songlist size :" + playLists.size());

        // Stored under the same key that onActivityCreated reads back.
        outState.putParcelableArrayList("songsList", playLists);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Resets the paging guard so that a reply missed while paused cannot block scrolling for
        // good.
        loading = false;
        AppConfig.log("saerchfragment on resume called");
        try
        {
            IntentFilter downloadFilter = new IntentFilter();
            downloadFilter.addAction("search_playlist_action");
            // Local broadcasts only; the receiver is registered here and removed in onPause, so
            // service replies are delivered only while the fragment is resumed.
            LocalBroadcastManager.getInstance(App.appContext).registerReceiver(playListReceiver, downloadFilter);

            AppConfig.log("searchReceiver Registered");
            isReceiverRegistered = true;


        }
        catch(Exception e)
        {
            AppConfig.log("exception in registering receiver");
            ACRA.getErrorReporter().handleSilentException(e);
        }
        AppConfig.log("calling doSearch" + searchCallCount++);
        AppConfig.log("search started for " + MusicStore.getInstance().getStringPref("CURRENT_QUERY", "") + "/" + MusicStore.getInstance().getIntPref("CURRENT_INDEX", 1) + ".html");




        // Assumes the host is a SearchActivity; a null URL means no request is sent and the
        // progress indicator stays as it was.
        String query = ((SearchActivity) getActivity()).getSearchUrl();
        if(query != null)
        {
            final Intent intent = new Intent(App.appContext, SongDownloadService.class);
            intent.putExtra("data", query);
            intent.putExtra("type", "search_playlist_type");
            intent.setAction("search_playlist_action");
            App.appContext.startService(intent);

            // Progress is hidden again by PlayListReceiver when any reply arrives.
            setProgressVisible(true);
        }

        if(playLists.size()> 0)
        {
            // Views are recreated on resume, so the adapters must be rebuilt; passing playLists
            // itself adds nothing, because every item is already contained, but the sizes then
            // match, so addPlayLists builds a fresh adapter chain.
            addPlayLists(playLists);

        }

        cacheDir = new File( App.getDownloadDirectory(getActivity().getApplicationContext()));
        cacheDirPath = App.getDownloadDirectory(getActivity().getApplicationContext());

    }

    @Override
    public void onPause()
    {
        super.onPause();
        if (isReceiverRegistered)
        {
            isReceiverRegistered = false;
            LocalBroadcastManager.getInstance(App.appContext).unregisterReceiver(playListReceiver);
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean success = true;
        switch (item.getItemId())
        {
            case R.id.action_search:
                // Kept so that expandActionView can be called on this item when no SearchView is
                // available.
                searchMenuItem = item;
                searchViewClosed = false;
                AppConfig.log("search view closed", "search view item selected i:" + searchClickCount++);
                if(searchView != null)
                {
                    searchView.onActionViewExpanded();
                }
                else
                {
                    MenuItemCompat.expandActionView(searchMenuItem);
                }
                // Before Honeycomb there is no action view, so the system search dialog is opened
                // instead.
                if( Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
                {
                    getActivity().onSearchRequested();
                }

                break;



            default:
                success = super.onOptionsItemSelected(item);
                break;
        }

        return success;
    }





    @Override
    public boolean onQueryTextSubmit(String query)
    {
        // A new query restarts at page 1: the list is emptied, the query is stored, search_type is
        // set to 1001 (the explore path uses 1003) and CURRENT_INDEX is reset before the request.
        playLists.clear();
        if (cardsAdapter != null) cardsAdapter.notifyDataSetChanged();
        MusicStore.getInstance().setStringPref("CURRENT_QUERY", query);
        MusicStore.getInstance().setIntPref("search_type", 1001);
        MusicStore.getInstance().setIntPref("CURRENT_INDEX", 1);
        AppConfig.log("QueryTextSubmit called");
        doSearch();
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is hidden only when the activity window has focus.
        if(getActivity().hasWindowFocus())
        {
            imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
        }

        // Returning true marks the submit as handled by this fragment.
        return true;
    }


    public void doSearch()
    {
        AppConfig.log("calling doSearch" + searchCallCount++);
        AppConfig.log("search started for " + MusicStore.getInstance().getStringPref("CURRENT_QUERY", "") + "/" + MusicStore.getInstance().getIntPref("CURRENT_INDEX", 1) + ".html");
        // The title is updated only while the fragment is visible and resumed and the action bar
        // exists, and the update is posted to the message loop; the service request below runs
        // either way.
        if ((SearchActivity) getActivity() != null && isVisible() && isResumed() && ((SearchActivity) getActivity()).getSupportActionBar() != null)
        {
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    // An empty CURRENT_QUERY, as set by the explore path, makes the title fall
                    // back to the app name; for example, "rock+music" becomes the title "Rock
                    // Music " after formatQuery.
                    String query = MusicStore.getInstance().getStringPref("CURRENT_QUERY", App.appContext.getApplicationContext().getString(R.string.app_name));
                    if (query.equals(""))
                    {
                        if(getActivity() != null) {
                            ((SearchActivity) getActivity()).setActionBarTitle(formatQuery(App.appContext.getApplicationContext().getString(R.string.app_name)));
                        }
                    }
                    else
                    {
                        if(getActivity() != null) {
                            ((SearchActivity) getActivity()).setActionBarTitle(formatQuery(
                                    MusicStore.getInstance().getStringPref("CURRENT_QUERY", App.appContext.getApplicationContext().getString(R.string.app_name))
                            ));
                        }

                    }
                }
            });
        }

        String query = ((SearchActivity) getActivity()).getSearchUrl();
        if(query != null)
        {
            final Intent intent = new Intent(App.appContext, SongDownloadService.class);
            intent.putExtra("data", query);
            intent.putExtra("type", "search_playlist_type");
            intent.setAction("search_playlist_action");
            setProgressVisible(true);
            // Progress is shown before the service starts, and PlayListReceiver hides it when the
            // reply arrives.
            App.appContext.startService(intent);
        }
    }

    @Override
    public void setMenuVisibility(final boolean visible) {



        super.setMenuVisibility(visible);
        // Only a true value is recorded, so isMenuVisible stays true once the menu has been shown.
        if (visible)
        {
            isMenuVisible = visible;

        }
    }

    private String formatQuery(String query)
    {
        // Query strings use '+' between words, so '+' is turned back into a space before
        // capitalising.
        query = query.replace("+", " ");

        return capitalizeWords(query);


    }

    /**
     * Splits on single spaces, so consecutive spaces give empty tokens that are appended as a lone
     * space, keeping the spacing; for example, "hello  world" gives "hello", "", "world", which
     * yields "Hello  World " with a trailing space.
     */
    String capitalizeWords(String str)
    {
        String words[]=str.split(" ");
        String capitalizeWord="";
        for(String w:words)
        {

            if(w != null && w.trim().length() > 0)
            {
                capitalizeWord += capitalizeWord(w);
            }
            else
            {
                capitalizeWord += w + " ";
            }

        }
        return capitalizeWord;
    }

    /**
     * Upper-cases the first character, lower-cases the rest and appends a space; for example,
     * "rOCK" becomes "Rock ". It expects a non-blank string, because charAt(0) and substring(0,1)
     * fail on an empty trimmed value, and capitalizeWords checks for that before calling it.
     */
    String capitalizeWord(String str)
    {
        String leadingWhiteSpaces = "";
        String trimmed = str.trim();
        if(trimmed.length() != str.length())
        {
            leadingWhiteSpaces = str.substring(0, str.indexOf(trimmed.charAt(0)));
        }


        return trimmed.substring(0,1).toUpperCase() + leadingWhiteSpaces + trimmed.substring(1).toLowerCase() + " ";
    }


    @Override
    public boolean onQueryTextChange(String newText)
    {
        // Returning false leaves text-change handling to the SearchView's default behaviour.
        return false;
    }

    @Override
    public int getTitleResId() {
        // Looks up the app_name string resource by name at runtime rather than through R.
        return getActivity().getResources()
                .getIdentifier("app_name", "string", getActivity().getPackageName());
    }


    private void addPlayLists(ArrayList<?extends PlayLists> list)
    {
        // Receives one batch of results from the service, or the whole list again from onResume.
        AppConfig.log("playlist received list" + list.size());
        AppConfig.log("playlist size" + playLists.size());
        AppConfig.log("count " + receivedBatchCount++);
        // An empty batch is taken to mean there are no more results for the current query.
        if(list.size()==0)
        {
            String query = MusicStore.getInstance().getStringPref("CURRENT_QUERY", "");
            if(lastQuery != query)
            {
                lastQuery = query;
                Toast.makeText(getActivity(), getString(R.string.search_completed), Toast.LENGTH_LONG).show();
            }

        }
        // Duplicate detection relies on PlayLists equality, so a batch that repeats earlier items
        // adds only the new ones.
        for(int i=0;i<list.size();i++)
        {
            if(!playLists.contains(list.get(i)))
            {
                playLists.add(list.get(i));
            }

        }

        AppConfig.log("songslist size after adding" + playLists.size());
        // The adapter chain is built when none exists yet, or when the list holds exactly this
        // batch, for example the first batch of 20 after a submit cleared the list, where 20
        // equals 20; a later batch taking the list from 20 to 40 only triggers a notify below.
        if((listAdapter == null || playLists.size()==list.size()) && playLists.size()> 0)
        {
            listAdapter = new PlayListsAdapter(getActivity(), R.layout.search_result_item, playLists);
            cardsAdapter = new SwingBottomInAnimationAdapter(listAdapter);
            if(listView != null)
            {



                // PlayListsAdapter is wrapped by SwingBottomInAnimationAdapter, which is wrapped by the
                // native ads adapter; the outermost adapter is the one set on the view.
                cardsAdapter.setAbsListView(listView);
                adsAdapter = MobileCore.buildNativeAdsAdapter(getActivity(), cardsAdapter, R.layout.ad_item_search_list);
                // The first ad position and how often ads repeat come from AppConfig.
                adsAdapter.setAdsFrequency(AppConfig.adsFirstPosition, AppConfig.adsFrequency);
                listView.setAdapter(adsAdapter);


            }
            else
            {
                cardsAdapter.setAbsListView(gridView);
                adsAdapter = MobileCore.buildNativeAdsAdapter(getActivity(), cardsAdapter, R.layout.ad_item_search_list);
                adsAdapter.setAdsFrequency(AppConfig.adsFirstPosition, AppConfig.adsFrequency);
                gridView.setAdapter(adsAdapter);
            }

        }
        // Refreshes the rows for a batch appended to an existing adapter; it is skipped while the
        // list is empty, before any adapter exists.
        if(playLists.size()> 0)
        {
            cardsAdapter.notifyDataSetChanged();
        }
    }

    public void setProgressVisible(boolean b)
    {
        // Progress is toggled only when the fragment is attached, visible and marked visible to
        // the user, so hidden or detached instances leave the activity's indicator alone.
        if(getUserVisibleHint() && getActivity()!=null && isVisible())
        {
            if(b)
            {
                ((SearchActivity)getActivity()).showProgress();
            }
            else
            {
                ((SearchActivity)getActivity()).hideProgress();
            }
        }


    }

    /**
     * Handles the service's replies and search commands on the "search_playlist_action" local
     * broadcast, dispatching on the int "type" extra.
     */
    public class PlayListReceiver extends BroadcastReceiver
    {

        @Override
        public void onReceive(Context context, Intent intent)
        {
            handleIntent(intent);

        }

        private void handleIntent(Intent intent)
        {
            if(intent != null && intent.getAction().equals("search_playlist_action"))
            {
                int type = intent.getIntExtra("type", -1);
                setProgressVisible(false);
                // Any reply ends the wait: progress is hidden and paging is allowed again,
                // whatever the type.
                loading = false;

                switch (type)

                {

                    // Type 11 carries a page of playlists; CURRENT_INDEX moves to the next page on
                    // every successful reply, even one with no results, so the next doSearch asks
                    // for the following page.
                    case 11:
                        if(intent.getBooleanExtra("status", false))
                        {
                            AppConfig.log("calling initCards from receiver from playliost frgment");
                            ArrayList<PlayLists> results = intent.getParcelableArrayListExtra("result");
                            if(results.size() > 0)
                            {
                                addPlayLists(results);
                            }
                            MusicStore.getInstance().setIntPref("CURRENT_INDEX", MusicStore.getInstance().getIntPref("CURRENT_INDEX", 1) + 1);
                        }
                        else if(playLists.size() <=0)
                        {
                        }

                        break;


                    case 13:
                        String songTitle = intent.getStringExtra("song_title");

                        String songUrl = intent.getStringExtra("song_url");

                        int position = intent.getIntExtra("song_pos", 0);

                        break;


                    // Type 10 carries a new search string: it starts a search and then empties the
                    // current list so the new results replace it.
                    case 10:
                        String searchString = intent.getStringExtra("search_string");
                        AppConfig.log("searchReceiver intent received with query" + searchString);
                        if(!searchString.equals(""))
                        {
                            doSearch();

                            if(playLists.size() > 0)
                            {
                                playLists.clear();
                                listAdapter.notifyDataSetInvalidated();
                            }
                        }

                        break;

                    // Type 1003 starts an explore request: the query is cleared, search_type
                    // becomes 1003 and paging restarts at 1, so doSearch shows the app name as the
                    // title.
                    case 1003:
                        String searchStringExplore = intent.getStringExtra("search_string");
                        AppConfig.log("searchReceiver intent received with query" + searchStringExplore);
                        if (!searchStringExplore.equals("")) {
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
