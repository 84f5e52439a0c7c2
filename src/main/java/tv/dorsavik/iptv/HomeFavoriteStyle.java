/*
 * Draws a favorite marker as an oval stroke set on an ImageView's foreground, so the logo image
 * underneath stays as loaded. Each call builds a new drawable. hero decides from the Favorites
 * lookup, while apply always rings.
 */
package tv.dorsavik.iptv;

import android.graphics.drawable.GradientDrawable;
import android.widget.ImageView;

// A yellow ring over the logo of a favorite.
public final class HomeFavoriteStyle {
    private static GradientDrawable ring(ImageView logo) {
        GradientDrawable ring = new GradientDrawable();
        ring.setShape(GradientDrawable.OVAL);
        // The stroke is 3dp rounded to pixels, but never under 2 px. At density 2 it is 6 px; at
        // density 0.4, round(1.2) gives 1, which is raised to 2.
        ring.setStroke(Math.max(2, Math.round(3 * logo.getResources().getDisplayMetrics().density)), 0xFFFFD600);
        return ring;
    }

    // Rings the hero logo when the item is a favorite, and clears the ring otherwise.
    public static void hero(ImageView logo, String type, String id) {
        // A null type or id counts as not a favorite, and the check stops before
        // Favorites.contains runs.
        boolean favorite = type != null && id != null && Favorites.contains(logo.getContext(), type, id);
        logo.setForeground(favorite ? ring(logo) : null);
    }

    // Rings a logo on the favorites screen.
    public static void apply(ImageView logo) {
        logo.setForeground(ring(logo));
    }
}
