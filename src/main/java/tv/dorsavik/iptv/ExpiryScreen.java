/*
 * Decides from a fresh activation status, or from the cached one when no status is given, whether
 * a time-limited plan has run out, and if so replaces the activity's whole view with an expiry
 * notice. The caller's retry button is moved into that notice and keeps its listener, and the true
 * result tells the caller the screen was taken over.
 */
package tv.dorsavik.iptv;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DateFormat;
import java.util.Date;

public final class ExpiryScreen {
    /**
     * The reply decides, or with no reply the cached state: a trial or annual plan whose expiry has
     * passed gets the expiry screen with the plan, its end date, the device id and the retry button.
     */
    public static boolean showIfExpired(LauncherActivity activity, ActivationClient.Status status,
                                        Button retry) {
        SharedPreferences cached = activity.getSharedPreferences("activation_live", Context.MODE_PRIVATE);
        String plan = status != null ? status.plan : cached.getString("plan", "");
        // Expiry is a Unix time in seconds, as the comparison below with the current time divided
        // by 1000 shows.
        long expires = status != null ? status.expires : cached.getLong("expires", 0L);
        if (!"trial".equals(plan) && !"annual".equals(plan)) return false;
        // An expiry of zero or less counts as no end date, and one still in the future as a
        // running plan: with now at 2000 s, an expiry of 1500 shows the screen and 2500 does not.
        if (expires <= 0L || expires > System.currentTimeMillis() / 1000L) return false;

        float density = activity.getResources().getDisplayMetrics().density;
        int padding = Math.round(22 * density);
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        root.setPadding(padding, padding, padding, padding);
        root.setBackgroundColor(0xFF071321);
        boolean trial = "trial".equals(plan);
        root.addView(text(activity, trial ? "Your free trial has ended" : "Your annual plan has ended", 23, Color.WHITE));
        root.addView(text(activity, "Plan: " + (trial ? "Trial" : "Annual"), 16, Color.WHITE));
        root.addView(text(activity, "Ended on: " + DateFormat.getDateInstance(DateFormat.LONG)
                .format(new Date(expires * 1000L)), 16, Color.WHITE));
        root.addView(text(activity, "Device ID: " + RemotePlaylist.id(activity), 13, 0xFFD2D7DE));
        root.addView(text(activity, "Please contact your provider to activate this TV.", 16, Color.WHITE));
        // The layout params are read before detaching, so the button keeps its size in the new
        // root.
        ViewGroup.LayoutParams params = retry.getLayoutParams();
        if (retry.getParent() != null) ((ViewGroup) retry.getParent()).removeView(retry);
        root.addView(retry, params);
        activity.setContentView(root);
        // The button is enabled and focused so a remote can press it straight away.
        retry.setEnabled(true);
        retry.requestFocus();
        return true;
    }

    private static TextView text(Context context, String value, int size, int color) {
        TextView view = new TextView(context);
        view.setText(value);
        view.setTextSize(size);
        view.setTextColor(color);
        view.setGravity(Gravity.CENTER);
        view.setPadding(0, 0, 0, Math.round(12 * context.getResources().getDisplayMetrics().density));
        if (size > 20) view.setTypeface(null, Typeface.BOLD);
        return view;
    }
}
