package com.moengage.core

import android.content.Context
import component.ComponentRegistry
import model.SdkInstance
import sdk.initialisation.InitConfig
import sdk.initialisation.InitialisationHandler

/**
 * The SDK's entry point: the host builds one from a [Builder] (workspace id, context, config) and
 * starts the SDK with [initialiseDefaultInstance].
 */
class MoEngage private constructor(private val builder: Builder) {

    fun b(): Builder = builder

    /** [f] is the workspace id, [g] the context and [h] the config the host may change before start-up. */
    class Builder(private val context: Context, private val appId: String) {

        private val initConfig = InitConfig(appId)

        fun f(): String = appId

        fun g(): Context = context

        fun h(): InitConfig = initConfig

        fun build(): MoEngage = MoEngage(this)
    }

    companion object {
        private val initialisationHandler = InitialisationHandler()

        /**
         * Starts the SDK for the builder's workspace and the SDK's modules. Throws
         * [IllegalStateException] for a blank workspace id; null when no more instances are allowed.
         */
        @JvmStatic
        fun initialiseDefaultInstance(moEngage: MoEngage): SdkInstance? {
            val instance = initialisationHandler.initialiseSdk(moEngage, false, null)
            ComponentRegistry.start(moEngage.b().g())
            return instance
        }
    }
}
