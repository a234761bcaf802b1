package com.taltevex.app.data

import java.io.File
import java.nio.file.Files

/** Runs stubs/server/taltevex_server.py on a free port of 127.0.0.1 for one test. */
class StubServer : AutoCloseable {
    val dataDir: File = Files.createTempDirectory("stub-server").toFile()
    private var process: Process = start("0")
    val url: String = listening()

    private fun start(port: String): Process = ProcessBuilder(
        "python3", "stubs/server/taltevex_server.py", "--port", port, "--data", dataDir.path,
    ).redirectError(ProcessBuilder.Redirect.INHERIT).start()

    private fun listening(): String = process.inputStream.bufferedReader().readLine()
        ?.substringAfter("listening on ")?.trim()
        ?: error("the stand-in server did not start")

    /** Starts the server again on the same port; it reads its data folder anew (a test seeds data so). */
    fun restart() {
        process.destroy()
        process.waitFor()
        process = start(url.substringAfterLast(':'))
        listening()
    }

    override fun close() {
        process.destroy()
        process.waitFor()
        dataDir.deleteRecursively()
    }
}
