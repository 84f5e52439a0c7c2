package a2;

import android.content.Context;
import android.content.ContextWrapper;

// A context that names one provider account; a_2.C reads that account's preferences through it.
public final class t7 extends ContextWrapper {
    public final String a;

    public t7(Context base, String id) {
        super(base);
        this.a = id == null ? "" : id;
    }
}
