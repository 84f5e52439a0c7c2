/*
 * Entry activity that hands startup to ActivationGate and, once continueLaunch is called, opens
 * sign-in, the TV home or the mobile screen and then finishes.
 */
package tv.dorsavik.iptv;

import a2.AccountStore;
import a2.SessionStore;
import a2.LaunchState;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public final class LauncherActivity extends Activity {
    @Override public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivationGate.start(this);
    }

    public final void continueLaunch() {
        // With no active account, sign-in is chosen whatever the device type.
        Class<?> next = AccountStore.active(this) == null
                ? SignInActivity.class
                : SessionStore.isTelevision(this) ? HomeActivity.class : MobileActivity.class;
        Intent intent = new Intent(this, next);
        // compareAndSet only changes launched from false to true; a value that is already true is
        // left alone.
        LaunchState.launched.compareAndSet(false, true);
        startActivity(intent.putExtra("launch_intro", true));
        finish();
    }
}
