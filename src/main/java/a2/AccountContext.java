/*
 * Wraps a context with an account id, so per-account preference lookups read that account instead
 * of the current launcher slot's.
 */
package a2;

import android.content.Context;
import android.content.ContextWrapper;

// A context that names one provider account; Playlists.prefs reads that account's preferences through it.
public final class AccountContext extends ContextWrapper {
    public final String id;

    public AccountContext(Context base, String id) {
        super(base);
        this.id = id == null ? "" : id;
    }
}
