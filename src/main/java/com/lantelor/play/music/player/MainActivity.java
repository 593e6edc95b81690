/*
 * This is the main screen, a four-tab pager: player, latest, favorites and the chart explore tab.
 * It binds to MusicService for as long as the activity lives, and musicService and serviceReady
 * are set only between connect and disconnect. Intents choose the tab both at launch and in
 * onNewIntent. The options menu sends a toggle command to the service or opens the settings
 * dialog. When the "CHECK_FOR_INTERNET" preference is on, an InternetCheckTask runs once per
 * creation and a toast reports a missing connection.
 */
package com.lantelor.play.music.player;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.app.ads.AdActivity;
import com.lantelor.play.music.player.fragment.ChartFragment;
import com.lantelor.play.music.player.fragment.FavoriteFragment;
import com.lantelor.play.music.player.fragment.LatestFragment;
import com.lantelor.play.music.player.fragment.PlayerFragment;
import com.viewpagerindicator.TitlePageIndicator;

import unnamed.InternetCheckTask;
import unnamed.MusicStore;

/**
 * Launcher screen: the player, latest, favorites and explore tabs, bound to MusicService.
 */
public class MainActivity extends BaseMenuActivity implements InternetCheckTask.OnConnectionCheckedListener {

    /**
     * This is static, so it keeps the theme last read in onCreate. It defaults to the dark theme
     * when no "theme" preference is stored.
     */
    public static int themeStyle;

    public MusicService musicService;
    /**
     * True only while the service is connected; check it before using musicService.
     */
    public boolean serviceReady = false;
    public Intent serviceIntent;
    public Menu optionsMenu;
    public TabNavigator tabNavigator = new TabNavigator();

    ViewPager viewPager;
    /**
     * This records whether bindService succeeded, so onDestroy unbinds only a binding that exists.
     */
    private boolean serviceBound = false;

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            musicService = ((MusicService.LocalBinder) binder).getService();
            serviceReady = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            serviceReady = false;
            musicService = null;
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        themeStyle = MusicStore.getInstance().getIntPref("theme", R.style.AppThemeDark);
        serviceIntent = new Intent(this, MusicService.class);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        viewPager = (ViewPager) findViewById(R.id.main_pager);
        viewPager.setAdapter(new TabsAdapter(getSupportFragmentManager()));
        ((TitlePageIndicator) findViewById(R.id.main_indicator)).setViewPager(viewPager);
        // On a recreation the pager restores its own page, so the intent's tab is applied only on
        // a fresh start.
        if (savedInstanceState == null) {
            showTab(getIntent());
        }

        connect();
        // The check runs unless the preference has been set to false.
        if (MusicStore.getInstance().getBooleanPref("CHECK_FOR_INTERNET", true)) {
            new InternetCheckTask(this).execute();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent makes later getIntent calls see this one rather than the
        // launch intent.
        setIntent(intent);
        showTab(intent);
    }

    /**
     * The notification sends the playlist as "data" and the song's index as "index", and opens
     * the player. The drawer sends only "index", the tab to show.
     */
    private void showTab(Intent intent) {
        // For example, an intent with "data" opens tab 0, the player, whatever its index. An
        // intent with only index 2 opens favorites, and one with neither opens tab 0.
        if (intent.hasExtra("data")) {
            viewPager.setCurrentItem(0);
        } else {
            viewPager.setCurrentItem(intent.getIntExtra("index", 0));
        }
    }

    public void connect() {
        serviceBound = bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onDestroy() {
        if (serviceBound) {
            // The flag is cleared first, so a second pass through here cannot unbind twice.
            serviceBound = false;
            unbindService(serviceConnection);
        }
        super.onDestroy();
    }

    @Override
    public void onConnectionChecked(Boolean result) {
        if (!result) {
            Toast.makeText(this, R.string.no_internet_connection, Toast.LENGTH_LONG).show();
        }
    }

    public void onGiftClick() {
        startActivity(new Intent(this, AdActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        optionsMenu = menu;
        // On the light theme the menu uses the light play icon; on any other theme it uses the
        // default icon.
        menu.findItem(R.id.menu_play).setIcon(themeStyle == R.style.AppThemeLight ? R.drawable.ic_action_play_light : R.drawable.ic_action_play);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_play:
                // The action is the same prefix MusicIntentReceiver uses, plus TOGGLE_PLAYBACK, so
                // the menu button acts like a headset play/pause press.
                startService(new Intent(this, MusicService.class).setAction("com.app.musicplayer.action.TOGGLE_PLAYBACK"));
                return true;
            case R.id.menu_settings:
                new SettingsDialog().show(getSupportFragmentManager(), "SETTINGS");
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    public class TabNavigator {
        public void openExploreTab() {
            // Index 3 is the ChartFragment tab in TabsAdapter; moving that tab means changing this
            // index as well.
            viewPager.setCurrentItem(3);
            slidingMenu.showContent();
        }
    }

    class TabsAdapter extends FragmentPagerAdapter {

        TabsAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Position 3, and anything above it, falls to the chart tab.
            switch (position) {
                case 0:
                    return new PlayerFragment();
                case 1:
                    return new LatestFragment();
                case 2:
                    return new FavoriteFragment();
                default:
                    return new ChartFragment();
            }
        }

        @Override
        public int getCount() {
            return 4;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The titles array is indexed by position, so it needs at least getCount() entries.
            return getResources().getStringArray(R.array.main_tab_titles)[position];
        }
    }
}
