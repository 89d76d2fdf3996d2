/*
 * Builds a device query with OS, API level, model, screen width and height in pixels and density,
 * and a user query with package name, default locale and time-zone id. Both read their values at
 * call time, so a rotation or locale change shows in the next query.
 */
package utils

import android.content.Context
import android.os.Build
import query.Query
import org.json.JSONObject
import java.util.Locale
import java.util.TimeZone

fun getDeviceIdentifierQuery(context: Context): Query {
    val metrics = context.resources.displayMetrics
    return Query(
        "device",
        JSONObject()
            .put("os", "ANDROID")
            .put("os_version", Build.VERSION.SDK_INT)
            .put("model", Build.MODEL ?: "")
            .put("width", metrics.widthPixels)
            .put("height", metrics.heightPixels)
            .put("density", metrics.densityDpi)
    )
}

fun getUserIdentifierQuery(context: Context): Query =
    Query(
        "user",
        JSONObject()
            .put("package", context.packageName)
            .put("locale", Locale.getDefault().toString())
            .put("timezone", TimeZone.getDefault().id)
    )
