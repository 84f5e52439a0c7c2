/*
 * Drives one television screen through three states: a section frame built by showSection, a guide
 * filled by load and show, and an optional full-screen player laid over everything. Every section
 * change discards the old frame and its listeners, and a generation counter makes late results
 * from an earlier load be ignored. Selecting a guide row updates the poster panel and may start
 * the live preview; clicking a live row opens the player, Back closes it, and Menu toggles the
 * selected item as a favorite.
 */
package tv.dorsavik.iptv;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import a2.BaseActivity;
import a2.ChannelItem;
import a2.HomeFrame;
import a2.ImageLoader;
import a2.Playlists;
import a2.PosterPanel;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import java.util.ArrayList;

/**
 * The television home screen: a side menu of sections, the guide of the section's items, the
 * poster panel with the live preview, and live playback full screen.
 */
public final class HomeActivity extends BaseActivity {
    /**
     * Each entry is a section key followed by its menu label; the key is stored in section and
     * also passed to the provider as the item type.
     */
    private static final String[][] SECTIONS = {
            {"home", "Home"}, {"live", "Live TV"}, {"vod", "Movies"}, {"series", "Series"}};

    public String section = "home";
    // "live" while a channel plays full screen, else null.
    public String fullScreenType;
    private HomeFrame frame;
    private ImageView logo;
    private TextView title;
    private TextView detail;
    private final ArrayList<ChannelItem> items = new ArrayList<>();
    private final ArrayList<View> controls = new ArrayList<>();
    private final Adapter adapter = new Adapter();
    private ChannelItem selected;
    /**
     * True while the poster panel's preview plays a live channel; playingChanged lays the panel
     * out from it.
     */
    private boolean previewPlaying;
    /**
     * Built on the first full-screen play and dropped when full screen is left.
     */
    private FrameLayout player;
    /**
     * Bumped by every load; a result is applied only if it carries the latest value.
     */
    private int generation;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showSection("home");
        // Only an intent carrying launch_intro set to true schedules the startup favorite.
        if (getIntent().getBooleanExtra("launch_intro", false)) StartupFavorite.schedule(this);
    }

    @Override protected void onResume() {
        super.onResume();
        Screensaver.resume(this);
        // Home shows favorites, which can change while this screen is paused, so they are reread
        // on every resume; other sections keep their list.
        if (isHomeSection()) load();
    }

    @Override protected void onPause() {
        Screensaver.stop(this);
        super.onPause();
    }

    public boolean isHomeSection() {
        return "home".equals(section);
    }

    public boolean isHomePreviewPlaying() {
        return previewPlaying;
    }

    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }

    /** Builds the section's frame anew, since the live backdrop cannot be undone. */
    void showSection(String name) {
        if (frame != null) {
            // The old preview is stopped before its frame is dropped, so no stream keeps playing
            // off screen.
            frame.posterPanel.preview.stopPlayback();
            content.removeView(frame);
        }
        section = name;
        selected = null;
        previewPlaying = false;
        items.clear();
        boolean media = "vod".equals(name) || "series".equals(name);
        // Movies and series get a four-column poster grid; home and live get a single-column list.
        frame = new HomeFrame(this, media ? 4 : 1);
        // Index 0 places the frame beneath any other children of content, such as the full-screen
        // player.
        content.addView(frame, 0, new FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT));
        PosterPanel panel = frame.posterPanel;

        TextView heading = new TextView(this);
        heading.setText("VOLTEX TV");
        heading.setTextColor(0xFFFFFFFF);
        heading.setPadding(dp(12), dp(8), 0, dp(12));
        frame.tabPane.addView(heading);
        View current = null;
        for (String[] entry : SECTIONS) {
            // tab adds itself to frame.tabPane, so the new frame must be assigned before the menu
            // is built.
            View tab = tab(entry[1], entry[0].equals(name), () -> showSection(entry[0]));
            if (entry[0].equals(name)) current = tab;
        }
        tab("My List", false, () -> startActivity(new Intent(this, MyListActivity.class)));
        SectionFrame.menu(frame.tabPane);
        SectionFrame.movieMenu(frame.tabPane, name);
        LinearLayout.LayoutParams tabs = (LinearLayout.LayoutParams) frame.tabPane.getLayoutParams();
        tabs.topMargin = SectionFrame.sidebarTop(frame, name);
        frame.tabPane.setLayoutParams(tabs);
        SectionFrame.movieContent(frame.guidePane, name);
        SectionFrame.movieRows(frame, name);
        SectionFrame.moviePreview(panel.backdrop, name);
        SectionFrame.movieInfo(panel.info);
        SectionFrame.media(panel.backdrop);
        SectionFrame.movieMedia(panel.backdrop, name);

        title = new TextView(this);
        title.setTextColor(0xFFFFFFFF);
        title.setTextSize(22);
        logo = HomeChannelLogo.attach(this, panel.info, title);
        detail = new TextView(this);
        detail.setTextColor(0xFFD2D7DE);
        panel.info.addView(detail);
        if ("live".equals(name)) LiveBackdrop.apply(frame);
        playingChanged();

        frame.guide.setAdapter(adapter);
        frame.guide.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The bound check keeps a selection event from indexing past the current list.
                if (position < items.size()) select(items.get(position), position);
            }

            @Override public void onNothingSelected(AdapterView<?> parent) {}
        });
        // Clicking acts only on live items; other rows just stay selected.
        frame.guide.setOnItemClickListener((parent, view, position, id) -> {
            if (position < items.size() && "live".equals(items.get(position).type))
                playFullScreen(items.get(position));
        });
        // The list is emptied before HomeHeader fills it for the new frame, so controls from the
        // previous frame are not kept.
        controls.clear();
        HomeHeader.attach(this, controls);
        current.requestFocus();
        load();
    }

    private View tab(String label, boolean current, Runnable action) {
        TextView tab = new TextView(this);
        tab.setText(label);
        tab.setTextSize(16);
        tab.setPadding(dp(12), dp(8), dp(12), dp(8));
        tab.setFocusable(true);
        tab.setClickable(true);
        // ColorStateList and StateListDrawable use the first matching state, so the focused entry
        // must come before the empty catch-all set.
        tab.setTextColor(new ColorStateList(new int[][]{{android.R.attr.state_focused}, {}},
                new int[]{0xFF102033, 0xFFEDF4FA}));
        StateListDrawable background = new StateListDrawable();
        background.addState(new int[]{android.R.attr.state_focused}, rounded(0xFFD9DCE1));
        // When not focused, the current section's tab is tinted and the others are transparent.
        background.addState(new int[0], rounded(current ? 0x66327EC6 : 0x00000000));
        tab.setBackground(background);
        tab.setOnClickListener(view -> action.run());
        frame.tabPane.addView(tab, new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT));
        return tab;
    }

    private GradientDrawable rounded(int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setCornerRadius(dp(8));
        return drawable;
    }

    /** Home lists the favorites; the other sections ask the provider, off the main thread. */
    private void load() {
        // Taking the token and copying section before any work lets a later load or section change
        // be recognised when this result comes back.
        int token = ++generation;
        String type = section;
        frame.guideStatus.setText("Loading…");
        if (isHomeSection()) {
            // Favorites come from local preferences, so home is shown at once without a thread.
            show(token, Favorites.list(this, null), null);
            return;
        }
        new Thread(() -> {
            ArrayList<ChannelItem> list = null;
            String error = null;
            try {
                // Fetches at most 500 items from the start, with no category or search filter.
                list = Playlists.items(this, type, "", "", 500, 0);
            } catch (Exception e) {
                error = "Could not load the list from your provider. " + e.getMessage();
            }
            ArrayList<ChannelItem> loaded = list;
            String message = error;
            // Results go back through runOnUiThread because show touches views and the shared
            // items list.
            runOnUiThread(() -> show(token, loaded, message));
        }, "VoltexGuide").start();
    }

    private void show(int token, ArrayList<ChannelItem> list, String error) {
        // Leaving Live for Movies, for example, makes the live request's token 2 stale against
        // generation 3, so its reply is dropped; a destroyed activity ignores replies too.
        if (token != generation || isDestroyed()) return;
        items.clear();
        if (list != null) items.addAll(list);
        adapter.notifyDataSetChanged();
        // This text shows only while the guide is empty, so it is set even after a successful
        // load.
        frame.guideStatus.setText(error != null ? error : isHomeSection()
                ? "No favorites yet. Press Menu on a channel or a movie to add it." : "Nothing here yet.");
    }

    /** Shows the item in the poster panel; a live channel plays in the preview. */
    private void select(ChannelItem item, int position) {
        selected = item;
        title.setText(item.name);
        detail.setText("live".equals(item.type) ? "Live TV · OK to watch full screen"
                : "vod".equals(item.type) ? "Movie" : "Series");
        HomeChannelLogo.update(this, logo, item);
        PosterPanel panel = frame.posterPanel;
        if (!isHomeSection() && !"live".equals(section)) SectionFrame.movieSelected(frame.guide, position);
        if ("live".equals(item.type) && item.url != null) {
            // Cancelling the pending poster load and blanking the poster uncovers the preview,
            // which sits under the poster.
            ImageLoader.clear(panel.poster);
            panel.poster.setImageDrawable(null);
            panel.preview.setVideoURI(Uri.parse(item.url));
            panel.preview.start();
            previewPlaying = true;
        } else {
            panel.preview.stopPlayback();
            previewPlaying = false;
            // Non-live items stop the preview and load the logo or cover into the poster, clearing
            // the old image first.
            ImageLoader.load(this, item.logoUrl, panel.poster, false, item.id, false);
        }
        playingChanged();
    }

    /**
     * Re-applies the layout that depends on previewPlaying and section; call it after every change
     * to either.
     */
    private void playingChanged() {
        PosterPanel panel = frame.posterPanel;
        SectionFrame.movieMain(frame.guidePane, section, previewPlaying, panel.backdrop);
        SectionFrame.mediaPlaying(panel, previewPlaying, section);
        // Once the live backdrop has moved the preview out of the panel, it keeps its place.
        if (panel.backdrop.getParent() == panel) {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) panel.backdrop.getLayoutParams();
            params.topMargin = SectionFrame.previewTop(frame, previewPlaying, section);
            panel.backdrop.setLayoutParams(params);
        }
    }

    void playFullScreen(ChannelItem item) {
        if (item.url == null) return;
        // The preview stops first so only one stream plays at a time.
        frame.posterPanel.preview.stopPlayback();
        previewPlaying = false;
        playingChanged();
        if (player == null) {
            player = new FrameLayout(this);
            player.setBackgroundColor(0xFF000000);
            player.addView(new VideoView(this),
                    new FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT, Gravity.CENTER));
            // Added last, the player covers the frame and every other child of content.
            content.addView(player, new FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT));
        }
        VideoView video = (VideoView) player.getChildAt(0);
        video.setVideoURI(Uri.parse(item.url));
        video.start();
        // A non-null fullScreenType is what makes Back close the player and keeps Menu from
        // toggling favorites.
        fullScreenType = "live";
    }

    private void leaveFullScreen() {
        ((VideoView) player.getChildAt(0)).stopPlayback();
        content.removeView(player);
        // Clearing the field makes the next full-screen play build a fresh player.
        player = null;
        fullScreenType = null;
        // Focus returns to the guide so remote navigation continues there.
        frame.guide.requestFocus();
    }

    @Override public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && fullScreenType != null) {
            leaveFullScreen();
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_MENU && selected != null && fullScreenType == null) {
            try {
                boolean marked = Favorites.toggle(this, selected);
                Toast.makeText(this, marked ? "Added to My List" : "Removed from My List", Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                Toast.makeText(this, "Could not save favorites", Toast.LENGTH_SHORT).show();
            }
            // The logo is refreshed even when saving failed, so it reflects whatever is stored.
            HomeChannelLogo.update(this, logo, selected);
            // On home the rows are the favorites themselves, so the list is reloaded; elsewhere a
            // redraw is enough to update the star marks.
            if (isHomeSection()) load();
            else adapter.notifyDataSetChanged();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private final class Adapter extends BaseAdapter {
        @Override public int getCount() {
            return items.size();
        }

        @Override public ChannelItem getItem(int position) {
            return items.get(position);
        }

        @Override public long getItemId(int position) {
            // Positions serve as ids, so ids do not stay the same across reloads.
            return position;
        }

        @Override public View getView(int position, View convertView, ViewGroup parent) {
            ChannelItem item = items.get(position);
            boolean poster = "vod".equals(section) || "series".equals(section);
            // The star prefix rereads and parses the stored favorites for every row drawn.
            String mark = Favorites.contains(HomeActivity.this, item.type, item.id) ? "★ " : "";
            if (!poster) {
                // A recycled view is reused only when it is the right kind for the current layout;
                // otherwise a new one is built.
                TextView row = convertView instanceof TextView ? (TextView) convertView : new TextView(HomeActivity.this);
                row.setText(mark + item.name);
                row.setTextColor(0xFFEDF4FA);
                row.setTextSize(16);
                row.setSingleLine(true);
                row.setPadding(dp(12), dp(10), dp(12), dp(10));
                return row;
            }
            LinearLayout cell = convertView instanceof LinearLayout ? (LinearLayout) convertView : null;
            if (cell == null) {
                cell = new LinearLayout(HomeActivity.this);
                cell.setOrientation(LinearLayout.VERTICAL);
                ImageView cover = new ImageView(HomeActivity.this);
                cover.setScaleType(ImageView.ScaleType.CENTER_CROP);
                cover.setBackgroundColor(0xFF1A2B40);
                cell.addView(cover, new LinearLayout.LayoutParams(MATCH_PARENT, dp(120)));
                TextView name = new TextView(HomeActivity.this);
                name.setTextColor(0xFFEDF4FA);
                name.setSingleLine(true);
                name.setGravity(Gravity.CENTER);
                cell.addView(name);
            }
            // keep is false, so a recycled cell loses the previous cover at once, and ImageLoader
            // gives it only the image for the item it now shows.
            ImageLoader.load(HomeActivity.this, item.logoUrl, (ImageView) cell.getChildAt(0), false, item.id, false);
            ((TextView) cell.getChildAt(1)).setText(mark + item.name);
            return cell;
        }
    }
}
