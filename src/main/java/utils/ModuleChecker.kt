package utils

/**
 * Tells whether optional modules are on the classpath.
 */
class ModuleChecker {

    /**
     * True for an empty array. Stops at the first missing class, and catches only
     * ClassNotFoundException.
     */
    fun hasClasses(classNames: Array<String>): Boolean =
        classNames.all {
            try {
                Class.forName(it)
                true
            } catch (e: ClassNotFoundException) {
                false
            }
        }
}
