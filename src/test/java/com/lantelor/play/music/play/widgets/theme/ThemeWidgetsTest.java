/*
 * Checks that the theme-aware widgets on the home screen and the main screen use the primary
 * colour and the light-theme drawables once the light theme is stored as a preference. The setup
 * step writes that preference before each test, so every activity built later in the test reads
 * it. The test lays the home screen out at a fixed size and finds widgets with a recursive type
 * search. It then compares colours, backgrounds, measured sizes and the play icon, and finally
 * builds the main screen to check its page indicator and seek bar.
 */
package com.lantelor.play.music.play.widgets.theme;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.view.View;
import android.view.ViewGroup;

import com.lantelor.play.music.play.ui.activities.HomeActivity;
import com.lantelor.play.music.play.widgets.SquareView;
import com.lantelor.play.music.player.MainActivity;
import com.lantelor.play.music.player.R;
import com.lantelor.play.music.player.widgets.PlayPauseButton;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import host.AndroidHost;
import host.HostedTest;
import unnamed.MusicStore;
import unnamed.PrimaryStateDrawable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The theme widgets in the offline screen and the main screen, under the stored light theme. */
public class ThemeWidgetsTest extends HostedTest {

    @Before
    public void prepare() {
        // Runs before each test, so both activities built in the test are created after the light
        // theme is stored under the "theme" key.
        MusicStore.getInstance().setIntPref("theme", R.style.AppThemeLight);
    }

    /**
     * Depth-first, pre-order search that returns the first view that is an instance of the type,
     * starting with the root itself. Children are visited in index order, so when several views
     * match, the earliest one wins. It returns null when nothing matches, including when the root
     * is a plain view of another type.
     */
    private static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void widgetsTakeTheThemesColoursAndDrawables() throws Exception {
        Activity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        View root = home.findViewById(android.R.id.content);
        int primary = home.getResources().getColor(R.color.apptheme_color);
        // Exact 480 by 800 specs give every view a real size. Without a measure pass all measured
        // sizes stay zero, and the square check below would pass trivially.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);

        // find returns null for an absent widget, so a missing widget fails here with a
        // NullPointerException rather than an assertion message.
        assertEquals(primary, ((ColorDrawable) find(root, Colorstrip.class).getBackground()).getColor());
        assertEquals(primary, find(root, ThemeableTextView.class).getCurrentTextColor());
        BottomActionBar bar = find(root, BottomActionBar.class);
        assertEquals(0x40808080, ((GradientDrawable) bar.getBackground()).getColor().getDefaultColor());
        // findViewById searches the bar and all its descendants, so the id may belong to the bar
        // itself or to any child.
        assertTrue(bar.findViewById(R.id.bottom_action_bar).getBackground() instanceof PrimaryStateDrawable);
        SquareView square = find(root, SquareView.class);
        assertEquals(square.getMeasuredWidth(), square.getMeasuredHeight());
        // a wider square stretches its picture to fill it
        square.measure(View.MeasureSpec.makeMeasureSpec(96, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(96, View.MeasureSpec.EXACTLY));
        // Remeasuring at exactly 96 by 96 must give the first child the full 96 pixels of height.
        assertEquals(96, square.getChildAt(0).getMeasuredHeight());
        // The paused image is the light theme's play icon.
        assertEquals(R.drawable.ic_action_play_light,
                shadowOf(find(root, PlayPauseButton.class).getDrawable()).getCreatedFromResId());

        // A second, separate activity, which also reads the stored light theme.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AndroidHost.settle(200);
        ThemeableTitlePageIndicator indicator = (ThemeableTitlePageIndicator) main.findViewById(R.id.main_indicator);
        // colorPrimary is a theme attribute; white is only a colour resource.
        assertEquals(primary, indicator.getFooterColor());
        // The indicator's text colour must equal the white colour resource as resolved through the
        // main screen's resources.
        assertEquals(main.getResources().getColor(R.color.white), indicator.getTextColor());
        LayerDrawable progress = (LayerDrawable) ((ThemeableSeekBar) main.findViewById(R.id.songProgressBar)).getProgressDrawable();
        // The progress drawable's background layer is looked up by the platform's background id
        // and must be a GradientDrawable with this fill colour.
        assertEquals(0xFF808080, ((GradientDrawable) progress.findDrawableByLayerId(android.R.id.background)).getColor().getDefaultColor());
    }
}
