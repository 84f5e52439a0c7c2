/*
 * Stores favorites as one JSON array string per account, each entry holding an item's type, id,
 * name, logo, URL and adult flag. Every call rereads the stored text, and a toggle writes the
 * whole array back with commit, so the stored array is always the source of truth.
 */
package tv.dorsavik.iptv;

import a2.ChannelItem;
import a2.Playlists;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

// The items the user marked, kept per account as JSON in the favorites preferences.
public final class Favorites {
    private static JSONArray read(Context context) {
        try {
            return new JSONArray(Playlists.prefs(context, "favorites").getString("items", "[]"));
        } catch (Exception e) {
            // Unreadable stored text reads as an empty list, and the next toggle then overwrites
            // it.
            return new JSONArray();
        }
    }

    /**
     * An item is identified by its type and id together, so a movie and a channel sharing an id
     * stay separate.
     */
    private static int find(JSONArray items, String type, String id) {
        for (int i = 0; i < items.length(); i++) {
            JSONObject o = items.optJSONObject(i);
            if (o != null && o.optString("type").equals(type) && o.optString("id").equals(id)) return i;
        }
        return -1;
    }

    public static boolean contains(Context context, String type, String id) {
        return find(read(context), type, id) >= 0;
    }

    // Marks the item, or unmarks it when it was marked; returns whether it is marked now.
    public static boolean toggle(Context context, ChannelItem item) throws Exception {
        JSONArray items = read(context);
        int at = find(items, item.type, item.id);
        // Present items are removed and absent ones appended; org.json drops a key whose value is
        // null, so a null url or logoUrl is not stored.
        if (at >= 0) items.remove(at);
        else items.put(new JSONObject().put("type", item.type).put("id", item.id).put("name", item.name)
                .put("logoUrl", item.logoUrl).put("url", item.url).put("adult", item.adult));
        SharedPreferences prefs = Playlists.prefs(context, "favorites");
        if (!prefs.edit().putString("items", items.toString()).commit())
            throw new IllegalStateException("Could not save favorites");
        // at is -1 when the item was absent, so a negative index means it was just added.
        return at < 0;
    }

    // The marked items of one type, or of all types for null, in the order they were marked.
    public static ArrayList<ChannelItem> list(Context context, String type) {
        JSONArray items = read(context);
        ArrayList<ChannelItem> out = new ArrayList<>();
        for (int i = 0; i < items.length(); i++) {
            JSONObject o = items.optJSONObject(i);
            if (o == null || (type != null && !type.equals(o.optString("type")))) continue;
            ChannelItem item = new ChannelItem();
            item.type = o.optString("type");
            item.id = o.optString("id");
            item.name = o.optString("name");
            item.logoUrl = o.optString("logoUrl", "");
            // The has check maps a URL that was never stored back to null, matching the item it
            // came from.
            item.url = o.has("url") ? o.optString("url") : null;
            item.adult = o.optBoolean("adult");
            out.add(item);
        }
        return out;
    }
}
