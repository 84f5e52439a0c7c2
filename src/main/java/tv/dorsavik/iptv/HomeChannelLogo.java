/*
 * Builds and refreshes the circular channel-logo image views used on home-screen cards. attach
 * wraps a card's title in a horizontal row with a hidden 44dp logo to its left and returns that
 * logo. update then shows the logo only for live items that have a logo URL, and otherwise clears
 * and hides it. card restyles an existing logo as a larger 76dp circle centred in its FrameLayout,
 * resizes a badge found at the parent's second child position, and starts the image load.
 */
package tv.dorsavik.iptv;

import a2.ChannelItem;
import a2.ImageLoader;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class HomeChannelLogo {
    /**
     * Converts dp to pixels, rounded to the nearest pixel; for example, 44dp at density 2.0 gives
     * 88px.
     */
    private static int dp(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * The title is moved into the new row, so it must not already have a parent, because addView
     * rejects a child that has one.
     */
    public static ImageView attach(Context context, LinearLayout card, TextView title) {
        LinearLayout row = new LinearLayout(context);
        row.setGravity(Gravity.CENTER_VERTICAL);

        ImageView logo = new ImageView(context);
        logo.setScaleType(ImageView.ScaleType.FIT_CENTER);

        GradientDrawable background = new GradientDrawable();
        background.setShape(GradientDrawable.OVAL);
        background.setColor(0xFF26384A);
        logo.setBackground(background);
        // Clipping to the outline makes the loaded image follow the oval background instead of
        // showing square corners.
        logo.setClipToOutline(true);
        int padding = dp(context, 3);
        logo.setPadding(padding, padding, padding, padding);
        logo.setVisibility(View.GONE);

        LinearLayout.LayoutParams logoParams = new LinearLayout.LayoutParams(dp(context, 44), dp(context, 44));
        logoParams.rightMargin = dp(context, 8);
        row.addView(logo, logoParams);
        // A width of 0 with weight 1 gives the title all the width left after the 44dp logo and
        // its 8dp margin.
        row.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        card.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return logo;
    }

    /**
     * A null logo makes this a no-op.
     */
    public static void update(Context context, ImageView logo, ChannelItem item) {
        if (logo == null) return;
        // hero runs before the early return, so it is called for every item, including a null
        // item, which passes a null type and id.
        HomeFavoriteStyle.hero(logo, item == null ? null : item.type, item == null ? null : item.id);
        // Only items whose type is exactly "live" and whose logo URL is non-empty get an image; a
        // null item, any other type, or a null or empty URL takes the hide path.
        if (item == null || !"live".equals(item.type) || TextUtils.isEmpty(item.logoUrl)) {
            ImageLoader.clear(logo);
            logo.setImageDrawable(null);
            logo.setVisibility(View.GONE);
            return;
        }
        logo.setVisibility(View.VISIBLE);
        ImageLoader.load(context, item.logoUrl, logo, false, item.id, false);
    }

    /**
     * Unlike update, channel is not null-checked here; its logoUrl and id are read
     * unconditionally.
     */
    public static void card(Context context, ChannelItem channel, ImageView logo) {
        int size = dp(context, 76);
        // FrameLayout params assume the logo sits directly in a FrameLayout, where Gravity.CENTER
        // centres the 76dp circle.
        logo.setLayoutParams(new FrameLayout.LayoutParams(size, size, Gravity.CENTER));
        GradientDrawable background = new GradientDrawable();
        background.setShape(GradientDrawable.OVAL);
        background.setColor(0xFFF1F4F6);
        logo.setBackground(background);
        logo.setClipToOutline(true);
        int padding = dp(context, 8);
        logo.setPadding(padding, padding, padding, padding);
        logo.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // The badge is found by position as the parent's second child and is resized only if it is
        // itself a FrameLayout. It becomes 24dp pinned bottom-right with a 5dp inset, and its
        // first child is centred at 14dp.
        if (logo.getParent() instanceof FrameLayout) {
            FrameLayout parent = (FrameLayout) logo.getParent();
            View badge = parent.getChildCount() > 1 ? parent.getChildAt(1) : null;
            if (badge instanceof FrameLayout) {
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(dp(context, 24), dp(context, 24), Gravity.BOTTOM | Gravity.RIGHT);
                params.setMargins(0, 0, dp(context, 5), dp(context, 5));
                badge.setLayoutParams(params);
                FrameLayout badgeFrame = (FrameLayout) badge;
                if (badgeFrame.getChildCount() > 0) {
                    badgeFrame.getChildAt(0).setLayoutParams(
                            new FrameLayout.LayoutParams(dp(context, 14), dp(context, 14), Gravity.CENTER));
                }
            }
        }
        ImageLoader.load(context, channel.logoUrl, logo, false, channel.id, false);
        HomeFavoriteStyle.apply(logo);
    }
}
