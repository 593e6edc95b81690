/*
 * Base activity that applies the stored theme, loads an interstitial ad and sends one analytics
 * screen view per onCreate. While the activity is resumed it listens for local BACKGROUND_ACTION
 * broadcasts; saveArtwork writes artwork.jpg to internal storage and sends type 1004, which makes
 * each listening activity rebuild its window background from that file. applyBackgroundArtwork
 * decodes the artwork small, tints it, draws blur edges, lays a half-transparent theme-colored
 * wash over it and sets the result as the window background behind a transparent action bar. Each
 * resume also applies a light Roboto typeface to every TextView in the content, and the class
 * handles directory chooser results by storing the chosen download folder.
 */
package com.lantelor.play.music.player;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.lantelor.play.music.player.fragment.DirectoryChooserFragment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Random;

import unnamed.AppConfig;
import android.support.v4.content.LocalBroadcastManager;
import unnamed.MusicStore;
import unnamed.TypefaceCache;

public class BaseActivity extends ActionBarActivity implements DirectoryChooserFragment.DirectoryChooserListener {
    private final Handler handler = new Handler();
    
    private Drawable background = null;
    private BackgroundReceiver backgroundReceiver;
    private boolean backgroundApplied = false;
    private Drawable.Callback drawableCallback = new Drawable.Callback() {
        @Override
        public void invalidateDrawable(Drawable who) {
            getSupportActionBar().setBackgroundDrawable(who);
        }

        @Override
        public void scheduleDrawable(Drawable who, Runnable what, long when) {
            handler.postAtTime(what, when);
        }

        @Override
        public void unscheduleDrawable(Drawable who, Runnable what) {
            handler.removeCallbacks(what);
        }
    };
    private boolean receiverRegistered = false;
    Typeface typeface;
    DirectoryChooserFragment directoryChooser;
    @Override
    public void onDirectoryChosen(String path) { 
        AppConfig.log("dir chooser", "dir chooser res"+path);
        // App.getDownloadDirectory returns this pref when present, so later downloads use the
        // chosen folder.
        MusicStore.getInstance().setStringPref("DOWNLOAD_DIR_PREFS",path);
        // Relies on directoryChooser having been created by showDirectoryChooser in this activity
        // instance.
        directoryChooser.dismiss();
        // The settings dialog stays resumed under the chooser, so its location text is set here.
        SettingsDialog settings = (SettingsDialog) getSupportFragmentManager().findFragmentByTag("SETTINGS");
        if (settings != null) {
            settings.downloadLocText.setText(App.getDownloadDirectory(this));
        }
    }
    
    @Override
    public void onDirectoryChooserCancelled() {
        directoryChooser.dismiss();        
    }
    
    InterstitialAd interstitialAd;
    AdRequest adRequest;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        backgroundReceiver = new BackgroundReceiver();
        // Runs inside onCreate, so subclasses that call super.onCreate before setContentView get
        // this theme applied to their views.
        setTheme(MusicStore.getInstance().getIntPref("theme", R.style.AppThemeDark));
        // Kept for subclasses; onResume applies a different font taken from TypefaceCache.
        typeface = Typeface.createFromAsset(getAssets(), "fonts/" + AppConfig.getFontName());
        // Interstitials are only set up above API 10, so interstitialAd stays null on older
        // devices and must be null-checked there.
        if (Build.VERSION.SDK_INT>Build.VERSION_CODES.GINGERBREAD) {
            interstitialAd = new InterstitialAd(this);
            interstitialAd.setAdUnitId(AppConfig.adInterstitialUnitId);
            adRequest = new AdRequest.Builder().build();
            interstitialAd.loadAd(adRequest);
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                }
    
                @Override
                public void onAdFailedToLoad(int errorCode) {
                    // Every failure starts a new load at once with the same request, so loading
                    // keeps retrying while it fails.
                    interstitialAd.loadAd(adRequest);
                }
    
            });
        }
        
        // Get tracker.
        Tracker t = ((App) getApplication()).getTracker(App.TrackerName.TRACKER);
        // Set screen name.
        t.setScreenName(this.getClass().getCanonicalName());
        // Send a screen view.
        t.send(new HitBuilders.AppViewBuilder().build());
    }
 

    
    public void initRandom() {
        try {
            @SuppressWarnings("unused")
            Random random = new Random();
        } catch (Exception e) {

        }
    }

    public void showDirectoryChooser() {
        // Opens where downloads go: the stored folder, or the same default as App.getDownloadDirectory.
        directoryChooser = DirectoryChooserFragment.newInstance(getString(R.string.app_name),
                App.getDownloadDirectory(this));
        directoryChooser.show(getSupportFragmentManager(), "DIR_CHOSSER");
    }

    /**
     * Overwrites artwork.jpg in the app's internal files directory as a JPEG at quality 85, then
     * tells resumed activities to redraw their backgrounds from it.
     */
    public static void saveArtwork(Context c, Bitmap artwork) {
        try {
            File dest = new File(c.getFilesDir().getPath() + File.separator + "artwork.jpg");
           
            FileOutputStream out = new FileOutputStream(dest);
            try {
                // The stream is closed in finally, so it is released even when compress or flush
                // throws.
                artwork.compress(Bitmap.CompressFormat.JPEG, 85, out);
                out.flush();
            } finally {
                out.close();
            }
            // The broadcast is sent only after a successful write; any exception before this skips
            // it and is swallowed.
            Intent intent = new Intent();
            intent.setAction("BACKGROUND_ACTION");
            intent.putExtra("type", 1004);
            LocalBroadcastManager.getInstance(c).sendBroadcast(intent);
        } catch (Exception e) {
            
        }

    }

    /**
     * Walks the tree depth-first; a view is either given the typeface or, if it is a ViewGroup and
     * not a TextView, searched further.
     */
    public void applyTypefaceRecursive(ViewGroup group, Typeface typeface) {
        // applying typeface
        int count = group.getChildCount();
        View v;
        for (int i = 0; i < count; i++) {

            v = group.getChildAt(i);
            // EditText and Button both extend TextView, so in effect this matches any TextView.
            if (v instanceof TextView || v instanceof EditText || v instanceof Button) {
                ((TextView) v).setTypeface(typeface);
            } else if (v instanceof ViewGroup) {
                applyTypefaceRecursive((ViewGroup) v, typeface);
            }
        }
    }
    
    /**
     * Reads artwork.jpg, or a drawable named artwork when the file is absent, and turns it into a
     * blurred, tinted window background matching the light or dark theme.
     */
    protected void applyBackgroundArtwork() {
        if (getSupportActionBar() != null) {
            ActionBar bar = getSupportActionBar();
            // A fully transparent action bar lets the window background show through behind it.
            bar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
            bar.setStackedBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The decoder rounds inSampleSize down to a power of two, so 40 acts as 32: a 640×640
        // image decodes to 20×20, which keeps memory low and softens the picture.
        options.inSampleSize = 40;
        Bitmap overlay = null;
        Bitmap origionalBitmap = null;
        File dest = new File(getFilesDir().getPath() + File.separator + "artwork.jpg");
        if (dest.exists()) {
            origionalBitmap = BitmapFactory.decodeFile(dest.getPath(), options);
        } else {
            // getIdentifier returns 0 when no such drawable exists; decoding then yields null and
            // the else branch below only logs.
            origionalBitmap = BitmapFactory.decodeResource(getResources(), getResources().getIdentifier("artwork", "drawable",
                    getPackageName()),options);
        }
        if (origionalBitmap != null) {
            // Only the light theme gets the white path; every other stored theme falls to the dark
            // path.
            if (MusicStore.getInstance().getIntPref("theme", R.style.AppThemeDark) == R.style.AppThemeLight) {
                if(origionalBitmap!=null){
                    origionalBitmap = tintBitmap(origionalBitmap, Color.WHITE);
                }
                if(origionalBitmap!=null){
                    origionalBitmap = applyLightBlur(origionalBitmap);
                }
                if(origionalBitmap!=null){
                    // The overlay is square, width by width, but mergeBitmaps scales it to the
                    // bitmap's real size, so the aspect ratio does not matter.
                    overlay=Bitmap.createBitmap(origionalBitmap.getWidth(),origionalBitmap.getWidth(),Bitmap.Config.ARGB_8888);
                }
                if(overlay!=null){
                    Canvas c = new Canvas(overlay);
                    // Alpha 0x88 is about 53 percent, so the white wash lightens the artwork while
                    // leaving it visible.
                    c.drawColor(0x88FFFFFF);
                }
                
                
                // mergeBitmaps returns null if either input is null, in which case no background
                // is set below.
                origionalBitmap=mergeBitmaps(overlay,origionalBitmap);
            } else {
                if(origionalBitmap!=null){
                    origionalBitmap = tintBitmap(origionalBitmap, Color.BLACK);
                }
                if(origionalBitmap!=null){
                    origionalBitmap = applyDarkBlur(origionalBitmap);
                }
                
                if(origionalBitmap!=null){
                    overlay=Bitmap.createBitmap(origionalBitmap.getWidth(),origionalBitmap.getWidth(),Bitmap.Config.ARGB_8888);
                }
                if(overlay!=null){
                    Canvas c = new Canvas(overlay);
                    c.drawColor(0x88000000);
                }
                origionalBitmap=mergeBitmaps(overlay,origionalBitmap);
            }
            if (origionalBitmap != null) {
                getWindow().setBackgroundDrawable(new BitmapDrawable(origionalBitmap));
            }
            
        } else {
            AppConfig.log("origional bitmap was null");
        }
    }
    
    /**
     * Fills a new bitmap of the same size with the color and draws the original over it, so
     * transparent pixels end up as that color.
     */
    private Bitmap tintBitmap(Bitmap original, int color) {
        Bitmap bitmapResult = Bitmap.createBitmap(original.getWidth(), original.getHeight(), original.getConfig());
        bitmapResult.eraseColor(color);
        Canvas canvasResult = new Canvas(bitmapResult);
        canvasResult.drawBitmap(original, 0f, 0f, null);
        // The input is recycled, so callers must use only the returned bitmap afterwards.
        original.recycle();
        return bitmapResult;
    }

    /**
     * Draws the bitmap and then the overlay, scaled to the bitmap's size, onto a new ARGB_8888
     * bitmap; returns null when either input is null.
     */
    public Bitmap mergeBitmaps(Bitmap overlay, Bitmap bitmap) {
        
        
        Bitmap merged = null;
        if (bitmap != null & overlay != null) {
            Bitmap scaledOverlay = Bitmap.createScaledBitmap(overlay, bitmap.getWidth(), bitmap.getHeight(), true);
            merged = Bitmap.createBitmap(scaledOverlay.getWidth(), scaledOverlay.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(merged);
            canvas.drawBitmap(bitmap, 0, 0, null);
            canvas.drawBitmap(scaledOverlay, 0, 0, null);
            if (scaledOverlay != null) {
                // Only the scaled copy is recycled; the passed-in overlay and bitmap are left to
                // the caller.
                scaledOverlay.recycle();
            }
            Runtime.getRuntime().gc();
        }
        return merged;
    }
    
    /**
     * Draws on the given bitmap in place, so it must be mutable, as the output of tintBitmap is,
     * and the same object is returned.
     */
    public Bitmap applyDarkBlur(Bitmap bitmap) {
        Canvas canvas = new Canvas(bitmap);
        // The radius is 5 dp in pixels, e.g. 10 px at density 2.
        float radius = 5f * getResources().getDisplayMetrics().density;
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        // Integer division gives the middle half of the image, e.g. width 20 gives left 5 and
        // right 15.
        RectF oval = new RectF(w / 4, h / 4, w*3 / 4, h*3 / 4);
        Paint innerBlurPaint = new Paint();
        innerBlurPaint.setColor(0xff111111);
        // INNER blurs just inside the drawn shape's edges and draws nothing outside, darkening the
        // bitmap's border with near-black.
        innerBlurPaint.setMaskFilter(new BlurMaskFilter(radius, BlurMaskFilter.Blur.INNER));
        canvas.drawBitmap(bitmap, 0, 0, innerBlurPaint);
        Paint outerBlurPaint = new Paint();
        outerBlurPaint.setColor(0xff111111);
        // OUTER draws nothing inside the rectangle and only a blurred halo outside its edges.
        outerBlurPaint.setMaskFilter(new BlurMaskFilter(radius, BlurMaskFilter.Blur.OUTER));
        canvas.drawRect(oval, outerBlurPaint);
        return bitmap;
    }
    
    /**
     * Same steps as applyDarkBlur, but with a near-white color so the edges fit the light theme.
     */
    public Bitmap applyLightBlur(Bitmap bitmap) {
        Canvas canvas = new Canvas(bitmap);
        float radius = 5f * getResources().getDisplayMetrics().density;
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        RectF oval = new RectF(w / 4, h / 4, w*3 / 4, h*3 / 4);
        Paint innerBlurPaint = new Paint();
        innerBlurPaint.setColor(0xffeeeeee);
        innerBlurPaint.setMaskFilter(new BlurMaskFilter(radius, BlurMaskFilter.Blur.INNER));
        canvas.drawBitmap(bitmap, 0, 0, innerBlurPaint);
        Paint outerBlurPaint = new Paint();
        outerBlurPaint.setColor(0xffeeeeee);
        outerBlurPaint.setMaskFilter(new BlurMaskFilter(radius, BlurMaskFilter.Blur.OUTER));
        canvas.drawRect(oval, outerBlurPaint);
        return bitmap;
    }

    /**
     * An inner class, so it can call applyBackgroundArtwork on the activity that registered it.
     */
    public class BackgroundReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            handleIntent(intent);
        }

        private void handleIntent(Intent intent) {
            if (intent != null && intent.getAction().equals("BACKGROUND_ACTION")) {
                // A missing type gives -1 and is ignored; only 1004, the value saveArtwork sends,
                // rebuilds the background.
                switch (intent.getIntExtra("type", -1)) {
                case 1004:
                    applyBackgroundArtwork();
                    break;
                    

                default:
                    break;
                }

            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (receiverRegistered) {
            receiverRegistered = false;
            // The flag keeps unregister paired with a prior register; unregistering a receiver
            // that was never registered would be unnecessary work.
            LocalBroadcastManager.getInstance(App.appContext).unregisterReceiver(backgroundReceiver);
        }

    }

    @Override
    public void onResume() {
        super.onResume();

        // Registered only while resumed, so broadcasts sent while paused are missed; the artwork
        // call below covers that gap.
        if (!receiverRegistered) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("BACKGROUND_ACTION");
            LocalBroadcastManager.getInstance(App.appContext).registerReceiver(backgroundReceiver, intentFilter);
            receiverRegistered = true;
        }
        // backgroundApplied is private and never set true in this class, so the background is
        // rebuilt on every resume.
        if (!backgroundApplied) {
            applyBackgroundArtwork();
        }
        // Recomputed on each resume so views added since the last pass also get the font.
        if (getWindow().getDecorView().findViewById(android.R.id.content) != null) {
            applyTypefaceRecursive((ViewGroup) getWindow().getDecorView().findViewById(android.R.id.content),
                    TypefaceCache.getTypeface("fonts/robotolight.ttf", getApplicationContext()));
        }
    }
}
