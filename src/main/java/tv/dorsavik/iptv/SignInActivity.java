/*
 * Builds a sign-in card in code, in one of three modes chosen by intent extras. In edit mode the
 * fields are prefilled from the saved login. save packs the fields into a JSON profile and passes
 * it to AdditionalAccount.save on a worker thread. done then runs back on the UI thread and either
 * shows the failure or leaves, opening Home or Mobile first unless this was an added playlist.
 */
package tv.dorsavik.iptv;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import a2.AccountContext;
import a2.PlaylistLogin;
import a2.SessionStore;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.UUID;

import org.json.JSONObject;

/**
 * Signs in to a provider: the first account, another playlist (add_provider_account), or an edit
 * of a saved one (edit_provider_id), whose fields start filled in.
 */
public final class SignInActivity extends Activity {
    private EditText name;
    private EditText server;
    private EditText username;
    private EditText password;
    private Button submit;
    private TextView error;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        float density = getResources().getDisplayMetrics().density;
        int padding = Math.round(22 * density);
        // editing takes priority over adding for the title and button text. With neither extra
        // set, this is the first sign-in.
        String editing = getIntent().getStringExtra("edit_provider_id");
        boolean adding = getIntent().getBooleanExtra("add_provider_account", false);

        LinearLayout root = new LinearLayout(this);
        root.setGravity(Gravity.CENTER);
        root.setBackgroundColor(0xFF071321);
        LinearLayout card = new LinearLayout(this);
        card.setOrientation(LinearLayout.VERTICAL);
        card.setPadding(padding, padding, padding, padding);
        GradientDrawable background = new GradientDrawable();
        background.setColor(0xFF10263B);
        background.setCornerRadius(14 * density);
        card.setBackground(background);
        root.addView(card, new LinearLayout.LayoutParams(Math.round(460 * density), WRAP_CONTENT));

        TextView title = new TextView(this);
        title.setText(editing != null ? "Edit playlist" : adding ? "Add a playlist" : "Sign in to your provider");
        title.setTextSize(22);
        title.setTextColor(0xFFFFFFFF);
        card.addView(title);
        name = field(card, "Playlist name");
        server = field(card, "Server, e.g. http://provider.example:8080");
        username = field(card, "Username");
        password = field(card, "Password");
        // The password field masks its input; the other fields keep plain single-line text.
        password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        error = new TextView(this);
        error.setTextColor(0xFFFF8A80);
        card.addView(error);
        submit = new Button(this);
        submit.setText(editing != null ? "Save" : "Sign in");
        submit.setAllCaps(false);
        submit.setOnClickListener(view -> save());
        card.addView(submit);
        setContentView(root);

        // Only edit mode looks up the saved login. If that returns null, the fields stay empty and
        // the user fills them in again.
        JSONObject login = editing == null ? null
                : PlaylistLogin.login(new AccountContext(getApplicationContext(), editing));
        if (login != null) {
            name.setText(AdditionalAccount.name(this, editing));
            server.setText(login.optString("server"));
            username.setText(login.optString("username"));
            password.setText(login.optString("password"));
        }
    }

    private EditText field(LinearLayout card, String hint) {
        EditText field = new EditText(this);
        field.setHint(hint);
        field.setSingleLine(true);
        field.setTextColor(0xFFFFFFFF);
        field.setHintTextColor(0xFF8FA3B8);
        card.addView(field, new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT));
        return field;
    }

    /** Signs in off the main thread; a failure stays on this screen with its reason. */
    private void save() {
        // An edit reuses the saved id, so saving overwrites that account. Otherwise a new random
        // UUID becomes the account's id.
        String editing = getIntent().getStringExtra("edit_provider_id");
        String id = editing != null ? editing : UUID.randomUUID().toString();
        JSONObject profile = new JSONObject();
        try {
            // Name, server and username are trimmed, but the password is kept exactly as typed.
            profile.put("name", name.getText().toString().trim())
                    .put("server", server.getText().toString().trim())
                    .put("username", username.getText().toString().trim())
                    .put("password", password.getText().toString());
        } catch (Exception ignored) {
        }
        // The button stays disabled until done runs, so a second tap cannot start a second
        // sign-in.
        submit.setEnabled(false);
        error.setText("Signing in…");
        new Thread(() -> {
            String failure = null;
            try {
                AdditionalAccount.save(new PlaylistLogin(), this, id, profile, true);
            } catch (Exception e) {
                // Some exceptions have no message. Their toString is used instead, so the error
                // line never reads "null".
                failure = e.getMessage() == null ? e.toString() : e.getMessage();
            }
            String message = failure;
            runOnUiThread(() -> done(message));
        }, "VoltexSignIn").start();
    }

    private void done(String failure) {
        // The button is re-enabled on both outcomes. On success the screen finishes anyway.
        submit.setEnabled(true);
        if (failure != null) {
            error.setText("Could not sign in: " + failure);
            return;
        }
        // An added playlist just closes, returning to whichever screen opened this one. A first
        // sign-in or an edit opens Home on a television and MobileActivity otherwise.
        if (!getIntent().getBooleanExtra("add_provider_account", false)) {
            startActivity(new Intent(this,
                    SessionStore.isTelevision(this) ? HomeActivity.class : MobileActivity.class));
        }
        // Finishing means back from the next screen does not return to this form.
        finish();
    }
}
