/*
 * Tracks the activity in front by listening to activity lifecycle callbacks. Resume stores it and
 * pause clears it. Only resume and pause matter; the other callbacks are empty.
 */
package tv.dorsavik.iptv;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.lang.ref.WeakReference;

// Keeps a weak reference to the activity in front, which the activation monitor reopens the gate over.
public final class NabawyApplication extends Application {
    /**
     * This field is volatile so a read on another thread sees the latest reference. The weak
     * reference keeps a closed activity from being held in memory, so a read can still return
     * null.
     */
    public static volatile WeakReference<Activity> a = new WeakReference<>(null);

    @Override public void onCreate() {
        super.onCreate();
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override public void onActivityResumed(Activity activity) {
                // Every resume replaces the reference, whatever the previous front activity was.
                a = new WeakReference<>(activity);
            }

            @Override public void onActivityPaused(Activity activity) {
                // Only the held activity's own pause clears it. A pause of some other activity
                // that comes after a newer one resumed leaves the newer reference in place.
                if (a.get() == activity) a = new WeakReference<>(null);
            }

            @Override public void onActivityCreated(Activity activity, Bundle state) {}
            @Override public void onActivityStarted(Activity activity) {}
            @Override public void onActivityStopped(Activity activity) {}
            @Override public void onActivitySaveInstanceState(Activity activity, Bundle state) {}
            @Override public void onActivityDestroyed(Activity activity) {}
        });
    }
}
