/*
 * Lists the tracks of the PlayLists parcel passed as the "data" extra, and uses its title as the
 * screen title. The rows use the search-result layout and slide in from the bottom as they appear.
 */
package com.lantelor.play.music.player;

import android.os.Bundle;
import android.widget.ListView;

import com.lantelor.play.music.player.model.PlayLists;
import com.nhaarman.listviewanimations.swinginadapters.prepared.SwingBottomInAnimationAdapter;

import unnamed.TracksAdapter;

/**
 * The tracks of the PlayLists given as the "data" extra.
 */
public class PlaylistActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_playlist);
        // The extra must be present; without it, reading the title below fails.
        PlayLists playList = getIntent().getParcelableExtra("data");
        setTitle(playList.title);

        ListView listView = (ListView) findViewById(R.id.playlist_tracks);
        TracksAdapter tracksAdapter = new TracksAdapter(this, R.layout.search_result_item, playList.tracks);
        tracksAdapter.setMode(1001);
        // The animation adapter wraps the tracks adapter and is given the list view before it
        // becomes that list's adapter.
        SwingBottomInAnimationAdapter animationAdapter = new SwingBottomInAnimationAdapter(tracksAdapter);
        animationAdapter.setAbsListView(listView);
        listView.setAdapter(animationAdapter);
    }
}
