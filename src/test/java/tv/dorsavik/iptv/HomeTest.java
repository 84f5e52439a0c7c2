/*
 * Robolectric tests, on a 960 by 540 dp landscape television, of HomeActivity's sections and the
 * catalog beneath them. Each test signs in against a local provider through Support.signedIn.
 * Helpers reach the current HomeFrame as content's first child, switch tabs by clicking the tab's
 * text, and wait for the guide to reach an expected count because items load off the main thread.
 * Direct calls to ImageLoader and Playlists check image reuse and catalog queries without the UI.
 */
package tv.dorsavik.iptv;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import a2.ChannelItem;
import a2.HomeFrame;
import a2.ImageLoader;
import a2.Playlists;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;

import com.sun.net.httpserver.HttpServer;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television")
public class HomeTest {
    private HttpServer server;
    private HomeActivity home;

    @Before public void setUp() throws Exception {
        server = Support.signedIn();
    }

    @After public void tearDown() {
        server.stop(0);
    }

    private HomeFrame frame() {
        // Read fresh on every call, because switching tabs may put a new frame in place.
        return (HomeFrame) home.content.getChildAt(0);
    }

    private HomeFrame open(String tab, int count) throws Exception {
        Support.find(frame().tabPane, tab).performClick();
        // frame() is read again inside the lambda, so the wait follows whichever frame the tab
        // switch installs.
        Support.waitFor(() -> frame().guide.getCount() == count);
        return frame();
    }

    private static List<String> names(GridView guide) {
        List<ChannelItem> items = new ArrayList<>();
        for (int i = 0; i < guide.getCount(); i++) items.add((ChannelItem) guide.getItemAtPosition(i));
        return names(items);
    }

    private static List<String> names(List<ChannelItem> items) {
        List<String> out = new ArrayList<>();
        for (ChannelItem item : items) out.add(item.name);
        return out;
    }

    private void select(int position) {
        GridView guide = frame().guide;
        // Calls the listener directly with the position also as the id, which stands in for D-pad
        // selection in the grid.
        guide.getOnItemSelectedListener().onItemSelected(guide, null, position, position);
    }

    @Test public void sideMenuSwitchesSectionsListingProviderItems() throws Exception {
        home = (HomeActivity) Support.launch();
        assertEquals("home", home.section);
        assertEquals(List.of("News 24", "World Report", "Sports One", "Kids Fun", "Late Night"),
                names(open("Live TV", 5).guide));
        assertEquals("live", home.section);
        GridView movies = open("Movies", 5).guide;
        assertEquals(4, movies.getNumColumns());
        assertEquals("The Long Road", names(movies).get(0));
        // Waits until all five cells exist and the first cover has loaded; the fourth movie has no
        // cover, so its image stays empty.
        Support.waitFor(() -> movies.getChildCount() == 5
                && ((ImageView) ((ViewGroup) movies.getChildAt(0)).getChildAt(0)).getDrawable() != null);
        assertNull("no cover", ((ImageView) ((ViewGroup) movies.getChildAt(3)).getChildAt(0)).getDrawable());
        GridView series = open("Series", 4).guide;
        assertEquals(4, series.getNumColumns());
        assertEquals(List.of("Space Station", "Kitchen Stories", "Detective Lane", "Midnight Club"), names(series));
        // Home has an empty guide and puts the activity back in its home section.
        open("Home", 0);
        assertTrue(home.isHomeSection());
    }

    @Test public void selectingShowsTitleAndLiveLogo() throws Exception {
        home = (HomeActivity) Support.launch();
        open("Live TV", 5);
        // News 24 has a logo. World Report has an empty logoUrl, so selecting it must hide the
        // logo view and clear it rather than keep News 24's image.
        select(0);
        View title = Support.find(frame().posterPanel, "News 24");
        ImageView logo = (ImageView) ((ViewGroup) title.getParent()).getChildAt(0);
        Support.waitFor(() -> logo.getDrawable() != null);
        assertEquals(View.VISIBLE, logo.getVisibility());
        select(1);
        assertNotNull(Support.find(frame().posterPanel, "World Report"));
        assertEquals(View.GONE, logo.getVisibility());
        assertNull(logo.getDrawable());
        open("Movies", 5);
        select(2);
        assertNotNull(Support.find(frame().posterPanel, "City Lights"));
    }

    @Test public void livePreviewPlaysAndOkGoesFullScreen() throws Exception {
        home = (HomeActivity) Support.launch();
        HomeFrame frame = open("Live TV", 5);
        // The preview sits in the frame itself and spans from the guide pane's right edge to the
        // frame's right edge.
        View preview = frame.posterPanel.backdrop;
        assertSame(frame, preview.getParent());
        assertEquals(frame.guidePane.getRight(), preview.getLeft());
        assertEquals(frame.getWidth(), preview.getRight());
        // Selecting the third channel starts its stream, 103, in the preview.
        select(2);
        assertTrue(home.isHomePreviewPlaying());
        String stream = Support.url(server) + "/live/demo/demo123/103.ts";
        assertEquals(stream, shadowOf(frame.posterPanel.preview).getVideoURIString());
        // Clicking the same item shows that stream full screen in the last child of content.
        frame.guide.performItemClick(null, 2, 2);
        assertEquals("live", home.fullScreenType);
        assertEquals(stream, shadowOf((android.widget.VideoView) ((ViewGroup) home.content
                .getChildAt(home.content.getChildCount() - 1)).getChildAt(0)).getVideoURIString());
        // Back leaves full screen without finishing and returns focus to the same frame's guide.
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertNull(home.fullScreenType);
        assertFalse(home.isFinishing());
        assertSame(frame, home.content.getChildAt(0));
        assertTrue(frame.guide.hasFocus());
    }

    @Test public void headerRowShowsOutsideLiveAndOpensWhatItNames() throws Exception {
        home = (HomeActivity) Support.launch();
        // The header row shows on every tab except Live TV. The loop ends on Home, so the clicks
        // below use Home's header.
        for (String[] tab : new String[][]{{"Live TV", "5"}, {"Movies", "5"}, {"Series", "4"}, {"Home", "0"}}) {
            open(tab[0], Integer.parseInt(tab[1]));
            assertEquals(tab[0], !tab[0].equals("Live TV"), Support.find(home.content, "+  Add playlist") != null);
        }
        Support.find(home.content, "+  Add playlist").performClick();
        Intent add = shadowOf(home).getNextStartedActivity();
        assertEquals(SignInActivity.class.getName(), add.getComponent().getClassName());
        assertTrue(add.getBooleanExtra("add_provider_account", false));
        Support.find(home.content, "⚙  Settings").performClick();
        assertEquals(SettingsActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test public void providerFailureIsShownAndTheAppGoesOn() throws Exception {
        home = (HomeActivity) Support.launch();
        // With the server stopped, the Live TV load fails, the guide shows the error and stays
        // empty, and Home still works.
        server.stop(0);
        Support.find(frame().tabPane, "Live TV").performClick();
        Support.waitFor(() -> frame().guideStatus.getText().toString().startsWith("Could not load"));
        assertEquals(0, frame().guide.getCount());
        open("Home", 0);
        assertTrue(home.isHomeSection());
        assertFalse(home.isFinishing());
    }

    @Test public void reusedViewKeepsNoStaleImage() throws Exception {
        Context c = Support.app();
        String red = Support.url(server) + "/images/red.png", blue = Support.url(server) + "/images/blue.png";
        // shown holds the blue image loaded on its own, which the blue pass below compares
        // against.
        ImageView shown = new ImageView(c), view = new ImageView(c);
        ImageLoader.load(c, blue, shown, false, "b", false);
        Support.waitFor(() -> shown.getDrawable() != null);
        for (String next : new String[]{blue, "", null}) {
            // Each pass starts a red load into view and at once replaces it with blue, an empty
            // URL, or a clear. The red result must never land.
            ImageLoader.load(c, red, view, false, "r", true);
            if (next != null) ImageLoader.load(c, next, view, false, "n", false);
            else ImageLoader.clear(view);
            // Polls until something is posted to the main looper, failing after 5 seconds, and
            // then runs it.
            for (long end = System.currentTimeMillis() + 5000; shadowOf(Looper.getMainLooper()).isIdle(); Thread.sleep(10))
                assertTrue(System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            // Reference comparison works because next is the same String object taken from the
            // array. The view must show the very bitmap that shown holds.
            if (next == blue) assertSame(((BitmapDrawable) shown.getDrawable()).getBitmap(),
                    ((BitmapDrawable) view.getDrawable()).getBitmap());
            else assertNull(next, view.getDrawable());
        }
    }

    @Test public void catalogByTypeCategorySearchAndPage() throws Exception {
        Context c = Support.app();
        // Arguments are type, category, search, limit and offset; empty strings apply no filter.
        List<ChannelItem> live = Playlists.items(c, "live", "", "", 500, 0);
        assertEquals(5, live.size());
        // Live stream URLs are built as /live/username/password/id.ts against the signed-in
        // server.
        assertEquals(Support.url(server) + "/live/demo/demo123/101.ts", live.get(0).url);
        assertTrue(live.get(0).logoUrl.endsWith("/images/red.png"));
        assertEquals("", live.get(1).logoUrl);
        assertTrue(live.get(4).adult);
        assertEquals(List.of("City Lights", "Quiet Hills"), names(Playlists.items(c, "vod", "11", "", 500, 0)));
        // The search "STATION" matches "Space Station", so matching ignores case; series items
        // have no stream URL.
        List<ChannelItem> series = Playlists.items(c, "series", "", "STATION", 500, 0);
        assertEquals("301", series.get(0).id);
        assertNull(series.get(0).url);
        assertTrue(series.get(0).logoUrl.endsWith("/images/blue.png"));
        // A limit of 2 starting at offset 1 gives the second and third live channels. Skipping the
        // first vod match for "o" leaves only Ocean Deep.
        assertEquals(List.of("World Report", "Sports One"), names(Playlists.items(c, "live", "", "", 2, 1)));
        assertEquals(List.of("Ocean Deep"), names(Playlists.items(c, "vod", "", "o", 5, 1)));
    }
}
