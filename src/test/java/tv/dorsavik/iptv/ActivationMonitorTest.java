/*
 * Checks that the activation monitor sends the user back to LauncherActivity when access ends
 * while another activity is in front. The test opens the gate, launches the app under a lifetime
 * plan, then clears the plan, all while holding the RemotePlaylist lock.
 */
package tv.dorsavik.iptv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Alone in its class: the monitor starts once per process. */
@RunWith(RobolectricTestRunner.class)
public class ActivationMonitorTest {
    @Test public void lostAccessReopensTheGateOverTheActivityInFront() throws Exception {
        Activity front;
        // While the test holds the device id's lock, a refused gate's check keeps the activation
        // worker busy, so the monitor's first run comes after access has ended.
        synchronized (RemotePlaylist.class) {
            Robolectric.buildActivity(LauncherActivity.class).setup();
            shadowOf(Looper.getMainLooper()).idle();
            Support.cachedPlan("lifetime", 0);
            front = Support.launch();
            Support.cachedPlan("", 0);
        }
        // The monitor runs off the main thread, so the test polls until the front activity has
        // started something.
        Support.waitFor(() -> shadowOf(front).peekNextStartedActivity() != null);
        Intent gate = shadowOf(front).getNextStartedActivity();
        assertEquals(LauncherActivity.class.getName(), gate.getComponent().getClassName());
        // CLEAR_TASK makes the gate replace the whole task, so the user cannot go back to the
        // activity that lost access.
        assertTrue((gate.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }
}
