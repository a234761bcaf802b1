/*
 * Sends error and event records to one RotatingLog in the configuration directory's logs folder.
 * It also puts an uncaught-exception handler in front of any handler already installed. Recording
 * calls do nothing before initialize and swallow their own failures, but export throws if
 * initialize has not run.
 */
package com.taltevex.app

import java.nio.file.Path

internal object Diagnostics {
    @Volatile
    private var log: RotatingLog? = null

    @Synchronized
    fun initialize(configurationDirectory: Path) {
        // A second call returns here, so the handler is never wrapped twice.
        if (this.log != null) {
            return
        }
        this.log = RotatingLog(configurationDirectory.resolve("logs"))
        val previous = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler { thread: Thread, error: Throwable ->
            recordUncaught(previous, thread, error)
        }
    }

    fun recordError(operation: String, error: Throwable) {
        runCatching {
            log?.writeException(operation, error)
        }
    }

    fun recordEvent(
        event: String,
        message: String,
    ) {
        runCatching {
            log?.writeEvent(event, message)
        }
    }

    fun exportDiagnostics(target: Path) {
        val logger = checkNotNull(log) { "Diagnostics are not initialized" }
        logger.writeBundle(target)
    }

    private fun recordUncaught(
        previous: Thread.UncaughtExceptionHandler?,
        thread: Thread,
        error: Throwable,
    ) {
        runCatching {
            log?.writeException("application.uncaught", error, installed = true)
        }
        // Passing the error on keeps the earlier handler's behaviour, and the trace is printed
        // only when there was none.
        if (previous != null) {
            previous.uncaughtException(thread, error)
        } else {
            error.printStackTrace()
        }
    }
}
