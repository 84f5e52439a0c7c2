/*
 * Robolectric tests, on a 960 by 540 dp landscape television, of favorites: marking and unmarking
 * with the menu key on home, the My List screen, and auto-play of a live favorite at launch. Each
 * test signs in against a local provider through Support.signedIn. The mark helper toggles
 * favorites directly through Favorites before the app is launched.
 */
package tv.dorsavik.iptv;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import a2.ChannelItem;
import a2.HomeFrame;
import a2.Playlists;

import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.sun.net.httpserver.HttpServer;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television")
public class FavoritesTest {
    private HttpServer server;
    private HomeActivity home;

    @Before public void setUp() throws Exception {
        server = Support.signedIn();
    }

    @After public void tearDown() {
        server.stop(0);
    }

    private HomeFrame open(String tab, int count) throws Exception {
        // The tab is clicked in the current frame, and the frame is read again afterwards because
        // content's first child may change with the tab.
        Support.find(((HomeFrame) home.content.getChildAt(0)).tabPane, tab).performClick();
        HomeFrame frame = (HomeFrame) home.content.getChildAt(0);
        Support.waitFor(() -> frame.guide.getCount() == count);
        // Calls the selection listener by hand for position 0, so the menu key and the poster
        // panel act on the first item.
        if (count > 0) frame.guide.getOnItemSelectedListener().onItemSelected(frame.guide, null, 0, 0);
        return frame;
    }

    private void press(int key) {
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
    }

    private static void mark(String type, int index) throws Exception {
        // Takes the item at index from an unfiltered query of up to 500 items starting at offset
        // 0. toggle adds it when absent and removes it when present.
        Favorites.toggle(Support.app(), Playlists.items(Support.app(), type, "", "", 500, 0).get(index));
    }

    @Test public void menuKeyMarksAndUnmarksAndHomeListsFavorites() throws Exception {
        home = (HomeActivity) Support.launch();
        HomeFrame live = open("Live TV", 5);
        ImageView logo = (ImageView) ((ViewGroup) Support.find(live.posterPanel, "News 24").getParent()).getChildAt(0);
        // The menu key toggles the selected live item, "101", and the logo's foreground shows the
        // mark.
        press(KeyEvent.KEYCODE_MENU);
        assertTrue(Favorites.contains(home, "live", "101"));
        assertNotNull(logo.getForeground());
        press(KeyEvent.KEYCODE_MENU);
        assertFalse(Favorites.contains(home, "live", "101"));
        assertNull(logo.getForeground());
        // The third press marks the live item again, so that home later lists it together with the
        // marked movie.
        press(KeyEvent.KEYCODE_MENU);
        open("Movies", 5);
        press(KeyEvent.KEYCODE_MENU);
        // Home lists the favorites as its guide, the live one first and then the movie.
        HomeFrame frame = open("Home", 2);
        assertEquals("News 24", ((ChannelItem) frame.guide.getItemAtPosition(0)).name);
        assertEquals("The Long Road", ((ChannelItem) frame.guide.getItemAtPosition(1)).name);
    }

    @Test public void myListShowsFavoritesPanel() throws Exception {
        mark("live", 0);
        home = (HomeActivity) Support.launch();
        Support.find(home.content, "My List").performClick();
        MyListActivity list = Support.start(shadowOf(home).getNextStartedActivity());
        View root = list.content;
        Support.waitFor(() -> Support.find(root, "Playlist:  Demo   |   Expiration:  2027-01-01") != null);
        View title = Support.find(root, "Favorites");
        ViewGroup toolbar = (ViewGroup) title.getParent();
        ImageView appLogo = (ImageView) ((ViewGroup) toolbar.getChildAt(0)).getChildAt(0);
        assertEquals("VOLTEX TV", appLogo.getContentDescription());
        assertEquals(View.GONE, list.titleBar.getVisibility());
        // The loop checks left-to-right order. The first tab must start at or after the title's
        // right edge, and each later tab at or after the previous tab's left edge.
        int[] at = new int[2], tab = new int[2];
        title.getLocationOnScreen(at);
        int right = at[0] + title.getWidth();
        for (String name : new String[]{"Live TV", "Movies", "Series"}) {
            Support.find(root, name).getLocationOnScreen(tab);
            assertTrue(name, tab[0] >= right);
            right = tab[0];
        }
        ViewGroup cell = (ViewGroup) Support.find(root, "News 24").getParent();
        ImageView channel = (ImageView) ((ViewGroup) cell.getChildAt(0)).getChildAt(0);
        // A favorite's image carries the mark as its foreground and clips to its outline.
        assertNotNull(channel.getForeground());
        assertTrue(channel.getClipToOutline());
        Support.waitFor(() -> channel.getDrawable() != null);
        TextView footer = (TextView) Support.find(root, "Playlist:  Demo   |   Expiration:  2027-01-01");
        // The clock is the footer row's second child and must have text once shown.
        TextView clock = (TextView) ((ViewGroup) footer.getParent()).getChildAt(1);
        assertTrue(clock.getText().length() > 0);
    }

    @Test public void launchPlaysFirstLiveFavoriteUnlessAKeyIsPressed() throws Exception {
        // Live index 1 is marked before live index 0, and the stream played is 102. So the
        // favorite marked first is the one played, not the first in catalog order.
        mark("vod", 0);
        mark("live", 1);
        mark("live", 0);
        home = (HomeActivity) Support.launch();
        // Nothing plays after 3 seconds, and playback starts by 5 seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNull(home.fullScreenType);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("live", home.fullScreenType);
        // The full-screen player is content's last child, and its first child is the VideoView.
        VideoView video = (VideoView) ((ViewGroup) home.content.getChildAt(home.content.getChildCount() - 1)).getChildAt(0);
        assertEquals(Support.url(server) + "/live/demo/demo123/102.ts", shadowOf(video).getVideoURIString());
        home = (HomeActivity) Support.launch();
        // A D-pad key pressed before the delay ends cancels the auto-play, so 5 seconds later
        // nothing is full screen.
        press(KeyEvent.KEYCODE_DPAD_DOWN);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertNull(home.fullScreenType);
    }
}
