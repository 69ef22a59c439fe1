/*
 * Gives subclasses a fresh server, a start-up helper and a looper-driven wait. startServer runs
 * before each test, resets static state and stores the server's URL in AppPrefs. Tests then call
 * startSpark, which builds the activity and waits for both lists. stopServer shuts the server down
 * after each test.
 */
package org.bitspark.android;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.widget.EditText;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import adapter.ChannelAdapter;
import app.account.ui.LiveMenuFragment;
import app.account.ui.VodFragment;
import auth.AuthState;
import prefs.AppPrefs;
import stubs.IptvServer;

/** On a TV-sized screen, starts the IPTV stand-in on a free port, points BASE_URL at it and opens Spark on it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
public abstract class ServerTestBase {
    /**
     * Tests may stop this early to make requests fail. stopServer stops it again after the test.
     */
    protected HttpServer server;
    protected Spark spark;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port. The data folder can be set through the
        // stubs.data system property.
        server = IptvServer.start(0, new File(System.getProperty("stubs.data", "stubs/data")));
        AppPrefs.putString(AuthState.SpkKeys.BASE_URL.name(), "http://127.0.0.1:" + server.getAddress().getPort() + "/vod/list/");
        // These statics survive between tests in the same JVM, so each one is reset here before
        // every test.
        Spark.unlocked = Spark.restrictedUnlocked = false;
        Spark.favorites.getChannels().clear();
        AuthState.authInfo = null;
        ChannelAdapter.playingChid = 0;
        LiveMenuFragment.favWarnCount = LiveMenuFragment.restrictedWarnCount = 0;
        VodFragment.restrictedToastCount = 0;
        VodFragment.searchMode = false;
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    protected Spark startSpark() {
        // setup() runs the activity through create, start and resume, so its views exist when the
        // wait starts.
        spark = Robolectric.buildActivity(Spark.class).setup().get();
        // Both flags must be set before tests touch either tab, since loading runs in the
        // background.
        waitFor(() -> spark.liveLoaded && spark.vodLoaded);
        return spark;
    }

    /** Types the PIN into the latest PinDialog and presses its OK button. */
    public static void enterPin(String pin) {
        // This reads the latest AlertDialog, so only the PIN dialog most recently opened is filled
        // in.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(pin);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // One looper turn lets the click's posted work, such as checking the PIN and loading,
        // start before the caller asserts.
        waitFor(() -> true);
    }

    /** Runs the main looper until the condition holds, for ten seconds at most. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // The looper is idled before each check, so a condition that is already true still
            // runs pending main-thread work once.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean())
                return;
            if (System.currentTimeMillis() > end)
                fail("timed out");
            try {
                // The short sleep gives the server and request threads time to answer between
                // looper turns.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
