package model

/**
 * The host app's package and version, as read from the package manager.
 */
data class AppInfo(val packageName: String, val versionName: String, val versionCode: Long)
