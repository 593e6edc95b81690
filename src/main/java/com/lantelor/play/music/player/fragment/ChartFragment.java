/*
 * Shows the chart genres and the stored playlists in a scroll view, and a list of tracks in the
 * same screen. Tapping a genre or the explore button hides the scroll view, shows the progress
 * view and starts SongDownloadService with a chart URL. SearchReceiver, registered on the local
 * broadcast manager between onResume and onPause, hides the progress view and hands the returned
 * tracks to showTracks, which fills the shared tracks list behind searchList. Tapping a playlist
 * that has tracks passes them straight to showTracks. The add button opens a dialog that stores a
 * new playlist, and ListReceiver reloads the playlist list on each PLAYLIST_ACTION broadcast.
 */
package com.lantelor.play.music.player.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.Toast;

import com.lantelor.play.music.player.App;
import com.lantelor.play.music.player.R;
import com.lantelor.play.music.player.SongDownloadService;
import com.lantelor.play.music.player.model.PlayLists;
import com.lantelor.play.music.player.model.Tracks;
import com.lantelor.play.music.player.widgets.ExpandableHeightListView;

import java.util.ArrayList;

import org.acra.ACRA;

import unnamed.AppConfig;
import android.support.v4.content.LocalBroadcastManager;
import com.nhaarman.listviewanimations.swinginadapters.prepared.SwingBottomInAnimationAdapter;
import unnamed.MusicStore;
import unnamed.PlayListsAdapter;
import unnamed.PlaylistStore;
import unnamed.SoundCloudUrls;
import unnamed.TracksAdapter;

/**
 * Shows the genre charts and the user's playlists.
 */
public class ChartFragment extends BaseFragment {

    ExpandableHeightListView genreList;
    ExpandableHeightListView playlistList;
    PlayListsAdapter playlistAdapter;
    public ExpandableHeightListView searchList;
    /**
     * Backing list for the search adapter; showTracks clears and refills it in place on each call.
     */
    ArrayList<Tracks> tracks;
    TracksAdapter searchAdapter;
    ArrayAdapter<String> genreAdapter;
    SwingBottomInAnimationAdapter searchWrapperAdapter;
    /**
     * Created in onCreateView; onResume registers it and onPause unregisters it.
     */
    private SearchReceiver searchReceiver;
    /**
     * Set only after both receivers are registered, so onPause never unregisters after a failed
     * registration.
     */
    private boolean receiversRegistered = false;
    View progressView;
    View contentView;
    public ScrollView scrollView;
    private ListReceiver playlistReceiver = new ListReceiver();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        contentView = inflater.inflate(R.layout.fragment_new_chart, container, false);
        setRootView(contentView);
        progressView = contentView.findViewById(R.id.progress);

        searchReceiver = new SearchReceiver();
        tracks = new ArrayList<>();
        // A new view starts with a new list, so showTracks builds a new adapter for it.
        searchAdapter = null;
        searchList = (ExpandableHeightListView) contentView.findViewById(R.id.lv);
        scrollView = (ScrollView) contentView.findViewById(R.id.scroll);
        // The fragment instance is kept across configuration changes, but onCreateView still runs
        // again and rebuilds every view and adapter.
        setRetainInstance(true);


        genreList = (ExpandableHeightListView) contentView.findViewById(R.id.lv_main);
        // Display names come from the same array the click handler reads, in the same order, so a
        // list position maps to the matching raw header.
        genreAdapter = new ArrayAdapter<>(getActivity(), R.layout.chart_list_item, getGenreNames());
        genreList.setExpanded(true);
        SwingBottomInAnimationAdapter genreWrapperAdapter = new SwingBottomInAnimationAdapter(genreAdapter);
        genreWrapperAdapter.setAbsListView(genreList);
        genreList.setAdapter(genreWrapperAdapter);

        genreList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(App.appContext, SongDownloadService.class);
                // The raw header at the clicked position, not its display name, is passed to build
                // the explore URL for page 1, and no data extra is added when no URL comes back.
                if (SoundCloudUrls.getExploreUrl(getResources().getStringArray(R.array.chart_array_header_new)[position], 1) != null)
                    intent.putExtra("data", SoundCloudUrls.getExploreUrl(getResources().getStringArray(R.array.chart_array_header_new)[position], 1));
                intent.putExtra("type", "search_chart_type");
                intent.setAction("search_chart_action");
                if (ChartFragment.this.getUserVisibleHint() && ChartFragment.this.getActivity() != null)
                    ChartFragment.this.setProgressVisible(true);
                // Hiding the scroll view makes room for searchList, which showTracks fills when
                // the results arrive.
                scrollView.setVisibility(View.GONE);
                App.appContext.startService(intent);
            }
        });

        playlistList = (ExpandableHeightListView) contentView.findViewById(R.id.lv_playlist);
        refreshPlaylists();
        playlistList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                PlayLists playList = playlistAdapter.getPlayList(position);
                // Playlists with no tracks are ignored, so the scroll view stays visible.
                if (playList.tracks != null && playList.tracks.size() > 0) {
                    scrollView.setVisibility(View.GONE);
                    showTracks(playList.tracks);
                }
            }
        });

        // The list is expanded only when at least one stored playlist exists at creation time.
        if (PlaylistStore.loadPlaylists().size() > 0)
            playlistList.setExpanded(true);

        ((Button) contentView.findViewById(R.id.explore)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(App.appContext, SongDownloadService.class);
                intent.putExtra("data", SoundCloudUrls.getPopularUrl(1));
                intent.putExtra("type", "search_chart_type");
                intent.setAction("search_chart_action");
                if (ChartFragment.this.getUserVisibleHint() && ChartFragment.this.getActivity() != null)
                    ChartFragment.this.setProgressVisible(true);
                scrollView.setVisibility(View.GONE);
                App.appContext.startService(intent);
            }
        });

        ((Button) contentView.findViewById(R.id.add)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChartFragment.this.showCreatePlaylistDialog();
            }
        });


        return contentView;
    }

    private ArrayList<String> getGenreNames() {
        ArrayList<String> genres = new ArrayList<>();
        for (String header : getResources().getStringArray(R.array.chart_array_header_new)) {
            genres.add(toDisplayName(header));
        }
        return genres;
    }

    /**
     * A plus sign is used as a word separator in the headers; for example "hip+hop" becomes "hip
     * hop" and then "Hip Hop ".
     */
    private String toDisplayName(String header) {
        return capitalizeWords(header.replace("+", " "));
    }

    /**
     * Splits on single spaces. Each non-blank token is capitalized and followed by one space. An
     * empty token, which two spaces in a row produce, adds one space. The result therefore always
     * ends with a space when the input has a word.
     */
    static String capitalizeWords(String input) {
        String[] split = input.split(" ");
        String output = "";
        for (String token : split) {
            if (token != null && token.trim().length() > 0) {
                output += capitalizeWord(token);
            } else {
                output += token + " ";
            }
        }

        return output;
    }

    static String capitalizeWord(String token) {
        String trimmedToken = token.trim();
        String extraSpace = "";
        if (trimmedToken.length() != token.length()) {
            int firstPos = trimmedToken.indexOf(0);
            extraSpace = token.substring(0, token.charAt(firstPos));
        }
        // For a plain token such as "rOCK", this gives "R" + "ock" + " " = "Rock ".
        return trimmedToken.substring(0, 1).toUpperCase() + extraSpace + trimmedToken.substring(1).toLowerCase() + " ";
    }


    @Override
    public int getTitleResId() {
        // The title string is looked up by name at run time, and getIdentifier returns 0 when no
        // such string exists.
        return getActivity().getResources().getIdentifier("menu_genre", "string", getActivity().getPackageName());
    }


    @Override
    public void onResume() {
        super.onResume();
        AppConfig.log("saerchfragment on resume called");
        // Both receivers use the app-wide LocalBroadcastManager, so only broadcasts sent inside
        // this process reach them. Any failure is reported silently through ACRA instead of
        // crashing.
        try {
            IntentFilter searchFilter = new IntentFilter();
            searchFilter.addAction("search_chart_action");
            LocalBroadcastManager.getInstance(App.appContext).registerReceiver(searchReceiver,
                    searchFilter);
            IntentFilter playlistFilter = new IntentFilter();
            playlistFilter.addAction("PLAYLIST_ACTION");
            LocalBroadcastManager.getInstance(App.appContext).registerReceiver(playlistReceiver, playlistFilter);
            AppConfig.log("searchReceiver Registered");
            receiversRegistered = true;
        } catch (Exception e) {
            AppConfig.log("exception in registering receiver");
            ACRA.getErrorReporter().handleSilentException(e);
        }
    }

    /**
     * @param songslist The list of tracks that will be shown
     */
    private void showTracks(ArrayList<? extends Tracks> songslist) {
        // Songs whose equals matches an earlier song are dropped, so the shown list may be shorter
        // than the incoming one.
        AppConfig.log("received list" + songslist.size());

        // Drop the songs shown before
        if (tracks.size() > 0) {
            // The old list is invalidated before refilling so the current adapter stops showing
            // the stale rows.
            tracks.clear();
            searchWrapperAdapter.notifyDataSetInvalidated();
        }

        for (int i = 0; i < songslist.size(); i++) {
            if (!tracks.contains(songslist.get(i)))
                tracks.add(songslist.get(i));
        }
        AppConfig.log("songslist size after adding" + tracks.size());
        // A new adapter is built when none exists yet, or when no duplicates were dropped.
        // Otherwise the existing adapter is kept, and it is notified below.
        if ((searchAdapter == null || tracks.size() == songslist.size()) && tracks.size() > 0) {
            searchAdapter = new TracksAdapter(getActivity(), R.layout.search_result_item, tracks);
            // Mode 1001 is passed to TracksAdapter unchanged.
            searchAdapter.setMode(1001);

            searchWrapperAdapter = new SwingBottomInAnimationAdapter(searchAdapter);
            searchWrapperAdapter.setAbsListView(searchList);
            searchList.setAdapter(searchWrapperAdapter);
        }
        if (tracks.size() > 0) {
            searchList.setVisibility(View.VISIBLE);
            searchWrapperAdapter.notifyDataSetChanged();
        }

    }

    @TargetApi(13)
    public void setProgressVisible(final boolean visible) {

        // sanity check
        if (!getUserVisibleHint() || getActivity() == null || !isVisible()) {
            return;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            // Use the Honeycomb MR2 APIs
            int mShortAnimationDuration = getResources().getInteger(
                    android.R.integer.config_shortAnimTime);
            // The view is made visible before the alpha animation so that a fade-out starts from a
            // shown view. When hiding, the end listener then sets it to GONE once the alpha
            // reaches 0.
            progressView.setVisibility(View.VISIBLE);
            progressView.animate().setDuration(
                    mShortAnimationDuration).alpha(visible ? 1.0f : 0.0f)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            progressView.setVisibility(visible ? View.VISIBLE
                                    : View.GONE);
                        }
                    });
        } else {
            // Below API 13, visibility switches at once with no animation.
            progressView.setVisibility((visible) ? View.VISIBLE : View.GONE);
        }
    }


    @Override
    public void onPause() {
        super.onPause();
        if (receiversRegistered) {
            receiversRegistered = false;
            LocalBroadcastManager.getInstance(App.appContext).unregisterReceiver(searchReceiver);
            LocalBroadcastManager.getInstance(App.appContext).unregisterReceiver(playlistReceiver);
        }
    }

    public class ListReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            onPlaylistAction(intent);
        }

        private void onPlaylistAction(Intent intent) {
            refreshPlaylists();
        }
    }

    public class SearchReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            handleSearchResult(intent);
        }

        private void handleSearchResult(Intent intent) {
            /** Receiving the data from service */
            if (intent == null) {
                return;
            }
            String action = intent.getAction();
            // Only "search_chart_action" is handled. Type 11 carries a parcelable track list under
            // "data", and type 12 shows an error toast. Any other type, including the default -1,
            // only hides the progress view.
            if (action.equals("search_chart_action")) {

                int type = intent.getIntExtra("type", -1);
                if (ChartFragment.this.getUserVisibleHint())
                    setProgressVisible(false);
                switch (type) {
                    case 11:
                        ArrayList<? extends Tracks> songslist = intent.getParcelableArrayListExtra("data");
                        if (songslist.size() > 0) {
                            showTracks(songslist);
                        }
                        // CURRENT_INDEX is increased after each successful result whether or not
                        // the list was empty; with no stored value it reads 1, so 2 is saved.
                        MusicStore.getInstance().setIntPref("CURRENT_INDEX", MusicStore.getInstance().getIntPref("CURRENT_INDEX", 1) + 1);
                        break;
                    case 12:
                        Toast.makeText(getActivity(), getActivity().getString(R.string.error_in_search), Toast.LENGTH_LONG).show();
                        break;
                }
            }
        }
    }

    /**
     * A blank name sets an error on the field and leaves the dialog open. A non-blank name is
     * stored with the current time in milliseconds as its id. The dialog itself does not refresh
     * playlistList; that happens only when ListReceiver gets PLAYLIST_ACTION.
     */
    private void showCreatePlaylistDialog() {
        final Dialog d = new Dialog(getActivity());
        d.setContentView(R.layout.dialog_playlist);
        final EditText nameField = (EditText) d.findViewById(R.id.name);
        Button ok = (Button) d.findViewById(R.id.ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (nameField.getEditableText().toString().length() > 0) {
                    PlayLists playList = new PlayLists();
                    playList.title = nameField.getEditableText().toString();
                    playList.id = System.currentTimeMillis();
                    PlaylistStore.addPlaylist(playList);
                    d.dismiss();
                } else {
                    nameField.setError(getActivity().getResources().getString(R.string.enter_playlist_name));
                }
            }
        });
        Button cancel = (Button) d.findViewById(R.id.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                d.dismiss();
            }
        });
        d.show();
    }

    /**
     * Builds a new adapter from the current store contents each time, replacing the previous one.
     */
    private void refreshPlaylists() {
        playlistAdapter = new PlayListsAdapter(getActivity(),
                R.layout.play_list_item, PlaylistStore.loadPlaylists());
        playlistList.setAdapter(playlistAdapter);
    }
}
