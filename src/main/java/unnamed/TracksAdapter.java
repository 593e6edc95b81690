/*
 * Binds Tracks to list rows, and on a row click or long press opens a dialog of actions. The
 * actions start MusicService with play, enqueue or play-next intents, share the track, or download
 * it. The mode field switches behaviour: in mode 1002 rows show no download icon, get no click
 * handlers here, and played tracks are not recorded in LatestStore. tracks is the displayed list
 * and allTracks the filter source; both start as one object. downloadTrack creates a DownloadTask
 * whose listener writes each stage into DownloadStore and clears App and DownloadRegistry
 * bookkeeping.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.lantelor.play.music.player.App;
import com.lantelor.play.music.player.MusicService;
import com.lantelor.play.music.player.R;
import com.lantelor.play.music.player.model.Item;
import com.lantelor.play.music.player.model.Tracks;
import com.lantelor.play.music.player.widgets.ExtendedImageView;

import java.io.File;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TracksAdapter extends BaseAdapter implements
        Filterable {

    Context context;
    /**
     * getCount and getView read this list; removeTrack and addTrack change it, which also changes
     * allTracks while both refer to the same object.
     */
    ArrayList<Tracks> tracks;
    ArrayList<Tracks> allTracks;
    /**
     * Compared with 1002 in getView and in the dialog. It is set only by setMode: the
     * constructor's _mode argument is not assigned to it, so it starts at 0.
     */
    int mode;

    int itemLayout = R.layout.player_list_item;

    Typeface typeface;

    ImageLoader imageLoader;
    LayoutInflater inflater;
    String cachedPath;
    File cachedDir;
    /**
     * Replaced on each downloadTrack call, and each DownloadTask receives the listener built in
     * its own call.
     */
    DownloadListener downloadListener;

    @Override
    public Object getItem(int position) {
        return getTrack(position);

    }

    /**
     * A null list becomes a new empty list, and a null context falls back to App.appContext before
     * the font, image loader and inflater are taken from it.
     */
    public TracksAdapter(Context _context, int _mode, ArrayList<Tracks> _tracks) {
        context = _context;

        if (_tracks != null)
            tracks = _tracks;
        else
            tracks = new ArrayList<Tracks>();
        allTracks = tracks;


        if (context == null)
            context = App.appContext;

        // Fonts
        typeface = Typeface.createFromAsset(context.getAssets(), "fonts/"
                + AppConfig.getFontName());

        imageLoader = RequestManager.getInstance(context).getImageLoader();
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    @Override
    public int getCount() {
        return tracks.size() > 0 ? tracks.size() : 0;
    }

    public void setMode(int _mode) {
        mode = _mode;
    }

    /**
     * The index must be inside the list or ArrayList throws IndexOutOfBoundsException; the list is
     * then redrawn through notifyDataSetChanged.
     */
    public void removeTrack(int _pos) {
        tracks.remove(_pos);
        notifyDataSetChanged();
    }
    public void addTrack(int _pos, Tracks track) {
        tracks.add(_pos,track);
        notifyDataSetChanged();
    }

    public Tracks getTrack(int _pos) {
        // A position at or past the end gives null instead of throwing.
        return tracks.size() > _pos ? tracks.get(_pos) : null;
    }

    @Override
    public long getItemId(int _pos) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;

        // A row is inflated and its child views are looked up only once. The ViewHolder stored as
        // the tag lets a recycled row skip findViewById.
        if (convertView == null) {

            convertView = inflater.inflate(R.layout.player_list_item, new RelativeLayout(context));

            holder = new ViewHolder();

            holder.title = (TextView) convertView
                    .findViewById(com.app.addedstring.R.id.title);

            holder.user = (TextView) convertView
                    .findViewById(R.id.user);

            holder.duration = (TextView) convertView
                    .findViewById(R.id.duration);

            holder.artwork = (ExtendedImageView) convertView
                    .findViewById(R.id.artwork);

            holder.playbackCount = (TextView) convertView
                    .findViewById(R.id.playback_count);

            holder.repostCount = (TextView) convertView
                    .findViewById(R.id.repost_count);

            holder.favoritingsCount = (TextView) convertView
                    .findViewById(R.id.favoritings_count);

            holder.download = (ImageView) convertView
                    .findViewById(R.id.download);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        if (tracks.size() > 0) {

            final Tracks track = tracks.get(position);
            if (track != null && track.title != null) {
                // Titles are cut to 70 characters: a 100-character title shows its first 70, and a
                // 20-character one is shown whole.
                int maxLength = 70;
               holder.title.setText(track.title.substring(0,
                        track.title.length() > maxLength ? maxLength
                                : track.title.length()));
            } else {
                holder.title.setText("");
            }

             // user

            if (track != null && track.user != null
                    && track.user.username != null){

                // The user name is padded with one space on each side; a null track, user or
                // username clears the text instead.
                holder.user.setText(" " + track.user.username + " ");


            } else {
                holder.user.setText("");
            }

                // duration
            if (!TimeFormat.isNullOrEmpty(track.duration)) {

                // duration must hold a decimal integer string, because Integer.parseInt throws
                // NumberFormatException otherwise; the number is then formatted by
                // TimeFormat.formatMinutesSeconds.
                holder.duration.setText(TimeFormat.formatMinutesSeconds(Integer
                        .parseInt(track.duration))
                        + " ");

            } else {
                holder.duration.setText("");
            }

                // artwork


            if (track.artwork_url == null || "".equals(track.artwork_url)) {
                // Both branches set the image, so a recycled row never keeps the previous track's
                // artwork; a null or empty URL shows the launcher icon.
                holder.artwork.setImageResource(com.lantelor.play.music.play.R.drawable.ic_launcher);
            } else
                holder.artwork.setImageUrl(track.artwork_url,
                        imageLoader);

                // Visibility is set in both branches because a recycled row may still hold the
                // last track's state; mode 1002 then hides the icon whatever the flag says.
                if (!track.downloadable) {
                    holder.download.setVisibility(View.GONE);
                } else {
                    holder.download.setVisibility(View.VISIBLE);
                }

                if(mode == 1002) {
                    holder.download.setVisibility(View.GONE);
                }

                // favoriting

                if (track.favoritings_count != 0) {
                    // Each of the three counters is hidden at zero and otherwise formatted by
                    // AppUtils.formatCount and shown, and both branches reset the view for
                    // recycled rows.
                    holder.favoritingsCount.setText(AppUtils.formatCount(track.favoritings_count));
                    holder.favoritingsCount.setVisibility(View.VISIBLE);

                } else {
                    holder.favoritingsCount.setVisibility(View.GONE);
                }

                // reposting

                if (track.reposts_count != 0) {
                    holder.repostCount.setText(AppUtils.formatCount(track.reposts_count));
                    holder.repostCount.setVisibility(View.VISIBLE);
                } else {
                    holder.repostCount.setVisibility(View.GONE);
                }

                // playback

                if (track.playback_count != 0) {
                    holder.playbackCount.setText(AppUtils.formatCount(track.playback_count));
                    holder.playbackCount.setVisibility(View.VISIBLE);
                } else {
                    holder.playbackCount.setVisibility(View.GONE);
                }

               // Listeners are attached on every bind, so each one captures the track currently
               // shown in that row; in mode 1002 none are attached here.
               if(mode != 1002) {
                   convertView.setOnClickListener(new View.OnClickListener() {

                       @Override
                       public void onClick(View v) {


                           showTrackDialog(track);

                       }
                   });

                   convertView.setOnLongClickListener(new View.OnLongClickListener() {
                       @Override
                       public boolean onLongClick(View v) {

                           showTrackDialog(track);

                           return true;
                       }
                   });
               }
        }


        return convertView;
    }
    /**
     * Builds the action list from R.array.dialog_tracks and maps a clicked position to an action
     * by index alone. The order of the array must therefore match switch cases 0 to 6.
     */
    private void showTrackDialog(final Tracks track) {




            final Dialog dialog = new Dialog(context);
            dialog.setContentView(R.layout.dialog_tracks);
            dialog.setTitle(track.title);

            ListView list = (ListView) dialog.findViewById(com.app.ads.R.id.list);
            // This is the array adapter, it takes the context of the activity as a
            // first parameter, the type of list view as a second parameter and your
            // array as a third parameter
            String[] entries = context.getResources()
                    .getStringArray(R.array.dialog_tracks);

            ArrayList<String> al = new ArrayList<String>();

            for (String entry : entries) {
                al.add(entry);
            }

            // For a track that is not downloadable, the last array entry is dropped; this removes
            // the final row and leaves the positions of the other rows unchanged.
            if(!track.downloadable) {
                al.remove(al.size() - 1);
            }

            ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                    context, android.R.layout.simple_list_item_1, al);
            list.setAdapter(adapter);

            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {

                    AppConfig.log("Dialog list item clicked");

                    // All cases share this Intent aimed at MusicService. The action string and the
                    // "type" extra select what the service does, and "data" carries the Item list
                    // built by MusicStore.toItems.
                    Intent intent = new Intent(App.appContext,
                            MusicService.class);

                    switch (position) {
                        // Position 0 sends the whole displayed list under type 101, starting at
                        // index 0, then records every listed track in LatestStore. Each addLatest
                        // call rewrites the preference and broadcasts, so n tracks cost n writes
                        // and n broadcasts.
                        case 0:
                            intent.setAction("com.app.musicplayer.action.URL");
                            intent.putExtra("type", 101);
                            intent.putParcelableArrayListExtra("data",
                                    MusicStore.getInstance().toItems(tracks));
                            intent.putExtra("index", 0);

                            App.appContext.startService(intent);

                            if(mode != 1002){
                                        for (Tracks listedTrack : tracks) {
                                            LatestStore.addLatest(listedTrack);
                                        }
                                    }



                            dialog.dismiss();
                            break;
                        // Position 1 enqueues the whole displayed list under type 108; no index
                        // extra is sent.
                        case 1:
                            intent.setAction("com.app.musicplayer.action.ACTION_ENQUEUE");
                            intent.putExtra("type",
                                    108);
                            intent.putParcelableArrayListExtra("data",
                                    MusicStore.getInstance().toItems(tracks));
                            App.appContext.startService(intent);

                            if(mode != 1002){
                                for (Tracks listedTrack : tracks) {
                                    LatestStore.addLatest(listedTrack);
                                }
                            }

                            dialog.dismiss();
                            break;
                        // Position 2 builds a one-element list holding only the chosen track, so
                        // index 0 refers to that track.
                        case 2:
                            intent.setAction("com.app.musicplayer.action.URL");
                            intent.putExtra("type",
                                    101);
                            ArrayList<Tracks> playTracks = new ArrayList<Tracks>();
                            playTracks.add(track);
                            intent.putParcelableArrayListExtra("data",
                                    MusicStore.getInstance().toItems(playTracks));
                            intent.putExtra("index", 0);
                            App.appContext.startService(intent);
                            if(mode != 1002 ){
                                LatestStore.addLatest(track);
                            }
                            dialog.dismiss();
                            break;
                        // Position 3 sends only the chosen track under ACTION_ADD_NEXT with type
                        // 105.
                        case 3:
                            intent.setAction("com.app.musicplayer.action.ACTION_ADD_NEXT");
                            intent.putExtra("type",
                                    105);
                            ArrayList<Tracks> nextTracks = new ArrayList<Tracks>();
                            nextTracks.add(track);
                            intent.putParcelableArrayListExtra("data",
                                    MusicStore.getInstance().toItems(
                                            nextTracks));
                            App.appContext.startService(intent);
                            if(mode != 1002 ){
                                LatestStore.addLatest(track);
                            }
                            dialog.dismiss();
                            break;

                        // Position 4 enqueues only the chosen track; here LatestStore is updated
                        // before the service is started, the reverse of the other cases.
                        case 4:
                            intent.setAction("com.app.musicplayer.action.ACTION_ENQUEUE");
                            intent.putExtra("type",
                                    108);
                            ArrayList<Tracks> queueTracks = new ArrayList<Tracks>();
                            queueTracks.add(track);
                            intent.putParcelableArrayListExtra("data",
                                    MusicStore.getInstance().toItems(
                                            queueTracks));
                            if(mode != 1002 ){
                                LatestStore.addLatest(track);
                            }
                            App.appContext.startService(intent);
                            dialog.dismiss();
                            break;
                        // Position 5 shares a subject built from the check_this string, the track
                        // title, the share_via string and AppConfig.appShareUrl, with the track's
                        // permalink as the text.
                        case 5:

                            shareText(context.getResources().getString(R.string.check_this) + track.title
                                    + context.getResources().getString(R.string.share_via)+
                                    AppConfig.appShareUrl, track.permalink_url);

                            dialog.dismiss();
                            break;

                        // Position 6 calls downloadTrack, which starts nothing if the target file
                        // or its ".download" file already exists.
                        case 6:
                            downloadTrack(track);


                            dialog.dismiss();
                            break;
                    }

                }

            });
            dialog.show();
        }

    /**
     * Builds one ACTION_SEND intent per activity that accepts text/plain, pins each one to its
     * package with setPackage, and offers them all through a chooser. If no activity resolves,
     * nothing is shown.
     */
    private void shareText(String _subject, String _text) {

        String text = _subject + " " + _text;

        final Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        PackageManager pm = context.getPackageManager();

        List<ResolveInfo> resInfo = pm.queryIntentActivities(shareIntent, 0);

        if (!resInfo.isEmpty()) {

            List<Intent> targetedShareIntents = new ArrayList<Intent>();

            for (ResolveInfo info : resInfo) {

                String packageName = info.activityInfo.packageName;

                Intent targetedShareIntent = new Intent(Intent.ACTION_SEND);
                targetedShareIntent.setType("text/plain");

                // Three package names are matched exactly. The two mail-style ones get _subject as
                // EXTRA_SUBJECT and a body of subject, line break and text ("\r\n" for one, "\n"
                // for the other). Every other package gets "subject text" as EXTRA_TEXT.
                if ("com.twitter.android".equals(packageName)) {
                    targetedShareIntent.putExtra(Intent.EXTRA_TEXT, text);
                } else if ("com.google.android.gm".equals(packageName)) {
                    targetedShareIntent.putExtra(Intent.EXTRA_SUBJECT, _subject);
                    targetedShareIntent.putExtra(Intent.EXTRA_TEXT, _subject + "\r\n" + _text);
                } else if ("com.android.email".equals(packageName)) {
                    targetedShareIntent.putExtra(Intent.EXTRA_SUBJECT, _subject);
                    targetedShareIntent.putExtra(Intent.EXTRA_TEXT, _subject + "\n" + _text);
                } else {
                    targetedShareIntent.putExtra(Intent.EXTRA_TEXT, text);
                }

                targetedShareIntent.setPackage(packageName);
                targetedShareIntents.add(targetedShareIntent);
            }

            // The first targeted intent becomes the chooser's main intent and the rest go in
            // EXTRA_INITIAL_INTENTS, so each resolved app appears once. The list holds at least
            // one intent because resInfo was not empty.
            Intent chooserIntent = Intent.createChooser(targetedShareIntents.remove(0), context.getResources().getString(R.string.share_via));
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents.toArray(new Parcelable[]{}));
            context.startActivity(chooserIntent);
        }

    }

    /**
     * Holds a row's child views; one is created per inflated row and stored as that row's tag.
     */
    public static class ViewHolder {
        public TextView title;
        public TextView user;
        public TextView duration;
        public ExtendedImageView artwork;
        public ImageView download;
        public TextView playbackCount;
        public TextView repostCount;
        public TextView favoritingsCount;

    }

    private TracksFilter filter;

    @Override
    public Filter getFilter() {
        if (filter == null){
            filter = new TracksFilter();
        }
        return filter;
    }

    class TracksFilter extends Filter {


        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // We implement here the filter logic
            FilterResults results = new FilterResults();
            // An empty or null constraint returns allTracks itself, so publishing it makes tracks
            // the unfiltered list again.
            if (constraint == null || constraint.length() == 0) {
                // No filter implemented we return all the list
                results.values = allTracks;
                results.count = allTracks.size();
            }
            else {
                // We perform filtering operation
                List<Tracks> nTrackList = new ArrayList<Tracks>();

                for (Tracks p : allTracks) {
                    // Only the exact constraint "downloadable" selects anything, keeping tracks
                    // whose downloadable flag is set; any other non-empty text gives zero results,
                    // which publishResults leaves unapplied.
                    if (constraint.equals("downloadable") && p.downloadable)
                    {nTrackList.add(p);
                    }
                }

                results.values = nTrackList;
                results.count = nTrackList.size();

            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // With no matches, the current list is kept and only invalidated. A non-empty result
            // replaces tracks; each pass filters the full list, so an empty constraint restores it.
            if (results.count == 0) {
                notifyDataSetInvalidated();
            }
            else {
                tracks = (ArrayList<Tracks>) results.values;
                notifyDataSetChanged();
            }

        }


    }

    private File getDownloadDir() {
        if (cachedPath != App.getDownloadDirectory(App.appContext.getApplicationContext())) {
            return new File(App.getDownloadDirectory(App.appContext.getApplicationContext()));
        } else {
            return cachedDir;
        }
    }
    /**
     * Builds a listener, then starts a DownloadTask for the track unless its target or temporary
     * file already exists. The listener records each stage in DownloadStore under the download id:
     * status 0 at start, 1 on finish with the formatted size, and 9 on error with a progress
     * string. addDownload replaces an equal record and appends otherwise.
     */
    public void downloadTrack(Tracks track) {
        downloadListener = new DownloadListener() {
            @Override
            public void onPreDownload(final DownloadTask download) {
                long downloadId = download.getId();

                String filePath = download.getFilePath();
                String fileName = download.getFileName();

                AppConfig.log("__preDownload on ID: " + downloadId);
                // Starts this id's byte counter in DownloadRegistry.lastBytes at 0.
                DownloadRegistry.lastBytes.put(downloadId, 0L);

                // The start record has no size yet; its id is the download id as a string and its
                // title is the file name.
                Item item = new Item();
                item.id = String.valueOf(downloadId);
                item.path = filePath;
                item.title = fileName;
                item.status = 0;

                DownloadStore.addDownload(item);
                // The id joins App.activeDownloadIds before the download notification is shown.
                App.activeDownloadIds.add(downloadId);
                App.showDownloadNotification(context.getApplicationContext());

            }

            @Override
            public void onUpdate(DownloadTask download) {
            }

            @Override
            public void onFinish(DownloadTask download) {

                long downloadId = download.getId();
                String fileName = download.getFileName();
                String filePath = download.getFilePath();

                long totalBytes = 0;
                String readableSize = "-";

                AppConfig.log("e",
                        "__finishDownload on ID: " + downloadId);



                // Scan downloaded file
                AppUtils.scanMediaFiles(
                        App.appContext,
                        new String[]{getDownloadDir().getAbsolutePath()
                                + File.separator
                                + fileName}, new String[]{"audio/*"});


                // If getFileSize throws NullPointerException, the record keeps size "-"; otherwise
                // the byte count is formatted by AppUtils.formatFileSize.
                try {
                    totalBytes = download.getFileSize();
                    readableSize = AppUtils.formatFileSize(totalBytes, false);
                } catch (NullPointerException e) {
                    AppConfig.log("w",
                            "NPE getting finished download size for ID: "
                                    + downloadId);
                }

                Item item = new Item();
                item.title = fileName;
                item.path = filePath;
                item.id = String.valueOf(downloadId);
                item.size = readableSize;
                item.status = 1;

                DownloadStore.addDownload(item);

                // After success the id leaves App's active list, the "_link" preference written at
                // start is deleted with a synchronous commit, and DownloadRegistry drops its
                // entries.
                App.removeDownloadId(downloadId);
                App.downloadPrefs.edit().remove(String.valueOf(downloadId) + "_link").commit();

                DownloadRegistry.removeDownload(downloadId);

            }



            @Override
            public void onError(
                    final DownloadTask download, Throwable error) {

                long downloadId = download.getId();
                String fileName = download.getFileName();
                String filePath = download.getFilePath();

                AppConfig.log("w",
                        "__errorDownload on ID: " + downloadId);


                App.removeDownloadId(downloadId);

                // An error message containing status code 400, 403, 404, 405, 410 or 411 only gets
                // an extra log line naming the code; the record below is written for every error.
                if (error != null && error.getMessage() != null) {
                    Pattern pattern = Pattern
                            .compile("http error code: (400|403|404|405|410|411)");
                    Matcher matcher = pattern.matcher(error.getMessage());
                    if (matcher.find()) {
                        AppConfig.log("w",matcher.group(1) + " Client Error for ID: " + downloadId);
                    }
                }



                String readableSize = "-";
                try {
                    // The byte counts and percentage come from DownloadRegistry maps keyed by the
                    // download id; if a lookup leads to a NullPointerException, readableSize stays
                    // "-".
                    Long downloadedBytes = DownloadRegistry.downloadedBytes.get(downloadId);
                    Long fileSize = DownloadRegistry.fileSizes.get(downloadId);
                    String progressPercent = String
                            .valueOf(DownloadRegistry.progressPercents.get(downloadId)
                            );

                    // Example: 556 KB/650 MB (67%)
                    readableSize = AppUtils.formatFileSize(downloadedBytes,false)
                            + "/"
                            + AppUtils.formatFileSize(fileSize,false)
                            + " ("
                            + progressPercent
                            + "%)";

                } catch (NullPointerException e) {
                    AppConfig.log("w", "errorDownload: NPE @ DM Maps");
                }

                // The error record keeps the name and path with status 9; unlike onFinish, this
                // path leaves the "_link" preference in place.
                Item item = new Item();
                item.title = fileName;
                item.path = filePath;
                item.id = String.valueOf(downloadId);
                item.size = readableSize;
                item.status = 9;

                DownloadStore.addDownload(item);

                App.removeDownloadId(downloadId);



            }

        };


        // Checks the sanitized "<title>.mp3" name that the task writes to, and its ".download" file.
        File destination = new File(getDownloadDir(), AppUtils.sanitizeName(track.title + ".mp3"));
        File temp = new File(getDownloadDir(), destination.getName() + ".download");

        // When either file exists the method returns without starting anything, so a finished or
        // running download with the same sanitized title is not started twice.
        if (!destination.exists() && !temp.exists()) {
            // track.id must parse as a long. It becomes the task id, the DownloadStore record id,
            // and the key in DownloadRegistry.tasks and in downloadPrefs.
            long downloadId = Long.parseLong(track.id);

            try {
                // The constructor declares MalformedURLException; when it is thrown, nothing is
                // registered or started and only a log line is written.
                DownloadTask download = new DownloadTask(
                        context.getApplicationContext(),
                        downloadId,
                        SoundCloudUrls.addClientId(track.stream_url),
                        AppUtils.sanitizeName(track.title + ".mp3"),
                        getDownloadDir().getAbsolutePath(),
                        ".mp3",
                        ".mp3",
                        downloadListener,
                        false

                );
                AppConfig.log("id"+downloadId+"link"+track.stream_url+"filename"+track.title+"path"+ getDownloadDir().getAbsolutePath() +"audio ext"+".mp3");

                // Remember the stream link of this download
                App.downloadPrefs.edit().putString(String.valueOf(downloadId) + "_link", SoundCloudUrls.addClientId(track.stream_url)).commit();
                // The task is registered under its id before it runs, so the listener callbacks
                // and other code can look it up while it is in progress.
                DownloadRegistry.tasks.put(downloadId, download);

                // From Honeycomb on, AsyncTask.execute runs tasks one at a time, so
                // THREAD_POOL_EXECUTOR lets several downloads run together; older versions use
                // execute.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
                    download.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    download.execute();
                }
            } catch (MalformedURLException e) {
                AppConfig.log("unable to start Download Manager -> "+ e.getMessage());
            }
        }
    }


}
