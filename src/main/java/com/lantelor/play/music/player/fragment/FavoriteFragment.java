/*
 * Shows the stored favorite tracks in an animated list and rebuilds it from FavoritesStore
 * whenever a FAV_ACTION local broadcast arrives while the fragment is resumed. onCreateView
 * inflates the layout and builds the list once through loadFavorites. onResume registers
 * FavoritesReceiver and onPause unregisters it, guarded by a flag so a failed registration is not
 * undone. Each reload creates a fresh adapter and wrapper.
 */
package com.lantelor.play.music.player.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.lantelor.play.music.player.App;
import com.lantelor.play.music.player.R;

import org.acra.ACRA;

import unnamed.AppConfig;
import android.support.v4.content.LocalBroadcastManager;
import unnamed.FavoritesStore;
import com.nhaarman.listviewanimations.swinginadapters.prepared.SwingBottomInAnimationAdapter;
import unnamed.TracksAdapter;

/**
 * Shows the user's favorite tracks.
 */
public class FavoriteFragment extends BaseFragment {


    ListView favoritesList;
    View favoritesView;
    TracksAdapter favoritesAdapter;
    /**
     * True only between a successful registration in onResume and the next onPause.
     */
    private boolean receiverRegistered = false;
    private FavoritesReceiver favoritesReceiver = new FavoritesReceiver();


    /**
     * Reads the favorites from the store twice, once for the adapter and once for the size check.
     * The empty-state text is hidden when at least one favorite exists.
     */
    private void loadFavorites() {
        favoritesAdapter = new TracksAdapter(getActivity(), R.layout.player_list_item, FavoritesStore.getFavorites());

        if (FavoritesStore.getFavorites().size() > 0) {
            ((TextView) favoritesView.findViewById(R.id.search_text)).setVisibility(View.GONE);
        }

        // The animation wrapper needs the list view set before it is attached as the adapter.
        SwingBottomInAnimationAdapter wrapperAdapter = new SwingBottomInAnimationAdapter(favoritesAdapter);
        wrapperAdapter.setAbsListView(favoritesList);
        favoritesList.setAdapter(wrapperAdapter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        favoritesView = inflater.inflate(R.layout.fragment_chart, container, false);
        // The instance survives configuration changes, but the view, list and adapter are still
        // recreated here each time.
        setRetainInstance(true);
        setRootView(favoritesView);

        favoritesList = (ListView) favoritesView.findViewById(R.id.lv_main);
        AppConfig.log(FavoritesStore.getFavorites().toString());
        loadFavorites();
        favoritesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {


            }
        });

        return favoritesView;
    }


    @Override
    public int getTitleResId() {
        // The string resource is found by name; getIdentifier returns 0 when it is missing.
        return getActivity().getResources().getIdentifier("menu_favorites", "string", getActivity().getPackageName());
    }


    @Override
    public void onResume() {
        super.onResume();
        AppConfig.log("saerchfragment on resume called");
        // Registration failures are logged and reported silently through ACRA, and the flag stays
        // false.
        try {
            IntentFilter favFilter = new IntentFilter();
            favFilter.addAction("FAV_ACTION");
            LocalBroadcastManager.getInstance(App.appContext).registerReceiver(favoritesReceiver, favFilter);
            AppConfig.log("searchReceiver Registered");
            receiverRegistered = true;
        } catch (Exception e) {
            AppConfig.log("exception in registering receiver");
            ACRA.getErrorReporter().handleSilentException(e);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (receiverRegistered) {
            receiverRegistered = false;
            LocalBroadcastManager.getInstance(App.appContext).unregisterReceiver(favoritesReceiver);
        }
    }


    public class FavoritesReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            onFavoriteAction(intent);
        }

        /**
         * The intent contents are ignored; each FAV_ACTION broadcast simply reloads the full list
         * from the store.
         */
        private void onFavoriteAction(Intent intent) {
            // Rebuild the whole list
            loadFavorites();
        }
    }
}
