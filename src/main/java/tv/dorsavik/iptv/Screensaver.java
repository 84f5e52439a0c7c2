/*
 * Tracks remote-control inactivity for each home activity and, once the idle delay passes with no
 * key press, fetches movie and series posters on a background thread and shows them as a
 * fullscreen panning slideshow. The static entry points keep one Session per activity in a weak
 * map: resume replaces it, stop removes and closes it, and interaction restarts its timer. Each
 * Session posts its idle and slide runnables on a main-looper Handler, so all session state except
 * the fetch itself is touched on the UI thread. A snapshot of the last interaction time lets a
 * finished fetch detect that the user acted meanwhile and drop its result. Any key or click
 * dismisses the dialog, and dismissal restarts the idle countdown.
 */
package tv.dorsavik.iptv;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import a2.ChannelItem;
import a2.ImageLoader;
import a2.Playlists;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.WeakHashMap;

public final class Screensaver {
    /**
     * Open screensaver after 5 minutes of inactivity.
     */
    private static final long IDLE = 5 * 60 * 1000L;
    /**
     * Move to the next image after 10 seconds.
     */
    private static final long SLIDE = 10 * 1000L;
    /**
     * One session per home activity; resume and stop are the only writers, and interaction only
     * reads.
     */
    private static final WeakHashMap<HomeActivity, Session> SESSIONS = new WeakHashMap<>();

    /**
     * Resumes idle tracking and resets the timer.
     */
    public static void resume(HomeActivity activity) {
        // Start from a clean screensaver state, then wait for accumulated idle time.
        stop(activity);
        // A fresh Session is needed because close sets closed permanently, which would block every
        // later idle post on the old one.
        Session session = new Session(activity);
        SESSIONS.put(activity, session);
        session.reset();
    }

    /**
     * Ends idle tracking and closes an open screensaver.
     */
    public static void stop(HomeActivity activity) {
        // Removing before closing means later interaction calls find no session and do nothing.
        Session session = SESSIONS.remove(activity);
        if (session != null) session.close();
    }

    /**
     * Resets the timer after a remote control key press.
     */
    public static void interaction(Activity activity) {
        // Key presses in other activities are ignored here.
        if (activity instanceof HomeActivity) {
            HomeActivity home = (HomeActivity) activity;
            // The pending StartupFavorite is cancelled on every key press, even when no session
            // exists.
            StartupFavorite.cancel(home);
            Session session = SESSIONS.get(home);
            if (session != null) session.reset();
        }
    }

    /**
     * Per-activity state: the pending idle and slide runnables, the poster list and slide
     * position, and the dialog views, which are non-null only while the slideshow is shown.
     */
    private static final class Session {
        final Handler handler = new Handler(Looper.getMainLooper());
        final ArrayList<ChannelItem> images = new ArrayList<>();
        /**
         * Both runnables are stored once so removeCallbacks can match the exact instances posted
         * earlier; a new lambda per call would never be removed.
         */
        final Runnable idle = this::load;
        final Runnable next = () -> showNext();
        final HomeActivity home;
        /**
         * Uptime of the last reset; load captures it as a token so that a fetch completing after a
         * newer reset is discarded.
         */
        long lastInteraction;
        /**
         * Keeps growing across slides and across dialog openings; it is taken modulo 4 for the pan
         * direction and modulo the list size for the poster.
         */
        int index;
        boolean closed;
        Dialog dialog;
        ImageView artwork;
        TextView title;

        /**
         * Starts an inactivity session for the specified home activity.
         */
        Session(HomeActivity home) {
            this.home = home;
        }

        /**
         * Starts the inactivity timer.
         */
        void reset() {
            // Updating the timestamp invalidates any fetch in flight, even when no new timer is
            // posted below.
            lastInteraction = SystemClock.uptimeMillis();
            handler.removeCallbacks(idle);
            // No countdown runs while the slideshow is open or after close; the dismiss listener
            // calls reset again once the dialog goes away.
            if (!closed && dialog == null)
                handler.postDelayed(idle, IDLE);
        }

        /**
         * Stops idle tracking and any pending loading.
         */
        void close() {
            closed = true;
            // A null token clears the idle and next runnables and any fetch-result posts still
            // queued on this handler.
            handler.removeCallbacksAndMessages(null);
            if (dialog != null) {
                // The field is cleared before dismissing, and closed keeps the dismiss listener's
                // reset from posting a new idle timer.
                Dialog d = dialog;
                dialog = null;
                d.dismiss();
            }
        }

        /**
         * Loads movie and series posters from the server.
         */
        void load() {
            // Covers an idle post that was already running when close was called.
            if (closed)
                return;
            // A foreground player is not an inactive app screen.
            if (!home.hasWindowFocus() || "live".equals(home.fullScreenType) ||
                    home.isHomePreviewPlaying()) {
                // Waits another full idle period instead of showing over a player or an unfocused
                // window.
                reset();
                return;
            }

            // If reset runs before the fetch returns, lastInteraction no longer equals this token
            // and the result is ignored.
            long token = lastInteraction;
            new Thread(() -> {
                try {
                    ArrayList<ChannelItem> movies = Playlists.items(home,
                            "vod", "", "", 80, 0);
                    ArrayList<ChannelItem> series = Playlists.items(home,
                            "series", "", "", 80, 0);

                    ArrayList<ChannelItem> merged = new ArrayList<>();
                    // Interleaves the lists, a movie then a series at each position; e.g. movies
                    // m0, m1, m2 and series s0 give m0, s0, m1, m2 before add filters them.
                    for (int i = 0;
                            i < Math.max(movies.size(), series.size()); i++) {
                        if (i < movies.size()) add(merged, movies.get(i));
                        if (i < series.size()) add(merged, series.get(i));
                    }
                    // Items are fetched on the background thread; the dialog
                    // stays on the UI thread.
                    handler.post(() -> {
                        // Drops the result if the session closed or a key was pressed during the
                        // fetch.
                        if (closed || token != lastInteraction) return;
                        // Checked again because focus or playback may have changed while the fetch
                        // ran.
                        if (!home.hasWindowFocus() || "live".equals(home.fullScreenType) ||
                                home.isHomePreviewPlaying()) {
                            reset();
                            return;
                        }
                        images.clear();
                        images.addAll(merged);
                        // An empty list after filtering restarts the countdown instead of opening
                        // an empty slideshow.
                        if (!images.isEmpty()) open();
                        else reset();
                    });
                } catch (Exception ignored) {
                    // A failed fetch only restarts the countdown, under the same stale-token
                    // check.
                    handler.post(() -> {
                        if (!closed && token == lastInteraction) reset();
                    });
                }
            }, "VoltexScreensaver").start();
        }

        /**
         * Adds only items that have a cover and are not hidden by parental control.
         */
        void add(ArrayList<ChannelItem> target, ChannelItem item) {
            // Skips null items, items whose logoUrl is null or empty, and items
            // ParentalControl.hideOnScreensaver rejects.
            if (item != null && item.logoUrl != null && !item.logoUrl.isEmpty() &&
                    !ParentalControl
                            .hideOnScreensaver(home, item))
                target.add(item);
        }

        /**
         * Shows the fullscreen slideshow dialog.
         */
        void open() {
            // Builds the view tree in code: a full-size poster, a top-to-bottom gradient shade
            // over it, and a bottom-aligned title on top.
            dialog = new Dialog(home,
                    android.R.style.Theme_Black_NoTitleBar_Fullscreen);
            FrameLayout root = new FrameLayout(home);
            root.setBackgroundColor(0xFF07111F);
            artwork = new ImageView(home);
            artwork.setScaleType(ImageView.ScaleType.CENTER_CROP);
            root.addView(artwork, new FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT));
            View shade = new View(home);
            shade.setBackground(new GradientDrawable(
                    GradientDrawable.Orientation.TOP_BOTTOM,
                    new int[]{0x11000000, 0x11000000, 0xDD07111F}));
            root.addView(shade, new FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT));
            title = new TextView(home);
            title.setTextColor(0xFFFFFFFF);
            title.setTextSize(25);
            title.setTypeface(null, Typeface.BOLD);
            title.setShadowLayer(5, 0, 2, 0xFF000000);
            title.setPadding(48, 0, 48, 36);
            root.addView(title, new FrameLayout.LayoutParams(
                    MATCH_PARENT, WRAP_CONTENT, Gravity.BOTTOM));
            dialog.setContentView(root);
            // Returning true for both key down and key up keeps the matching key-up from reaching
            // the home screen as well.
            dialog.setOnKeyListener((d, key, event) -> {
                if (event.getAction() == KeyEvent.ACTION_DOWN) dismiss();
                return true; // The first key only closes the screensaver.
            });
            root.setOnClickListener(v -> dismiss());
            // Runs however the dialog closes: stops the pan, clears dialog so showNext stops,
            // cancels the pending slide and re-arms the idle timer unless the session is closed.
            dialog.setOnDismissListener(d -> {
                artwork.animate().cancel();
                dialog = null;
                handler.removeCallbacks(next);
                reset();
            });
            dialog.show();
            // Immersive sticky flags hide the status and navigation bars on the displayed dialog
            // window.
            if (dialog.getWindow() != null)
                dialog.getWindow().getDecorView().setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                                | View.SYSTEM_UI_FLAG_FULLSCREEN
                                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            // Shows the first slide at once; later slides come from the next runnable.
            showNext();
        }

        void dismiss() {
            if (dialog != null) dialog.dismiss();
        }

        /**
         * Shows the next image with a slow pan in one of four directions.
         */
        void showNext() {
            // A stale next post after dismissal finds dialog null and ends the chain here.
            if (dialog == null || images.isEmpty()) return;
            // Direction is read before index advances: 0 pans down, 1 left, 2 right, 3 up; e.g.
            // index 5 gives direction 1 and poster 5 modulo the list size.
            int direction = index % 4;
            ChannelItem item = images.get(index++ % images.size());
            title.setText(item.name);
            ImageLoader.load(home, item.logoUrl, artwork, false,
                    item.name, false);

            artwork.animate().cancel();
            // The 12% zoom adds 6% of margin on each side, more than the 5% pan offset, so the
            // edges stay covered.
            artwork.setScaleX(1.12f);
            artwork.setScaleY(1.12f);
            // Posted so the view has a measured width and height; the check skips the pan if the
            // slideshow closed before it ran.
            artwork.post(() -> {
                if (dialog == null || closed) return;
                float xRange = artwork.getWidth() * .05f;
                float yRange = artwork.getHeight() * .05f;
                artwork.setTranslationX(direction == 1 ? xRange :
                        direction == 2 ? -xRange : 0);
                artwork.setTranslationY(direction == 0 ? -yRange :
                        direction == 3 ? yRange : 0);
                artwork.animate()
                        .translationX(direction == 1 ? -xRange :
                                direction == 2 ? xRange : 0)
                        .translationY(direction == 0 ? yRange :
                                direction == 3 ? -yRange : 0)
                        .setDuration(SLIDE)
                        .setInterpolator(new LinearInterpolator())
                        .start();
            });
            // Each slide schedules the next after SLIDE, the same as the pan duration, and the
            // list wraps around indefinitely.
            handler.postDelayed(next, SLIDE);
        }
    }
}
