package tv.dorsavik.iptv;

import a2.AccountContext;
import a2.LauncherSlot;
import a2.LauncherSlots;
import a2.PlaylistLogin;
import a2.Playlists;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

import org.json.JSONObject;

// Keeps a registry of provider accounts on this TV and switches launcher slots
// between them.
public final class AdditionalAccount {
    private static SharedPreferences registry(Context c) {
        return c.getSharedPreferences("voltex_provider_catalog", Context.MODE_PRIVATE);
    }

    private static void remember(Context c, String id) throws Exception {
        // The set is copied because the instance returned by getStringSet must not be modified. A
        // duplicate id simply collapses.
        Set<String> ids = new LinkedHashSet<>(registry(c).getStringSet("accounts", new LinkedHashSet<>()));
        ids.add(id);
        if (!registry(c).edit().putStringSet("accounts", ids).commit())
            throw new Exception("Could not save the account list");
    }

    /**
     * The registry is merged with the id of every slot. Only ids for which PlaylistLogin.login gives
     * non-null are returned, but the merged set is written back unfiltered.
     */
    public static ArrayList<String> accounts(Context c) {
        LinkedHashSet<String> ids = new LinkedHashSet<>(
            registry(c).getStringSet("accounts", new LinkedHashSet<>()));
        for (LauncherSlot slot : LauncherSlots.all(c))
            ids.add(Playlists.accountId(c, slot.key));
        ArrayList<String> valid = new ArrayList<>();
        for (String id : ids)
            if (PlaylistLogin.login(new AccountContext(c.getApplicationContext(), id)) != null)
                valid.add(id);
        registry(c).edit().putStringSet("accounts", new LinkedHashSet<>(ids)).commit();
        return valid;
    }

    public static String name(Context c, String id) {
        SharedPreferences p = Playlists.prefs(new AccountContext(c.getApplicationContext(), id),
            "nabawy_account");
        String stored = p.getString("name", "Playlist");
        String out = stored == null || stored.trim().isEmpty() ? "Playlist" : stored;
        // "Dorsavik " is 9 characters, so "Dorsavik Home" becomes "VOLTEX TV Home".
        return out.startsWith("Dorsavik ") ? "VOLTEX TV " + out.substring(9) : out;
    }

    // Make an existing account the active one for the current slot.
    public static synchronized void connect(Context c, String id) throws Exception {
        String slot = LauncherSlots.current(c);
        String active = Playlists.accountId(c, slot);
        ArrayList<String> existing = accounts(c);
        if (!existing.contains(id))
            throw new IllegalArgumentException("Account no longer exists");
        // The previously active id is recorded before switching so it stays listed.
        if (PlaylistLogin.login(new AccountContext(c.getApplicationContext(), active)) != null) remember(c, active);
        remember(c, id);
        Playlists.setAccountId(c, slot, id);
    }

    // Saves through PlaylistLogin, registering the account when adding or editing a provider.
    public static synchronized void save(PlaylistLogin owner, Context c, String id, JSONObject profile,
                                  boolean activateAll) throws Exception {
        // A save goes straight through unless the activity's intent carries add_provider_account.
        if (!(c instanceof Activity)
                || !((Activity) c).getIntent().getBooleanExtra("add_provider_account", false)) {
            owner.signIn(c, id, profile, activateAll);
            return;
        }
        Activity setup = (Activity) c;
        String slot = LauncherSlots.current(c);
        String active = Playlists.accountId(c, slot);
        String editing = setup.getIntent().getStringExtra("edit_provider_id");
        // Keep the currently active account in the registry.
        if (PlaylistLogin.login(new AccountContext(c.getApplicationContext(), active)) != null)
            remember(c, active);
        // An edited id must already be listed. Otherwise nothing is saved.
        if (editing != null && !editing.isEmpty()) {
            if (!accounts(c).contains(editing))
                throw new IllegalArgumentException("Account no longer exists");
            remember(c, editing);
            try {
                // Switch to the edited account while saving, then restore the active one.
                Playlists.setAccountId(c, slot, editing);
                owner.signIn(c, id, profile, false);
            } finally {
                // The slot is restored even when signIn throws.
                Playlists.setAccountId(c, slot, active);
            }
        } else {
            owner.signIn(c, id, profile, true);
            // The slot's id is read after signIn runs, so the newly saved account is the one recorded.
            remember(c, Playlists.accountId(c, slot));
        }
    }

    /**
     * Returns true when the removed id was the last account. Slots pointing at it move to the
     * first remaining account before its credentials are cleared.
     */
    public static synchronized boolean remove(Context c, String id) throws Exception {
        ArrayList<String> all = accounts(c);
        if (!all.remove(id)) throw new IllegalArgumentException("Account no longer exists");
        String replacement = all.isEmpty() ? null : all.get(0);
        if (replacement != null) {
            remember(c, replacement);
            for (LauncherSlot slot : LauncherSlots.all(c))
                if (id.equals(Playlists.accountId(c, slot.key)))
                    Playlists.setAccountId(c, slot.key, replacement);
        }
        Context app = c.getApplicationContext();
        if (!Playlists.prefs(new AccountContext(app, id), "dorsavik_secure_account").edit().clear().commit())
            throw new Exception("Could not remove credentials");
        Set<String> ids = new LinkedHashSet<>(registry(c).getStringSet("accounts", new LinkedHashSet<>()));
        ids.remove(id);
        registry(c).edit().putStringSet("accounts", ids).commit();
        return replacement == null;
    }
}
