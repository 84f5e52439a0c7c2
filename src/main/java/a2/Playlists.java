/*
 * Keeps a slot-to-account map in one preference file, opens per-account preference files by
 * suffixing the account id, and talks to the provider's player API over HTTP GET. Catalog calls
 * read the active login, build the API URL from it, fetch and parse a JSON array, then filter and
 * page it into ChannelItem objects.
 */
package a2;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

// Launcher slots, per-account preferences and the provider's catalog.
public final class Playlists {
    private static SharedPreferences slots(Context c) {
        return c.getSharedPreferences("voltex_launcher_slots", Context.MODE_PRIVATE);
    }

    // The account id that the slot points at, or "" when none.
    public static String accountId(Context c, String slot) {
        return slots(c).getString(slot, "");
    }

    public static void setAccountId(Context c, String slot, String id) {
        // commit writes synchronously and reports failure, which is turned into an exception here.
        if (!slots(c).edit().putString(slot, id).commit())
            throw new IllegalStateException("Could not save the launcher slot");
    }

    // The preferences `name` of the account that c names (an AccountContext), else of the current
    // slot's account.
    public static SharedPreferences prefs(Context c, String name) {
        String id = c instanceof AccountContext ? ((AccountContext) c).id
                : accountId(c, LauncherSlots.current(c));
        // Each account gets its own file: name favorites with account a1 opens favorites_a1.
        return c.getSharedPreferences(name + "_" + id, Context.MODE_PRIVATE);
    }

    // The login's server address without trailing slashes.
    static String server(JSONObject login) {
        String server = login.optString("server").trim();
        while (server.endsWith("/")) server = server.substring(0, server.length() - 1);
        return server;
    }

    // The provider's player API, signed in with the login.
    static Uri.Builder api(JSONObject login) {
        return Uri.parse(server(login) + "/player_api.php").buildUpon()
                .appendQueryParameter("username", login.optString("username"))
                .appendQueryParameter("password", login.optString("password"));
    }

    // The body of a GET that answers 200.
    public static String get(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(10_000);
            connection.setReadTimeout(15_000);
            // Any status other than 200 throws an IOException carrying the code, before any body
            // is read.
            if (connection.getResponseCode() != 200)
                throw new IOException("The server answered " + connection.getResponseCode());
            try (InputStream input = connection.getInputStream();
                 ByteArrayOutputStream output = new ByteArrayOutputStream()) {
                // The body is copied in 8 KiB chunks and decoded as UTF-8 only once complete, so
                // multi-byte characters split across chunks stay intact.
                byte[] chunk = new byte[8192];
                int count;
                while ((count = input.read(chunk)) != -1) output.write(chunk, 0, count);
                return output.toString("UTF-8");
            }
        } finally {
            // The connection is released on every path, including the throw for a bad status.
            connection.disconnect();
        }
    }

    /**
     * Items of one type ("live", "vod" or "series") from the active account's provider. An empty
     * category or search means all; the search matches names case-insensitively. Network and
     * format errors throw.
     */
    public static ArrayList<ChannelItem> items(Context c, String type, String category, String search,
                                           int limit, int offset) throws Exception {
        JSONObject login = PlaylistLogin.login(c);
        if (login == null) throw new IllegalStateException("No active playlist");
        // Any type other than live or vod falls through to the series action.
        String action = "live".equals(type) ? "get_live_streams"
                : "vod".equals(type) ? "get_vod_streams" : "get_series";
        Uri.Builder url = api(login).appendQueryParameter("action", action);
        if (!category.isEmpty()) url.appendQueryParameter("category_id", category);
        JSONArray array = new JSONArray(get(url.build().toString()));
        String needle = search.toLowerCase(Locale.ROOT);
        // Live stream URLs take the form server/live/username/password/id.ts, with username and
        // password URL-encoded into the path.
        String base = server(login) + "/live/" + Uri.encode(login.optString("username")) + "/"
                + Uri.encode(login.optString("password")) + "/";
        ArrayList<ChannelItem> items = new ArrayList<>();
        int skipped = 0;
        // The loop ends once limit items are collected, so later entries are never parsed.
        for (int i = 0; i < array.length() && items.size() < limit; i++) {
            JSONObject o = array.getJSONObject(i);
            ChannelItem item = new ChannelItem();
            item.type = type;
            // getString throws on a missing id or name, so one malformed entry fails the whole
            // call.
            item.id = o.getString("series".equals(type) ? "series_id" : "stream_id");
            item.name = o.getString("name");
            if (!item.name.toLowerCase(Locale.ROOT).contains(needle)) continue;
            // offset counts only entries that passed the search: with offset 2 and limit 3, the
            // first two matches are skipped and the next three returned.
            if (skipped++ < offset) continue;
            item.logoUrl = o.optString("series".equals(type) ? "cover" : "stream_icon", "");
            item.url = "live".equals(type) ? base + item.id + ".ts" : null;
            // is_adult counts when it is the string "1" or a JSON true.
            item.adult = "1".equals(o.optString("is_adult")) || o.optBoolean("is_adult");
            items.add(item);
        }
        return items;
    }
}
