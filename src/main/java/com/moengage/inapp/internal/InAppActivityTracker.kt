/*
 * Tracks the resumed activity through application lifecycle callbacks, so in-apps have a screen to
 * attach to. register hooks the tracker to one Application at a time. onActivityResumed stores a
 * weak reference, and pausing that same activity clears it. getCurrentActivity is therefore null
 * between activities and while the app is in the background.
 */
package com.moengage.inapp.internal

import android.app.Activity
import android.app.Application
import android.os.Bundle
import java.lang.ref.WeakReference

/**
 * Keeps the resumed activity, the one in-apps are shown on.
 */
object InAppActivityTracker : Application.ActivityLifecycleCallbacks {

    /**
     * The reference is weak so that a tracked activity can still be garbage collected after it is
     * destroyed.
     */
    private var currentActivity: WeakReference<Activity>? = null

    private var application: Application? = null

    @Synchronized
    fun register(application: Application) {
        // Registering the same Application again does nothing, so the callbacks are never
        // delivered twice.
        if (this.application === application) return
        // The old Application's callbacks are removed before switching, so only one Application
        // feeds the tracker.
        this.application?.unregisterActivityLifecycleCallbacks(this)
        application.registerActivityLifecycleCallbacks(this)
        this.application = application
    }

    fun getCurrentActivity(): Activity? = currentActivity?.get()

    fun requireActivity(): Activity =
        getCurrentActivity() ?: throw IllegalStateException("No activity is resumed")

    override fun onActivityResumed(activity: Activity) {
        currentActivity = WeakReference(activity)
    }

    override fun onActivityPaused(activity: Activity) {
        // Only the stored activity clears the reference, so a late pause of an older activity
        // cannot wipe out a newer one that has already resumed.
        if (getCurrentActivity() === activity) currentActivity = null
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}

    override fun onActivityStarted(activity: Activity) {}

    override fun onActivityStopped(activity: Activity) {}

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

    override fun onActivityDestroyed(activity: Activity) {}
}
