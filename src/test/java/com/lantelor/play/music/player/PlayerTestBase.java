package com.lantelor.play.music.player;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.lantelor.play.music.player.model.Tracks;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import host.AndroidHost;
import host.HostedTest;
import unnamed.MusicStore;

import static org.robolectric.Shadows.shadowOf;

/**
 * Set-up shared by the playback tests: the stand-in server, the Android host, and the device's
 * media player, which plays any source, each with a length of its own.
 */
public abstract class PlayerTestBase extends HostedTest {

    @Before
    public void prepare() {
        ShadowMediaPlayer.setMediaInfoProvider(source ->
                new ShadowMediaPlayer.MediaInfo(60000 + Math.abs(source.toString().hashCode() % 60000), 0));
    }

    static MusicService service() {
        return AndroidHost.service(MusicService.class);
    }

    /** Delivers started services and runs what the main looper has due, twice over. */
    static void pass() throws Exception {
        AndroidHost.settle(() -> true, 0);
        AndroidHost.settle(() -> true, 0);
    }

    /** Lets the clock run whole seconds, as the player's one-second task needs. */
    static void tick(int seconds) throws Exception {
        for (int i = 0; i < seconds; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            pass();
        }
    }

    static MainActivity main(int tab) throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewPager) activity.findViewById(R.id.main_pager)).setCurrentItem(tab);
        pass();
        return activity;
    }

    static <T extends Fragment> T fragment(MainActivity activity, Class<T> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments())
            if (type.isInstance(f)) return type.cast(f);
        throw new AssertionError("no " + type.getSimpleName());
    }

    static Tracks track(String id, String title) {
        Tracks t = new Tracks();
        t.id = id;
        t.title = title;
        t.duration = "90000";
        t.stream_url = AndroidHost.server.baseUrl() + "/stream/" + id;
        t.artwork_url = AndroidHost.server.baseUrl() + "/artwork/" + id + ".jpg";
        return t;
    }

    static ArrayList<Tracks> tracks(Tracks... t) {
        return new ArrayList<>(Arrays.asList(t));
    }

    /** Sends the service a queue action as the app's screens send it. */
    static void send(String action, int type, ArrayList<Tracks> tracks, int index) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MusicService.class)
                .setAction("com.app.musicplayer.action." + action).putExtra("type", type).putExtra("index", index)
                .putParcelableArrayListExtra("data", MusicStore.getInstance().toItems(tracks));
        RuntimeEnvironment.getApplication().startService(intent);
        pass();
    }

    static void send(String action) throws Exception {
        RuntimeEnvironment.getApplication().startService(
                new Intent(RuntimeEnvironment.getApplication(), MusicService.class).setAction("com.app.musicplayer.action." + action));
        pass();
    }
}
