package logger

import android.content.Context
import core.RemoteLogRegistry
import logging.LogAttribute
import model.SdkInstance
import network.RestClient
import org.json.JSONArray
import org.json.JSONObject
import remotelog.RemoteLogState
import utils.currentMillis
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Remote logging of one instance: keeps its state (shared with the SDK debugger's saved config),
 * holds log lines and sends them to the SDK server on [flush].
 */
class RemoteLogController(private val context: Context, private val sdkInstance: SdkInstance) {

    /**
     * Guarded by synchronizing on the list itself; past 500 lines the oldest is dropped.
     */
    private val held = mutableListOf<JSONObject>()
    /**
     * Serialises flushes, so two sends never post the same lines at once.
     */
    private val flushLock = Any()
    /**
     * Keeps at most one flush task queued from add, however fast lines arrive.
     */
    private val flushQueued = AtomicBoolean(false)

    /** Set on the thread that is sending, so the sender's own log lines are not held again. */
    private val sending = ThreadLocal<Boolean>()

    fun state(): RemoteLogState = RemoteLogRegistry.getRepository(context, sdkInstance).getDebuggerConfig()

    fun sync(state: RemoteLogState) {
        RemoteLogRegistry.getRepository(context, sdkInstance).saveDebuggerConfig(state)
    }

    fun add(level: Int, tag: String, message: String, logData: List<LogAttribute>, throwable: Throwable?) {
        // Lines logged on this thread while it is sending are dropped, so a send cannot feed
        // itself.
        if (sending.get() == true) return
        val line = JSONObject()
            .put("time", currentMillis())
            .put("level", level)
            .put("tag", tag)
            .put("message", message)
        if (logData.isNotEmpty()) line.put("data", JSONObject(logData.associate { it.name to it.value }))
        if (throwable != null) line.put("error", throwable.toString())
        val size = synchronized(held) {
            held.add(line)
            // Only one line is added per call, so removing one keeps the list at no more than 500.
            if (held.size > MAX_HELD_LINES) held.removeAt(0)
            held.size
        }
        // Flushes once 30 lines are held, and only after the remote logger is initialised; before
        // that, lines just gather.
        if (size >= FLUSH_SIZE && RemoteLogRegistry.remoteLogger(context, sdkInstance).isInitialised &&
            flushQueued.compareAndSet(false, true)
        ) {
            sdkInstance.taskHandler.postAsync {
                // Cleared before flushing, so lines added during the send can queue the next
                // flush.
                flushQueued.set(false)
                flush()
            }
        }
    }

    /** Sends the held lines; they are dropped once the server took them and kept otherwise. */
    fun flush() {
        synchronized(flushLock) {
            sendHeld()
        }
    }

    private fun sendHeld() {
        // A copy, so the post runs without holding the list lock and new lines can be added
        // meanwhile.
        val lines = synchronized(held) { held.toList() }
        if (lines.isEmpty()) return
        sending.set(true)
        try {
            val body = JSONObject().put("app_id", sdkInstance.initConfig.appId).put("logs", JSONArray(lines))
            if (RestClient(sdkInstance).post("/v1/sdklogs", body).isSuccess) {
                // Removes only the lines just sent; lines added during the post stay for the next
                // flush.
                synchronized(held) { held.removeAll(lines) }
            }
        } catch (t: Throwable) {
            // kept for the next flush
        } finally {
            // Reset in finally, so this thread's later lines are held again even after a failed
            // send.
            sending.set(false)
        }
    }

    private companion object {
        const val FLUSH_SIZE = 30
        const val MAX_HELD_LINES = 500
    }
}
