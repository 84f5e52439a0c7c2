package a2;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import java.util.ArrayList;

public final class r7 {
    // One slot per launcher entry of this package, on phones and on televisions.
    public static ArrayList<q7> e(Context c) {
        ArrayList<q7> slots = new ArrayList<>();
        for (String category : new String[]{Intent.CATEGORY_LAUNCHER, Intent.CATEGORY_LEANBACK_LAUNCHER}) {
            Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(category).setPackage(c.getPackageName());
            for (ResolveInfo info : c.getPackageManager().queryIntentActivities(intent, 0)) {
                boolean known = false;
                for (q7 slot : slots) known |= slot.a.equals(info.activityInfo.name);
                if (!known) slots.add(new q7(info.activityInfo.name));
            }
        }
        return slots;
    }

    // The current slot: the first launcher entry.
    public static String a(Context c) {
        ArrayList<q7> slots = e(c);
        return slots.isEmpty() ? "" : slots.get(0).a;
    }
}
