/*
 * Builds one bordered panel: a toolbar with the title and one focusable button per tab, then a
 * body with a heading, a hint and a horizontally scrolling row of favorites. show rebuilds that
 * row from Favorites.list for a type key, and also sets the heading and an empty-state line. Each
 * tab button calls show with its own key and label. Live channels get square logo cards with a
 * star badge; other types get poster-shaped images loaded by ImageLoader.
 */
package tv.dorsavik.iptv;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import a2.ChannelItem;
import a2.ImageLoader;
import a2.TitleBarActivity;

import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * The favorites screen: the title with the Live TV, Movies and Series tabs after it, then the
 * chosen tab's favorites in one row; SectionFrame.panel lays it out as a combined panel.
 */
public final class MyListActivity extends TitleBarActivity {
    /**
     * Each entry pairs the type key passed to Favorites.list with the label shown on the tab and
     * the heading.
     */
    private static final String[][] TABS = {{"live", "Live TV"}, {"vod", "Movies"}, {"series", "Series"}};
    private TextView empty;
    private TextView heading;
    private LinearLayout row;

    /**
     * Converts dp to pixels for this screen. At density 2, dp(18) is 36 px; at 1.5, dp(14) is
     * round(21.0), which is 21 px.
     */
    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout panel = new FrameLayout(this);
        LinearLayout overlay = new LinearLayout(this);
        overlay.setOrientation(LinearLayout.VERTICAL);
        overlay.setPadding(dp(18), dp(12), dp(18), dp(30));
        GradientDrawable box = new GradientDrawable();
        box.setColor(0xFF0D1B2C);
        box.setStroke(1, 0xFF327EC6);
        overlay.setBackground(box);

        LinearLayout toolbar = new LinearLayout(this);
        toolbar.setGravity(Gravity.CENTER_VERTICAL);
        TextView title = text("Favorites", 22);
        toolbar.addView(title);
        for (String[] tab : TABS) {
            TextView button = text(tab[1], 16);
            button.setPadding(dp(14), dp(6), dp(14), dp(6));
            button.setFocusable(true);
            button.setClickable(true);
            // Focusable, clickable text views act as buttons for a remote. The focused tab gets a
            // translucent blue fill, and losing focus clears it.
            button.setOnFocusChangeListener((view, focused) ->
                    view.setBackgroundColor(focused ? 0x66327EC6 : 0x00000000));
            // Each lambda captures its own tab array, so every button shows its own type and
            // label.
            button.setOnClickListener(view -> show(tab[0], tab[1]));
            toolbar.addView(button);
        }
        // The toolbar has a fixed height of 56dp so the body starts at the same place whichever
        // tab is shown.
        overlay.addView(toolbar, new LinearLayout.LayoutParams(MATCH_PARENT, dp(56)));

        LinearLayout bodyHost = new LinearLayout(this);
        bodyHost.setOrientation(LinearLayout.VERTICAL);
        // The empty message sits above the body in bodyHost. show hides it with GONE when items
        // exist, so it takes no space then.
        empty = text("", 16);
        bodyHost.addView(empty);
        LinearLayout body = new LinearLayout(this);
        body.setOrientation(LinearLayout.VERTICAL);
        heading = text("", 18);
        body.addView(heading);
        body.addView(text("Press Menu on an item in Home to add or remove it.", 13));
        HorizontalScrollView list = new HorizontalScrollView(this);
        row = new LinearLayout(this);
        list.addView(row);
        // The row has a fixed height of 160dp and scrolls sideways when cells overflow the panel's
        // width.
        body.addView(list, new LinearLayout.LayoutParams(MATCH_PARENT, dp(160)));
        bodyHost.addView(body, new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT));
        // A weight of 1 with zero height gives bodyHost all the height the toolbar leaves.
        overlay.addView(bodyHost, new LinearLayout.LayoutParams(MATCH_PARENT, 0, 1));

        panel.addView(overlay, new FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT));
        // Index 0 puts the panel below any views the content frame already holds.
        content.addView(panel, 0, new FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT));
        SectionFrame.panel(panel, overlay);
        // Live TV is the tab shown on opening.
        show("live", "Live TV");
    }

    private TextView text(String value, int size) {
        TextView view = new TextView(this);
        view.setText(value);
        view.setTextSize(size);
        view.setTextColor(0xFFFFFFFF);
        return view;
    }

    /**
     * Rebuilds the whole row on every tab switch. The row is cleared first, so cells from the
     * previous tab never stay or pile up.
     */
    private void show(String type, String label) {
        ArrayList<ChannelItem> items = Favorites.list(this, type);
        heading.setText(label);
        // An empty list shows "No favorites in Movies yet." for label "Movies". Otherwise the
        // message is cleared and hidden.
        empty.setText(items.isEmpty() ? "No favorites in " + label + " yet." : "");
        empty.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
        row.removeAllViews();
        for (ChannelItem item : items) {
            LinearLayout cell = new LinearLayout(this);
            cell.setOrientation(LinearLayout.VERTICAL);
            cell.setGravity(Gravity.CENTER_HORIZONTAL);
            cell.setFocusable(true);
            ImageView logo = new ImageView(this);
            // Live channels get a 96 by 96 dp FrameLayout. The badge is added after the logo, so
            // it draws on top, at the top-left corner, because it has no gravity set.
            if ("live".equals(type)) {
                FrameLayout card = new FrameLayout(this);
                card.addView(logo);
                FrameLayout badge = new FrameLayout(this);
                GradientDrawable dot = new GradientDrawable();
                dot.setShape(GradientDrawable.OVAL);
                dot.setColor(0xFFFFD600);
                badge.setBackground(dot);
                TextView star = text("★", 10);
                star.setTextColor(0xFF102033);
                star.setGravity(Gravity.CENTER);
                badge.addView(star);
                card.addView(badge);
                cell.addView(card, new LinearLayout.LayoutParams(dp(96), dp(96)));
                // The logo image for live cards is filled by HomeChannelLogo.card, not by
                // ImageLoader directly.
                HomeChannelLogo.card(this, item, logo);
            } else {
                // Other types use an 80 by 110 dp poster slot. Center-crop fills that slot, and
                // the dark background shows until the image loads.
                logo.setScaleType(ImageView.ScaleType.CENTER_CROP);
                logo.setBackgroundColor(0xFF1A2B40);
                cell.addView(logo, new LinearLayout.LayoutParams(dp(80), dp(110)));
                ImageLoader.load(this, item.logoUrl, logo, false, item.id, false);
            }
            TextView name = text(item.name, 13);
            name.setSingleLine(true);
            // The name is 110 dp wide, wider than either image, and single-line, so long names are
            // cut instead of wrapping.
            cell.addView(name, new LinearLayout.LayoutParams(dp(110), WRAP_CONTENT));
            name.setGravity(Gravity.CENTER);
            row.addView(cell);
        }
    }
}
