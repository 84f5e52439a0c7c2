package a2;

import android.content.Context;

import org.json.JSONObject;

public final class AccountStore {
    // The saved login of the account that the current launcher slot points at, or null.
    public static JSONObject active(Context c) {
        return c_2.h(new t7(c.getApplicationContext(), a_2.d(c, r7.a(c))));
    }
}
