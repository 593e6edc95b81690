package com.lantelor.play.music.player;

import android.os.Bundle;
import android.widget.ListView;

import unnamed.DashBoardAdapter;
import unnamed.DownloadStore;

/**
 * The downloads. A tap on a row plays it through MusicService (DashBoardAdapter does that).
 */
public class DashboardActivity extends BaseMenuActivity {

    ListView listView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashboard);
        listView = (ListView) findViewById(R.id.downloads_list);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Downloads change status while the screen is away, so the list is read again.
        listView.setAdapter(new DashBoardAdapter(DownloadStore.getItems(), this));
    }
}
