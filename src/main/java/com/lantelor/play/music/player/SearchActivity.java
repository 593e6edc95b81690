package com.lantelor.play.music.player;

import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lantelor.play.music.player.fragment.SearchFragmentAll;
import com.lantelor.play.music.player.fragment.SearchFragmentDownloadable;
import com.lantelor.play.music.player.fragment.SearchFragmentGroups;
import com.lantelor.play.music.player.fragment.SearchFragmentMixs;
import com.lantelor.play.music.player.fragment.SearchFragmentPeople;
import com.lantelor.play.music.player.fragment.SearchFragmentPlaylist;
import com.lantelor.play.music.player.model.Suggestion;
import com.viewpagerindicator.TitlePageIndicator;

import java.util.ArrayList;

import unnamed.MusicStore;
import unnamed.SoundCloudUrls;
import unnamed.SuggestionAdapter;
import unnamed.SuggestionStore;

/**
 * The searchable activity. It hosts the six search tabs, builds the URLs they request, and sends
 * each new query (from ACTION_SEARCH or its own search box) to them as a type 10 broadcast. The
 * search box asks SongDownloadService for suggestions while the user types.
 */
public class SearchActivity extends BaseMenuActivity {

    ViewPager viewPager;
    ProgressBar progressBar;
    EditText searchBox;
    ListView suggestionList;
    SuggestionReceiver suggestionReceiver = new SuggestionReceiver();
    private boolean receiverRegistered = false;
    private boolean fragmentsResumed = false;
    /** True while the user types, so late suggestions are not shown after a search starts. */
    private boolean suggesting = false;
    private String pendingQuery = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_tabs);
        progressBar = (ProgressBar) findViewById(R.id.search_progress);
        viewPager = (ViewPager) findViewById(R.id.search_pager);
        viewPager.setAdapter(new TabsAdapter(getSupportFragmentManager()));
        ((TitlePageIndicator) findViewById(R.id.search_indicator)).setViewPager(viewPager);

        suggestionList = (ListView) findViewById(R.id.suggestion_list);
        suggestionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String query = ((Suggestion) parent.getItemAtPosition(position)).query;
                searchBox.setText(query);
                newQuery(query);
            }
        });

        searchBox = (EditText) findViewById(R.id.search_box);
        searchBox.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    newQuery(v.getText().toString());
                    return true;
                }
                return false;
            }
        });
        searchBox.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                requestSuggestions(s.toString().trim());
            }
        });

        if (savedInstanceState == null) {
            handleIntent(getIntent());
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            newQuery(intent.getStringExtra(SearchManager.QUERY));
        }
    }

    /**
     * Stores the query as the tabs' own submits do, then tells the tabs. The tabs register their
     * receivers when they resume, which on a new screen is only once the pager has added them, so
     * the query waits until a tab has received it.
     */
    private void newQuery(String query) {
        if (query == null || query.trim().equals("")) {
            return;
        }
        suggesting = false;
        suggestionList.setVisibility(View.GONE);
        ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(searchBox.getWindowToken(), 0);

        MusicStore.getInstance().setStringPref("CURRENT_QUERY", query);
        MusicStore.getInstance().setIntPref("search_type", 1001);
        MusicStore.getInstance().setIntPref("CURRENT_INDEX", 1);
        pendingQuery = query;
        if (fragmentsResumed) {
            sendPendingQuery();
        }
    }

    private void sendPendingQuery() {
        if (pendingQuery == null) {
            return;
        }
        String[] actions = {"com.radicallabs.download.activities.SearchFragment", "search_playlist_action"};
        boolean received = false;
        for (String action : actions) {
            Intent intent = new Intent(action);
            intent.putExtra("type", 10);
            intent.putExtra("search_string", pendingQuery);
            received |= LocalBroadcastManager.getInstance(App.appContext).sendBroadcast(intent);
        }
        if (received) {
            pendingQuery = null;
        }
    }

    private void requestSuggestions(String text) {
        if (text.length() == 0) {
            suggestionList.setVisibility(View.GONE);
            return;
        }
        suggesting = true;
        Intent intent = new Intent(App.appContext, SongDownloadService.class);
        intent.putExtra("type", "suggestion_download");
        intent.putExtra("data", text);
        App.appContext.startService(intent);
    }

    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
        fragmentsResumed = true;
        sendPendingQuery();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!receiverRegistered) {
            LocalBroadcastManager.getInstance(App.appContext).registerReceiver(suggestionReceiver, new IntentFilter("suggestion_download_action"));
            receiverRegistered = true;
        }
    }

    @Override
    public void onPause() {
        fragmentsResumed = false;
        if (receiverRegistered) {
            receiverRegistered = false;
            LocalBroadcastManager.getInstance(App.appContext).unregisterReceiver(suggestionReceiver);
        }
        super.onPause();
    }

    /**
     * Asks for the next page of tracks, by the stored search type as the tabs build it: 1002
     * popular, 1003 explore, else a search. Nothing is asked for without a URL.
     */
    public void requestResults() {
        String url = SearchFragmentDownloadable.buildSearchUrl();
        if (url == null) {
            return;
        }
        Intent intent = new Intent(App.appContext, SongDownloadService.class);
        intent.putExtra("type", "search_track_type");
        intent.putExtra("data", url);
        App.appContext.startService(intent);
    }

    // Percent-encoded, spaces as %20, as in the tracks tab's search URL.
    private String getQuery() {
        return Uri.encode(MusicStore.getInstance().getStringPref("CURRENT_QUERY", "").trim());
    }

    /**
     * The playlists search URL for the stored query and page; null when there is no query.
     */
    public String getSearchUrl() {
        return SoundCloudUrls.getPlaylistsUrl(getQuery(), MusicStore.getInstance().getIntPref("CURRENT_INDEX", 1));
    }

    public void showProgress() {
        progressBar.setVisibility(View.VISIBLE);
    }

    public void hideProgress() {
        progressBar.setVisibility(View.GONE);
    }

    public void setActionBarTitle(String title) {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(title);
        }
    }

    /**
     * Type 11 carries the suggestions for the typed text, which are stored and listed; type 12
     * is a failed request.
     */
    class SuggestionReceiver extends BroadcastReceiver {
        @SuppressWarnings("unchecked")
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getIntExtra("type", -1) != 11) {
                return;
            }
            ArrayList<Suggestion> suggestions = (ArrayList<Suggestion>) intent.getSerializableExtra("data");
            for (Suggestion suggestion : suggestions) {
                SuggestionStore.addSuggestion(suggestion);
            }
            if (suggesting) {
                suggestionList.setAdapter(new SuggestionAdapter(SearchActivity.this, 0, suggestions));
                suggestionList.setVisibility(suggestions.size() > 0 ? View.VISIBLE : View.GONE);
            }
        }
    }

    /**
     * The tabs share one page counter, and those on one action each take every reply on it. So
     * only the tab shown stays attached (the pager's neighbours are detached in the transaction
     * that adds them, so they never resume and ask), and a tab shown anew starts again at page 1.
     */
    class TabsAdapter extends FragmentPagerAdapter {

        private Object shown;
        private boolean shownChanged;
        private final ArrayList<Object> instantiated = new ArrayList<>();

        TabsAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            super.setPrimaryItem(container, position, object);
            if (object != shown) {
                shown = object;
                shownChanged = true;
                MusicStore.getInstance().setIntPref("CURRENT_INDEX", 1);
            }
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return new SearchFragmentAll();
                case 1:
                    return new SearchFragmentDownloadable();
                case 2:
                    return new SearchFragmentPlaylist();
                case 3:
                    return new SearchFragmentGroups();
                case 4:
                    return new SearchFragmentPeople();
                default:
                    return new SearchFragmentMixs();
            }
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Object item = super.instantiateItem(container, position);
            instantiated.add(item);
            return item;
        }

        @Override
        public void finishUpdate(ViewGroup container) {
            for (Object item : instantiated) {
                if (item != shown) {
                    destroyItem(container, -1, item);
                }
            }
            instantiated.clear();
            // The tab shown, if just added, is resumed now.
            super.finishUpdate(container);
            if (shownChanged) {
                shownChanged = false;
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                    if (fragment != null && fragment.getId() == R.id.search_pager) {
                        if (fragment == shown) {
                            transaction.attach(fragment);
                        } else {
                            transaction.detach(fragment);
                        }
                    }
                }
                transaction.commitNowAllowingStateLoss();
            }
            if (fragmentsResumed) {
                sendPendingQuery();
            }
        }

        @Override
        public int getCount() {
            return 6;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return getResources().getStringArray(R.array.search_tab_titles)[position];
        }
    }
}
