/*
 * Robolectric tests of the activation gate that LauncherActivity shows before the app. They cover
 * a refused new install, the cached-plan rules that decide whether the gate forwards to sign-in,
 * the grace for an install that already has a device id, the expiry screen, and ActivationClient's
 * strict parsing of server replies. Several tests hold the RemotePlaylist class lock so that a
 * started check stays in progress while the button is inspected. Support.waitFor then polls until
 * the check ends.
 */
package tv.dorsavik.iptv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;

import com.sun.net.httpserver.HttpServer;

import java.time.Duration;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;


@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "television")
public class ActivationGateTest {
    /**
     * Epoch seconds, the same unit as the plan expiries passed to Support.cachedPlan.
     */
    private static long now() {
        return System.currentTimeMillis() / 1000L;
    }

    /**
     * Runs the full create-start-resume setup, so the gate makes its decision before the test
     * looks at started activities.
     */
    private static LauncherActivity gate() {
        return Robolectric.buildActivity(LauncherActivity.class).setup().get();
    }

    /**
     * No plan is cached and no provider server is running, so the first check ends with the
     * connection message.
     */
    @Test public void newInstallIsRefusedAndChecksAgainOnClickAndEvery15Seconds() throws Exception {
        LauncherActivity launcher = gate();
        View root = launcher.getWindow().getDecorView();
        Button retry = (Button) Support.find(root, "Check activation");
        Support.waitFor(retry::isEnabled);
        assertTrue(Support.texts(root).containsAll(List.of("VOLTEX TV", "Device ID: " + RemotePlaylist.id(launcher),
                "Cannot check activation. Check your internet connection and try again.")));
        // Holding the device id's lock keeps each new check running while the test looks.
        synchronized (RemotePlaylist.class) {
            retry.performClick();
            assertFalse(retry.isEnabled());
            assertTrue(Support.texts(root).contains("Checking activation…"));
        }
        Support.waitFor(retry::isEnabled);
        synchronized (RemotePlaylist.class) {
            // Advancing the main looper by 15 seconds fires the periodic recheck, and that recheck
            // disables the button while the lock is held.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
            assertFalse(retry.isEnabled());
        }
        Support.waitFor(retry::isEnabled);
        assertNull(shadowOf(launcher).getNextStartedActivity());
    }

    @Test public void cachedAccessRulesDecideTheLaunch() {
        // Each row is a plan name and an expiry in seconds, where 0 means none; for example
        // {"trial", now() - 1} has already expired.
        for (Object[] plan : new Object[][]{{"lifetime", 0L}, {"grandfathered", 0L}, {"trial", now() + 60},
                {"annual", now() + 60}, {"trial", now() - 1}, {"annual", 0L}, {"", 0L}}) {
            Support.cachedPlan((String) plan[0], (Long) plan[1]);
            Intent next = shadowOf(gate()).getNextStartedActivity();
            // The expected rule: an expiry in the future, a plan name ending in "time", or
            // "grandfathered". So {"annual", 0} and {"", 0} are refused.
            boolean access = (Long) plan[1] > now() || ((String) plan[0]).endsWith("time")
                    || "grandfathered".equals(plan[0]);
            assertEquals(plan[0] + " " + plan[1], access, next != null);
            if (access) {
                assertEquals(SignInActivity.class.getName(), next.getComponent().getClassName());
                // A granted launch goes to sign-in with the launch_intro extra set.
                assertTrue(next.getBooleanExtra("launch_intro", false));
            }
        }
    }

    @Test public void anAccountOpensHomeOnATelevisionAndTheChannelListElsewhere() throws Exception {
        HttpServer server = Support.signedIn();
        try {
            assertTrue(Support.launch() instanceof HomeActivity);
            // Without a leading plus, setQualifiers replaces the television qualifier too, so the
            // next launch takes the non-television path.
            RuntimeEnvironment.setQualifiers("port");
            assertTrue(Support.launch() instanceof MobileActivity);
        } finally {
            server.stop(0);
        }
    }

    @Test public void anInstallThatHadADeviceIdPassesOnGrace() {
        // A stored device id under voltex_device_upload counts as an earlier install; commit
        // writes it before the launch reads it.
        Support.app().getSharedPreferences("voltex_device_upload", Context.MODE_PRIVATE).edit()
                .putString("id", "OLDDEVICE").commit();
        assertTrue(Support.launch() instanceof SignInActivity);
        assertTrue(shadowOf(gate()).getNextStartedActivity() != null);
    }

    @Test public void anExpiredTrialShowsTheExpiryScreenWithAWorkingRetry() throws Exception {
        // The trial ended an hour ago, so the gate shows the expiry screen with the plan, the
        // device id and the end date instead of forwarding.
        Support.cachedPlan("trial", now() - 3600);
        LauncherActivity launcher = gate();
        View root = launcher.getWindow().getDecorView();
        Support.waitFor(() -> Support.find(root, "Plan: Trial") != null);
        List<String> texts = Support.texts(root);
        assertTrue(texts.toString(), texts.contains("Device ID: " + RemotePlaylist.id(launcher)));
        assertTrue(texts.stream().anyMatch(text -> text.startsWith("Ended on: ")));
        Button retry = (Button) Support.find(root, "Check activation");
        assertTrue(retry.isEnabled());
        synchronized (RemotePlaylist.class) {
            retry.performClick();
            assertFalse(retry.isEnabled());
        }
        Support.waitFor(retry::isEnabled);
        // The recheck finds the same expired plan, so the expiry screen stays and nothing is
        // launched.
        assertTrue(Support.find(launcher.getWindow().getDecorView(), "Plan: Trial") != null);
        assertNull(shadowOf(launcher).getNextStartedActivity());
    }

    @Test public void repliesAreCheckedStrictly() throws Exception {
        // The fractional expires value 123.7 is truncated to 123, an inactive lifetime reply
        // parses with expires 0, and 4102444800 is the highest annual expiry the test accepts.
        ActivationClient.Status trial = ActivationClient.parse(
                new JSONObject("{\"active\":true,\"status\":\"trial\",\"expires\":123.7}"));
        assertTrue(trial.active);
        assertEquals(123L, trial.expires);
        assertEquals(0L, ActivationClient.parse(new JSONObject("{\"active\":false,\"status\":\"lifetime\"}")).expires);
        assertEquals(4_102_444_800L, ActivationClient.parse(
                new JSONObject("{\"active\":true,\"status\":\"annual\",\"expires\":4102444800}")).expires);
        // Rejected: active given as a string, an unknown status, a trial without expires, expires
        // given as a string, an annual expiry of 0 or above the bound, and a lifetime reply that
        // carries an expiry.
        for (String bad : new String[]{"{\"active\":\"true\",\"status\":\"lifetime\"}",
                "{\"active\":true,\"status\":\"forever\"}", "{\"active\":true,\"status\":\"trial\"}",
                "{\"active\":true,\"status\":\"trial\",\"expires\":\"99\"}",
                "{\"active\":true,\"status\":\"annual\",\"expires\":0}",
                "{\"active\":true,\"status\":\"annual\",\"expires\":4102444801}",
                "{\"active\":true,\"status\":\"lifetime\",\"expires\":5}"}) {
            try {
                ActivationClient.parse(new JSONObject(bad));
                fail(bad);
            } catch (Exception expected) {
            }
        }
    }
}
