/*
 * The adapter formats log lines into an in-memory queue, accepting a level only when the
 * instance's log config is enabled and the level is at or below its limit. writeLogFiles appends
 * whatever is queued to the instance's file and creates the directory on first use. The queue
 * keeps at most the newest 1000 lines.
 */
package core

import android.content.Context
import logger.LogAdapter
import logging.LogAttribute
import model.SdkInstance
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.ConcurrentLinkedQueue

/**
 * The instance's private log file: lines held by [adapter] are appended to
 * files/sdk/<instance id>/sdk_logs.txt by [writeLogFiles].
 */
class DiskPersistenceHandler(private val context: Context, private val sdkInstance: SdkInstance) {

    private val pending = ConcurrentLinkedQueue<String>()

    val adapter: LogAdapter = object : LogAdapter {
        override fun isLoggable(level: Int): Boolean =
            sdkInstance.initConfig.logConfig.isEnabled && level <= sdkInstance.initConfig.logConfig.level

        override fun log(level: Int, tag: String, message: String, logData: List<LogAttribute>, throwable: Throwable?) {
            val time = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(Date())
            // Each line is the time, level, tag and message, followed by attributes and throwable
            // only when present. trimEnd drops the trailing spaces left by empty parts.
            pending.add("$time $level $tag $message ${if (logData.isEmpty()) "" else logData} ${throwable ?: ""}".trimEnd())
            // The 1001st line drops the oldest one, so no more than 1000 lines ever wait for a
            // write.
            if (pending.size > MAX_PENDING_LINES) pending.poll()
        }
    }

    fun writeLogFiles() {
        if (pending.isEmpty()) return
        val directory = File(context.filesDir, "sdk/${sdkInstance.instanceMeta.instanceId}").apply { mkdirs() }
        val lines = StringBuilder()
        while (true) {
            // Drains until poll returns null. A line logged during the drain may join this write
            // or wait for the next one.
            lines.append(pending.poll() ?: break).append('\n')
        }
        File(directory, "sdk_logs.txt").appendText(lines.toString())
    }

    private companion object {
        const val MAX_PENDING_LINES = 1000
    }
}
