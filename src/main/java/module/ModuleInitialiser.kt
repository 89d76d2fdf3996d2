package module

import android.content.Context

/** A module that starts when the app's SDK components start. */
interface ModuleInitialiser {

    /**
     * Called once the app's SDK components start, with the given context.
     */
    fun initialise(context: Context)
}
