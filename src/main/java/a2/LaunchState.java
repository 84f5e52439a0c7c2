/*
 * Holds one process-wide flag that any thread can read and set atomically.
 */
package a2;

import java.util.concurrent.atomic.AtomicBoolean;

// Set once the launcher has handed over to the first screen of this process.
public final class LaunchState {
    public static final AtomicBoolean launched = new AtomicBoolean();
}
