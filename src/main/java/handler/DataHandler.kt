package handler

import model.SdkInstance

/**
 * Per-instance in-app data processing; holds the instance the in-app data belongs to.
 */
internal class DataHandler(val sdkInstance: SdkInstance)
