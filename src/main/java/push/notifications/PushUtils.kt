/*
 * Helpers for the push code: channel checks and creation on API 26 and above, a rounded-corner
 * copy of a bitmap, and the intents that route taps to NotificationClickActivity. The two intent
 * actions tell a normal tap from a remind-later button, and the activity checks for the
 * remind-later one first.
 */
package push.notifications

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.RectF
import android.os.Build
import android.os.Bundle
import com.norderen.mycellcard.R

internal const val ACTION_NOTIFICATION_CLICKED = "MOE_ACTION_NOTIFICATION_CLICKED"
/**
 * Compared against the intent action in NotificationClickActivity to choose the reminder path.
 */
internal const val ACTION_REMIND_LATER = "MOE_ACTION_REMIND_LATER"

/**
 * Converted to pixels by screen density; for example, density 2.0 gives a 16 px radius.
 */
private const val CORNER_RADIUS_DP = 8f

/**
 * Below API 26 there are no channels, so every channel counts as available.
 */
internal fun isNotificationChannelAvailable(context: Context, channelId: String): Boolean {
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return true
    val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    // A channel counts as available only when one with this exact id exists.
    return manager.getNotificationChannel(channelId) != null
}

internal fun createDefaultNotificationChannel(context: Context) {
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return
    // Creates the default channel only when it is absent.
    if (isNotificationChannelAvailable(context, DEFAULT_CHANNEL_ID)) return
    val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    manager.createNotificationChannel(
        NotificationChannel(
            DEFAULT_CHANNEL_ID,
            context.getString(R.string.push_default_channel_name),
            NotificationManager.IMPORTANCE_DEFAULT
        )
    )
}

/**
 * A copy of [bitmap] with rounded corners; null when there is no bitmap or drawing fails.
 */
internal fun Context.roundedCornerBmp(bitmap: Bitmap?): Bitmap? {
    if (bitmap == null) return null
    return try {
        // ARGB_8888 has an alpha channel, so the pixels outside the rounded shape stay
        // transparent.
        val output = Bitmap.createBitmap(bitmap.width, bitmap.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(output)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        val rect = Rect(0, 0, bitmap.width, bitmap.height)
        val radius = CORNER_RADIUS_DP * resources.displayMetrics.density
        // Draws the rounded mask first. SRC_IN then keeps the bitmap's pixels only where the mask
        // is opaque, so the order of these steps matters.
        canvas.drawRoundRect(RectF(rect), radius, radius, paint)
        paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
        canvas.drawBitmap(bitmap, rect, rect, paint)
        output
    } catch (t: Throwable) {
        null
    }
}

/**
 * Intent to the SDK's click activity; used for the notification tap and the action buttons.
 */
internal fun getActionButtonIntent(context: Context, extras: Bundle): Intent =
    getClickActivityIntent(context, ACTION_NOTIFICATION_CLICKED, extras)

/**
 * Same target activity as a normal tap, but with the action that makes it schedule a reminder.
 */
internal fun getRemindLaterIntent(context: Context, extras: Bundle): Intent =
    getClickActivityIntent(context, ACTION_REMIND_LATER, extras)

private fun getClickActivityIntent(context: Context, intentAction: String, extras: Bundle): Intent {
    return Intent(context, NotificationClickActivity::class.java).apply {
        action = intentAction
        putExtras(extras)
        // Assigning flags replaces any flags set earlier on this intent.
        flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
    }
}

internal fun String?.isNotNullOrBlank(): Boolean = !this.isNullOrBlank()
