package modules

import android.content.Context
import database.DbAdapter
import model.SdkInstance

/**
 * The core's module handling: loads the handler of each feature module present in the app by
 * class name and passes data resets and database migrations on to them.
 */
object ModuleManager {

    /**
     * Looked up by class name, so a module that is not in the app is skipped.
     */
    private val handlerClasses = arrayOf("app.inbox.InboxHandler")

    /**
     * Lazy: classes are looked up once, on first use, and the list stays fixed after that.
     */
    private val handlers: List<ModuleHandler> by lazy {
        handlerClasses.mapNotNull { className ->
            try {
                Class.forName(className).getDeclaredConstructor().newInstance() as ModuleHandler
            } catch (t: Throwable) {
                null
            }
        }
    }

    fun clearData(context: Context, sdkInstance: SdkInstance) {
        // A throwing handler ends the loop, and the handlers after it are not cleared.
        for (handler in handlers) {
            handler.clearData(context, sdkInstance)
        }
    }

    /**
     * A failing migration is passed on, so the caller can keep the unencrypted database.
     */
    fun onDatabaseMigration(
        context: Context,
        unencryptedSdkInstance: SdkInstance,
        encryptedSdkInstance: SdkInstance,
        unencryptedDbAdapter: DbAdapter,
        encryptedDbAdapter: DbAdapter,
    ) {
        for (handler in handlers) {
            handler.onDatabaseMigration(
                context, unencryptedSdkInstance, encryptedSdkInstance, unencryptedDbAdapter, encryptedDbAdapter
            )
        }
    }
}
