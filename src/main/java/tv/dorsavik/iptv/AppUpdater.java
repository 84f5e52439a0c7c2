/*
 * Fetches a JSON feed from the URL in the update_url string resource and compares its versionCode
 * with the installed package's long version code. The network check runs on its own thread, and
 * only the drawing of the badge is posted back to the view's thread.
 */
package tv.dorsavik.iptv;

import a2.BaseActivity;
import a2.Playlists;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.widget.TextView;

import com.nabawy.dorsavik.R;

import org.json.JSONObject;

// Reads the app update feed: {"versionCode", "versionName", "apkUrl"}.
public final class AppUpdater {
    static JSONObject latest(Context context) throws Exception {
        return new JSONObject(Playlists.get(context.getString(R.string.update_url)));
    }

    static long installed(Context context) throws Exception {
        return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).getLongVersionCode();
    }

    // Marks the button with a dot when the feed has a newer version; focus styling leaves it.
    public static void badge(BaseActivity activity, TextView view) {
        new Thread(() -> {
            try {
                // A newer feed version shows the dot, for example feed 42 against installed 41; an
                // equal or lower code, a network error or a missing field leave the view as it is.
                if (latest(activity).getLong("versionCode") <= installed(activity)) return;
            } catch (Exception e) {
                return;
            }
            view.post(() -> {
                GradientDrawable dot = new GradientDrawable();
                dot.setShape(GradientDrawable.OVAL);
                dot.setColor(0xFFFF3B30);
                int size = Math.round(10 * activity.getResources().getDisplayMetrics().density);
                dot.setSize(size, size);
                view.setForegroundGravity(Gravity.TOP | Gravity.RIGHT);
                view.setForeground(dot);
            });
        }, "VoltexUpdateBadge").start();
    }
}
