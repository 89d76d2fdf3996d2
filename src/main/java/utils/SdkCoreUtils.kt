/*
 * Shared helpers: running a block on the main thread, unit and orientation checks, whether push
 * may be shown, a blocking image download, a rising number and pending intents built with one set
 * of flags. Only the counter keeps state, shared by every caller in the process.
 */
package utils

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Build
import androidx.core.app.NotificationManagerCompat
import global.MainThreadExecutor
import logger.Logger
import model.SdkInstance
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.atomic.AtomicInteger

/**
 * Small helpers shared by the SDK modules.
 */
object SdkCoreUtils {

    /**
     * Starts at the current millis modulo 100000, so the first number lies between 1 and 100000
     * and differs between runs; at a time ending in 12345 the first call returns 12346.
     */
    private val uniqueNumber = AtomicInteger((System.currentTimeMillis() % 100_000).toInt())

    fun postOnMainThread(block: () -> Unit) {
        MainThreadExecutor.mainHandler.post {
            // A throwing block is logged instead of escaping into the main thread's looper.
            try {
                block()
            } catch (t: Throwable) {
                Logger.print(1, t) { "Core_SdkCoreUtils postOnMainThread() : " }
            }
        }
    }

    /**
     * Truncates toward zero: 10 dp at density 2.75 is 27.5, giving 27.
     */
    fun dpToPx(context: Context, dp: Number): Int =
        (dp.toFloat() * context.resources.displayMetrics.density).toInt()

    fun isLandscapeMode(context: Context): Boolean =
        context.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

    /** Push may be shown when the SDK and push are enabled for the instance and the user allows notifications. */
    fun isPushAllowed(context: Context, sdkInstance: SdkInstance): Boolean =
        sdkInstance.remoteConfig.isAppEnabled &&
            sdkInstance.remoteConfig.isPushEnabled &&
            NotificationManagerCompat.from(context).areNotificationsEnabled()

    /** Blocking download; null when the request or the decoding fails. */
    fun downloadImageBitmap(url: String): Bitmap? {
        var connection: HttpURLConnection? = null
        return try {
            connection = URL(url).openConnection() as HttpURLConnection
            connection.connectTimeout = 10_000
            connection.readTimeout = 10_000
            // Any final status other than 200 gives null without reading the body; the finally
            // block still disconnects.
            if (connection.responseCode != HttpURLConnection.HTTP_OK) return null
            // decodeStream gives null for data it can't decode, and use closes the stream either
            // way.
            connection.inputStream.use { BitmapFactory.decodeStream(it) }
        } catch (t: Throwable) {
            Logger.print(1, t) { "Core_SdkCoreUtils downloadImageBitmap() : $url" }
            null
        } finally {
            connection?.disconnect()
        }
    }

    fun getUniqueNumber(): Int = uniqueNumber.incrementAndGet()

    fun getPendingIntentActivity(context: Context, requestCode: Int, intent: Intent): PendingIntent =
        PendingIntent.getActivity(context, requestCode, intent, pendingIntentFlags())

    fun getPendingIntentBroadcast(context: Context, requestCode: Int, intent: Intent): PendingIntent =
        PendingIntent.getBroadcast(context, requestCode, intent, pendingIntentFlags())

    fun getPendingIntentService(context: Context, requestCode: Int, intent: Intent): PendingIntent =
        PendingIntent.getService(context, requestCode, intent, pendingIntentFlags())

    private fun pendingIntentFlags(): Int =
        if (Build.VERSION.SDK_INT >= 23) {
            // From API 23 the intents are immutable; FLAG_UPDATE_CURRENT makes a matching existing
            // intent take the new extras.
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        } else {
            PendingIntent.FLAG_UPDATE_CURRENT
        }
}
