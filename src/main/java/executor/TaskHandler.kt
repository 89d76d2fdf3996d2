package executor

import logger.Logger
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executors
import java.util.concurrent.LinkedBlockingDeque
import java.util.concurrent.TimeUnit

/**
 * The work queue of one SDK instance: one worker thread takes tasks in order ([submitTaskFirst]
 * jumps the queue); [postAsync] runs on a shared pool. A failing task is reported in the instance's
 * and the process log, never rethrown.
 */
class TaskHandler(private val logger: Logger) {

    private val queue = LinkedBlockingDeque<SdkTaskMessage>()

    init {
        // A single daemon worker runs synchronous tasks one at a time in queue order and never
        // keeps the process alive.
        Thread({
            // take blocks while the queue is empty. Because run catches every Throwable, a failing
            // task never ends this loop.
            while (true) run(queue.take())
        }, "Sdk-TaskHandler").apply {
            isDaemon = true
            start()
        }
    }

    fun submitTask(task: SdkTaskMessage) {
        if (task.isSynchronous) queue.putLast(task) else asyncPool.execute { run(task) }
    }

    fun submitTaskFirst(block: () -> Unit) {
        // Runs before everything already queued, but only after the task in progress.
        queue.putFirst(SdkTaskMessage("FIRST", true, block))
    }

    fun post(block: () -> Unit) {
        queue.putLast(SdkTaskMessage("POST", true, block))
    }

    fun postAsync(block: () -> Unit) {
        asyncPool.execute { run(SdkTaskMessage("ASYNC", false, block)) }
    }

    /** Waits until every task queued before this call has run; false on timeout. */
    fun awaitIdle(timeoutMillis: Long): Boolean {
        val done = CountDownLatch(1)
        // Queued last, so the latch opens after all earlier synchronous tasks; pool tasks are not
        // waited for.
        post { done.countDown() }
        return done.await(timeoutMillis, TimeUnit.MILLISECONDS)
    }

    private fun run(task: SdkTaskMessage) {
        try {
            task.block()
        } catch (t: Throwable) {
            logger.log(1, t) { "Core_TaskHandler run() : task ${task.tag} failed" }
            Logger.print(1, t) { "Core_TaskHandler run() : task ${task.tag} failed" }
        }
    }

    private companion object {
        val asyncPool = Executors.newCachedThreadPool { runnable ->
            Thread(runnable, "Sdk-Async").apply { isDaemon = true }
        }
    }
}
