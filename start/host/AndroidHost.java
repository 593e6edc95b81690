package host;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.lantelor.play.music.player.MusicService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The Android host's part that Robolectric leaves to its caller: it runs the services that the
 * app starts, hands bindService the running MusicService's binder, and lets the main looper and
 * the app's background threads run. The app's outside hosts are answered by the stand-in server
 * of stubs/server, which the "music.server" setting points the app at.
 */
public final class AndroidHost {

    public static StubServer server;
    private static final Map<Class<?>, ServiceController<? extends Service>> services = new HashMap<>();

    private AndroidHost() {
    }

    /** Starts the stand-in server once for this JVM and points the app's outside hosts at it. */
    public static synchronized StubServer startServer() throws Exception {
        if (server == null) {
            server = StubServer.start(0, new java.io.File("target"));
            System.setProperty("music.server", server.baseUrl());
        }
        return server;
    }

    /**
     * Services are created anew for each application that Robolectric sets up, and so is the
     * local broadcast bus, a process-wide singleton that would keep the last test's receivers.
     */
    public static void reset() {
        services.clear();
        try {
            Field bus = LocalBroadcastManager.class.getDeclaredField("mInstance");
            bus.setAccessible(true);
            bus.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MusicService.class),
                service(MusicService.class).onBind(new Intent(app, MusicService.class)));
    }

    /** The running instance of a service, created as Android creates it on its first start. */
    @SuppressWarnings("unchecked")
    public static <T extends Service> T service(Class<T> cls) {
        ServiceController<? extends Service> controller = services.get(cls);
        if (controller == null) {
            controller = Robolectric.buildService(cls).create();
            services.put(cls, controller);
        }
        return (T) controller.get();
    }

    /** Delivers each intent that the app has passed to startService, as Android does. */
    public static boolean runStartedServices() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        boolean ran = false;
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            ComponentName component = intent.getComponent();
            if (component == null) {
                ResolveInfo info = app.getPackageManager().resolveService(intent, 0);
                component = new ComponentName(info.serviceInfo.packageName, info.serviceInfo.name);
            }
            @SuppressWarnings("unchecked")
            Class<? extends Service> cls = (Class<? extends Service>) Class.forName(component.getClassName());
            Service service = service(cls);
            service.onStartCommand(intent, 0, 1);
            ran = true;
        }
        return ran;
    }

    /** Runs services, the main looper and background work until the condition holds. */
    public static boolean settle(BooleanSupplier done, long timeoutMs) throws Exception {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            runStartedServices();
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            Thread.sleep(20);
        }
    }

    /** Lets the app run for a while with nothing in particular to wait for. */
    public static void settle(long ms) throws Exception {
        settle(() -> false, ms);
    }
}
