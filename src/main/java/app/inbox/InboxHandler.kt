/*
 * Implements the module hooks the SDK host calls for the inbox: clearing stored inbox data,
 * reporting the module name and version, and moving inbox data from the unencrypted to the
 * encrypted database. Data clearing goes through the per-app controller from InboxInstanceCache,
 * and migration is handed to InboxMigrationHandler.
 */
package app.inbox

import modules.ModuleHandler
import model.ModuleInfo
import model.SdkInstance
import android.content.Context
import database.DbAdapter
import repository.InboxMigrationHandler

class InboxHandler : ModuleHandler {

    private val tag = "InboxCore_3.3.0_InboxHandlerImpl"

    override fun clearData(context: Context, sdkInstance: SdkInstance) {
        try {
            sdkInstance.logger.log { "$tag clearData() : " }
            InboxInstanceCache.getInstance(context, sdkInstance).clearData()
        } catch (e: Throwable) {
            // Any failure while clearing is logged at level 1 and swallowed, so the caller never
            // receives an exception from this hook.
            sdkInstance.logger.log(1, e) { "$tag clearData() : " }
        }
    }

    override fun getModuleInfo(): List<ModuleInfo> {
        return listOf(ModuleInfo("inbox-core", "3.3.0"))
    }

    override fun onDatabaseMigration(
        context: Context, unencryptedSdkInstance: SdkInstance, encryptedSdkInstance: SdkInstance,
        unencryptedDbAdapter: DbAdapter, encryptedDbAdapter: DbAdapter
    ) {
        // Unlike clearData, there is no try/catch here, so errors thrown by the migration reach
        // the caller.
        InboxMigrationHandler(
            context, unencryptedSdkInstance, encryptedSdkInstance, unencryptedDbAdapter, encryptedDbAdapter
        ).migrate()
    }
}
