/*
 * Static styling helpers that adjust existing views in place: backgrounds, borders, paddings,
 * margins and sizes, most of them acting only when the mode string is vod or series. All sizes go
 * through dp, which converts density-independent values to pixels from the view's display metrics.
 * panel checks the host activity's simple class name to choose a combined layout and, for the
 * my-list and recordings screens, posts configurePanel. That method walks a fixed child hierarchy,
 * rebuilds the header row around a logo, centered title and trailing view, and adds a footer with
 * playlist name and expiry from preferences plus a clock refreshed every 30 seconds. Helpers that
 * cast layout params expect the view to already sit in a parent of that type.
 */
package tv.dorsavik.iptv;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import a2.Playlists;
import a2.TitleBarActivity;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Outline;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.InsetDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nabawy.dorsavik.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class SectionFrame {
    /**
     * Rounds value times density; e.g. 14dp gives 28px at density 2.0 and 21px at density 1.5.
     */
    private static int dp(View view, float value) {
        return Math.round(value * view.getResources().getDisplayMetrics()
                .density);
    }

    /**
     * Rounded outline frame inset by the given top and bottom dp values.
     */
    private static Drawable border(View view, int topDp, int bottomDp) {
        // The stroke is 1 raw pixel, not dp; the insets place the frame 1dp in from each side and
        // topDp and bottomDp in from the top and bottom.
        GradientDrawable d = new GradientDrawable();
        d.setColor(Color.TRANSPARENT);
        d.setCornerRadius(dp(view, 14));
        d.setStroke(1, 0xFFFFED00);
        return new InsetDrawable(d, dp(view, 1), dp(view, topDp),
                dp(view, 1), dp(view, bottomDp));
    }

    /**
     * Clips the image view to a centered circle.
     */
    public static void circleLogo(ImageView logo) {
        logo.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                // Centers a circle on the shorter side; e.g. a 200x120 view gets diameter 120,
                // left 40 and top 0.
                int diameter = Math.min(view.getWidth(), view.getHeight());
                int left = (view.getWidth() - diameter) / 2;
                int top = (view.getHeight() - diameter) / 2;
                outline.setOval(left, top, left + diameter, top + diameter);
            }
        });
        // Without clipToOutline the outline only shapes shadows; with it, drawing is cut to the
        // circle.
        logo.setClipToOutline(true);
    }

    private static boolean isMedia(String mode) {
        // Media mode means exactly vod or series; a null or any other mode makes the mode-gated
        // helpers below no-ops.
        return "vod".equals(mode) || "series".equals(mode);
    }

    /**
     * Styles the side menu as a bordered black card in movie and series mode.
     */
    public static void movieMenu(LinearLayout sidebar, String mode) {
        if (!isMedia(mode)) return;
        GradientDrawable background = new GradientDrawable();
        background.setColor(0xFF000000);
        background.setCornerRadius(dp(sidebar, 12));
        background.setStroke(1, 0xFFFFFFFF);
        sidebar.setBackground(background);
        // The cast requires a LinearLayout parent; any other params type throws
        // ClassCastException.
        LinearLayout.LayoutParams params =
                (LinearLayout.LayoutParams) sidebar.getLayoutParams();
        // The fixed 241dp width replaces whatever width the layout gave the sidebar.
        params.width = dp(sidebar, 241);
        params.leftMargin = dp(sidebar, 8);
        params.rightMargin = dp(sidebar, 8);
        sidebar.setLayoutParams(params);
    }

    /**
     * In media mode, replaces the existing padding with 8dp on every side.
     */
    public static void movieRows(FrameLayout rows, String mode) {
        if (!isMedia(mode)) return;
        int pad = dp(rows, 8);
        rows.setPadding(pad, pad, pad, pad);
    }

    /**
     * Removes the preview's margins, frame and clipping in media mode.
     */
    public static void moviePreview(FrameLayout preview, String mode) {
        if (!isMedia(mode)) return;
        // Requires a FrameLayout parent for the cast.
        FrameLayout.LayoutParams params =
                (FrameLayout.LayoutParams) preview.getLayoutParams();
        params.topMargin = 0;
        params.bottomMargin = 0;
        params.leftMargin = 0;
        params.rightMargin = 0;
        preview.setLayoutParams(params);
        // Removes any foreground frame previously set on the preview.
        preview.setForeground(null);
        preview.setClipToOutline(false);
    }

    /**
     * Sets the info box height to 240dp.
     */
    public static void movieInfo(LinearLayout info) {
        // This helper takes no mode and checks none, so callers decide when it applies; the parent
        // must be a FrameLayout.
        FrameLayout.LayoutParams params =
                (FrameLayout.LayoutParams) info.getLayoutParams();
        params.height = dp(info, 240);
        info.setLayoutParams(params);
    }

    /**
     * When moving up and down, the focused row remains near the upper edge.
     */
    public static void movieSelected(GridView menu, int position) {
        // Posted so selection and layout have settled; the check skips the scroll if focus left
        // the grid or the selection moved on meanwhile.
        menu.post(() -> {
            if (!menu.hasFocus() ||
                    menu.getSelectedItemPosition() != position) return;
            // Treats rows as four items wide: row is the first position of the selected row, e.g.
            // position 10 gives 8, and first converts it to an index among the visible children.
            int row = position - position % 4;
            int first = row - menu.getFirstVisiblePosition();
            // Scrolls only when that row's first cell is laid out; shifting by its top minus the
            // top padding brings the row to the top of the grid's content area.
            if (first >= 0 && first < menu.getChildCount())
                menu.scrollListBy(menu.getChildAt(first).getTop()
                        - menu.getPaddingTop());
        });
    }

    /**
     * Sets an 8dp right padding in media mode.
     */
    public static void movieContent(LinearLayout content, String mode) {
        if (!isMedia(mode)) return;
        content.setPadding(content.getPaddingLeft(), content.getPaddingTop(),
                dp(content, 8), content.getPaddingBottom());
    }

    /**
     * In media mode, drops the left padding while playing and keeps 8dp otherwise.
     */
    public static void movieMain(LinearLayout layout, String mode,
                                 boolean playing, FrameLayout preview) {
        if (!isMedia(mode)) return;
        int paddingStart = playing ? 0 : dp(layout, 8);
        layout.setPadding(paddingStart, layout.getPaddingTop(),
                layout.getPaddingRight(), layout.getPaddingBottom());
    }

    /**
     * Removes the container frame in media mode.
     */
    public static void movieMedia(FrameLayout media, String mode) {
        if (!isMedia(mode)) return;
        media.setForeground(null);
    }

    /**
     * Top offset of the preview; zero in media mode.
     */
    public static int previewTop(View view, boolean playing, String mode) {
        // Outside media mode the offset is 2dp while playing and 54dp otherwise, e.g. 4px or 108px
        // at density 2.
        if (isMedia(mode)) return 0;
        return dp(view, playing ? 2 : 54);
    }

    /**
     * Negative top offset that raises the sidebar.
     */
    public static int sidebarTop(View view, String mode) {
        // Media mode lifts the sidebar by 46dp and other modes by 52dp; e.g. -104px at density 2
        // outside media mode.
        return -dp(view, isMedia(mode) ? 46 : 52);
    }

    /**
     * The frame starts 48dp below the top and ends 1dp above the bottom.
     */
    public static void media(FrameLayout media) {
        // Only the frame of the poster to be loaded, no background tint.
        media.setForeground(border(media, 48, 1));
    }

    /**
     * Frames the first child container unless in media mode.
     */
    public static void mediaPlaying(FrameLayout media, boolean closed, String mode) {
        // Without a FrameLayout first child nothing changes.
        if (media.getChildCount() <= 0
                || !(media.getChildAt(0) instanceof FrameLayout)) return;
        FrameLayout preview = (FrameLayout) media.getChildAt(0);
        // closed picks the top inset, 0dp when true and 48dp when false; media mode removes the
        // frame instead.
        preview.setForeground(isMedia(mode) ? null
                : border(preview, closed ? 0 : 48, 1));
    }

    /**
     * Styles a section panel and, on list screens, rebuilds its header and adds a footer.
     */
    public static void panel(FrameLayout panel, View content) {
        // Only a GradientDrawable background loses its stroke; mutate gives this view its own
        // drawable state so other views sharing the same resource keep theirs.
        Drawable drawable = content.getBackground();
        if (drawable instanceof GradientDrawable) {
            GradientDrawable box = (GradientDrawable) drawable.mutate();
            box.setStroke(0, 0);
            content.setBackground(box);
        }
        // Screens that get the combined panel layout.
        String activity = content.getContext().getClass().getSimpleName();
        boolean myList = "MyListActivity".equals(activity);
        boolean combined = myList
                || "RecordingsActivity".equals(activity)
                || "BrowseActivity".equals(activity);
        // Combined screens hide the title bar of a TitleBarActivity host, get their own background
        // and an 8dp top padding, and keep their bottom padding.
        if (combined) {
            if (panel.getContext() instanceof TitleBarActivity) {
                TitleBarActivity context = (TitleBarActivity) panel.getContext();
                if (context.titleBar != null) {
                    context.titleBar.setVisibility(View.GONE);
                }
            }
            panel.setBackgroundColor(0xFF091423);
            panel.setPadding(0, dp(panel, 8), 0, panel.getPaddingBottom());
        }
        // Top inset is 1dp on combined screens and 57dp elsewhere; the 24dp bottom inset equals
        // the height of the footer added by addFooter.
        panel.setForeground(border(panel,
                combined ? 1 : 57, 24));

        // Deferred with post; configurePanel rechecks that the panel is still attached. Browse
        // screens get only the styling above.
        if (myList || "RecordingsActivity".equals(activity))
            panel.post(() -> configurePanel(panel, content, myList));
    }

    /**
     * Creates the round app logo view.
     */
    private static ImageView logo(View view) {
        // Not focusable, so remote navigation skips it.
        ImageView image = new ImageView(view.getContext());
        image.setImageResource(R.drawable.nabawy_icon);
        circleLogo(image);
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        image.setContentDescription("VOLTEX TV");
        image.setFocusable(false);
        return image;
    }

    /**
     * Rebuilds the existing top row as logo, centered title and right-aligned extra view.
     */
    private static void configurePanel(FrameLayout panel,
                                       View content, boolean myList) {
        // Skip if the hierarchy does not match or the panel is detached.
        if (!(content instanceof LinearLayout)
                || !panel.isAttachedToWindow()) return;
        // Expected tree: content is a LinearLayout whose first child is the toolbar row, whose
        // first child is the title; any mismatch returns before anything changes.
        LinearLayout overlay = (LinearLayout) content;
        if (overlay.getChildCount() == 0
                || !(overlay.getChildAt(0) instanceof LinearLayout)) return;
        LinearLayout toolbar = (LinearLayout) overlay.getChildAt(0);
        if (toolbar.getChildCount() == 0
                || !(toolbar.getChildAt(0) instanceof TextView)) return;
        TextView title = (TextView) toolbar.getChildAt(0);

        // On the my-list screen every toolbar view after the title moves, keeping its layout
        // params, into a new right-aligned row inserted as overlay child 1, directly under the
        // toolbar.
        if (myList) {
            LinearLayout tabs = new LinearLayout(panel.getContext());
            tabs.setGravity(Gravity.CENTER | Gravity.RIGHT);
            // Always takes index 1 because each removal shifts the next view down.
            while (toolbar.getChildCount() > 1) {
                View tab = toolbar.getChildAt(1);
                ViewGroup.LayoutParams params =
                        tab.getLayoutParams();
                toolbar.removeView(tab);
                tabs.addView(tab, params);
            }
            overlay.addView(tabs, 1, new LinearLayout.LayoutParams(MATCH_PARENT,
                    dp(panel, 42)));
            // Favorites variant: 2dp top padding, 44dp toolbar, 4dp body top padding and a 138dp
            // third section. With tabs now at index 1 the original second child sits at index 2,
            // and each nested step is skipped if its child is absent.
            if ("Favorites".contentEquals(title.getText())) {
                // Tighter header and list spacing on the favorites screen.
                overlay.setPadding(overlay.getPaddingLeft(), dp(panel, 2),
                        overlay.getPaddingRight(),
                        overlay.getPaddingBottom());
                ViewGroup.LayoutParams toolbarParams =
                        toolbar.getLayoutParams();
                toolbarParams.height = dp(panel, 44);
                toolbar.setLayoutParams(toolbarParams);
                if (overlay.getChildCount() > 2
                        && overlay.getChildAt(2) instanceof LinearLayout) {
                    LinearLayout bodyHost =
                            (LinearLayout) overlay.getChildAt(2);
                    bodyHost.setPadding(bodyHost.getPaddingLeft(),
                            dp(panel, 4), bodyHost.getPaddingRight(),
                            bodyHost.getPaddingBottom());
                    if (bodyHost.getChildCount() > 1
                            && bodyHost.getChildAt(1) instanceof LinearLayout) {
                        LinearLayout body =
                                (LinearLayout) bodyHost.getChildAt(1);
                        if (body.getChildCount() > 2) {
                            View listSection = body.getChildAt(2);
                            ViewGroup.LayoutParams listParams =
                                    listSection.getLayoutParams();
                            listParams.height = dp(panel, 138);
                            listSection.setLayoutParams(listParams);
                        }
                    }
                }
            }
        }

        // Without inserted tabs the body is still at index 1; MATCH_PARENT and WRAP_CONTENT are
        // negative constants, so only an explicit positive height is grown.
        if (!myList && overlay.getChildCount() > 1) {
            // Grows a fixed-height body by 67dp.
            View body = overlay.getChildAt(1);
            ViewGroup.LayoutParams params = body.getLayoutParams();
            if (params.height > 0) {
                params.height += dp(panel, 67);
                body.setLayoutParams(params);
            }
        }

        // Captured before removeAllViews; on the my-list screen the tabs have already left the
        // toolbar, so extra is null there.
        View extra = !myList && toolbar.getChildCount() > 1
                ? toolbar.getChildAt(1) : null;
        // Clears the row so the title can be re-added in the middle.
        toolbar.removeAllViews();

        LinearLayout leftBranding = new LinearLayout(panel.getContext());
        leftBranding.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        leftBranding.addView(logo(panel), new LinearLayout.LayoutParams(
                dp(panel, 40), dp(panel, 40)));
        LinearLayout endText = new LinearLayout(panel.getContext());
        endText.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
        if (extra != null) {
            // The remaining header view moves all the way to the right.
            endText.addView(extra, new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT));
            if (extra instanceof TextView) {
                TextView label = (TextView) extra;
                label.setSingleLine(true);
                label.setEllipsize(TextUtils.TruncateAt.END);
                label.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
            }
        }
        title.setGravity(Gravity.CENTER);
        title.setSingleLine(true);

        // Equal weights on the two zero-width side containers split the leftover space evenly,
        // keeping the wrap-content title centered whatever the logo and extra widths are.
        toolbar.addView(leftBranding,
                new LinearLayout.LayoutParams(0, MATCH_PARENT, 1));
        toolbar.addView(title, new LinearLayout.LayoutParams(WRAP_CONTENT, MATCH_PARENT));
        toolbar.addView(endText,
                new LinearLayout.LayoutParams(0, MATCH_PARENT, 1));
        // addFooter itself skips adding a second footer if the panel already has one.
        addFooter(panel);
    }

    /**
     * Adds a footer with playlist info and a clock along the bottom of the panel.
     */
    private static void addFooter(FrameLayout panel) {
        // Lets the footer, whose negative margins reach into the panel's padding, draw there.
        panel.setClipToPadding(false);
        // The tag ensures repeated calls add only one footer.
        if (panel.findViewWithTag("sectionFooter") != null) return;
        LinearLayout footer = new LinearLayout(panel.getContext());
        footer.setTag("sectionFooter");
        footer.setGravity(Gravity.CENTER_VERTICAL);
        footer.setPadding(dp(panel, 18), 0, dp(panel, 18), 0);
        // Decorative and does not interfere with controller focus.
        footer.setFocusable(false);

        TextView playlist = new TextView(panel.getContext());
        playlist.setTextSize(12);
        playlist.setTextColor(0xFFDDDDDD);
        playlist.setSingleLine(true);
        playlist.setEllipsize(TextUtils.TruncateAt.END);
        SharedPreferences account = Playlists.prefs(panel.getContext(),
                "nabawy_account");
        String name = account.getString("name", "");
        String expiry = account.getString("expiry", "");
        // E.g. a stored name A with no expiry gives "Playlist:  A"; with both empty the text stays
        // "Playlist".
        StringBuilder text = new StringBuilder("Playlist");
        if (name != null && !name.isEmpty())
            text.append(":  ").append(name);
        if (expiry != null && !expiry.isEmpty())
            text.append("   |   Expiration:  ").append(expiry);
        playlist.setText(text.toString());
        footer.addView(playlist, new LinearLayout.LayoutParams(0, MATCH_PARENT, 1));
        playlist.setGravity(Gravity.CENTER_VERTICAL);

        TextView time = new TextView(panel.getContext());
        time.setTextSize(12);
        time.setTextColor(0xFFDDDDDD);
        time.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
        footer.addView(time, new LinearLayout.LayoutParams(WRAP_CONTENT, MATCH_PARENT));

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                MATCH_PARENT, dp(panel, 24), Gravity.BOTTOM);
        // Negative margins cancel the panel padding so the 24dp bar spans the full width and sits
        // on the bottom edge.
        params.leftMargin = -panel.getPaddingLeft();
        params.rightMargin = -panel.getPaddingRight();
        params.bottomMargin = -panel.getPaddingBottom();
        panel.addView(footer, params);
        // Self-rescheduling clock: it updates now, then every 30 seconds, and stops reposting once
        // the footer is detached.
        footer.post(new Runnable() {
            @Override
            public void run() {
                if (!footer.isAttachedToWindow()) return;
                time.setText(new SimpleDateFormat(
                        "EEE, d MMM 'at' HH:mm", Locale.getDefault())
                        .format(new Date()));
                footer.postDelayed(this, 30_000);
            }
        });
    }

    /**
     * Styles the category menu as a rounded card.
     */
    public static void menu(LinearLayout menu) {
        GradientDrawable box = new GradientDrawable();
        box.setColor(0xFF101925);
        box.setCornerRadius(dp(menu, 12));
        // The stroke is at least one pixel even when 1dp rounds to zero on very low densities.
        box.setStroke(Math.max(1,
                dp(menu, 1)), 0xFF343438);
        menu.setBackground(box);
        // Clipping to the rounded background outline keeps children inside the corners.
        menu.setClipToOutline(true);
        menu.setPadding(dp(menu, 8), dp(menu, 6), dp(menu, 8), dp(menu, 5));
        ViewGroup.LayoutParams params = menu.getLayoutParams();
        // Width and margins change only under a LinearLayout parent; any other parent keeps its
        // params.
        if (params instanceof LinearLayout.LayoutParams) {
            LinearLayout.LayoutParams left = (LinearLayout.LayoutParams) params;
            // Fixed-width column with a wider left margin.
            left.width = dp(menu, 210);
            left.leftMargin = dp(menu, 18);
            left.rightMargin = dp(menu, 4);
            menu.setLayoutParams(left);
        }
        // The first child's text size changes only if it is a TextView.
        if (menu.getChildCount() > 0 && menu.getChildAt(0) instanceof TextView)
            ((TextView) menu.getChildAt(0)).setTextSize(18);
    }
}
