/*
 * Tracks the app's activities through the lifecycle callbacks of one Application, so code without
 * a screen of its own can find one to show on, or can close them all. Nothing is tracked until
 * register runs. Created activities are appended and destroyed ones removed, and the resumed one
 * is kept in a separate field. getTopActivity prefers the resumed activity and falls back to the
 * newest created one, skipping any that are finishing. All state is guarded by the instance's
 * lock, since callers may come from any thread while callbacks arrive on the main thread.
 */
package com.cytatra.Utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * The live activities, kept through the application's lifecycle callbacks.
 */
public class ActivityStack implements Application.ActivityLifecycleCallbacks {
    private static final ActivityStack instance = new ActivityStack();

    /**
     * Kept in creation order, so the last element is the newest activity not yet destroyed.
     */
    private final List<Activity> activities = new ArrayList<Activity>();
    /**
     * Set on resume and cleared on pause or destroy of that same activity; null while none is in
     * the foreground.
     */
    private Activity resumed;
    private Application registeredWith;

    public static ActivityStack getInstance() {
        return instance;
    }

    public synchronized void register(Application application) {
        // Registering the same Application twice would deliver every callback twice, so a repeat
        // call does nothing.
        if (registeredWith == application) {
            return;
        }
        if (registeredWith != null) {
            registeredWith.unregisterActivityLifecycleCallbacks(this);
        }
        // Activities from an earlier registration would never get their destroy callback here, so
        // they are dropped.
        activities.clear();
        resumed = null;
        registeredWith = application;
        application.registerActivityLifecycleCallbacks(this);
    }

    /** The resumed activity, else the one created last; null when none is alive. */
    public synchronized Activity getTopActivity() {
        if (resumed != null && !resumed.isFinishing()) {
            return resumed;
        }
        // Walking from the end returns the most recently created activity that is not finishing.
        for (int i = activities.size() - 1; i >= 0; i--) {
            if (!activities.get(i).isFinishing()) {
                return activities.get(i);
            }
        }
        return null;
    }

    /** Finishes every live activity. */
    public void clear() {
        List<Activity> copy;
        // The list is copied and emptied under the lock, but finish() is called outside it; each
        // finish later leads to onActivityDestroyed, whose remove then finds nothing.
        synchronized (this) {
            copy = new ArrayList<Activity>(activities);
            activities.clear();
            resumed = null;
        }
        for (Activity activity : copy) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    @Override
    public synchronized void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        activities.add(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public synchronized void onActivityResumed(Activity activity) {
        resumed = activity;
    }

    @Override
    public synchronized void onActivityPaused(Activity activity) {
        // Only a pause of the activity held as resumed clears it, so a late pause of another
        // activity leaves the field alone.
        if (resumed == activity) {
            resumed = null;
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public synchronized void onActivityDestroyed(Activity activity) {
        activities.remove(activity);
        if (resumed == activity) {
            resumed = null;
        }
    }
}
