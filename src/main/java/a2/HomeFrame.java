/*
 * Builds a section screen from plain views: a full-size gradient layer, a left pane holding the
 * side menu and a grid guide, and a poster panel filling the rest. The guide pane's width is a
 * share of the screen width, and the poster panel's left margin equals that width, so the two
 * never overlap. All sizes are given in dp and scaled by the display density.
 */
package a2;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * One section's screen: background art (child 0), the guide pane with the side menu and the guide,
 * and the poster panel to its right. A new frame is built for each section.
 */
public final class HomeFrame extends FrameLayout {
    public final LinearLayout guidePane;
    public final LinearLayout tabPane;
    public final GridView guide;
    public final TextView guideStatus;
    public final PosterPanel posterPanel;

    public HomeFrame(Context context, int columns) {
        super(context);
        float density = getResources().getDisplayMetrics().density;
        View art = new View(context);
        art.setBackground(new GradientDrawable(GradientDrawable.Orientation.TL_BR,
                new int[]{0xFF12304F, 0xFF071321}));
        addView(art, new FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT));

        guidePane = new LinearLayout(context);
        // The 70dp top padding matches the poster panel's top margin, so the guide and the panel
        // start at the same height; at density 2 this is 140 px.
        guidePane.setPadding(Math.round(18 * density), Math.round(70 * density),
                Math.round(12 * density), Math.round(18 * density));
        tabPane = new LinearLayout(context);
        tabPane.setOrientation(LinearLayout.VERTICAL);
        guidePane.addView(tabPane, new LinearLayout.LayoutParams(WRAP_CONTENT, MATCH_PARENT));
        guide = new GridView(context);
        guide.setNumColumns(columns);
        guide.setVerticalSpacing(Math.round(6 * density));
        guide.setHorizontalSpacing(Math.round(6 * density));
        GradientDrawable highlight = new GradientDrawable();
        highlight.setColor(0x66327EC6);
        highlight.setCornerRadius(8 * density);
        guide.setSelector(highlight);
        // Zero width with weight 1 makes the grid take whatever width the side menu leaves.
        guidePane.addView(guide, new LinearLayout.LayoutParams(0, MATCH_PARENT, 1));
        guideStatus = new TextView(context);
        guideStatus.setTextColor(0xFFD2D7DE);
        guideStatus.setTextSize(16);
        guideStatus.setGravity(Gravity.CENTER);
        guideStatus.setText("Loading…");
        guidePane.addView(guideStatus, new LinearLayout.LayoutParams(0, MATCH_PARENT, 1));
        // As the grid's empty view, the status text is shown and the grid hidden while no adapter
        // is set or the adapter holds no items, so one slot shows Loading… or an error.
        guide.setEmptyView(guideStatus);
        // Multi-column guides take 66% of the screen width and single-column ones half: on a 1920
        // px wide screen that is 1267 px or 960 px.
        int width = Math.round(getResources().getDisplayMetrics().widthPixels * (columns > 1 ? .66f : .5f));
        addView(guidePane, new FrameLayout.LayoutParams(width, MATCH_PARENT));

        posterPanel = new PosterPanel(context);
        FrameLayout.LayoutParams panel = new FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT);
        panel.leftMargin = width;
        panel.topMargin = Math.round(70 * density);
        panel.rightMargin = panel.bottomMargin = Math.round(18 * density);
        addView(posterPanel, panel);
    }
}
