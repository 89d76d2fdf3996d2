package com.moengage.inapp.internal

/**
 * Process-wide switch for in-app data tracking (stats and tracked events). On by default; the
 * app turns it back on with enableInAppDataTracking after it was turned off.
 */
class SdkEnableStateProvider private constructor() {

    /**
     * The switch isn't persisted, so each new process starts with tracking on.
     */
    @Volatile
    private var dataTrackingEnabled = true

    fun isDataTrackingEnabled(): Boolean = dataTrackingEnabled

    fun setDataTrackingEnabled(enabled: Boolean) {
        dataTrackingEnabled = enabled
    }

    companion object {
        @Volatile
        private var instance: SdkEnableStateProvider? = null

        /**
         * Double-checked locking. The field is volatile, so other threads only see a fully built
         * instance.
         */
        fun getInstance(): SdkEnableStateProvider =
            instance ?: synchronized(SdkEnableStateProvider::class.java) {
                instance ?: SdkEnableStateProvider().also { instance = it }
            }
    }
}
