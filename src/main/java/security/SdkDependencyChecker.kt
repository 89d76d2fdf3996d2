package security

import utils.ModuleChecker

/**
 * Whether the security module (encryption and JWT signing) is in the app.
 */
object SdkDependencyChecker {

    /**
     * Checked by name only, so a rename of this class must also be made here.
     */
    private const val SECURITY_HANDLER_CLASS = "security.internal.SecurityHandlerImpl"

    fun isRequiredSecurityMethodAvailable(): Boolean = ModuleChecker().hasClasses(arrayOf(SECURITY_HANDLER_CLASS))
}
