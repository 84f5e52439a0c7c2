/*
 * Builds the app-update dialog. A named background thread reads the installed version code and the
 * latest update feed through AppUpdater, then posts to the main looper to build and show an
 * AlertDialog from those two values. Both reads share one try block, so if either throws, the feed
 * stays null and the dialog reports that the check failed. The dialog is skipped when the activity
 * is finishing or destroyed by the time the post runs.
 */
package tv.dorsavik.iptv;

import a2.BaseActivity;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

// The update dialog: installed and latest version, and Install when the latest is newer.
public final class UpdateMenu {
    public static void open(BaseActivity activity) {
        Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            JSONObject feed = null;
            long installed = 0L;
            try {
                installed = AppUpdater.installed(activity);
                feed = AppUpdater.latest(activity);
            } catch (Exception ignored) {
            }
            // Effectively final copies, because the posted lambda cannot capture the reassigned
            // locals above.
            JSONObject latest = feed;
            long current = installed;
            main.post(() -> {
                if (activity.isFinishing() || activity.isDestroyed()) return;
                AlertDialog.Builder dialog = new AlertDialog.Builder(activity).setTitle("App update")
                        .setNegativeButton("Close", null);
                String version = "Installed: " + versionName(activity) + " (" + current + ")";
                if (latest == null || !latest.has("versionCode")) {
                    dialog.setMessage(version + "\n\nCould not check for updates. Try again later.");
                } else if (latest.optLong("versionCode") > current) {
                    dialog.setMessage(version + "\nLatest: " + latest.optString("versionName")
                            + " (" + latest.optLong("versionCode") + ")");
                    // The button opens the feed's apkUrl with ACTION_VIEW and leaves the download
                    // to whatever handles that link.
                    dialog.setPositiveButton("Install", (d, which) -> activity.startActivity(
                            new Intent(Intent.ACTION_VIEW, Uri.parse(latest.optString("apkUrl")))));
                } else {
                    dialog.setMessage(version + "\n\nVOLTEX TV is up to date.");
                }
                dialog.show();
            });
        }, "VoltexUpdateCheck").start();
    }

    private static String versionName(BaseActivity activity) {
        try {
            return activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
        } catch (Exception e) {
            // A failed package lookup shows "?" in place of the version name, so the dialog still
            // opens.
            return "?";
        }
    }
}
