/*
 * Adds a top-right row of Add playlist, update and Settings buttons to a home screen's content
 * frame and appends those buttons to the caller's list of controls. The row is tagged, so each
 * attach call first removes the previous row, and repeated calls replace the row rather than
 * stacking it. A new row is added only for a HomeActivity showing its home section or the "vod" or
 * "series" section. The text buttons share a rounded style that swaps background and text colour
 * on focus, while the square update button uses an oval style.
 */
package tv.dorsavik.iptv;

import a2.BaseActivity;

import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.InsetDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

public final class HomeHeader {
    private static final String TAG = "dorsavik-home-account-actions";

    private static int dp(BaseActivity activity, int dp) {
        return Math.round(dp * activity.getResources().getDisplayMetrics().density);
    }

    public static void attach(BaseActivity activity, ArrayList<View> controls) {
        // Removal happens before the section check, so moving to a section without the row still
        // removes an old one.
        View old = activity.content.findViewWithTag(TAG);
        if (old != null) activity.content.removeView(old);

        if (!(activity instanceof HomeActivity)
                || (!((HomeActivity) activity).isHomeSection()
                && !"vod".equals(((HomeActivity) activity).section)
                && !"series".equals(((HomeActivity) activity).section))) {
            return;
        }

        LinearLayout row = new LinearLayout(activity);
        row.setTag(TAG);
        row.setGravity(Gravity.CENTER_VERTICAL);

        // This focus listener replaces the one installed by button, so focus changes on this
        // button run styleUpdate instead of style.
        TextView update = button(activity, "↑", () -> UpdateMenu.open(activity));
        update.setTextSize(21);
        update.setOnFocusChangeListener((view, focused) -> styleUpdate(activity, update, focused));
        // Called once unfocused so the oval look replaces the rounded rectangle that button
        // applied.
        styleUpdate(activity, update, false);
        AppUpdater.badge(activity, update);
        TextView add = button(activity, "+  Add playlist", () -> addAccount(activity));
        TextView settings = button(activity, "⚙  Settings",
                () -> activity.startActivity(new Intent(activity, SettingsActivity.class)));

        row.addView(add, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, dp(activity, 42)));
        // A fixed 42dp square keeps the oval background a circle.
        row.addView(update, new LinearLayout.LayoutParams(
                dp(activity, 42), dp(activity, 42)));
        row.addView(settings, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, dp(activity, 42)));

        // The row's height matches the 42dp buttons, and its wrapped width grows with the label
        // lengths.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, dp(activity, 42),
                Gravity.TOP | Gravity.RIGHT);
        params.topMargin = dp(activity, 18);
        params.rightMargin = dp(activity, 18);
        activity.content.addView(row, params);
        // Controls are appended in the same order as the row, left to right; when the section
        // check fails, nothing is appended.
        controls.add(add);
        controls.add(update);
        controls.add(settings);
    }

    private static TextView button(BaseActivity activity, String label, Runnable action) {
        TextView button = new TextView(activity);
        button.setText(label);
        button.setTextSize(13);
        button.setSingleLine(true);
        button.setGravity(Gravity.CENTER);
        button.setPadding(dp(activity, 10), 0, dp(activity, 10), 0);
        button.setTextColor(0xFFEAF0F7);
        button.setShadowLayer(dp(activity, 2), 0, dp(activity, 1), 0xB0000000);
        button.setFocusable(true);
        button.setClickable(true);
        style(activity, button, false);
        button.setOnFocusChangeListener((view, focused) -> style(activity, button, focused));
        button.setOnClickListener(view -> action.run());
        return button;
    }

    /**
     * A new drawable is built on each focus change, and the unfocused state is fully transparent.
     * The inset is 4dp on the top, right and bottom but 0 on the left. Padding is set again
     * afterwards because setBackground adopts the InsetDrawable's insets as view padding, which
     * would otherwise replace the 10dp horizontal padding.
     */
    private static void style(BaseActivity activity, TextView button, boolean focused) {
        GradientDrawable background = new GradientDrawable();
        background.setColor(focused ? 0xFFD9DCE1 : 0x00000000);
        background.setCornerRadius(dp(activity, 8));
        button.setBackground(new InsetDrawable(
                background, 0, dp(activity, 4), dp(activity, 4), dp(activity, 4)));
        button.setTextColor(focused ? 0xFF102033 : 0xFFEDF4FA);
        button.setPadding(dp(activity, 10), 0, dp(activity, 10), 0);
    }

    /**
     * Padding is reset to zero after the inset background is set, undoing the 3dp padding adopted
     * from the InsetDrawable so the arrow centres in the 42dp circle.
     */
    private static void styleUpdate(BaseActivity activity, TextView button, boolean focused) {
        GradientDrawable background = new GradientDrawable();
        background.setShape(GradientDrawable.OVAL);
        background.setColor(focused ? 0xFFD9DCE1 : 0x00000000);
        background.setStroke(dp(activity, 1), 0xFFFFFFFF);
        button.setBackground(new InsetDrawable(background, dp(activity, 3)));
        button.setTextColor(focused ? 0xFF102033 : 0xFFFFFFFF);
        button.setPadding(0, 0, 0, 0);
    }

    /**
     * Starts SignInActivity with two boolean extras set to true; any effect they have is decided
     * in that activity.
     */
    private static void addAccount(BaseActivity activity) {
        Intent intent = new Intent(activity, SignInActivity.class);
        intent.putExtra("add_provider_account", true);
        intent.putExtra("playlist_manager", true);
        activity.startActivity(intent);
    }
}
