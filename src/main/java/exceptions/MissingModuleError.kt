package exceptions

/** A feature is configured but the module it needs is not in the app. */
class MissingModuleError(message: String) : Error(message)
