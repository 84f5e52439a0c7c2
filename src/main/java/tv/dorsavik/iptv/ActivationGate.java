/*
 * Decides at launch whether the app may continue, and keeps rechecking while it runs. start
 * records whether an earlier install exists, then reads the cached plan for offline access. If
 * that allows entry, it launches at once and starts a five-minute monitor. Otherwise it builds a
 * full-screen gate and runs checks on one worker thread, posting the results back to the main
 * looper. save persists each server answer so later offline decisions use it. When the monitor
 * sees access lost, it reopens LauncherActivity in a cleared task. gateVisible, MONITOR and WORKER
 * are shared process-wide.
 */
package tv.dorsavik.iptv;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public final class ActivationGate {
    private static final String ENDPOINT =
        "https://activation.example/activation/device-api.php";
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    /**
     * A single worker thread runs both gate checks and monitor ticks, so they never overlap and
     * run in submission order.
     */
    private static final ScheduledExecutorService WORKER =
        Executors.newSingleThreadScheduledExecutor();
    /**
     * Lets startMonitor create the repeating schedule only once per process, whichever launch path
     * calls it first.
     */
    private static final AtomicBoolean MONITOR = new AtomicBoolean();
    /**
     * True while the gate is shown or being opened. showGateWhenReady checks it so repeated
     * monitor failures don't stack launcher activities.
     */
    private static volatile boolean gateVisible;

    private ActivationGate() {}

    private static SharedPreferences state(Context context) {
        return context.getSharedPreferences("activation_live", Context.MODE_PRIVATE);
    }

    private static String devicePrefs(Context context) {
        return "voltex_device_upload";
    }

    /**
     * Permanent plans always pass. Timed plans pass while the stored expiry, in Unix seconds, is
     * later than now; for example "annual" with now+60 passes until that minute ends. With no plan
     * stored, only an install flagged existing_unverified passes.
     */
    private static boolean offlineAccess(Context context) {
        SharedPreferences prefs = state(context);
        String plan = prefs.getString("plan", "");
        if ("lifetime".equals(plan) || "grandfathered".equals(plan)) return true;
        if ("trial".equals(plan) || "annual".equals(plan))
            return prefs.getLong("expires", 0L) > System.currentTimeMillis() / 1000L;
        return prefs.getBoolean("existing_unverified", false);
    }

    /**
     * The "initialized" key makes this run once per data set. An install whose device prefs
     * already hold an "id" is flagged existing_unverified, which grants offline access until the
     * first saved server answer clears the flag. commit writes the flag synchronously before
     * offlineAccess reads it.
     */
    public static synchronized void detectInstallation(Context context) {
        SharedPreferences prefs = state(context);
        if (prefs.contains("initialized")) return;
        boolean existing = context.getSharedPreferences(devicePrefs(context), Context.MODE_PRIVATE)
            .contains("id");
        prefs.edit().putBoolean("initialized", true)
            .putBoolean("existing_unverified", existing).commit();
    }

    /**
     * Every saved server answer clears existing_unverified. The plan and expiry are kept when the
     * answer is active, or when it is a timed plan with a positive expiry even though inactive,
     * such as an ended trial. Otherwise both are cleared so offlineAccess denies. A failed commit
     * throws so the gate can report a storage problem.
     */
    private static void save(Context context, ActivationClient.Status status) {
        SharedPreferences.Editor editor = state(context).edit()
            .putBoolean("existing_unverified", false);
        if (status.active || (("trial".equals(status.plan) || "annual".equals(status.plan))
                && status.expires > 0L)) {
            editor.putString("plan", status.plan).putLong("expires", status.expires);
        } else {
            editor.putString("plan", "").putLong("expires", 0L);
        }
        if (!editor.commit()) throw new IllegalStateException("Could not save activation state");
    }

    /**
     * Must run on the main thread, since it builds views and calls setContentView. gateVisible is
     * set first so a monitor tick cannot relaunch the launcher during this call.
     */
    public static void start(LauncherActivity activity) {
        gateVisible = true;
        detectInstallation(activity);

        StartupTrial.prepare(activity);

        if (offlineAccess(activity)) {
            gateVisible = false;
            startMonitor(activity.getApplicationContext());
            activity.continueLaunch();
            return;
        }

        // The card is 520dp wide, capped at the screen width minus padding on both sides; at
        // density 2 on a 1920px screen, padding is 44 and the width is min(1040, 1832) = 1040.
        float density = activity.getResources().getDisplayMetrics().density;
        int padding = Math.round(22 * density);
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        root.setPadding(padding, padding, padding, padding);
        root.setBackgroundColor(0xFF071321);

        LinearLayout card = new LinearLayout(activity);
        card.setOrientation(LinearLayout.VERTICAL);
        card.setGravity(Gravity.CENTER);
        card.setPadding(padding, padding, padding, padding);
        GradientDrawable cardBackground = new GradientDrawable();
        cardBackground.setColor(0xFF10263B);
        cardBackground.setCornerRadius(14 * density);
        cardBackground.setStroke(Math.max(1, Math.round(density)), 0xFF327EC6);
        card.setBackground(cardBackground);
        // Hidden until a check result needs to be shown.
        card.setVisibility(View.INVISIBLE);
        root.addView(card, new LinearLayout.LayoutParams(
            Math.min(Math.round(520 * density),
                activity.getResources().getDisplayMetrics().widthPixels - padding * 2),
            LinearLayout.LayoutParams.WRAP_CONTENT));

        TextView title = new TextView(activity);
        title.setText("VOLTEX TV");
        title.setTextSize(23);
        title.setTypeface(null, android.graphics.Typeface.BOLD);
        title.setTextColor(Color.WHITE);
        title.setGravity(Gravity.CENTER);
        card.addView(title);

        TextView message = new TextView(activity);
        message.setText("Checking activation…");
        message.setTextColor(Color.WHITE);
        message.setTextSize(16);
        message.setGravity(Gravity.CENTER);
        message.setPadding(0, padding, 0, padding);
        card.addView(message);

        TextView deviceId = new TextView(activity);
        deviceId.setText("Device ID: " + RemotePlaylist.id(activity));
        deviceId.setTextColor(0xFFD2D7DE);
        deviceId.setGravity(Gravity.CENTER);
        deviceId.setTextSize(13);
        card.addView(deviceId);

        Button retry = new Button(activity);
        retry.setText("Check activation");
        retry.setAllCaps(false);
        retry.setTextColor(Color.WHITE);
        // The button stays disabled until the first check finishes, so it cannot start a second
        // check early.
        retry.setEnabled(false);
        GradientDrawable buttonBackground = new GradientDrawable();
        buttonBackground.setColor(0xFF327EC6);
        buttonBackground.setCornerRadius(8 * density);
        retry.setBackground(buttonBackground);
        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            Math.round(48 * density));
        buttonParams.topMargin = padding;
        card.addView(retry, buttonParams);

        activity.setContentView(root);

        // checking stops retry clicks and the timer from starting overlapping checks; launched
        // makes continueLaunch happen at most once.
        AtomicBoolean checking = new AtomicBoolean();
        AtomicBoolean launched = new AtomicBoolean();
        Runnable check = new Runnable() {
            @Override public void run() {
                // The runnable re-posts itself, so these guards end the loop once the activity is
                // gone or the app has launched.
                if (activity.isFinishing() || activity.isDestroyed() || launched.get()) return;
                if (!checking.compareAndSet(false, true)) return;
                retry.setEnabled(false);
                message.setText("Checking activation…");
                WORKER.execute(() -> {
                    ActivationClient.Status result = null;
                    try {
                        result = ActivationClient.check(activity.getApplicationContext(),
                            ENDPOINT);
                    } catch (Exception ignored) {
                    }
                    ActivationClient.Status safeResult = result;
                    MAIN.post(() -> {
                        // The flag is cleared before the guards, so a later retry can start even
                        // if this result is discarded.
                        checking.set(false);
                        if (activity.isFinishing() || activity.isDestroyed() || launched.get()) return;
                        boolean active;
                        boolean saveFailed = false;
                        if (safeResult != null) {
                            try {
                                // The server's answer is saved before deciding, so an inactive
                                // reply revokes cached access rather than being overridden by it.
                                save(activity, safeResult);
                                active = safeResult.active;
                            } catch (Exception ignored) {
                                saveFailed = true;
                                active = false;
                            }
                        } else {
                            // Without a server answer, cached state decides, so a valid stored
                            // plan still launches offline.
                            active = offlineAccess(activity);
                        }
                        if (active && launched.compareAndSet(false, true)) {
                            gateVisible = false;
                            startMonitor(activity.getApplicationContext());
                            activity.continueLaunch();
                            return;
                        }
                        // Let the expiry screen take over when it applies.
                        if (!saveFailed && ExpiryScreen.showIfExpired(activity, safeResult, retry)) {
                            return;
                        }
                        // A save failure takes precedence, then a missing server answer; otherwise
                        // the server reported the device inactive.
                        String statusMessage = saveFailed
                            ? "Cannot save activation. Free some storage and try again."
                            : safeResult == null
                                ? "Cannot check activation. Check your internet connection and try again."
                                : "Your trial or subscription has ended. Please contact your provider to activate this TV.";
                        ((View) message.getParent()).setVisibility(View.VISIBLE);
                        message.setText(statusMessage);
                        retry.setEnabled(true);
                        retry.requestFocus();
                        // Re-posts this same runnable, so the gate rechecks every 15 seconds while
                        // shown. A click in between runs at once, and an overlap is dropped by the
                        // checking flag.
                        MAIN.postDelayed(this, 15_000L);
                    });
                });
            }
        };
        retry.setOnClickListener(view -> check.run());
        // Posting defers the first check to a later main-looper turn, after start has returned and
        // the content view is set.
        MAIN.postDelayed(check, 0L);
    }

    /**
     * The first tick runs immediately, then each tick starts 5 minutes after the previous one
     * ends. Each tick starts from cached access and replaces it with the server's answer only when
     * both check and save succeed, so errors keep the cached decision. The application context
     * lets ticks outlive any activity.
     */
    private static void startMonitor(Context context) {
        if (!MONITOR.compareAndSet(false, true)) return;
        WORKER.scheduleWithFixedDelay(() -> {
            boolean active = offlineAccess(context);
            try {
                ActivationClient.Status status = ActivationClient.check(context, ENDPOINT);
                save(context, status);
                active = status.active;
            } catch (Exception ignored) {
            }
            if (active) return;
            // Access is lost, so the gate is shown from the main thread, which owns gateVisible
            // and activity launches.
            MAIN.post(() -> showGateWhenReady(20));
        }, 0L, 5L, TimeUnit.MINUTES);
    }

    /**
     * While there is no usable activity or the launcher is already in front, retries every 500 ms,
     * up to 20 more times (about 10 seconds), then gives up until the next monitor tick.
     */
    private static void showGateWhenReady(int retriesLeft) {
        if (gateVisible) return;
        Activity current = (Activity) NabawyApplication.a.get();
        if (current == null || current.isFinishing() || current.isDestroyed()
                || current instanceof LauncherActivity) {
            if (retriesLeft > 0) MAIN.postDelayed(() -> showGateWhenReady(retriesLeft - 1), 500L);
            return;
        }
        // Set before starting the launcher so later ticks don't open another; start's launch paths
        // clear it again.
        gateVisible = true;
        // NEW_TASK with CLEAR_TASK replaces the whole task with a fresh LauncherActivity, so back
        // navigation cannot return to the previous screens.
        current.startActivity(new Intent(current, LauncherActivity.class)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
    }
}
