package tv.dorsavik.iptv;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import a2.PlaylistLogin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.util.ArrayList;
import java.util.TimeZone;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Shared steps of the tests: the stand-in provider, cached access, launching, waiting. */
final class Support {
    static {
        // Expiry dates are shown in the device's zone; the tests expect the provider's UTC date.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
    }

    static HttpServer provider(int port) throws Exception {
        return stubs.ProviderServer.start(port);
    }

    static String url(HttpServer server) {
        return "http://localhost:" + server.getAddress().getPort();
    }

    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Cached access, written as the activation service's answer would leave it. */
    static void cachedPlan(String plan, long expires) {
        app().getSharedPreferences("activation_live", Context.MODE_PRIVATE).edit()
                .putBoolean("initialized", true).putString("plan", plan).putLong("expires", expires).commit();
    }

    /** The stand-in provider with demo signed in as "Demo", behind cached access. */
    static HttpServer signedIn() throws Exception {
        HttpServer server = provider(0);
        cachedPlan("lifetime", 0);
        signIn(url(server), "demo", "demo123", "Demo");
        return server;
    }

    static String signIn(String server, String user, String password, String name) throws Exception {
        String id = UUID.randomUUID().toString();
        new PlaylistLogin().signIn(app(), id, new JSONObject().put("name", name).put("server", server)
                .put("username", user).put("password", password), true);
        return id;
    }

    /** Starts LauncherActivity and then the activity it hands over to. */
    static Activity launch() {
        Activity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        Intent next = shadowOf(launcher).getNextStartedActivity();
        assertTrue("the launcher handed over", next != null);
        return start(next);
    }

    @SuppressWarnings("unchecked")
    static <T extends Activity> T start(Intent intent) {
        try {
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper until the condition holds, while background threads work. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 15_000; !condition.getAsBoolean(); Thread.sleep(20)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The shown texts of a view tree, in order. */
    static ArrayList<String> texts(View view) {
        ArrayList<String> out = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) return out;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
        return out;
    }

    static View find(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) return root;
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        return null;
    }
}
