/*
 * Immutable holder for a slot key; only classes in this package can create slots.
 */
package a2;

// One launcher slot; its key is the launcher activity's class name.
public final class LauncherSlot {
    public final String key;

    LauncherSlot(String key) {
        this.key = key;
    }
}
