/*
 * Adds a left-side SlidingMenu to every subclass during onCreate and closes it whenever the
 * activity resumes. Each resume also loads an AdMob banner into the layout's adView; if that load
 * fails, the AdView is swapped at the same position for a StartApp banner, which is hidden again
 * if a later AdMob load succeeds. Subclasses must call super.onCreate before using slidingMenu,
 * and their layout supplies the optional adView.
 */
package com.lantelor.play.music.player;

import android.graphics.Canvas;
import android.os.Build;
import android.os.Bundle;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.startapp.android.publish.banner.Banner;

import unnamed.AppConfig;

public class BaseMenuActivity extends BaseActivity {

    public SlidingMenu slidingMenu;

    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after BaseActivity.onCreate, so the theme is already applied when the menu is
        // built.
        setupSlidingMenu();
    }
    
    protected void setupSlidingMenu() {
        // set the Behind View
        slidingMenu = new SlidingMenu(this);
        slidingMenu.setMode(SlidingMenu.LEFT);
        slidingMenu.setTouchModeAbove(1);

        slidingMenu.setShadowWidthRes(R.dimen.slidingmenu_shadow_width);
        slidingMenu.setShadowDrawable(R.drawable.shadow);
        slidingMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
        // The content dims by up to 15 percent as the menu opens.
        slidingMenu.setFadeDegree(0.15f);
        slidingMenu.attachToActivity(this, 0);
        slidingMenu.setMenu(R.layout.sliding_menu);
        
        // customize the SlidingMenu
        slidingMenu.setBehindScrollScale(0.0f);
        // Scales the menu's width by how far it is open, anchored at the left edge, e.g. half open
        // draws it at half width.
        slidingMenu.setBehindCanvasTransformer(new SlidingMenu.CanvasTransformer() {
            @Override
            public void transformCanvas(Canvas canvas, float percentOpen) {
                canvas.scale(percentOpen, 1, 0, 0);
            }
        });
    }
    Banner banner;
    @Override
    public void onResume() {
        super.onResume();
        
        // Runs on every resume, creating a new request and listener each time.
        loadBannerAd();
        // Returning to the activity always shows the content with the menu closed.
        if (slidingMenu.isMenuShowing()) {
            slidingMenu.showContent();
        }
    }
    
    private void loadBannerAd() {
        // Same API level check as the interstitial in BaseActivity; older devices get no banner.
        if (Build.VERSION.SDK_INT>Build.VERSION_CODES.GINGERBREAD) {
            final AdView adView = (AdView) findViewById(R.id.adView);
            if (adView != null) {
                // A unit id from XML is kept; AdView allows the id to be set only once, so it is
                // set here only when missing.
                if (adView.getAdUnitId() == null) {
                    adView.setAdUnitId(AppConfig.adBannerUnitId);
                }
                AdRequest adRequest = new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR).build();
                adView.setAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        super.onAdFailedToLoad(errorCode);
                        AppConfig.log("Admob banner failed to load" + errorCode);
                        
                        ViewGroup adContainer = (ViewGroup) adView.getParent();
                        // An earlier failure has already swapped in the fallback banner.
                        if (adContainer == null) return;
                        int indexOfChild = adContainer.indexOfChild(adView);
                        adContainer.removeView(adView);
                        // Inflated with the container so it gets matching layout params, but not
                        // attached, so addView can place it at the AdView's old index.
                        banner = (Banner) getLayoutInflater().inflate(R.layout.start_app_banner, adContainer, false);
                        adContainer.addView(banner, indexOfChild);
                    }
    
                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                        // A later successful load hides the fallback banner left from an earlier
                        // failure.
                        if (banner != null) {
                            banner.hideBanner();
                        }
                    }
                });
                adView.loadAd(adRequest);
            }
        }
       
    }
    
}
