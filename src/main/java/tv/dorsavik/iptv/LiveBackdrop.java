/*
 * Rearranges a HomeFrame for live TV. The poster panel's preview is lifted out and becomes a
 * rounded black backdrop filling the area right of the guide, behind the other children. A
 * left-to-right shade covers the guide side, and the panel shrinks to a band along the bottom.
 * Layout params are changed in place, so guidePane and the panel must carry FrameLayout params and
 * guide must carry LinearLayout params.
 */
package tv.dorsavik.iptv;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;

import a2.HomeFrame;
import a2.PosterPanel;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.InsetDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

public final class LiveBackdrop {
    // Moves the preview out of the poster panel so it fills the area right of the guide.
    public static void apply(HomeFrame frame) {
        PosterPanel panel = frame.posterPanel;
        // The parent check also guards against a second run: after the first call the preview
        // belongs to frame, so later calls return here.
        if (panel == null || panel.backdrop == null || panel.backdrop.getParent() != panel) return;
        View root = frame.getChildAt(0);
        if (root != null) root.setVisibility(View.GONE);

        FrameLayout preview = panel.backdrop;
        panel.removeView(preview);
        float dp = frame.getResources().getDisplayMetrics().density;
        GradientDrawable backdrop = new GradientDrawable();
        backdrop.setColor(0xFF000000);
        backdrop.setCornerRadius(12f * dp);
        preview.setBackground(backdrop);
        preview.setClipToOutline(true);

        FrameLayout.LayoutParams guideParams = (FrameLayout.LayoutParams) frame.guidePane.getLayoutParams();
        int guideRight = frame.guidePane.getPaddingRight();
        int tabRight = frame.tabPane.getPaddingRight();
        // The guide shifts left by the tab pane's right padding and widens by tabRight minus
        // guideRight, moving its right edge in by guideRight. For example, left 300, width 500,
        // tabRight 20 and guideRight 12 give left 280, width 508 and a right edge of 788 instead
        // of 800.
        guideParams.leftMargin -= tabRight;
        guideParams.width += tabRight - guideRight;
        frame.guidePane.setPadding(0, frame.guidePane.getPaddingTop(), 0, frame.guidePane.getPaddingBottom());
        frame.guidePane.setLayoutParams(guideParams);
        int boundary = guideParams.leftMargin + guideParams.width;
        // The band is 190dp tall, capped at half the screen height; at density 2.0 on a 720px-tall
        // screen, min(360, 380) gives 360.
        int bandHeight = Math.min(frame.getResources().getDisplayMetrics().heightPixels / 2,
                Math.round(190f * dp));
        int border = Math.round(4f * dp);
        FrameLayout.LayoutParams previewParams = new FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT);
        previewParams.leftMargin = boundary;
        previewParams.topMargin = Math.round(65f * dp);
        int top = frame.guidePane.getPaddingTop();
        int bottom = frame.guidePane.getPaddingBottom();
        // The guide background uses the preview's top margin as its inset, so its colour starts on
        // the same line as the preview.
        frame.guidePane.setBackground(new InsetDrawable(
                new ColorDrawable(0xFF1A2B40), 0, previewParams.topMargin, 0, 0));
        // Padding is restored because setBackground adopts the InsetDrawable's insets, a 65dp top,
        // as view padding.
        frame.guidePane.setPadding(0, top, 0, bottom);
        previewParams.rightMargin = 0;
        // The bottom margin leaves room for the panel band plus a 4dp gap.
        previewParams.bottomMargin = border + bandHeight;
        // Index 0 places the preview behind every other child, and the shade at index 1 sits just
        // above it.
        frame.addView(preview, 0, previewParams);

        View shade = new View(frame.getContext());
        shade.setBackground(new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,
                new int[]{0xE706101D, 0x7006101D, 0x0806101D}));
        frame.addView(shade, 1, new FrameLayout.LayoutParams(boundary, MATCH_PARENT));

        FrameLayout.LayoutParams cardParams = (FrameLayout.LayoutParams) panel.getLayoutParams();
        // The panel is pinned bottom-left from the boundary, fills the remaining width at
        // bandHeight tall, and has its other margins cleared.
        cardParams.gravity = Gravity.BOTTOM | Gravity.LEFT;
        cardParams.leftMargin = boundary;
        cardParams.rightMargin = 0;
        cardParams.topMargin = 0;
        cardParams.bottomMargin = 0;
        cardParams.width = MATCH_PARENT;
        cardParams.height = bandHeight;
        panel.setLayoutParams(cardParams);

        if (frame.guide != null) {
            LinearLayout.LayoutParams listParams = (LinearLayout.LayoutParams)
                    frame.guide.getLayoutParams();
            listParams.width = MATCH_PARENT;
            listParams.height = MATCH_PARENT;
            listParams.leftMargin = 0;
            listParams.rightMargin = 0;
            listParams.topMargin = 0;
            listParams.bottomMargin = 0;
            frame.guide.setLayoutParams(listParams);
            // Blocking descendants lets the guide list take focus itself while its children
            // cannot.
            frame.guide.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
            GradientDrawable outline = new GradientDrawable();
            outline.setColor(0xFF101C2C);
            outline.setCornerRadius(8f * dp);
            // The stroke is about 1dp wide and never under 1px.
            outline.setStroke(Math.max(1, Math.round(dp)), 0xFFFFD600);
            frame.guide.setBackground(outline);
        }
    }
}
