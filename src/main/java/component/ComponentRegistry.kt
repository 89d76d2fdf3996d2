package component

import android.content.Context
import module.ModuleInitialiser
import java.util.concurrent.CopyOnWriteArraySet

/**
 * Modules to start with the SDK's components. One added after the start is started at once.
 */
object ComponentRegistry {

    private val initialisers = CopyOnWriteArraySet<ModuleInitialiser>()

    @Volatile
    private var startedContext: Context? = null

    fun addInitializer(initialiser: ModuleInitialiser) {
        // A module already in the set is not started again; after start() a new one starts at once
        // with the kept context.
        if (initialisers.add(initialiser)) startedContext?.let { initialiser.initialise(it) }
    }

    /** Starts every module added so far; called once the SDK is initialised. */
    fun start(context: Context) {
        // Kept before the loop runs; the application context is used so no Activity is held.
        startedContext = context.applicationContext
        initialisers.forEach { it.initialise(context.applicationContext) }
    }
}
