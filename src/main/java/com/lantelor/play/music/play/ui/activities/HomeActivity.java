/*
 * Shows the device's music by placing an OfflineFragment in the home container.
 */
package com.lantelor.play.music.play.ui.activities;

import android.os.Bundle;

import com.lantelor.play.music.play.R;
import com.lantelor.play.music.player.BaseMenuActivity;
import com.lantelor.play.music.player.fragment.OfflineFragment;

/**
 * The music on the device, shown by OfflineFragment.
 */
public class HomeActivity extends BaseMenuActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        // After a recreation the fragment manager restores the fragment on its own. Adding it
        // again here would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.home_container, new OfflineFragment()).commit();
        }
    }
}
