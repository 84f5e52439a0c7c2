/*
 * Tells a television from other devices by masking the type bits out of the current
 * configuration's UI mode.
 */
package a2;

import android.content.Context;
import android.content.res.Configuration;

public final class SessionStore {
    // The configuration's UI mode says television; UiModeManager may not follow it.
    public static boolean isTelevision(Context c) {
        return (c.getResources().getConfiguration().uiMode & Configuration.UI_MODE_TYPE_MASK)
                == Configuration.UI_MODE_TYPE_TELEVISION;
    }
}
