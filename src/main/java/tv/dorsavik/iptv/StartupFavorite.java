/*
 * Posts one delayed task per schedule call, with the home activity as its token. cancel can then
 * remove every pending task for that activity before it fires.
 */
package tv.dorsavik.iptv;

import a2.ChannelItem;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

// A few seconds after a launch, the first favorite live channel starts full screen.
public final class StartupFavorite {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    /**
     * The delay is in milliseconds, so 4 seconds after schedule is called.
     */
    static final long DELAY = 4_000L;

    static void schedule(HomeActivity home) {
        // The time is on the uptimeMillis clock, which postAtTime expects. That clock does not
        // advance during deep sleep.
        MAIN.postAtTime(() -> {
            // The activity may have closed during the wait, and then nothing is played.
            if (home.isFinishing() || home.isDestroyed()) return;
            // The loop plays only the first live favorite and returns. With no live favorites
            // nothing starts.
            for (ChannelItem item : Favorites.list(home, "live")) {
                home.playFullScreen(item);
                return;
            }
        }, home, SystemClock.uptimeMillis() + DELAY);
    }

    // Called on every key press: the user has taken over, so nothing starts by itself.
    public static void cancel(HomeActivity home) {
        MAIN.removeCallbacksAndMessages(home);
    }
}
