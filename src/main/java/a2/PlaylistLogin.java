/*
 * Reads an account's stored login as JSON, and signs in by asking the provider's player API
 * whether the credentials are accepted, then records the account against launcher slots and saves
 * its details. The slot update must come before saving, because when c is a plain context the
 * preference files are chosen by the current slot's account id.
 */
package a2;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

// Signs in to a provider and keeps each account's login.
public final class PlaylistLogin {
    // The login saved for the account that the context names, or null.
    public static JSONObject login(Context account) {
        String login = Playlists.prefs(account, "dorsavik_secure_account").getString("login", null);
        try {
            // Stored text that is not valid JSON reads as no login, the same as a missing one.
            return login == null ? null : new JSONObject(login);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Signs in with the profile (name, server, username, password); a wrong login throws before
     * anything changes. Then points every slot, or only the current one, at id and saves the
     * login, the name and the provider's expiry date for it.
     */
    public void signIn(Context c, String id, JSONObject profile, boolean activateAll) throws Exception {
        if (profile.optString("server").trim().isEmpty())
            throw new IllegalArgumentException("Enter the server address");
        JSONObject user = new JSONObject(Playlists.get(Playlists.api(profile).build().toString()))
                .optJSONObject("user_info");
        // Only an auth value of exactly 1 counts as signed in; a reply without user_info is
        // rejected too.
        if (user == null || user.optInt("auth") != 1)
            throw new SecurityException("Wrong username or password");
        if (activateAll) {
            for (LauncherSlot slot : LauncherSlots.all(c)) Playlists.setAccountId(c, slot.key, id);
        } else {
            Playlists.setAccountId(c, LauncherSlots.current(c), id);
        }
        // exp_date is in seconds. A value of 0 or a missing field saves an empty expiry, and any
        // positive value is multiplied by 1000 and formatted as year-month-day.
        long expires = user.optLong("exp_date", 0L);
        String name = profile.optString("name").trim();
        if (!Playlists.prefs(c, "dorsavik_secure_account").edit()
                .putString("login", profile.toString()).commit()
                || !Playlists.prefs(c, "nabawy_account").edit()
                .putString("name", name.isEmpty() ? "Playlist" : name)
                .putString("expiry", expires <= 0L ? ""
                        : new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(expires * 1000L)))
                .commit())
            throw new IllegalStateException("Could not save the playlist");
    }
}
