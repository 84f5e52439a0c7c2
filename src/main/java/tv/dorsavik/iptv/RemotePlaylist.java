/*
 * Returns an install-wide device id kept in private shared preferences, creating it once on first
 * use.
 */
package tv.dorsavik.iptv;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public final class RemotePlaylist {
    // The device id, made once per install; synchronized so two threads never make two ids.
    public static synchronized String id(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("voltex_device_upload", Context.MODE_PRIVATE);
        String id = prefs.getString("id", null);
        if (id == null) {
            // A random UUID without dashes has 32 hex characters. The first 16 are kept and
            // uppercased.
            id = UUID.randomUUID().toString().replace("-", "").substring(0, 16).toUpperCase();
            // commit writes synchronously, so the id is stored before the lock is released.
            prefs.edit().putString("id", id).commit();
        }
        return id;
    }
}
