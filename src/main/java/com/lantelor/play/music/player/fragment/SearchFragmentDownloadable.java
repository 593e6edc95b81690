/*
 * Shows SoundCloud search, explore or popular results in a list or grid, and keeps only tracks
 * marked downloadable. A request starts SongDownloadService with a URL that buildSearchUrl builds
 * from the MusicStore preferences CURRENT_QUERY, search_type and CURRENT_INDEX. Replies come back
 * as local broadcasts to SearchReceiver, which passes each page to showResults and then advances
 * CURRENT_INDEX. A new query must reset those preferences and clear songs before doSearch runs.
 * Scrolling to the bottom calls loadMore for the next page, and the loading flag allows one
 * request until a broadcast arrives. The receiver is registered in onResume and unregistered in
 * onPause.
 */
package com.lantelor.play.music.player.fragment;

import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.ironsource.mobilcore.MobileCore;
import com.lantelor.play.music.player.App;
import com.lantelor.play.music.player.R;
import com.lantelor.play.music.player.SearchActivity;
import com.lantelor.play.music.player.SongDownloadService;
import com.lantelor.play.music.player.model.Tracks;

import java.io.File;
import java.util.ArrayList;

import org.acra.ACRA;

import unnamed.AppConfig;
import android.support.v4.content.LocalBroadcastManager;
import com.nhaarman.listviewanimations.swinginadapters.prepared.SwingBottomInAnimationAdapter;
import android.support.v4.view.MenuItemCompat;
import unnamed.MusicStore;
import unnamed.SoundCloudUrls;
import unnamed.TrackStore;
import unnamed.TracksAdapter;

/**
 * Implements OnQueryTextListener so that a submit from the action bar SearchView reaches
 * onQueryTextSubmit.
 */
public class SearchFragmentDownloadable extends BaseFragment implements SearchView.OnQueryTextListener
{
    int startIndex = 1;

    /**
     * Row layout that showResults hands to every new TracksAdapter.
     */
    int resultItemLayout = R.layout.search_result_item;

    String downloadManagerTag = "CallDownloadManager";

    // Song list
    public ArrayList<Tracks> songs = new ArrayList<Tracks>();
    /**
     * Wraps adapter with a slide-in animation; showResults sets it on whichever of listView or
     * gridView exists and notifies it when songs change.
     */
    public SwingBottomInAnimationAdapter cAdapter;// SongList items adapter

    int index = 0;

    boolean searching = false;

    Boolean searchDestroyed=false;

    Boolean searchCancelled=false;

    String savePath;// download directory path

    File saveDir;// saving directory

    View rootView;
    /**
     * Only one of listView and gridView is set, depending on which id the inflated layout
     * contains; gridView is looked up only when the list is missing.
     */
    ListView listView;// Search results List
    GridView gridView;
    TracksAdapter adapter;// Adapter for searchView listView

    private SearchView searchView;// Search View for searching

    MenuItem searchItem;// search menu item

    boolean flag = false;;

    Handler mHandler = null;
     boolean downloadable = false;
    public int cash = 0;

    String pendingQuery = "";
    int selectCount = 0;
    private boolean searchVisible = true;
    /**
     * Created in onActivityCreated, registered in onResume and unregistered in onPause.
     */
    SearchReceiver searchReceiver;// receiver for search broadcasts
/**
 * Lets onPause unregister only what onResume actually registered, for example when registration
 * threw and was reported instead.
 */
private boolean receiverRegistered = false;
/**
 * Set by loadMore and cleared by onResume and by every broadcast SearchReceiver accepts, so
 * repeated idle scrolls at the bottom send one request until a reply comes.
 */
boolean loading = false;

    /**
     * Becomes true the first time the menu is shown and is never set back to false.
     */
    private boolean menuShown = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.activity_search, container, false);

        /**
         * Init mobilecore for native ads
         */
        {
            MobileCore.init(getActivity(), "YOUR_MOBILECORE_DEV_HASH", MobileCore.LOG_TYPE.PRODUCTION,
                    MobileCore.AD_UNITS.NATIVE_ADS);
            MobileCore.setNativeAdsBannerSupport(true);
        }
        // Retained across configuration changes, so fields such as songs, adapter and the search
        // preferences survive rotation along with the instance.
        setRetainInstance(true);

        setRootView(rootView);
        listView = (ListView) rootView.findViewById(R.id.songs_cards_list);

        // Looked up only when the layout has no list, so the scroll listener below is attached to
        // exactly one view.
        if(listView==null) gridView = (GridView)rootView.findViewById(R.id.songs_cards_grid);
        // Scroll listener setup
        AbsListView.OnScrollListener onScrollListener=new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    case SCROLL_STATE_IDLE:
                        // Loads more only when the last adapter item is visible and its bottom
                        // lies within the view. With 20 items and last visible position 19, the
                        // check is 19 == 19, and if that row's bottom is at or above getHeight()
                        // loadMore runs.
                        if (view.getLastVisiblePosition() == view.getAdapter().getCount() - 1
                                && view.getChildAt(view.getChildCount() - 1).getBottom() <= view.getHeight())
                            loadMore(view);
                        break;
                    case SCROLL_STATE_TOUCH_SCROLL:break;
                    case SCROLL_STATE_FLING:   break;
                }

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        };
        if(listView!=null) listView.setOnScrollListener(onScrollListener);
        else gridView.setOnScrollListener(onScrollListener);

        return rootView;
    }

    /**
     * loadMore function for add more elements to ListView
     *
     * @param view
     */
    private void loadMore(AbsListView view) {
        // Guard against overlapping page requests; the flag is cleared only when a broadcast
        // arrives or the fragment resumes.
        if (loading) return;
        loading = true;
        AppConfig.log("list view scroll called");

        int lastVisiblePosition = view.getLastVisiblePosition();
        // The position reached is stored under "list_index" before the next page is requested.
        MusicStore.getInstance().setIntPref("list_index", lastVisiblePosition);
        // The Handler is tied to the thread of the scroll callback, so doSearch runs on that
        // thread after the callback returns.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                doSearch();
            }
        });


    }

    /**
     * True only when there is an active network that is both connected and available; each check
     * calls getActiveNetworkInfo again.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager conMgr = (ConnectivityManager) App.appContext.getSystemService(App.appContext.CONNECTIVITY_SERVICE);
        return conMgr.getActiveNetworkInfo() != null
                && conMgr.getActiveNetworkInfo().isConnected()
                && conMgr.getActiveNetworkInfo().isAvailable();
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);
        updateTitle();
        if (savedInstanceState != null) {

            // Restores the list that onSaveInstanceState stored under the same "songsList" key.
            songs=savedInstanceState.getParcelableArrayList("songsList");
            AppConfig.log("retaining state songlist size :"+songs.size());
        }
        searchReceiver = new SearchReceiver();

        if(isNetworkAvailable())                {
            if(songs.size()==0)
            {
            }}
        else
        {
            if(songs.size()>0)
            {
            }
            else
            {
            }
        }



        // Without this, onCreateOptionsMenu is not called and the search item never appears.
        setHasOptionsMenu(true);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        AppConfig.log("saving state songlist size :"+songs.size());
        outState.putParcelableArrayList("songsList", songs);

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.search_menu, menu);
        searchItem = menu.findItem(R.id.action_search);
        AppConfig.log("menu rebuilt ", "is visible :" + searchVisible);
        // The SearchView comes from the item's action view; when it is null, the styling is
        // skipped and onOptionsItemSelected expands the item itself.
        searchView= (SearchView) MenuItemCompat.getActionView(searchItem);
        if (searchView != null) {

            getActivity().getResources().getDrawable(R.drawable.ic_action_search);
            ImageView closeImg = (ImageView) searchView.findViewById(R.id.search_close_btn);
            ImageView magImg = (ImageView) searchView.findViewById(R.id.search_mag_icon);
            closeImg.setImageResource(R.drawable.ic_clear_holo_light);
            searchView.setOnQueryTextListener(this);
            searchView.setQueryHint("");
            searchView.findViewById(R.id.search_plate).setBackgroundResource(R.drawable.texfield_searchview_holo_light);
            magImg.setImageResource(R.drawable.ic_search);
            SearchView.SearchAutoComplete textView = (SearchView.SearchAutoComplete) searchView.findViewById(R.id.search_src_text);
            textView.setHintTextColor(getResources().getColor(R.color.default_color));
            textView.setTextColor(getResources().getColor(R.color.default_color));
            textView.setTextSize(16);

            // Links the view to the searchable settings of SearchActivity so that SearchManager
            // knows where queries go.
            if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.ECLAIR_MR1) {
                SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
                searchView.setSearchableInfo(searchManager.getSearchableInfo(new ComponentName(getActivity()
                        .getApplicationContext(), SearchActivity.class)));
            }

        }
        MenuItemCompat.OnActionExpandListener expandListener = new MenuItemCompat.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                AppConfig.log("*******", "onMenuItemActionExpand");

                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                AppConfig.log("*******", "onMenuItemActionCollapse");
                if (songs.size() == 0) {
                }

                return true;
            }
        };
        // Both callbacks return true, so the item may always expand and collapse.
        MenuItemCompat.setOnActionExpandListener(searchItem, expandListener);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);


    }

    @Override
    public void onResume() {
        super.onResume();
        // Cleared here so that, after resuming, a scroll can request again even if no reply was
        // received while the receiver was unregistered.
        loading = false;
        AppConfig.log("saerchfragment on resume called");

        try {
            // Registering the broadcast receiver for search results
            IntentFilter filter = new IntentFilter();
            // Must be the same action string that SearchReceiver.handleIntent compares against, or
            // every broadcast is ignored.
            filter.addAction("com.radicallabs.download.activities.SearchFragment");
            LocalBroadcastManager.getInstance(App.appContext).registerReceiver(searchReceiver, filter);
            AppConfig.log("searchReceiver Registered");
            receiverRegistered = true;
        } catch (Exception ex) {
            AppConfig.log("exception in registering receiver");
            ACRA.getErrorReporter().handleSilentException(ex);
        }


        // Fills the list from the stored tracks on each resume; showResults skips any track
        // already in songs, so repeated resumes do not duplicate rows.
        showResults(TrackStore.loadTracks());

        saveDir = new File(App.getDownloadDirectory(getActivity().getApplicationContext()));
        savePath = App.getDownloadDirectory(getActivity().getApplicationContext());

    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregistering the broadcast receiver for search results
        if (receiverRegistered) {
            receiverRegistered = false;
            LocalBroadcastManager.getInstance(App.appContext).unregisterReceiver(searchReceiver);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    /////////////////////////// menu option

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Handle presses on the action bar items
        switch (item.getItemId()) {

            case R.id.action_search:
                // Expands the search field from the menu; below Honeycomb the activity's search
                // dialog is also opened.
                searchVisible=false;

                AppConfig.log("search view closed", "search view item selected i:" + selectCount++);
                if(searchView!=null)
                searchView.onActionViewExpanded();
                                else   MenuItemCompat.expandActionView(searchItem);
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                    getActivity().onSearchRequested();

                }

                return true;
            default:
                return super.onOptionsItemSelected(item);
        }

    }

    @Override
    public boolean onQueryTextSubmit(String s) {
        // Clearing songs first makes showResults treat the next reply as a first page and rebuild
        // the adapters.
        songs.clear();
        if (cAdapter != null) cAdapter.notifyDataSetChanged();
        MusicStore.getInstance().setStringPref("CURRENT_QUERY", s);
        // Type 1001 falls into the else branch of buildSearchUrl, giving a plain search URL; the
        // page restarts at 1.
        MusicStore.getInstance().setIntPref("search_type", 1001);
        MusicStore.getInstance().setIntPref("CURRENT_INDEX",  1);
        AppConfig.log("QueryTextSubmit called");

        doSearch();
        // Close keyboard  on submit

        InputMethodManager inputManager = (InputMethodManager)
                getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is hidden only while the activity window has focus, because the token comes
        // from the currently focused view.
        if (  getActivity().hasWindowFocus())
            inputManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
        return true;
    }
    int doSearchCount=0;

    // Search function
    public void doSearch() {
        AppConfig.log("calling doSearch" + doSearchCount++);
        AppConfig.log("search started for " + MusicStore.getInstance().getStringPref("CURRENT_QUERY", "") + "/" + MusicStore.getInstance().getIntPref("CURRENT_INDEX",  1) + ".html");

        // The action bar title is updated only while the fragment is attached, visible and
        // resumed; the request below is sent in every case.
        if(((SearchActivity) getActivity())!=null&&isVisible()&&isResumed())
        {
            if(((SearchActivity)getActivity()).getSupportActionBar()!=null)
            {

                // Posted so that the title is set after the current callback returns; getActivity
                // is checked again because the fragment may have been detached by then.
                new Handler().post(new Runnable() {
                    @Override
                    public void run()
                    {
                        // An empty stored query shows the app name as the title, as after the
                        // menu's popular list, which clears the query.
                        if (MusicStore.getInstance().getStringPref("CURRENT_QUERY", App.appContext.getApplicationContext().getString(R.string.app_name)).equals(""))
                        {
                            if(getActivity()!=null)   ((SearchActivity) getActivity()).setActionBarTitle(formatTitle(App.appContext.getApplicationContext().getString(R.string.app_name)));
                        } else
                        {
                            if(getActivity() !=null)      ((SearchActivity) getActivity()).setActionBarTitle(formatTitle(MusicStore.getInstance().getStringPref("CURRENT_QUERY", App.appContext.getApplicationContext().getString(R.string.app_name))));
                        }
                    }
                });
            }
        }


        // The service gets the request type and the full URL; SearchReceiver's case 11 expects the
        // resulting page in the "result" extra.
        Intent i = new Intent(App.appContext, SongDownloadService.class);
        i.putExtra("type", "search_track_type");
        i.putExtra("data", buildSearchUrl());
        App.appContext.startService(i);
    }




    /**
     * Records that the menu became visible; a false value leaves menuShown unchanged.
     */
    @Override
    public void setMenuVisibility( boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        if (menuVisible) {
            menuShown=menuVisible;
        }

        }

    /**
     * Turns a stored query into a title, for example "daft+punk" becomes "daft punk" and then
     * "Daft Punk " with a trailing space.
     */
    private String formatTitle(String searchText) {
        return capitalizeWords(searchText.replace("+", " "));
    }

    /**
     * Capitalize the first letters for the given sentence
     *
     * @param string
     * @return s
     */
    String capitalizeWords(String string)
    {
        // Splitting on single spaces leaves empty strings between repeated spaces, and each adds
        // one space. For "a  b" the parts are "a", "" and "b", giving "A " + " " + "B ", which is
        // "A  B ".
        String words[] = string.split(" ");
        String capitalizeWord = "";
        for (String w : words)
        {

            if (w != null && w.trim().length() > 0) {
                capitalizeWord += capitalizeWord(w);
            } else capitalizeWord += w + " ";
        }
        return capitalizeWord;
    }

    /**
     * Capitalize the first letter for the given word
     *
     * @param str
     * @return capitalized word
     */
    String capitalizeWord(String str) {
        String firstSpaceChar = "";
        String trimmed = str.trim();
        if (trimmed.length() != str.length()) {
            // Words contain no spaces after the split, so this prefix holds only other leading
            // whitespace such as a tab, and it is moved after the capital: "\tab" gives "A\tb ".
            // The caller passes only words with at least one non-whitespace character, which
            // substring(0, 1) needs.
            int indexFirstSpaceChar = str.indexOf(trimmed.charAt(0));
            firstSpaceChar = str.substring(0, indexFirstSpaceChar);
        }
        return (trimmed.substring(0, 1).toUpperCase()) + firstSpaceChar
                + trimmed.substring(1).toLowerCase() + " ";
    }

    /**
     * Static, so it depends only on the three stored preferences. Type 1002 builds the popular URL
     * and ignores the query, 1003 treats the query as an explore category, and any other value
     * gives a search URL. Every URL uses the stored page, which defaults to 1.
     */
    public static String buildSearchUrl() {
        String query = MusicStore.getInstance().getStringPref("CURRENT_QUERY", "").trim();
        // The query is percent-encoded before it goes into the URL, spaces as %20.
        query = Uri.encode(query);
        int page = MusicStore.getInstance().getIntPref("CURRENT_INDEX",  1);
        String url = "";
        int type = MusicStore.getInstance().getIntPref("search_type", 1001);
        if(type==1002){
            url = SoundCloudUrls.getPopularUrl(page);
        }
        else if(type==1003){
            url = SoundCloudUrls.getExploreUrl(query, page);
        }
        else {
            url = SoundCloudUrls.getSearchUrl(query, page);
        }
        return url;
    }

    @Override
    public boolean onQueryTextChange(String s) { return false;   }

    @Override
    public int getTitleResId() {
        // The title string is found by its resource name "app_name" in the host package.
        return getActivity().getResources().getIdentifier("app_name", "string", getActivity().getPackageName());
    }

/**
 * Remembers the query for which the empty-result toast was last shown, so each query gets that
 * toast at most once.
 */
String lastQuery="";
    int listCount=0;

    /**
     * Adds the received downloadable tracks to the song list and sets up the list adapter
     *
     * @param list received tracks
     */
    private void showResults(ArrayList<? extends Tracks> list)
    {
        {
            AppConfig.log("received list"+list.size());
            AppConfig.log("songlist size"+songs.size());
            AppConfig.log("count "+listCount++);
            if(list.size()==0){

                String currentQuery=MusicStore.getInstance().getStringPref("CURRENT_QUERY","");
                if(!lastQuery.equals(currentQuery)) {
                    lastQuery = currentQuery;
                    Toast.makeText(getActivity(), getString(R.string.search_completed), Toast.LENGTH_LONG).show();
                }
            }

            // Decided before adding, so that a reply to a new query, which arrives after songs was
            // cleared, rebuilds the adapters.
            boolean firstPage = songs.isEmpty();
            for(int i=0;i<list.size();i++)
            {
                // A track is added only if songs does not already contain it and it is flagged
                // downloadable; the rest of the page is dropped.
                if(!songs.contains(list.get(i)))
               {
                    if((list.get(i).downloadable))  songs.add(list.get(i));
                }

            }
            AppConfig.log("songslist size after adding"+songs.size());
            // The adapters are rebuilt when none exist yet or when songs was empty before this
            // list, as after a new query. Otherwise the existing adapter is only notified below.
            if (adapter == null||firstPage) {
                // No adapter is built while no downloadable track exists, so cAdapter can still be
                // null, and the notify below is guarded by the same size check.
                if(songs.size()>0)
                {

                    adapter = new TracksAdapter(getActivity(), resultItemLayout, songs);


                    cAdapter=new SwingBottomInAnimationAdapter(adapter);
                    if(listView!=null)
                    {

                        cAdapter.setAbsListView(listView);
                        listView.setAdapter(cAdapter);

                    }
                    else
                    {
                cAdapter.setAbsListView(gridView);
                        gridView.setAdapter(cAdapter);
                    }

                }

            }

            if(songs.size()>0) cAdapter.notifyDataSetChanged();
        }

    }

    /**
     * An inner class, so each broadcast can change the fragment's songs, adapter and loading flag
     * directly.
     */
    public class SearchReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent) {
            handleIntent(intent);
        }

        private void handleIntent(Intent intent)
        {

            // Intents with any other action are ignored; every accepted one clears loading,
            // whatever its type.
            if (intent != null && intent.getAction().equals("com.radicallabs.download.activities.SearchFragment"))
            {
                loading = false;
                switch (intent.getIntExtra("type", -1))
                {
                    case 13: {
                        String title = intent.getStringExtra("song_title");
                        String url = (intent.getStringExtra("song_url"));
                        int position = (intent.getIntExtra("song_pos",0));
                        break;
                    }

                    case 11:
                    {
                        // On success the page is shown if it has tracks, and CURRENT_INDEX is
                        // advanced even when it is empty. For example, page 1 becomes 2, so the
                        // next loadMore asks for page 2.
                        if (intent.getBooleanExtra("status", false))
                        {
                            AppConfig.log("calling initCards from receiver");
                            ArrayList<Tracks> list=intent.getParcelableArrayListExtra("result");
                            if(list.size()>0) showResults(list);
                            MusicStore.getInstance().setIntPref("CURRENT_INDEX", MusicStore.getInstance().getIntPref("CURRENT_INDEX",  1)+1);
                        }
                        else
                        {
                            if(songs.size()>0)
                            {
                            }
                        }
                        break;
                    }

                    case 1003:
                    {
                        String query = intent.getStringExtra("search_string");
                        AppConfig.log("searchReceiver intent received with query" + query);
                        if (!query.equals("")) {
                            // The received term is stored, as buildSearchUrl takes the explore
                            // category from it, and the search type and page are reset before requesting.
                            MusicStore.getInstance().setStringPref("CURRENT_QUERY", query);
                            MusicStore.getInstance().setIntPref("search_type", 1003);
                            MusicStore.getInstance().setIntPref("CURRENT_INDEX",  1);
                            AppConfig.log("explore requestr sent");
                            doSearch();


                        }

                        break;
                    }
                    case 10:
                    {
                        // The received string only has to be non-empty; the request still uses the
                        // query, type and page already stored in MusicStore.
                        String query = intent.getStringExtra("search_string");
                        AppConfig.log("searchReceiver intent received with query" + query);
                        if (!query.equals(""))
                        {
                            doSearch();

                            // songs is cleared after the request is sent but before the reply is
                            // delivered, so showResults treats that reply as a first page and
                            // rebuilds the adapters.
                            if(songs.size()>0) {
                                songs.clear();
                                adapter.notifyDataSetInvalidated();
                            }


                        }

                        break;
                    }
                    default:
                        break;
                }
            }
        }


    }

}
