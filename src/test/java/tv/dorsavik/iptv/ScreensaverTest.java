package tv.dorsavik.iptv;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import a2.HomeFrame;

import android.animation.ValueAnimator;
import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.sun.net.httpserver.HttpServer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowViewRootImpl;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "television")
public class ScreensaverTest {
    private HttpServer server;
    private HomeActivity home;

    @Before public void launch() throws Exception {
        server = Support.signedIn();
        home = (HomeActivity) Support.launch();
        // setup() leaves the window unfocused; focus it as the window manager does.
        ((ShadowViewRootImpl) Shadow.extract(home.getWindow().getDecorView().getViewRootImpl()))
                .callWindowFocusChanged(true);
        // Animations off: else each frame of the endless pan moves the clock and idle() never ends.
        ValueAnimator.setDurationScale(0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After public void stop() {
        server.stop(0);
    }

    private static Dialog shown() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? d : null;
    }

    /** Lets the minutes pass (a second more when it should open), then waits for it or for none. */
    private static void after(int minutes, boolean opens) throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(minutes).plusSeconds(opens ? 1 : 0));
        if (opens) Support.waitFor(() -> shown() != null);
        for (int i = 0; i < 50 && !opens; i++, Thread.sleep(20))
            shadowOf(Looper.getMainLooper()).idle();
        assertEquals(opens, shown() != null);
    }

    private void key(int code) {
        KeyEvent down = new KeyEvent(KeyEvent.ACTION_DOWN, code);
        if (shown() != null) shown().dispatchKeyEvent(down);
        else home.dispatchKeyEvent(down);
    }

    @Test public void idleOpensInterleavedCoverSlideshowWithoutAdultItems() throws Exception {
        after(5, true);
        ViewGroup root = shown().findViewById(android.R.id.content);
        ImageView art = (ImageView) ((ViewGroup) root.getChildAt(0)).getChildAt(0);
        List<String> slides = new ArrayList<>();
        for (int i = 0; i < 7; i++) {
            Support.waitFor(() -> art.getDrawable() != null);
            slides.add(Support.texts(root).get(0) + " " + Integer.toHexString(
                    ((BitmapDrawable) art.getDrawable()).getBitmap().getPixel(0, 0)));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        }
        assertEquals(List.of("The Long Road ff285adc", "Space Station ff285adc", "Ocean Deep ff28b446",
                "Kitchen Stories fff0821e", "City Lights fff0821e", "Detective Lane ffdc2828",
                "The Long Road ff285adc"), slides);
    }

    @Test public void keyPressClosesSlideshowAndPutsItOff() throws Exception {
        after(4, false);
        key(KeyEvent.KEYCODE_DPAD_DOWN);
        after(4, false);
        after(1, true);
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        assertNull(shown());
        after(4, false);
        after(1, true);
    }

    @Test public void doesNotOpenWhileLiveOrPreviewPlays() throws Exception {
        Support.find(home.content, "Live TV").performClick();
        HomeFrame frame = (HomeFrame) home.content.getChildAt(0);
        Support.waitFor(() -> frame.guide.getCount() > 0);
        frame.guide.getOnItemSelectedListener().onItemSelected(frame.guide, null, 0, 0);
        assertTrue(home.isHomePreviewPlaying());
        after(5, false);
        frame.guide.performItemClick(null, 0, 0);
        assertEquals("live", home.fullScreenType);
        after(5, false);
        key(KeyEvent.KEYCODE_BACK);
        assertNull(home.fullScreenType);
        after(5, true);
    }
}
