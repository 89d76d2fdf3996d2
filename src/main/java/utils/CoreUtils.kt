/*
 * Top-level helpers for the current time, the application context, the instance's app id, the SDK
 * version string, thread and process checks, and the host app's version info.
 */
package utils

import android.app.Application
import android.content.Context
import android.os.Build
import android.os.Looper
import entities.Environment
import global.ApplicationInfoHelper
import model.AppInfo
import model.SdkInstance

private const val SDK_VERSION = "13.5.0"

fun currentMillis(): Long = System.currentTimeMillis()

fun getAppContext(context: Context): Context = context.applicationContext ?: context

fun getAppId(sdkInstance: SdkInstance): String = sdkInstance.instanceMeta.appId

fun sdkVersion(): String = SDK_VERSION

fun isOnMainThread(): Boolean = Looper.myLooper() == Looper.getMainLooper()

/** True when this process is the app's main process (its name is the package name). */
fun Context.isPrimaryProcess(): Boolean {
    val processName = if (Build.VERSION.SDK_INT >= 28) Application.getProcessName() else null
    // Below API 28 no name is read, so that case, like a blank name, counts as the primary
    // process.
    return processName.isNullOrBlank() || processName == packageName
}

/** A secondary process runs no remote-config sync and no private logger. */
@Suppress("UNUSED_PARAMETER")
fun isRestrictedMode(sdkInstance: SdkInstance): Boolean = !ApplicationInfoHelper.isPrimaryProcess

fun isTestEnvironment(environment: Environment): Boolean = environment == Environment.TEST

fun getAppInfo(context: Context): AppInfo {
    val packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
    @Suppress("DEPRECATION")
    val versionCode = if (Build.VERSION.SDK_INT >= 28) packageInfo.longVersionCode else packageInfo.versionCode.toLong()
    return AppInfo(context.packageName, packageInfo.versionName ?: "", versionCode)
}
