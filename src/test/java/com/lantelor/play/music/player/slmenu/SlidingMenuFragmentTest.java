/*
 * Robolectric tests of the app's sliding menu, reached through two helpers: tap finds a drawer
 * entry by its child id and clicks it, and drag sends a synthetic swipe to the window. After a
 * tap, the test reads which screen the entry started, or what it changed in place when it starts
 * nothing. One test drags the menu open and shut on MainActivity, then checks every entry. Another
 * taps entries from HomeActivity, and a third follows About to its bundled HTML page. HostedTest
 * resets shared host state before each test.
 */
package com.lantelor.play.music.player.slmenu;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.app.ads.AdActivity;
import com.lantelor.play.music.play.ui.activities.HomeActivity;
import com.lantelor.play.music.player.AboutLicenseDialogActivity;
import com.lantelor.play.music.player.BaseMenuActivity;
import com.lantelor.play.music.player.DashboardActivity;
import com.lantelor.play.music.player.MainActivity;
import com.lantelor.play.music.player.MainActivityTest;
import com.lantelor.play.music.player.PlusLoginActivity;
import com.lantelor.play.music.player.R;
import com.lantelor.play.music.player.SearchActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.time.Duration;
import java.util.Scanner;

import unnamed.MusicStore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import host.HostedTest;

/** The sliding menu: a drag on the screen opens it, and each entry opens its screen; About. */
public class SlidingMenuFragmentTest extends HostedTest {

    /** Taps the drawer entry with the given id and returns the screen it started, if any. */
    static Intent tap(Activity activity, long id) {
        // The drawer is looked up in the activity's own views, so the activity must already be set
        // up with its menu inflated.
        ExpandableListView list = (ExpandableListView) activity.findViewById(R.id.sliding_menu);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        // Only child ids are compared, so group rows are never clicked; if no child has the id,
        // nothing is clicked and the result is whatever was started earlier and not yet read, or
        // null.
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                if (adapter.getChildId(g, c) == id) {
                    // The group and child indices are packed and then mapped to the flat row
                    // position that performItemClick expects; the id is passed through unchanged.
                    list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, c)), id);
                }
            }
        }
        // Robolectric hands out started intents in order and removes each one it returns, so every
        // tap reads its own start only if earlier starts were already read.
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Drags a finger across the activity's window from x0 to x1, then lets the menu settle. */
    static void drag(Activity activity, float x0, float x1) {
        // Events go to the decor view, the root of the window, so any view in the hierarchy that
        // intercepts touches sees the gesture.
        View decor = activity.getWindow().getDecorView();
        // Eleven events: i=0 is DOWN, i=10 is UP, and 1 to 9 are MOVEs spaced 20 ms apart at a
        // fixed y of 200; x moves linearly, e.g. drag(10, 250) puts x at 10 + 240*5/10 = 130 when
        // i=5.
        for (int i = 0; i <= 10; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 10 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            decor.dispatchTouchEvent(MotionEvent.obtain(0, i * 20, action, x0 + (x1 - x0) * i / 10, 200, 0));
        }
        // One simulated second on the main looper lets the open or close finish before
        // isMenuShowing is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * Only the target class name is compared, so the intent must name an explicit component; an
     * implicit one makes getComponent return null and the check throws.
     */
    static void assertOpens(Class<?> screen, Intent intent) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
    }

    @Test
    public void dragOpensTheMenuAndEachEntryItsScreen() throws Exception {
        MainActivity main = MainActivityTest.start();
        // A rightward swipe starting near the left edge opens the menu; the leftward swipe two
        // lines down closes it again.
        drag(main, 10, 250);
        assertTrue(main.slidingMenu.isMenuShowing());
        drag(main, 300, 20);
        assertFalse(main.slidingMenu.isMenuShowing());

        // Registering a text/plain ACTION_SEND handler gives the share entry a target, which the
        // chooser checks further down rely on.
        ResolveInfo mail = new ResolveInfo();
        mail.activityInfo = new android.content.pm.ActivityInfo();
        mail.activityInfo.packageName = "com.example.mail";
        mail.activityInfo.name = "com.example.mail.Send";
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), mail);

        String pkg = main.getPackageName();
        assertOpens(HomeActivity.class, tap(main, 201));
        assertOpens(DashboardActivity.class, tap(main, 202));
        // On MainActivity, entry 101 starts no screen; its effect shows only as the stored
        // search_type preference.
        assertNull(tap(main, 101));
        assertEquals(1002, MusicStore.getInstance().getIntPref("search_type", 0));
        assertOpens(SearchActivity.class, tap(main, 102));
        drag(main, 10, 250);
        assertNull(tap(main, 103));
        assertEquals(3, ((ViewPager) main.findViewById(R.id.main_pager)).getCurrentItem());
        assertFalse(main.slidingMenu.isMenuShowing());
        // Entry 301 opens a market details URI built from the app's own package name.
        assertEquals("market://details?id=" + pkg, tap(main, 301).getDataString());
        assertOpens(AdActivity.class, tap(main, 302));
        // The share entry starts an ACTION_CHOOSER whose EXTRA_INTENT is the text intent, now
        // aimed at the registered mail handler's package, and whose text ends with the store link.
        Intent share = tap(main, 303);
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        Intent text = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.example.mail", text.getPackage());
        assertTrue(text.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=" + pkg));
        assertOpens(PlusLoginActivity.class, tap(main, 304));
        assertEquals("fb://page/PAGE_ID", tap(main, 305).getDataString());
        assertOpens(AboutLicenseDialogActivity.class, tap(main, 306));
    }

    @Test
    public void homeAndExploreFromAnotherScreenOpenMainAtTheirTab() throws Exception {
        // From a screen other than MainActivity, entries 101 and 103 start MainActivity instead,
        // with an "index" extra of 0 and 3; the default of -1 would show up if the extra were
        // missing.
        BaseMenuActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Intent main = tap(home, 101);
        assertOpens(MainActivity.class, main);
        assertEquals(0, main.getIntExtra("index", -1));
        assertEquals(3, tap(home, 103).getIntExtra("index", -1));
    }

    @Test
    public void aboutShowsTheAboutPage() throws Exception {
        Intent about = tap(Robolectric.buildActivity(HomeActivity.class).setup().get(), 306);
        // Building the About activity from the intent the tap produced starts it with the same
        // extras the menu would send.
        Activity activity = Robolectric.buildActivity(AboutLicenseDialogActivity.class, about).setup().get();
        WebView page = (WebView) activity.findViewById(R.id.webView1);
        // The page is loaded from the APK's assets by its file URL.
        assertEquals("file:///android_asset/app_about.html", shadowOf(page).getLastLoadedUrl());
        // The asset must exist and hold HTML; the "\A" delimiter makes Scanner return the whole
        // stream as one token.
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open("app_about.html")) {
            assertTrue(new Scanner(in).useDelimiter("\\A").next().contains("<html"));
        }
    }
}
