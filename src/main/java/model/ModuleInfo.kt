/*
 * Holds the name and version of a module, as reported by a module handler.
 */
package model

data class ModuleInfo(
    val moduleName: String,
    val version: String,
)
