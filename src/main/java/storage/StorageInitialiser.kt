package storage

import android.content.Context
import core.RemoteLogRegistry
import model.SdkInstance

/**
 * Opens an instance's storage (preferences and database with its core tables) at start-up.
 */
class StorageInitialiser(private val context: Context, private val sdkInstance: SdkInstance) {

    fun initialise() {
        // The returned repository is not kept; the call is made for the set-up the class comment
        // describes.
        RemoteLogRegistry.getRepository(context, sdkInstance)
        sdkInstance.logger.log { "Core_StorageInitialiser initialise() : storage ready" }
    }
}
