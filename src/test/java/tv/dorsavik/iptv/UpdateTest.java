package tv.dorsavik.iptv;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.widget.Button;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "television")
public class UpdateTest {
    private HttpServer server;

    @Before public void start() throws Exception {
        server = Support.provider(8089); // update_url's port
        Support.cachedPlan("lifetime", 0);
        Support.signIn(Support.url(server), "demo", "demo123", "Demo");
    }

    @After public void stop() {
        server.stop(0);
    }

    /** Presses ↑ and returns the dialog's message once it shows. */
    private static String open(HomeActivity home) throws Exception {
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        Support.find(home.content, "↑").performClick();
        Support.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test public void newerFeedMarksButtonAndInstallOpensApk() throws Exception {
        HomeActivity home = (HomeActivity) Support.launch();
        View update = Support.find(home.content, "↑");
        Support.waitFor(() -> update.getForeground() != null);
        update.getOnFocusChangeListener().onFocusChange(update, true);
        assertNotNull(update.getForeground());
        assertEquals("Installed: 1.0 (1)\nLatest: 1.1 (2)", open(home));
        Button install = ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE);
        assertEquals("Install", install.getText().toString());
        install.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("http://localhost:8089/voltex-tv.apk", shadowOf(home).getNextStartedActivity().getDataString());
    }

    @Test public void notNewerOrUnreachableFeedSaysSo() throws Exception {
        shadowOf(Support.app().getPackageManager())
                .getInternalMutablePackageInfo(Support.app().getPackageName()).setLongVersionCode(2);
        HomeActivity home = (HomeActivity) Support.launch();
        assertEquals("Installed: 1.0 (2)\n\nVOLTEX TV is up to date.", open(home));
        assertEquals(View.GONE, ShadowAlertDialog.getLatestAlertDialog()
                .getButton(AlertDialog.BUTTON_POSITIVE).getVisibility());
        assertNull(Support.find(home.content, "↑").getForeground());
        server.stop(0);
        assertEquals("Installed: 1.0 (2)\n\nCould not check for updates. Try again later.", open(home));
    }
}
