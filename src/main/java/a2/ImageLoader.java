/*
 * Each load checks the memory cache first, then fetches on one of three worker threads and hands
 * the bitmap back to the main thread. The cache and the per-view wanted URL are both updated
 * there, and WANTED is only read and written on that thread, so it needs no locking.
 */
package a2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads images off the main thread into views, with a small memory cache. Each view remembers the
 * one URL it waits for, so a view cleared or given another URL meanwhile keeps no stale image.
 * Views are only touched on the main thread.
 */
public final class ImageLoader {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final ExecutorService WORKERS = Executors.newFixedThreadPool(3);
    /**
     * The cache is bounded by 8 MiB of bitmap bytes; a 1000×1500 bitmap at four bytes per pixel
     * counts 6,000,000 bytes, so only one of that size fits.
     */
    private static final LruCache<String, Bitmap> CACHE = new LruCache<String, Bitmap>(8 << 20) {
        @Override protected int sizeOf(String url, Bitmap bitmap) {
            return bitmap.getByteCount();
        }
    };
    /**
     * Weak keys let a discarded view drop out of the map without an explicit clear.
     */
    private static final WeakHashMap<ImageView, String> WANTED = new WeakHashMap<>();

    /**
     * keep shows the view's current image until the new one arrives instead of clearing it;
     * fresh skips the memory cache. key names the item in the log.
     */
    public static void load(Context context, String url, ImageView view, boolean keep, String key,
                            boolean fresh) {
        // When keep is false the old image goes at once, so a recycled view never shows the
        // previous item while it waits.
        if (!keep) view.setImageDrawable(null);
        if (url == null || url.isEmpty()) {
            clear(view);
            return;
        }
        Bitmap cached = fresh ? null : CACHE.get(url);
        if (cached != null) {
            clear(view);
            view.setImageBitmap(cached);
            return;
        }
        // Recording the URL before the task starts is what lets the main-thread callback tell
        // whether the view still wants this result.
        WANTED.put(view, url);
        WORKERS.execute(() -> {
            Bitmap bitmap = null;
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setConnectTimeout(10_000);
                connection.setReadTimeout(15_000);
                try (InputStream input = connection.getInputStream()) {
                    bitmap = BitmapFactory.decodeStream(input);
                } finally {
                    connection.disconnect();
                }
            } catch (Exception e) {
                Log.w("ImageLoader", "No image for " + key, e);
            }
            Bitmap result = bitmap;
            MAIN.post(() -> {
                // The bitmap is cached even when the view has moved on, so a later request for the
                // same URL is served from memory.
                if (result != null) CACHE.put(url, result);
                if (!url.equals(WANTED.get(view))) return;
                WANTED.remove(view);
                if (result != null) view.setImageBitmap(result);
            });
        });
    }

    // Forgets what the view waits for, so a load still running leaves it alone.
    public static void clear(ImageView view) {
        WANTED.remove(view);
    }
}
