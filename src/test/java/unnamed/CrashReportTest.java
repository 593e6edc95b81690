package unnamed;

import android.app.ActivityThread;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import org.acra.ACRA;
import org.acra.CrashReportDialog;
import org.acra.ReportField;
import org.acra.collector.CrashReportData;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.Map;

import host.AndroidHost;
import host.HostedTest;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class CrashReportTest extends HostedTest {

    /** The report the stand-in server received whose stack trace holds the marker, or null. */
    private static Map<String, String> report(String marker) {
        for (Map<String, String> r : AndroidHost.server.reports())
            if (String.valueOf(r.get("STACK_TRACE")).contains(marker)) return r;
        return null;
    }

    /** A silent exception: ACRA hands it to HttpReportSender, which posts it at once. */
    @Test
    public void silentExceptionIsPosted() throws Exception {
        String marker = "silent-" + System.nanoTime();
        ACRA.getErrorReporter().handleSilentException(new IllegalStateException(marker));
        assertTrue(AndroidHost.settle(() -> report(marker) != null, 20000));
        assertEquals("true", report(marker).get("IS_SILENT"));
        assertEquals(RuntimeEnvironment.getApplication().getPackageName(), report(marker).get("PACKAGE_NAME"));
    }

    /**
     * The next activity that ACRA started. ACRA is set up once a process and keeps the first
     * application, while Robolectric makes one a test: its starts go to that one's host.
     */
    private static Intent nextStartedByAcra() {
        Application acra = ReflectionHelpers.getStaticField(ACRA.class, "mApplication");
        ActivityThread thread = ReflectionHelpers.getField(acra.getBaseContext(), "mMainThread");
        return ReflectionHelpers.callInstanceMethod(shadowOf(thread.getInstrumentation()), "getNextStartedActivity");
    }

    /**
     * A crash in DIALOG mode (handleException runs what uncaughtException runs, short of
     * ending the process): ACRA asks the user first and posts on OK.
     */
    @Test
    public void crashAsksUserThenPosts() throws Exception {
        String marker = "crash-" + System.nanoTime();
        ACRA.getErrorReporter().handleException(new IllegalStateException(marker));
        Intent[] started = new Intent[1];
        assertTrue(AndroidHost.settle(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // ACRA waits for its toast to end
            return (started[0] = nextStartedByAcra()) != null;
        }, 15000));
        assertNotNull(RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(started[0], 0));
        assertNull(report(marker));

        Robolectric.buildActivity(CrashReportDialog.class, started[0]).setup();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(AndroidHost.settle(() -> report(marker) != null, 20000));
        assertNull(report(marker).get("IS_SILENT"));
    }

    /** Every field is posted as a form field; a null value goes as an empty one. */
    @Test
    public void formPostKeepsEmptyFields() throws Exception {
        String marker = "form-" + System.nanoTime();
        CrashReportData data = new CrashReportData();
        data.put(ReportField.STACK_TRACE, marker + " & more=1");
        data.put(ReportField.USER_COMMENT, null);
        new HttpReportSender(RuntimeEnvironment.getApplication()).send(data);
        assertTrue(AndroidHost.settle(() -> report(marker) != null, 20000));
        assertEquals(marker + " & more=1", report(marker).get("STACK_TRACE"));
        assertEquals("", report(marker).get("USER_COMMENT"));
        assertEquals(2, report(marker).size());
    }
}
