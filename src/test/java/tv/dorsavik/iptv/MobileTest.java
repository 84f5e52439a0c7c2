package tv.dorsavik.iptv;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.VideoView;

import com.sun.net.httpserver.HttpServer;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowVideoView;

@RunWith(RobolectricTestRunner.class)
public class MobileTest {
    @Test public void phoneListsLiveChannelsPlaysOneAndShowsAFailingProvider() throws Exception {
        HttpServer server = Support.signedIn();
        MobileActivity phone = (MobileActivity) Support.launch();
        ListView list = (ListView) phone.content.getChildAt(1);
        Support.waitFor(() -> list.getAdapter() != null);
        List<Object> names = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) names.add(list.getItemAtPosition(i));
        assertEquals(List.of("News 24", "World Report", "Sports One", "Kids Fun", "Late Night"), names);

        list.performItemClick(null, 0, 0);
        VideoView video = (VideoView) ((ViewGroup) phone.content.getChildAt(2)).getChildAt(0);
        assertTrue(shadowOf(video).getVideoURIString().endsWith("/live/demo/demo123/101.ts"));
        assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());
        phone.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        phone.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(2, phone.content.getChildCount());
        assertFalse(phone.isFinishing());

        server.stop(0);
        MobileActivity failing = (MobileActivity) Support.launch();
        Support.waitFor(() -> Support.texts(failing.content).stream()
                .anyMatch(t -> t.startsWith("Could not load channels from your provider.")));
    }
}
