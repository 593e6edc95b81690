/*
 * A Robolectric test of AppsAdapter rows, run with the "de" qualifier so the device language is
 * German. The app helper builds Apps entries whose per-language names and descriptions sit in
 * lists parallel to langCodes. Two apps are used: one has a "de" entry and a launcher activity
 * registered with the package manager, and the other has only "fr". The test checks that the first
 * row shows German text and an Open button that launches the app. It checks that the second row
 * falls back to the base name and description and shows an Install button that opens the market
 * page.
 */
package unnamed;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.app.ads.AdActivity;
import com.app.ads.Apps;
import com.app.ads.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.ArrayList;
import java.util.Arrays;

import host.AndroidHost;
import host.HostedTest;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class AppsAdapterTest extends HostedTest {

    /**
     * langCodes, langAppNames and langAppDescs are kept index-aligned, e.g. app("x", "en", "de")
     * gives names x-en and x-de and descriptions desc-en and desc-de.
     */
    private static Apps app(String pkg, String... codes) {
        Apps a = new Apps();
        a.pkg = a.name = pkg;
        a.description = pkg + " desc";
        // Artwork URLs point at the host server, so any image fetch stays inside the test host.
        a.banner = a.logoLink = AndroidHost.server.baseUrl() + "/artwork/" + pkg + ".png";
        a.langCodes = new ArrayList<>(Arrays.asList(codes));
        a.langAppNames = new ArrayList<>();
        a.langAppDescs = new ArrayList<>();
        for (String code : codes) {
            a.langAppNames.add(pkg + "-" + code);
            a.langAppDescs.add("desc-" + code);
        }
        return a;
    }

    /** Title and description in the device's language when the app has it; Open or Install. */
    @Test
    @Config(qualifiers = "de")
    public void localizedRowsOpenOrInstall() {
        AdActivity activity = Robolectric.buildActivity(AdActivity.class).setup().get();
        ComponentName launcher = new ComponentName("com.example.installed", "com.example.installed.Main");
        ShadowPackageManager pm = shadowOf(activity.getPackageManager());
        // The MAIN/LAUNCHER filter on a registered activity makes the package look installed and
        // launchable, which is what separates the Open row from the Install row.
        pm.addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(launcher, filter);
        // The list is wrapped in a new ArrayList so the adapter gets a mutable list of its own.
        AppsAdapter adapter = new AppsAdapter(activity, new ArrayList<>(Arrays.asList(
                app("com.example.installed", "en", "de"), app("com.example.other", "fr"))));

        // With no convert view, each row is inflated fresh.
        View installed = adapter.getView(0, null, null);
        // The device language "de" is at index 1 of the first app's codes, so the name and
        // description come from index 1 of the parallel lists.
        assertEquals("com.example.installed-de", ((TextView) installed.findViewById(R.id.title)).getText().toString());
        assertEquals("desc-de", ((TextView) installed.findViewById(R.id.desc)).getText().toString());
        Button open = (Button) installed.findViewById(R.id.btn_install);
        assertEquals(activity.getString(R.string.open), open.getText());
        open.performClick();
        assertEquals(launcher, shadowOf(activity).getNextStartedActivity().getComponent());

        View other = adapter.getView(1, null, null);
        // The second app has no "de" entry, so its plain name and description are shown.
        assertEquals("com.example.other", ((TextView) other.findViewById(R.id.title)).getText().toString());
        assertEquals("com.example.other desc", ((TextView) other.findViewById(R.id.desc)).getText().toString());
        Button install = (Button) other.findViewById(R.id.btn_install);
        assertEquals(activity.getString(R.string.install_app), install.getText());
        install.performClick();
        // Install opens the market details URI for the row's package.
        assertEquals("market://details?id=com.example.other", shadowOf(activity).getNextStartedActivity().getDataString());
    }
}
