/*
 * Stacks three layers: a backdrop frame with the video preview underneath and the poster image
 * above it, and an info column pinned to the bottom edge over a gradient that darkens toward the
 * foot. Because the poster is drawn over the preview, it must be emptied for a playing preview to
 * be seen.
 */
package a2;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.VideoView;

// The panel beside the guide: backdrop (preview video and poster) with the info box over its foot.
public final class PosterPanel extends FrameLayout {
    public final FrameLayout backdrop;
    public final VideoView preview;
    public final ImageView poster;
    public final LinearLayout info;

    public PosterPanel(Context context) {
        super(context);
        backdrop = new FrameLayout(context);
        preview = new VideoView(context);
        backdrop.addView(preview, new FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT, Gravity.CENTER));
        poster = new ImageView(context);
        // FIT_CENTER keeps the whole poster visible at its aspect ratio inside the panel.
        poster.setScaleType(ImageView.ScaleType.FIT_CENTER);
        backdrop.addView(poster, new FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT));
        addView(backdrop, new FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT));

        info = new LinearLayout(context);
        info.setOrientation(LinearLayout.VERTICAL);
        info.setGravity(Gravity.BOTTOM);
        int pad = Math.round(16 * getResources().getDisplayMetrics().density);
        info.setPadding(pad, pad, pad, pad);
        // The gradient runs from fully transparent at the top to mostly opaque at the bottom, so
        // the text stays readable over any image.
        info.setBackground(new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                new int[]{0x00071321, 0xE0071321}));
        addView(info, new FrameLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT, Gravity.BOTTOM));
    }
}
