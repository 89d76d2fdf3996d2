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
class MoEngage private constructor(val builder: Builder) {

    /** [appId] is the workspace id, [context] the context and [initConfig] the config the host may change before start-up. */
    class Builder(val context: Context, val appId: String) {

        val initConfig = InitConfig(appId)

        /**
         * The constructor is private, so build() is the only way to create one. It keeps this
         * builder.
         */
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
            // This runs even when initialiseSdk returned null. It is skipped only when
            // initialiseSdk throws, for example on a blank workspace id.
            ComponentRegistry.start(moEngage.builder.context)
            return instance
        }
    }
}
