/*
 * Shows each saved account as a row: its name, with the active one marked, and Switch, Edit and
 * Remove buttons. Rows are rebuilt by refresh on every resume and after every button click, so
 * they follow changes made here or on the sign-in screen. Button actions may throw; the error
 * shows as a toast and the list still refreshes. A successful Remove sends the user to sign-in and
 * closes this screen.
 */
package tv.dorsavik.iptv;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import a2.LauncherSlots;
import a2.Playlists;
import a2.TitleBarActivity;

import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

/** The playlist manager: every account, the active one marked, to switch to, edit or remove. */
public final class SettingsActivity extends TitleBarActivity {
    private LinearLayout list;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        float density = getResources().getDisplayMetrics().density;
        FrameLayout panel = new FrameLayout(this);
        list = new LinearLayout(this);
        list.setOrientation(LinearLayout.VERTICAL);
        int padding = Math.round(18 * density);
        list.setPadding(padding, padding, padding, padding);
        GradientDrawable box = new GradientDrawable();
        box.setColor(0xFF0D1B2C);
        box.setStroke(1, 0xFF327EC6);
        list.setBackground(box);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT);
        // The box starts 64dp from the top, has the 18dp padding as side margins, and keeps 30dp
        // free at the bottom.
        params.topMargin = Math.round(64 * density);
        params.leftMargin = params.rightMargin = padding;
        params.bottomMargin = Math.round(30 * density);
        panel.addView(list, params);
        // Index 0 keeps the panel below views the content frame already holds.
        content.addView(panel, 0, new FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT));
        SectionFrame.panel(panel, list);
    }

    /**
     * Refreshing on resume shows edits made in SignInActivity after returning from Edit.
     */
    @Override protected void onResume() {
        super.onResume();
        refresh();
    }

    private void refresh() {
        list.removeAllViews();
        // The active account is the one mapped to the current launcher slot. Rows compare their id
        // against it for the check mark and the Switch button.
        String active = Playlists.accountId(this, LauncherSlots.current(this));
        for (String id : AdditionalAccount.accounts(this)) {
            LinearLayout row = new LinearLayout(this);
            row.setGravity(Gravity.CENTER_VERTICAL);
            TextView name = new TextView(this);
            name.setText(AdditionalAccount.name(this, id) + (id.equals(active) ? "  ✓ Active" : ""));
            name.setTextColor(0xFFFFFFFF);
            name.setTextSize(18);
            row.addView(name, new LinearLayout.LayoutParams(0, WRAP_CONTENT, 1));
            // Switch appears only on rows that are not active. The active row gets just Edit and
            // Remove.
            if (!id.equals(active)) button(row, "Switch", () -> AdditionalAccount.connect(this, id));
            // These extras put SignInActivity into edit mode for this id, with the fields filled
            // from the saved login.
            button(row, "Edit", () -> startActivity(new Intent(this, SignInActivity.class)
                    .putExtra("add_provider_account", true).putExtra("edit_provider_id", id)));
            button(row, "Remove", () -> {
                // Only a true result replaces this screen with a fresh sign-in. Otherwise the
                // click's refresh redraws the remaining accounts.
                if (AdditionalAccount.remove(this, id)) {
                    startActivity(new Intent(this, SignInActivity.class));
                    finish();
                }
            });
            list.addView(row, new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT));
        }
    }

    /**
     * Unlike Runnable, this lets the account calls throw checked exceptions, which button catches
     * and turns into a toast.
     */
    private interface Action {
        void run() throws Exception;
    }

    private void button(LinearLayout row, String label, Action action) {
        Button button = new Button(this);
        button.setText(label);
        button.setAllCaps(false);
        button.setOnClickListener(view -> {
            try {
                action.run();
            } catch (Exception e) {
                Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
            }
            // Every click refreshes the rows, even after a failure, so they reflect what changed.
            // The refresh is skipped when Remove has already finished the activity.
            if (!isFinishing()) refresh();
        });
        row.addView(button);
    }
}
