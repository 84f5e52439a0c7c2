/*
 * Builds a status label and a channel list inside the inherited content frame, then loads the live
 * playlist on a worker thread. It hands the result back to the UI thread through runOnUiThread,
 * where show fills the list. A tap adds a full-size VideoView layer over the list. Back removes
 * that layer before it leaves the screen.
 */
package tv.dorsavik.iptv;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;

import a2.BaseActivity;
import a2.ChannelItem;
import a2.Playlists;

import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import java.util.ArrayList;

/** The phone screen: the active playlist's live channels; a tap plays one full screen. */
public final class MobileActivity extends BaseActivity {
    /**
     * This field is filled only by show on the UI thread. The adapter's names are built from it in
     * the same order, so a clicked position indexes the matching channel.
     */
    private final ArrayList<ChannelItem> channels = new ArrayList<>();
    private ListView list;
    private TextView status;
    private FrameLayout player;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        status = new TextView(this);
        status.setText("Loading channels…");
        status.setTextColor(0xFFFFFFFF);
        status.setGravity(Gravity.CENTER);
        // The status label sits under the list. It becomes the list's empty view, so it shows only
        // while the list has no rows: first "Loading", then the error or "no channels" text.
        content.addView(status, new FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT));
        list = new ListView(this);
        list.setEmptyView(status);
        content.addView(list, new FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT));
        // Positions are valid only after show has run. Before that the adapter is empty and no row
        // can be tapped.
        list.setOnItemClickListener((parent, view, position, id) -> play(channels.get(position)));
        new Thread(() -> {
            ArrayList<ChannelItem> loaded = null;
            String error = null;
            try {
                // The load runs here, off the UI thread, because it may block on the network. Any
                // exception becomes a message instead of crashing the thread.
                loaded = Playlists.items(this, "live", "", "", 500, 0);
            } catch (Exception e) {
                error = "Could not load channels from your provider. " + e.getMessage();
            }
            // These copies are effectively final, which the lambda needs, since loaded and error
            // are reassigned above.
            ArrayList<ChannelItem> result = loaded;
            String message = error;
            runOnUiThread(() -> show(result, message));
        }, "VoltexChannels").start();
    }

    private void show(ArrayList<ChannelItem> loaded, String error) {
        // A null result, after a failed load, leaves channels empty, so only the status label
        // shows.
        if (loaded != null) channels.addAll(loaded);
        ArrayList<String> names = new ArrayList<>();
        for (ChannelItem channel : channels) names.add(channel.name);
        list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names) {
            @Override public View getView(int position, View convertView, ViewGroup parent) {
                TextView row = (TextView) super.getView(position, convertView, parent);
                row.setTextColor(0xFFFFFFFF);
                return row;
            }
        });
        // The text is set either way but is visible only when the adapter has no rows. With an
        // error it shows the provider message; with an empty playlist it shows the fallback.
        status.setText(error != null ? error : "No channels in this playlist.");
    }

    private void play(ChannelItem channel) {
        VideoView video = new VideoView(this);
        // A non-null player means playback is on screen, and onBackPressed reads that. The layer
        // is added last, so it draws over the list.
        player = new FrameLayout(this);
        player.setBackgroundColor(0xFF000000);
        player.addView(video, new FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT, Gravity.CENTER));
        content.addView(player, new FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT));
        video.setVideoURI(Uri.parse(channel.url));
        video.start();
    }

    /**
     * Back first closes an open player and stays on the screen. Only a second back, with no
     * player, leaves the activity.
     */
    @Override public void onBackPressed() {
        if (player == null) {
            super.onBackPressed();
            return;
        }
        ((VideoView) player.getChildAt(0)).stopPlayback();
        content.removeView(player);
        player = null;
    }
}
