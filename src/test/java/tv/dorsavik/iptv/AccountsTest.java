/*
 * Robolectric tests, run under a television qualifier, of signing in to playlist accounts and
 * managing several of them. Each test starts a local provider server through Support and caches a
 * plan, then drives the sign-in, home and settings screens by finding views by their text.
 * Assertions read the stored state directly through AccountStore, Playlists, LauncherSlots and
 * AdditionalAccount. The server is stopped after every test.
 */
package tv.dorsavik.iptv;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import a2.AccountContext;
import a2.AccountStore;
import a2.LauncherSlots;
import a2.PlaylistLogin;
import a2.Playlists;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.util.List;
import java.util.function.Supplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "television")
public class AccountsTest {
    private HttpServer server;
    private String url;
    private final Context c = Support.app();

    @Before public void start() throws Exception {
        server = Support.provider(0);
        url = Support.url(server);
        // A lifetime plan with expiry 0 passes the launch gate, as ActivationGateTest's rules
        // show, so Support.launch reaches sign-in or home.
        Support.cachedPlan("lifetime", 0);
    }

    @After public void stop() {
        server.stop(0);
    }

    // Types the first fields (name, server, username, password), presses the button, returns the message.
    private static String submit(Activity signIn, String button, String... fields) throws Exception {
        // Relies on the card layout: the fields are children 1 to 4 after child 0, and the message
        // is child 5. Passing fewer values leaves the later fields as they were, which lets the
        // edit test change only the name.
        View submit = Support.find(signIn.getWindow().getDecorView(), button);
        ViewGroup card = (ViewGroup) submit.getParent();
        for (int i = 0; i < fields.length; i++) ((EditText) card.getChildAt(i + 1)).setText(fields[i]);
        submit.performClick();
        // Waits until the button is enabled again, which the test takes as the end of the attempt,
        // before reading the message.
        Support.waitFor(submit::isEnabled);
        return ((TextView) card.getChildAt(5)).getText().toString();
    }

    /**
     * Looks for the button only inside the labelled row's parent, so the Switch, Edit or Remove
     * button of another row is never picked.
     */
    private static View row(View root, String name, String button) {
        return Support.find((View) Support.find(root, name).getParent(), button);
    }

    /**
     * Builds the edit intent's activity without lifecycle setup and calls AdditionalAccount.save
     * directly, so its exceptions reach assertThrows instead of being shown on screen.
     */
    private void edit(String id, JSONObject profile) throws Exception {
        Intent intent = new Intent(c, SignInActivity.class).putExtra("add_provider_account", true)
                .putExtra("edit_provider_id", id);
        AdditionalAccount.save(new PlaylistLogin(), Robolectric.buildActivity(SignInActivity.class, intent).get(),
                id, profile, true);
    }

    /**
     * A first sign-in must open home, make the new login active and store the typed name and the
     * provider's expiry under the nabawy_account prefs.
     */
    @Test public void firstSignInSavesTheAccountAndOpensHome() throws Exception {
        Activity signIn = Support.launch();
        submit(signIn, "Sign in", "Home", url, "demo", "demo123");
        assertEquals(HomeActivity.class.getName(),
                shadowOf(signIn).getNextStartedActivity().getComponent().getClassName());
        assertEquals("demo", AccountStore.active(c).getString("username"));
        assertEquals("Home", Playlists.prefs(c, "nabawy_account").getString("name", null));
        assertEquals("2027-01-01", Playlists.prefs(c, "nabawy_account").getString("expiry", null));
    }

    /**
     * Both a wrong password and an empty server must fail on the same screen and leave no active
     * account and no launcher slot entries.
     */
    @Test public void wrongPasswordOrEmptyServerShowsAnErrorAndSavesNothing() throws Exception {
        Activity signIn = Support.launch();
        assertTrue(submit(signIn, "Sign in", "Home", url, "demo", "wrong").startsWith("Could not sign in"));
        assertTrue(submit(signIn, "Sign in", "Home", "", "demo", "demo123").startsWith("Could not sign in"));
        assertFalse(signIn.isFinishing());
        assertNull(AccountStore.active(c));
        assertTrue(c.getSharedPreferences("voltex_launcher_slots", 0).getAll().isEmpty());
    }

    /**
     * Adding from home must finish the extra sign-in screen and make the new login active. The
     * account list must then hold both the first id and the id now in the current launcher slot.
     */
    @Test public void addPlaylistAddsASecondActiveAccount() throws Exception {
        String first = Support.signIn(url, "demo", "demo123", "Home");
        Activity home = Support.launch();
        Support.find(home.getWindow().getDecorView(), "+  Add playlist").performClick();
        Intent add = shadowOf(home).getNextStartedActivity();
        assertTrue(add.getBooleanExtra("add_provider_account", false));
        Activity signIn = Support.start(add);
        submit(signIn, "Sign in", "Sport", url, "second", "pass2");
        assertTrue(signIn.isFinishing());
        assertEquals("second", AccountStore.active(c).getString("username"));
        assertTrue(AdditionalAccount.accounts(c).containsAll(List.of(first, Playlists.accountId(c, LauncherSlots.current(c)))));
    }

    /**
     * The active account is marked by the "  ✓ Active" suffix on its label. Switch moves the
     * marker, and Edit opens a prefilled sign-in where only the name is changed.
     */
    @Test public void settingsSwitchesEditsAndRemovesAccounts() throws Exception {
        String first = Support.signIn(url, "demo", "demo123", "Home");
        AdditionalAccount.connect(c, first);
        Support.signIn(url, "second", "pass2", "Sport");
        Activity home = Support.launch();
        Support.find(home.getWindow().getDecorView(), "⚙  Settings").performClick();
        ActivityController<SettingsActivity> settings = Robolectric.buildActivity(
                SettingsActivity.class, shadowOf(home).getNextStartedActivity()).setup();
        View list = settings.get().getWindow().getDecorView();
        assertTrue(Support.texts(list).containsAll(List.of("Home", "Sport  ✓ Active")));
        row(list, "Home", "Switch").performClick();
        assertTrue(Support.texts(list).containsAll(List.of("Home  ✓ Active", "Sport")));

        row(list, "Sport", "Edit").performClick();
        Activity edit = Support.start(shadowOf(settings.get()).getNextStartedActivity());
        assertTrue(Support.texts(edit.getWindow().getDecorView()).containsAll(List.of("Sport", url, "second")));
        submit(edit, "Save", "Sport HD");
        assertTrue(edit.isFinishing());
        // Pausing and resuming settings rebuilds the list, so the renamed account shows up.
        settings.pause().resume();
        assertTrue(Support.texts(list).containsAll(List.of("Home  ✓ Active", "Sport HD")));

        row(list, "Sport HD", "Remove").performClick();
        assertEquals(List.of(first), AdditionalAccount.accounts(c));
        // Removing the last, active account sends the user back to sign-in and clears the active
        // login.
        row(list, "Home  ✓ Active", "Remove").performClick();
        assertEquals(SignInActivity.class.getName(),
                shadowOf(settings.get()).getNextStartedActivity().getComponent().getClassName());
        assertNull(AccountStore.active(c));
    }

    /**
     * Registers a second launcher activity so that LauncherSlots.all has at least two slots. The
     * supplier joins the account ids of the current and the second slot, such as "a|".
     */
    @Test public void signInPointsTheCurrentOrEverySlotAndAWrongLoginChangesNothing() throws Exception {
        ComponentName other = new ComponentName(c, "tv.dorsavik.iptv.OtherLauncher");
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(c.getPackageManager()).addActivityIfNotPresent(other);
        shadowOf(c.getPackageManager()).addIntentFilterForActivity(other, launcher);
        String current = LauncherSlots.current(c), second = LauncherSlots.all(c).get(1).key;
        Supplier<String> slots = () -> Playlists.accountId(c, current) + "|" + Playlists.accountId(c, second);
        JSONObject demo = new JSONObject().put("server", url).put("username", "demo").put("password", "demo123");

        // With false, only the current slot points to "a", which gives "a|". An account saved with
        // no name reads back as "Playlist".
        new PlaylistLogin().signIn(c, "a", demo, false);
        assertEquals("a|", slots.get());
        assertEquals("Playlist", AdditionalAccount.name(c, "a"));
        // With true, every slot is pointed at "b", which gives "b|b".
        new PlaylistLogin().signIn(c, "b", demo, true);
        assertEquals("b|b", slots.get());
        JSONObject wrong = new JSONObject(demo.toString()).put("password", "wrong");
        // A refused login throws SecurityException, leaves both slots on "b" and stores no login
        // for "x".
        assertThrows(SecurityException.class, () -> new PlaylistLogin().signIn(c, "x", wrong, true));
        assertEquals("b|b", slots.get());
        assertNull(PlaylistLogin.login(new AccountContext(c, "x")));
    }

    @Test public void accountErrorPathsKeepTheAccounts() throws Exception {
        // The name read back is not the one typed; the assertion pins the stored form.
        String first = Support.signIn(url, "demo", "demo123", "Dorsavik Home");
        assertEquals("VOLTEX TV Home", AdditionalAccount.name(c, first));
        AdditionalAccount.connect(c, first);
        String second = Support.signIn(url, "second", "pass2", "Sport");
        assertThrows(IllegalArgumentException.class, () -> AdditionalAccount.connect(c, "gone"));
        assertThrows(IllegalArgumentException.class, () -> AdditionalAccount.remove(c, "gone"));
        JSONObject profile = new JSONObject().put("name", "X").put("server", url).put("username", "demo");
        // profile is one mutable object; each put runs before its lambda, so the second edit sees
        // the password "demo123".
        assertThrows(SecurityException.class, () -> edit(first, profile.put("password", "wrong")));
        assertThrows(IllegalArgumentException.class, () -> edit("gone", profile.put("password", "demo123")));
        // After every failed call, the current slot still holds the second account, the name is
        // unchanged and both accounts remain.
        assertEquals(second, Playlists.accountId(c, LauncherSlots.current(c)));
        assertEquals("VOLTEX TV Home", AdditionalAccount.name(c, first));
        assertNull(PlaylistLogin.login(new AccountContext(c, "gone")));
        assertEquals(2, AdditionalAccount.accounts(c).size());
    }
}
