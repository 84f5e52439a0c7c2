/*
 * Finds this package's launcher activities through the package manager and treats each distinct
 * activity as a slot, with the first one found as the current slot.
 */
package a2;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import java.util.ArrayList;

public final class LauncherSlots {
    // One slot per launcher entry of this package, on phones and on televisions.
    public static ArrayList<LauncherSlot> all(Context c) {
        ArrayList<LauncherSlot> slots = new ArrayList<>();
        // Phone launcher entries are queried before television ones, so a phone entry, when
        // present, comes first and becomes the current slot.
        for (String category : new String[]{Intent.CATEGORY_LAUNCHER, Intent.CATEGORY_LEANBACK_LAUNCHER}) {
            Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(category).setPackage(c.getPackageName());
            for (ResolveInfo info : c.getPackageManager().queryIntentActivities(intent, 0)) {
                boolean known = false;
                // An activity listed under both categories becomes one slot, not two.
                for (LauncherSlot slot : slots) known |= slot.key.equals(info.activityInfo.name);
                if (!known) slots.add(new LauncherSlot(info.activityInfo.name));
            }
        }
        return slots;
    }

    // The current slot: the first launcher entry.
    public static String current(Context c) {
        ArrayList<LauncherSlot> slots = all(c);
        return slots.isEmpty() ? "" : slots.get(0).key;
    }
}
