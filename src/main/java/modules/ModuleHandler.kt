package modules

import android.content.Context
import database.DbAdapter
import model.ModuleInfo
import model.SdkInstance

/**
 * Contract between the core and a feature module that keeps its own data.
 */
interface ModuleHandler {

    fun clearData(context: Context, sdkInstance: SdkInstance)

    fun getModuleInfo(): List<ModuleInfo>

    /**
     * Receives both instances and both adapters, unencrypted and encrypted; a throw reaches
     * ModuleManager's caller.
     */
    fun onDatabaseMigration(
        context: Context,
        unencryptedSdkInstance: SdkInstance,
        encryptedSdkInstance: SdkInstance,
        unencryptedDbAdapter: DbAdapter,
        encryptedDbAdapter: DbAdapter,
    )
}
