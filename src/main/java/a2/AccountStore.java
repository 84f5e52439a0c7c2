/*
 * Resolves the current launcher slot to its account id, then loads that account's saved login
 * through an AccountContext.
 */
package a2;

import android.content.Context;

import org.json.JSONObject;

public final class AccountStore {
    // The saved login of the account that the current launcher slot points at, or null.
    public static JSONObject active(Context c) {
        return PlaylistLogin.login(new AccountContext(c.getApplicationContext(),
                Playlists.accountId(c, LauncherSlots.current(c))));
    }
}
