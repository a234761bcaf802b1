package com.taltevex.app.data

import java.io.File
import java.nio.file.Files

/** Runs stubs/server/taltevex_server.py on a free port of 127.0.0.1 for one test. */
class StubServer : AutoCloseable {
    val dataDir: File = Files.createTempDirectory("stub-server").toFile()
    private val process: Process = ProcessBuilder(
        "python3", "stubs/server/taltevex_server.py", "--port", "0", "--data", dataDir.path,
    ).redirectError(ProcessBuilder.Redirect.INHERIT).start()
    val url: String = process.inputStream.bufferedReader().readLine()
        ?.substringAfter("listening on ")?.trim()
        ?: error("the stand-in server did not start")

    override fun close() {
        process.destroy()
        process.waitFor()
        dataDir.deleteRecursively()
    }
}
