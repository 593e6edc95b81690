package host;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app under Robolectric with its host: the stand-in server starts before the app is created
 * (so in @BeforeClass), and each test gets fresh services and a fresh local bus.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class HostedTest {

    @BeforeClass
    public static void server() throws Exception {
        AndroidHost.startServer();
    }

    @Before
    public void host() {
        AndroidHost.reset();
    }
}
