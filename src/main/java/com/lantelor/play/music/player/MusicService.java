/*
 * Runs music playback as an Android service. Intents sent to onStartCommand are routed by action
 * string either to play, pause, skip, rewind and stop, or to handlers that replace, insert into or
 * append to the playlist. openItem creates or resets the MediaPlayer, sets its source from the
 * entry at playlistIndex or from a single item, updates the lock-screen remote control client and
 * the foreground notification, then prepares asynchronously; onPrepared moves to Playing and
 * applies the volume for the current audio focus, and onCompletion opens the next entry. The
 * fields state, audioFocus, playlist, playlistIndex and currentItem are shared by all these paths,
 * and buildNotification reads them to pick artwork and the play or pause button.
 */
package com.lantelor.play.music.player;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnBufferingUpdateListener;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.media.RemoteControlClient;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiManager.WifiLock;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.lantelor.play.music.player.model.Item;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Random;

import org.acra.ACRA;

import unnamed.AppConfig;
import unnamed.AudioFocusHelper;
import unnamed.AudioFocusCallback;
import unnamed.MediaButtonHelper;
import unnamed.MusicStore;
import unnamed.RemoteControlClientWrapper;
import unnamed.RemoteControlHelper;
import unnamed.RequestManager;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import unnamed.ImageRequest;

/**
 * The service is itself the focus, completion, error and prepared listener, so the MediaPlayer and
 * AudioFocusHelper call back into this one instance and change its shared fields directly.
 */
public class MusicService extends Service implements AudioFocusCallback, OnCompletionListener, OnErrorListener,
        OnPreparedListener {

    /**
     * When true, playNext draws a random index different from the current one instead of stepping
     * forward.
     */
    private boolean shuffle = false;
    private Random random;

    // The notification we use when showing a message
    final int notificationId = 1001;


    NotificationCompat.Builder notificationBuilder;

    // Our media player
    MediaPlayer mediaPlayer = null;

    // Wifi lock we hold to prevent the wifi chip from sleeping
    WifiLock wifiLock;
    /**
     * Position in the playlist
     */
    private int playlistIndex = 0;
    // our RemoteControlClient object
    RemoteControlClientWrapper remoteControlClient;
    // the Remote Control Intent Receiver
    ComponentName mediaButtonReceiver;

    // The AudioManager
    AudioManager audioManager;

    /**
     * Stays null below Froyo; requestAudioFocus and releaseAudioFocus check for null and then
     * leave audioFocus unchanged.
     */
    AudioFocusHelper audioFocusHelper = null;
    // The system notification manager
    private NotificationManager notificationManager;
    // Binder to our service
    private final IBinder binder = new LocalBinder();
    /**
     * Items handed in by intents. A type 101 add request replaces the whole list; add-next and
     * enqueue create an empty list first if none exists. playlistIndex indexes into this list.
     */
    private ArrayList<Item> playlist;


    /**
     * defaultArt is the launcher icon; albumArt is the bitmap fetched by updateArtwork for type
     * 400 entries, cleared each time updateArtwork starts a new fetch.
     */
    Bitmap defaultArt, albumArt;

    // States
    enum State {
        // retrieving list of items
                Retrieving,
        /***
         * Playback is stopped. Mediaplayer is released.
         */
                Stopped,
        /***
         * Currently preparing the song from its data source, not ready to play yet.
         */
                Preparing,
        /***
         * Playback is continuing. Mediaplayer is prepared.
         */
                Playing,
        /***
         * Playback is paused, but is not completely stopped.
         */
                 Paused



    }

    /**
     * Starts as Retrieving, where play and pause only set or clear pendingPlay; openItem moves it
     * to Preparing and onPrepared to Playing.
     */
    State state = State.Retrieving;

    // if another app wants our audiofocus, we pause or duck depending on which is received.
    enum AudioFocus {
        /**
         * updatePlayerVolume pauses the player in this state.
         */
        NoFocusNoDuck,
        /**
         * updatePlayerVolume keeps playing at volume 0.1 on both channels in this state.
         */
        NoFocusCanDuck,
        /**
         * updatePlayerVolume plays at full volume 1.0, and buildNotification shows the pause
         * button only in this state while Playing.
         */
        Focused
    }

    ;

    // whether playback should start once retrieval finishes
    boolean pendingPlay = false;
    /**
     * Last title passed to buildNotification, reused by the artwork callback when it rebuilds the
     * notification.
     */
    String notificationTitle;

    PauseReason pauseReason = PauseReason.UserRequest;

    enum PauseReason {
        UserRequest,
        FocusLoss,
    }

    ;
    /**
     * Starts without focus; onCreate sets it to Focused directly when no focus helper exists.
     */
    AudioFocus audioFocus = AudioFocus.NoFocusNoDuck;

    String trackTitle = "";


    // whether the current source is streamed over http(s)
    boolean streaming = false;

    /**
     * Built once, on the first buildNotification call, and reused afterwards; later calls replace
     * only its content views.
     */
    Notification notification = null;

    public MusicService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Returning false means the system will not call onRebind when clients bind again.
     */
    @Override
    public boolean onUnbind(Intent intent) {
        return false;
    }

    public ArrayList<Item> getItems() {
        return playlist;
    }




    /**
     * Needs a non-null mediaPlayer, which is not the case before the first openItem or after
     * releaseResources(true) has released it.
     */
    public int getPosition() {
        return mediaPlayer.getCurrentPosition();
    }


    public int getIndex() {
        return playlistIndex;
    }

    /**
     * currentItem is set by openItem and stays null until an item has been opened.
     */
    public String getTitle() {
        return currentItem.title;
    }

    public int getDuration() {
        return mediaPlayer.getDuration();
    }

    /**
     * True only when state is Playing and the player itself reports playing. An
     * IllegalStateException from the player is logged, reported silently through ACRA and yields
     * false.
     */
    public boolean isPlaying() {
        if (mediaPlayer == null || state != State.Playing) {
            return false;
        } else {
            boolean isPlaying = false;
            try {
                isPlaying = mediaPlayer.isPlaying();

            } catch (IllegalStateException ilgException) {
                AppConfig.log("player not initialized");
                ACRA.getErrorReporter().handleSilentException(ilgException);
            }

            return isPlaying;
        }
    }

    /**
     * Acts on the player directly and leaves state unchanged.
     */
    public void seekTo(int position) {
        mediaPlayer.seekTo(position);
    }

    /**
     * Starts the player without changing state, so state may still read Paused or Preparing
     * afterwards.
     */
    public void start() {
        mediaPlayer.start();
    }

    /**
     * The first call creates the player with a partial wake lock, which keeps the CPU running
     * while the screen is off, and registers this service for its callbacks; later calls reset the
     * existing player to idle so openItem can set a new data source on it.
     */
    void prepareMediaPlayer() {
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.setOnErrorListener(this);


            // Buffering progress is received but ignored.
            OnBufferingUpdateListener listener = new OnBufferingUpdateListener() {

                @Override
                public void onBufferingUpdate(MediaPlayer mp, int percent) {

                }
            };

            mediaPlayer.setOnBufferingUpdateListener(listener);
        } else


            mediaPlayer.reset();

    }

    /**
     * Service process creation
     */
    @SuppressLint("NewApi")
    @SuppressWarnings("deprecation")
    @Override
    public void onCreate() {
        // Creates the system handles once per service instance; handleIntent, openItem and
        // releaseResources rely on wifiLock, notificationManager, audioManager and
        // mediaButtonReceiver being set here.
        Log.i("RandomMusicPlayer", "debug: Creating service");

        // Create Wifi Lock
        wifiLock = ((WifiManager) getSystemService(Context.WIFI_SERVICE)).createWifiLock(WifiManager.WIFI_MODE_FULL,
                "mylock");
        // Without reference counting, one release drops the lock however many acquire calls
        // openItem made for successive streamed items.
        wifiLock.setReferenceCounted(false);

        // Create Random
        random = new Random();

        // Create Notification Manager
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        // Create Audio Manager
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        // Below Froyo there is no focus API, so focus is treated as permanently held and
        // updatePlayerVolume always plays.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
            audioFocusHelper = new AudioFocusHelper(getApplicationContext(), this);
        else
            audioFocus = AudioFocus.Focused; // no focus feature, so we always "have"audio focus

        defaultArt = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
        // Receiver component used both to register for media buttons and as the target of the
        // remote control client's pending broadcast.
        mediaButtonReceiver = new ComponentName(this, MusicIntentReceiver.class);
    }

    /** Called when we receive an Intent. When we receive an intent sent to us via startService(),
     this is the method that gets called. So here we react appropriately depending on the
     Intent's action, which specifies what is being requested of us.*/
    @SuppressWarnings("deprecation")
    @Override
    public void onStart(Intent intent, int startId) {
        // Older entry point, handled exactly like onStartCommand.
        handleIntent(intent);
    }

    /**
     * Handles the intent's action.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        handleIntent(intent);
        // START_NOT_STICKY: if the process is killed the system does not restart the service to
        // redeliver a null intent; handleIntent still returns early on null.
        return START_NOT_STICKY;
    }

    /**
     * Conditional controlled for reacting to the intents
     *
     * @param intent Action Intent
     */
    private void handleIntent(Intent intent) {
        // reaction on different action intents
        if (intent == null || intent.getAction() == null)
            return;

        String action = intent.getAction();
        AppConfig.log("music service intent received with " + action);
        if (action != null) {

            // Unknown actions are ignored. URL and PLAY_SONG both go to handleAddRequest, which
            // then decides by the "type" extra.
            if (action.equals("com.app.musicplayer.action.TOGGLE_PLAYBACK"))
                togglePlayback();
            else if (action.equals("com.app.musicplayer.action.PLAY"))
                play();
            else if (action.equals("com.app.musicplayer.action.PAUSE"))
                pause();
            else if (action.equals("com.app.musicplayer.action.SKIP"))
                skip();
            else if (action.equals("com.app.musicplayer.action.STOP"))
                stop();
            else if ( action.equals("com.app.musicplayer.action.REWIND"))
                rewind();
            else if (action.equals("com.app.musicplayer.action.URL"))
               handleAddRequest(intent);
            else if (action.equals("com.app.musicplayer.action.PLAY_SONG")) {
                handleAddRequest(intent);
            }
             else if(action.equals("com.app.musicplayer.action.ACTION_ADD_NEXT")) {
                handleAddNextRequest(intent);
            }
             else if(action.equals("com.app.musicplayer.action.ACTION_ENQUEUE")) {
                handleEnqueueRequest(intent);
            }
        }

    }


    /**
     * Paused or Stopped starts playback; Playing, Preparing and Retrieving go to pause, which in
     * Preparing only reports paused to the remote control client.
     */
    void togglePlayback(){
        if (state == State.Paused || state == State.Stopped)
    play();
    else
    pause();
}

    /**
     * Behaviour for play action / intent.
     */
    public void play() {

        // PLAY while already playing pauses, so it behaves like a toggle.
        if (state == State.Playing) {
            pause();
        } else if (state == State.Retrieving) {
            // Playback is deferred: pendingPlay records the wish while items are still being
            // retrieved.
            pendingPlay = true;
        } else {
            // Focus is requested first so that updatePlayerVolume below, or onPrepared after
            // openItem, finds audioFocus Focused and starts at full volume.
            requestAudioFocus();

            if (state == State.Stopped) {
                // Reopens the entry at playlistIndex from scratch; with no playlist openItem
                // returns without changing anything.
                openItem(null);
            } else if (state == State.Paused) {

                // state must be Playing before the notification is built, because
                // buildNotification picks the pause button from state and focus;
                // updatePlayerVolume then restarts the paused player.
                state = State.Playing;
                startForegroundWithStatus(trackTitle + " (playing)");
                updatePlayerVolume();
            }

            if (remoteControlClient != null) {
                remoteControlClient.setPlaybackState(RemoteControlClient.PLAYSTATE_PLAYING);
            }
        }


    }

    void pause() {

        // In Retrieving, pause only cancels a deferred play request.
        if (state == State.Retrieving){
            pendingPlay = false;
        }
        else {
            if (state == State.Playing) {
                // Pause Media Player and cancel notification
                // but dont hold audio focus yet
                state = State.Paused;
                mediaPlayer.pause();
                // Passing false keeps the paused player for resuming and, since state is Paused,
                // keeps the foreground notification; only the wifi lock is dropped.
                releaseResources(false);
                // Refreshes the foreground notification so it now offers the play action.
                startForegroundWithStatus(trackTitle + " (paused)");
            }

            if (remoteControlClient != null) {
                remoteControlClient.setPlaybackState(RemoteControlClient.PLAYSTATE_PAUSED);
            }
        }

    }

    void rewind(){
        if (state == State.Playing || state == State.Paused) {
            AppConfig.log("processRewindRequest");
        }
        // playPrevious runs in every state, including Stopped, where it opens the previous entry;
        // the state check above only controls logging.
        playPrevious();
    }

    void skip(){
        // Skip is ignored while Preparing, Stopped or Retrieving.
        if (state == State.Playing || state == State.Paused) {
            requestAudioFocus();
            AppConfig.log("processSkipRequest");
            playNext();
        }
    }

    /**
     * Non-shuffle order wraps around: with 3 items, index 2 becomes 3, which is reset to 0. In
     * shuffle mode, random indices are drawn until one differs from the current index.
     */
    public void playNext() {
        if (shuffle) {
            int newSong = playlistIndex;
            while (newSong == playlistIndex) {
                newSong = random.nextInt(playlist.size());
            }
            playlistIndex = newSong;
        } else {
            playlistIndex++;
            if (playlistIndex >= playlist.size())
                playlistIndex = 0;
        }

        openItem(null);

    }

    /**
     * Wraps backwards: with 3 items, index 0 becomes -1 and is set to 2.
     */
    public void playPrevious() {
        playlistIndex--;
        if (playlistIndex < 0)
            playlistIndex = playlist.size() - 1;

        openItem(null);

    }

    /**
     * Stop Service
     */
    void stop() {
        stopPlayback(false);
    }

    /**
     * Without force it acts only from Playing or Paused, so a stop request during Preparing is
     * ignored. state is set to Stopped before releaseResources so that the foreground notification
     * is removed as well.
     */
    void stopPlayback(boolean force) {

        if (state == State.Playing || state == State.Paused || force) {
            state = State.Stopped;

            // release everything
            releaseResources(true);
            releaseAudioFocus();

            if (remoteControlClient != null) {
                remoteControlClient.setPlaybackState(RemoteControlClient.PLAYSTATE_STOPPED);
            }

            // service is no longer necessary
            stopSelf();
        }

    }

    /**
     * Removes the foreground notification only when state is already Stopped, which is why the
     * pause path keeps its notification.
     */
    void releaseResources(boolean releasePlayer) {
        if (state == State.Stopped) {
            stopForeground(true);
        }

        // The player is released and dropped rather than reused; the next prepareMediaPlayer
        // creates a fresh one with its listeners.
        if (releasePlayer && mediaPlayer != null) {
            // The player is released and dropped rather than reused; the next prepareMediaPlayer
            // creates a fresh one with its listeners.
            mediaPlayer.release();
            mediaPlayer = null;

        }


        // The wifi lock is dropped on every call, pause included; openItem acquires it again for
        // streamed sources.
        if (wifiLock.isHeld()) {
            wifiLock.release();
        }

    }

    /**
     * audioFocus drops to NoFocusNoDuck only if focus was held and the helper reports the abandon
     * succeeded; otherwise it keeps its value.
     */
    void releaseAudioFocus() {
        if (audioFocus == AudioFocus.Focused && audioFocusHelper != null && audioFocusHelper.abandonFocus()) {
            audioFocus = AudioFocus.NoFocusNoDuck;
        }
    }

    /**
     * Queries the running services but always reports this service as not running.
     * @param context
     * @return always false
     */
    public boolean isServiceRunning(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(
                Context.ACTIVITY_SERVICE);
        activityManager.getRunningServices(Integer.MAX_VALUE);
        return false;
    }

    /**
     * Applies the volume matching the current audio focus and starts or pauses playback.
     */
    void updatePlayerVolume() {
        // Needs a non-null mediaPlayer; it is called from onPrepared, from play when resuming, and
        // from the focus callbacks. Ducking sets both channels to 0.1, a tenth of full volume.
        if (audioFocus == AudioFocus.NoFocusNoDuck) {
            // we do not have audiofocus - stop playback
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            }
        } else {
            // can play, possibly ducked
            if (audioFocus == AudioFocus.NoFocusCanDuck) {
                mediaPlayer.setVolume(0.1f, 0.1f);
            } else {
                mediaPlayer.setVolume(1.0f, 1.0f);
            }
            if (!mediaPlayer.isPlaying()) {
                mediaPlayer.start();
            }
        }

    }
    /**
     * Requires extras containing "type". Type 101 replaces the playlist with the "data" list and
     * starts at "index" (default 0); type 106 opens one item. Any other type is ignored.
     */
    void handleAddRequest(Intent playIntent){
        if (playIntent.getExtras() == null || ! playIntent.hasExtra("type"))

                return;
        AppConfig.log("extras" + playIntent.getExtras());
        if (playIntent.getIntExtra("type",0) == 101 ){
            // If "data" is missing the playlist becomes null, and openItem then returns without
            // opening anything.
            playlist = playIntent.getParcelableArrayListExtra("data");
            playlistIndex = playIntent.getIntExtra("index", 0);
            AppConfig.log("AddRequest method called");
            pendingPlay = true;
            requestAudioFocus(); // Request Audio Focus is called.
            openItem(null);
        }
        else if (playIntent.getIntExtra("type",0) == 106) {
            AppConfig.log("AddRequest local method called");
            pendingPlay = true;
            requestAudioFocus(); // Request Audio Focus is called.
            // The item becomes currentItem; the playlist and playlistIndex stay as they were.
            openItem(playIntent.<Item>getParcelableExtra("data"));
        }
    }

    /**
     * Handles type 105 only. A null "data" list leaves the playlist untouched but still sets
     * pendingPlay and requests focus.
     */
    void handleAddNextRequest(Intent playIntent) {
        if (playIntent.getExtras() == null || ! playIntent.hasExtra("type"))
            return;

        AppConfig.log("extras" + playIntent.getExtras());
        if (playIntent.getIntExtra("type",0) == 105) {
            if (playlist == null) {
                playlist = new ArrayList<>();
            }
            if (playIntent.<Item>getParcelableArrayListExtra("data") != null) {
                // When nothing is playing (Paused and Preparing included), the batch is appended
                // and playback restarts from index 0 of the whole list: paused on [A,B] and adding
                // [X] gives [A,B,X] and opens A.
                if (!isPlaying()) {
                    for (Item item : playIntent.<Item>getParcelableArrayListExtra("data")) {
                        playlist.add(item);
                    }
                    playlistIndex = 0;
                    openItem(null);
                }
                else {
                    // The batch is inserted in order after the playing item. Playing index 1 of
                    // [A,B,C] and adding [X,Y] gives [A,B,X,Y,C].
                    int at = playlistIndex + 1;
                    for (Item item : playIntent.<Item>getParcelableArrayListExtra("data")) {
                        playlist.add(at++, item);
                    }
                }

            }
            AppConfig.log("AddRequest method called");
            pendingPlay = true;
            requestAudioFocus(); // Request Audio Focus is called.
        }
    }

    /**
     * Handles type 108 only and always appends at the end. When nothing is playing it restarts
     * from index 0; otherwise the current item keeps playing and the new items follow in order.
     */
    void handleEnqueueRequest(Intent playIntent) {
        if (playIntent.getExtras() == null || ! playIntent.hasExtra("type"))
            return;

        AppConfig.log("extras" + playIntent.getExtras());
        if (playIntent.getIntExtra("type",0) == 108) {

            if (playlist == null) {
                playlist = new ArrayList<>();
            }
            if (!isPlaying()) {
                for (Item item : playIntent.<Item>getParcelableArrayListExtra("data")) {
                    playlist.add(item);
                }
                playlistIndex = 0;
                openItem(null);
            }
            else {
                for (Item item : playIntent.<Item>getParcelableArrayListExtra("data")) {
                    playlist.add(playlist.size(), item);
                }
            }


            AppConfig.log("AddRequest method called");
            pendingPlay = true;
            requestAudioFocus(); // Request Audio Focus is called.
        }


    }

    /**
     * Asks the helper only when focus is not already held; audioFocus changes only if the request
     * is granted.
     */
    void requestAudioFocus(){
        if (audioFocus != AudioFocus.Focused && audioFocusHelper != null && audioFocusHelper.requestFocus()) {
            audioFocus = AudioFocus.Focused;
        }
    }

    /**
     * Changes the index only; nothing is reopened until the next openItem, for example through
     * play from Stopped.
     */
    public void setIndex(int i){
        playlistIndex = i;
    }

    /**
     * A null item plays the playlist entry at playlistIndex; a non-null item is played directly
     * and the playlist is left as it is. Returns at once when no item is given and the playlist is
     * null or empty.
     */
    void openItem(Item item) {
        if (item == null && (playlist == null || playlist.isEmpty())) return;
        try {
            if(item == null && playlist != null && playlist.size() > 0) {
                streaming = false;
                Item mPlayback = playlist.get(playlistIndex);
                prepareMediaPlayer();
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                // Type 400 entries are opened from the string returned by getURL; streaming is
                // true only for an http: or https: prefix. currentItem becomes a new Item with id
                // "0", null album and type 400, copying title and duration.
                if(mPlayback.type == 400) {
                    String url = playlist.get(playlistIndex).getURL();
                    AppConfig.log("manual url was" + mPlayback);
                    mediaPlayer.setDataSource(url);
                    streaming = url.startsWith("http:") || url.startsWith("https:");
                    updateArtwork();
                    currentItem = new Item();
                    currentItem.id = "0";
                    currentItem.album = null;
                    currentItem.title = playlist.get(playlistIndex).title;
                    currentItem.duration = playlist.get(playlistIndex).duration;
                    currentItem.type = 400;
                    trackTitle = currentItem.title;
                }
                else if(mPlayback.type == 402) {

                    AppConfig.log("manual url was" + mPlayback);
                    mediaPlayer.setDataSource(getApplicationContext(), playlist.get(playlistIndex).getURI());
                    currentItem = new Item();
                    currentItem.id = "0";
                    currentItem.album = null;
                    currentItem.title = playlist.get(playlistIndex).title;
                    currentItem.duration = playlist.get(playlistIndex).duration;
                    trackTitle = currentItem.title;
                } else if(mPlayback.type == 401) {
                    // Type 401 entries become currentItem themselves, so their album_id is there
                    // for the MusicStore artwork lookups.
                    mediaPlayer.setDataSource(getApplicationContext(), mPlayback.getURI());
                    trackTitle = mPlayback.title;
                    currentItem = mPlayback;

                }

            } else {
                streaming = false;
                // A single item without a URI leaves the player, trackTitle and currentItem as
                // they were.
                if(item.getURI() != null) {
                    prepareMediaPlayer();
                    mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    mediaPlayer.setDataSource(getApplicationContext(), item.getURI());
                    trackTitle = item.title;
                    currentItem = item;
                }
            }
            // Preparing is set before the notification is built, so it shows the play button until
            // onPrepared switches to Playing.
            state = State.Preparing;
            startForegroundWithStatus(trackTitle + " (loading)");

            // Unregistering and then registering again each time an item opens keeps
            // mediaButtonReceiver registered for media button events.
            MediaButtonHelper.unregisterMediaButton(audioManager, mediaButtonReceiver);
            MediaButtonHelper.registerMediaButton(audioManager, mediaButtonReceiver);
            // The remote control client is created and registered once, sending media button
            // broadcasts to mediaButtonReceiver, and is reused for later items.
            if (remoteControlClient == null) {
                Intent intent = new Intent(Intent.ACTION_MEDIA_BUTTON);
                intent.setComponent(mediaButtonReceiver);

                remoteControlClient = new RemoteControlClientWrapper(PendingIntent.getBroadcast(this, 0, intent, 0));

                // Register remote Controls
                RemoteControlHelper.registerRemoteControlClient(audioManager, remoteControlClient);
            }

            // The lock screen is told it is playing even though the player is still preparing.
            remoteControlClient.setPlaybackState(RemoteControlClient.PLAYSTATE_PLAYING);
            remoteControlClient.setTransportControls( RemoteControlClient.FLAG_KEY_MEDIA_PREVIOUS |
                    RemoteControlClient.FLAG_KEY_MEDIA_PLAY |
                    RemoteControlClient.FLAG_KEY_MEDIA_PAUSE |
                    RemoteControlClient.FLAG_KEY_MEDIA_STOP  |
                    RemoteControlClient.FLAG_KEY_MEDIA_NEXT);

            // editMetadata(true) starts from empty metadata, dropping the previous item's artwork;
            // the artwork edits below use false so title and duration are kept.
            remoteControlClient.editMetadata(true)
                    .putMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST, "")
                    .putMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM, "")
                    .putMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE, currentItem.title)
                    .putMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION,
                            currentItem.duration)
                    .apply();

            if(currentItem.type == 401) {
                Bitmap bi = MusicStore.getInstance().loadAlbumArt(currentItem.album_id,  100, 100);
                if ( bi != null)
                    remoteControlClient.editMetadata(false).putMetadata(RemoteControlClient.MetadataEditor.BITMAP_KEY_ARTWORK, bi).apply();
            }

            // For a playlist entry of type 400, updateArtwork has just cleared albumArt, so the
            // launcher icon shows until the fetch returns and onResponse sets the real artwork.
            if (currentItem.type == 400) {
                if (albumArt != null && !albumArt.isRecycled()) {
                    remoteControlClient.editMetadata(false).putMetadata(RemoteControlClient.MetadataEditor.BITMAP_KEY_ARTWORK, albumArt).apply();
                }
                else {
                    defaultArt = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
                    remoteControlClient.editMetadata(false).putMetadata(RemoteControlClient.MetadataEditor.BITMAP_KEY_ARTWORK, defaultArt).apply();
                }
            } else {
                defaultArt = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
                remoteControlClient.editMetadata(false).putMetadata(RemoteControlClient.MetadataEditor.BITMAP_KEY_ARTWORK, defaultArt).apply();
            }

            // Preparation completes later through onPrepared, or fails through onError.
            if(mediaPlayer != null) mediaPlayer.prepareAsync(); // prepare async to not block main thread
            AppConfig.log("exception before Prepareasyc");
            // The wifi lock is held only while a streamed source plays, and dropped when a local
            // source is opened.
            if(streaming) wifiLock.acquire();
            else if(wifiLock.isHeld()) wifiLock.release();
            // If we are streaming from the Internet, we want to hold a Wifi lock, which
            // prevents the Wifi Radio from going to sleep while the song is playing.

        } catch (IOException ex) {
            // An IOException is handled as a player error: playback stops and the player is released.
            Log.e("MusicService", "IOException playing next song: " + ex.getMessage());
            ex.printStackTrace();
            onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
        }
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        // Because playNext wraps around, a finished track leads to the next one and the playlist
        // repeats without end.
        playNext();
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        // state becomes Playing before the notification is built so it shows the pause button;
        // updatePlayerVolume then starts the player if focus allows. notify is enough here because
        // openItem already put the service in the foreground.
        state = State.Playing;
        notificationManager.notify(notificationId, buildNotification("Prepared",trackTitle + " (playing)"));
        updatePlayerVolume();

    }
    /**
     * Last ticker passed to buildNotification, reused together with notificationTitle when artwork
     * arrives.
     */
    String ticker = "";
    Item currentItem = null;

    /**
     * For type 400 entries the album field holds what updateArtwork hands to ImageRequest;
     * otherwise, or when album is null, an empty string is returned.
     */
    public String getAlbumArt() {
        if (playlist.size() > 0 && playlist.get(playlistIndex).album != null
            && playlist.get(playlistIndex).type == 400)
            return playlist.get(playlistIndex).album;
        else return "";
    }

    /**
     * Clears albumArt, then queues an image request for the current type 400 entry's album value;
     * the response is delivered later, after openItem has finished.
     */
    private void updateArtwork() {
        AppConfig.log("update Artwork called");
        albumArt = null;
        if (playlist.get(playlistIndex).album != null && playlist.get(playlistIndex).type == 400) {
            AppConfig.log("Image Req for called" + playlist.get(playlistIndex).album);
            ImageRequest imageRequest = new ImageRequest(playlist.get(playlistIndex).album,
                    new Response.Listener<Bitmap>() {
                        @Override
                        public void onResponse(Bitmap bitmap) {
                            if (bitmap != null) {
                                // albumArt holds the fetched bitmap until the next streamed item is
                                // opened. It is applied to whichever item is current when the
                                // response comes back.
                                albumArt = bitmap;
                                // The notification is rebuilt with the last title and ticker so
                                // that the new artwork appears in it.
                                notificationManager.notify(notificationId,
                                        buildNotification(notificationTitle,ticker));
                                remoteControlClient.editMetadata(false).putMetadata(RemoteControlClient.MetadataEditor.BITMAP_KEY_ARTWORK, bitmap).apply();
                            }
                        }
                    },
                    0,
                    0,
                    null,
                    null);

            RequestQueue queue = RequestManager.getInstance(getApplicationContext())
                    .getRequestQueue();
            queue.add(imageRequest);
            queue.start();
        }
    }

    /**
     * Records title and ticker for later rebuilds. The content intent reopens MainActivity with
     * the playlist and index. The action PendingIntents all use request code 0, but their intents
     * differ by action string, so each stays a separate PendingIntent.
     */
    Notification buildNotification(String title, String ticker) {
        this.ticker = ticker;
        this.notificationTitle = title;
        AppConfig.log("get Nitif from "+  title);

            Intent mainIntent = new Intent(this, MainActivity.class);
            mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            mainIntent.putParcelableArrayListExtra("data", playlist);
            mainIntent.putExtra("index", playlistIndex);
            PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
                    mainIntent, PendingIntent.FLAG_UPDATE_CURRENT);


            // pending intents for actions

            Intent Play = new Intent("com.app.musicplayer.action.PLAY").setPackage(getPackageName()); // For Play
            PendingIntent resumeMusicPlayer = PendingIntent.getService(getApplicationContext(), 0, Play, PendingIntent.FLAG_UPDATE_CURRENT);


            Intent Pause = new Intent("com.app.musicplayer.action.PAUSE").setPackage(getPackageName()); // For Pause
            PendingIntent pauseMusicPlayer = PendingIntent.getService(getApplicationContext(), 0, Pause, PendingIntent.FLAG_UPDATE_CURRENT);


            Intent Skip = new Intent("com.app.musicplayer.action.SKIP").setPackage(getPackageName()); // For Next
            PendingIntent skipMusicPlayer = PendingIntent.getService(getApplicationContext(), 0, Skip, PendingIntent.FLAG_UPDATE_CURRENT);


            Intent Rewind = new Intent("com.app.musicplayer.action.REWIND").setPackage(getPackageName()); // For Rewind
            PendingIntent rewindMusicPlayer = PendingIntent.getService(getApplicationContext(), 0, Rewind, PendingIntent.FLAG_UPDATE_CURRENT);

            Intent stop = new Intent("com.app.musicplayer.action.STOP").setPackage(getPackageName());
            PendingIntent stopMusicPlayer = PendingIntent.getService(getApplicationContext(), 0, stop, PendingIntent.FLAG_UPDATE_CURRENT);

            notificationBuilder = new NotificationCompat.Builder(this);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(App.appContext);

            builder.setContentIntent(contentIntent);//Intent that is fired when user clicks on notification
            builder.setTicker(ticker);
            builder.setSmallIcon(R.drawable.ic_launcher);
            builder.setAutoCancel(false);

            builder.setOngoing(true);

            // The notification cannot be swiped away only while playing with focus; in every other
            // state it can be dismissed.
            if (state == State.Playing && audioFocus == AudioFocus.Focused ){
                builder.setAutoCancel(false);
                builder.setOngoing(true);
            }
            else {
                builder.setAutoCancel(true);
                builder.setOngoing(false);
            }
            // Only the first call builds the Notification; later calls reuse it and replace
            // contentView and bigContentView only.
            if (notification == null)
            {
                notification = builder.build();

            }

            RemoteViews rv = new RemoteViews(getPackageName(), R.layout.music_notification);

            AppConfig.log("item type" + currentItem.type);
            if (currentItem.type == 401) {
                Bitmap bi = MusicStore.getInstance().loadAlbumArt(currentItem.album_id,  100, 100);
                if ( bi != null) {
                    setNotificationImage(rv, R.id.image, bi);
                }
            }

            // The collapsed view's image follows the type of the entry at playlistIndex: fetched
            // albumArt for type 400, the launcher icon otherwise.
            if (playlist != null && !playlist.isEmpty() && playlist.get(playlistIndex).type == 400) {
                if (albumArt != null) {

                    setNotificationImage(rv, R.id.image, albumArt);

                }
                else
                    rv.setImageViewResource(R.id.image, R.drawable.ic_launcher);
            }

            else {

                rv.setImageViewResource(R.id.image, R.drawable.ic_launcher);
            }

            AppConfig.log("mState " + state);
            // Only while playing with focus does the button send PAUSE and the title text get set;
            // otherwise the button sends PLAY.
            if (state == State.Playing && audioFocus == AudioFocus.Focused) {
                rv.setOnClickPendingIntent(R.id.btn_play, pauseMusicPlayer);
                rv.setTextViewText(R.id.title, currentItem.title);
                rv.setImageViewResource(R.id.btn_play, R.drawable.ic_action_pause);
            }
            else {
                rv.setOnClickPendingIntent(R.id.btn_play,resumeMusicPlayer);
                rv.setImageViewResource(R.id.btn_play, R.drawable.ic_action_play);
            }

            rv.setOnClickPendingIntent(R.id.btn_next,skipMusicPlayer);
            rv.setOnClickPendingIntent(R.id.btn_prev,rewindMusicPlayer);
            rv.setOnClickPendingIntent(R.id.btn_close, stopMusicPlayer);



            notification.contentView = rv;


        // The expanded layout is attached only from Jelly Bean on, where bigContentView is
        // available.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            RemoteViews largeView = new RemoteViews(getPackageName(), R.layout.music_notification_expanded);
            if (currentItem != null) {
                AppConfig.log("cuurent Item Type" + currentItem.type);
                if (currentItem.type == 401) {
                    Bitmap bi = MusicStore.getInstance().loadAlbumArt(currentItem.album_id,  250, 250);
                    if ( bi != null)
                        largeView.setImageViewBitmap(R.id.image,bi);
                    else
                        largeView.setImageViewResource(R.id.image, R.drawable.ic_launcher);
                } else if (playlist != null && !playlist.isEmpty() && playlist.get(playlistIndex).type == 400) {
                    if (albumArt != null) {
                        setNotificationImage(largeView, R.id.image, albumArt);
                        // Besides showing it, the fetched artwork is passed to
                        // BaseActivity.saveArtwork each time the expanded view is built.
                        BaseActivity.saveArtwork(getApplicationContext(), albumArt);
                    }
                    else
                        largeView.setImageViewResource(R.id.image, R.drawable.ic_launcher);

                } else {

                    largeView.setImageViewResource(R.id.image, R.drawable.ic_launcher);
                }

                largeView.setTextViewText(R.id.title, currentItem.title);
                largeView.setTextViewText(R.id.album, currentItem.album);
                largeView.setTextViewText(R.id.artist, currentItem.artist);
            } else {
                largeView.setTextViewText(R.id.title, "");
                largeView.setTextViewText(R.id.album,  "");
                largeView.setTextViewText(R.id.artist,  "");
            }

            AppConfig.log("mState " + state + " "  + (state == State.Playing));

            if (state == State.Playing && audioFocus == AudioFocus.Focused) {
                largeView.setOnClickPendingIntent(R.id.btn_play,pauseMusicPlayer);
                largeView.setImageViewResource(R.id.btn_play, R.drawable.ic_action_pause);
            }
            else {
                largeView.setOnClickPendingIntent(R.id.btn_play, resumeMusicPlayer);
                largeView.setImageViewResource(R.id.btn_play, R.drawable.ic_action_play);
            }

            largeView.setOnClickPendingIntent(R.id.btn_next, skipMusicPlayer);
            largeView.setOnClickPendingIntent(R.id.btn_prev, rewindMusicPlayer);
            largeView.setOnClickPendingIntent(R.id.btn_close, stopMusicPlayer);

            notification.bigContentView = largeView;

        }

            return notification;

    }

    /**
     * The RemoteViews receives a new ARGB_8888 bitmap of the same size, drawn from the source with
     * an identity matrix, so the source bitmap itself is not handed to the notification.
     */
    private void setNotificationImage(RemoteViews views, int id , Bitmap source) {

        Bitmap copy = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(copy);
        canvas.drawBitmap(source, new Matrix() , null);

        views.setImageViewBitmap(id, copy);
    }

    /**
     * Callers pass the status with the track title already in it; it becomes the notification
     * ticker, and the title is passed as the fixed string shown.
     */
    void startForegroundWithStatus(String status) {
        // Callers pass the status with the track title already in it.
        startForeground(notificationId,
                buildNotification("setuo",status));
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        // The toast appears only in debug builds.
        if ( AppConfig.debug ){
            Toast.makeText(getApplicationContext(), "Media player error! Resetting.", Toast.LENGTH_SHORT).show();
        }
        AppConfig.log("RandomMusicPlayer", "Error: what=" + String.valueOf(what) + ", extra=" + String.valueOf(extra));

        // State becomes Stopped before releaseResources so the foreground notification is removed
        // too; the service itself is not stopped here.
        state = State.Stopped;
        releaseResources(true);
        releaseAudioFocus();
        return true; // returning false would also call onCompletion.
    }

    // Audio focus callbacks
    @Override
    public void onFocusGained() {


        if ( AppConfig.debug ){
            Toast.makeText(getApplicationContext(), "gained audio focus." , Toast.LENGTH_SHORT).show();
        }
        // Playback is restored only when state is still Playing; a user-paused or stopped player
        // stays as it is.
        audioFocus = AudioFocus.Focused;
        // restore volume and playback if we are playing
        if( state == State.Playing){
            updatePlayerVolume();
        }
    }

    @Override
    public void onFocusLost(boolean canDuck){
        if( AppConfig.debug ){
            Toast.makeText(getApplicationContext(), "lost audio focus." + (canDuck ? "can duck" : "no duck"), Toast.LENGTH_SHORT).show();
        }
        // A duckable loss keeps playing at low volume; any other loss pauses the player.
        audioFocus = canDuck ? AudioFocus.NoFocusCanDuck : AudioFocus.NoFocusNoDuck;
        // duck or pause depending on the focus loss
        if (mediaPlayer != null && mediaPlayer.isPlaying()){
            updatePlayerVolume();
            // isServiceRunning always returns false here, so the foreground notification is always
            // rebuilt with the bare track title; because focus is no longer Focused it shows the
            // play button.
            if (isServiceRunning(this) == false)
            startForegroundWithStatus( trackTitle);
        }
    }

    @Override
    public void onDestroy() {
        // Releases what onError releases and also unregisters the remote control client from the
        // audio manager.
        state = State.Stopped;
        releaseResources(true);
        releaseAudioFocus();
        if (remoteControlClient != null) {
            RemoteControlHelper.unregisterRemoteControlClient(audioManager, remoteControlClient);
        }
    }

    /**
     * getService is package-private, so only classes in this package can reach the service
     * instance through the binder.
     */
    public class LocalBinder extends Binder {
        MusicService getService() {
            return MusicService.this;
        }
    }
}
