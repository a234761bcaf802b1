/*
 * Appends timestamped exception traces and filtered event lines to a log file, and rotates it into
 * two older files when a write would pass maxBytes. It can also pack the current files into a zip
 * bundle. The write and bundle methods are synchronized on the instance, so rotation and bundling
 * never interleave with appends.
 */
package com.taltevex.app

import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.StandardCopyOption
import java.nio.file.StandardOpenOption
import java.nio.file.attribute.PosixFilePermissions
import java.time.Instant
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

/** Small rotating diagnostics log with fixed file names and retention. */
internal class RotatingLog(
    private val directory: Path,
    private val maxBytes: Long = 512 * 1024,
) {
    private fun logFile(index: Int): Path {
        val name = if (index == 0) "taltevex.log" else "taltevex.$index.log"
        return directory.resolve(name)
    }

    @Synchronized
    fun writeException(
        operation: String,
        error: Throwable,
        installed: Boolean = false,
    ) {
        // An event name is kept only if it has 1 to 48 lowercase letters or dots; any other name
        // becomes a fixed one.
        val event = if (operation.matches(Regex("[a-z.]{1,48}"))) operation else "application.error"
        val stack = StringBuilder()
        stack.append("${Instant.now()} $event Taltevex 1.0.36 build 37\n")
        // Walks at most five links of the cause chain and writes class names and frames, never
        // exception messages.
        generateSequence(error) { it.cause }
            .take(5)
            .forEach { cause ->
                stack.append("  ").append(cause::class.java.name).append('\n')
                val frames = cause.stackTrace
                val selected =
                    if (installed) {
                        frames.take(80)
                    } else {
                        frames
                            .filterIndexed { index, frame -> index == 0 || frame.className.startsWith("com.taltevex.") }
                            .take(24)
                    }
                selected.forEach { frame ->
                    stack.append("    ").append(frame.className).append('.').append(frame.methodName)
                        .append(" (").append(frame.fileName).append(':').append(frame.lineNumber).append(")\n")
                }
            }
        appendToFile(stack.toString())
    }

    @Synchronized
    fun writeEvent(
        event: String,
        message: String,
    ) {
        val safeEvent = if (event.matches(Regex("[a-z.]{1,48}"))) event else "application.event"
        // Characters outside the allowed set are dropped before the message is cut to 400, so
        // "path=C:\x" becomes "pathC:x".
        val safeMessage = message.replace(Regex("[^A-Za-z0-9 .,:;()%+/_-]"), "").take(400)
        appendToFile("${Instant.now()} $safeEvent Taltevex 1.0.36 build 37\n  $safeMessage\n")
    }

    private fun appendToFile(text: String) {
        Files.createDirectories(directory)
        val logFile = logFile(0)
        // The write is skipped if the directory or the current file is a symbolic link.
        if (Files.isSymbolicLink(directory) || Files.isSymbolicLink(logFile)) return
        // With a 524000-byte file, a 300-byte entry exceeds 524288. The .2 file is dropped, .1
        // becomes .2, the current file becomes .1, and the entry starts a new file.
        if (Files.exists(logFile) && Files.size(logFile) + text.toByteArray().size > maxBytes) {
            Files.deleteIfExists(logFile(2))
            if (Files.exists(logFile(1))) {
                Files.move(logFile(1), logFile(2), StandardCopyOption.REPLACE_EXISTING)
            }
            Files.move(logFile, logFile(1), StandardCopyOption.REPLACE_EXISTING)
        }
        Files.writeString(
            logFile,
            text,
            StandardOpenOption.CREATE,
            StandardOpenOption.APPEND,
        )
        // On file systems without POSIX attributes, this failure is ignored.
        runCatching {
            Files.setPosixFilePermissions(
                logFile,
                PosixFilePermissions.fromString("rw-------"),
            )
        }
    }

    @Synchronized
    fun writeBundle(target: Path) {
        Files.createDirectories(target.toAbsolutePath().parent)
        // The archive is built beside the target and moved in only when it is complete, so a
        // failed export leaves any existing target as it was. The finally block then removes the
        // leftover temporary file.
        val temporary =
            Files.createTempFile(
                target.toAbsolutePath().parent,
                ".taltevex-diagnostics-",
                ".zip",
            )
        try {
            ZipOutputStream(Files.newOutputStream(temporary)).use { archive ->
                archive.putNextEntry(ZipEntry("about.txt"))
                archive.write(
                    (
                        "Taltevex 1.0.36 build 37\n" +
                            "OS: ${System.getProperty("os.name")} ${System.getProperty("os.version")} " +
                            "${System.getProperty("os.arch")}\n" +
                            "Exception messages, account data, file paths, lyrics and audio are excluded.\n"
                    ).toByteArray(),
                )
                archive.closeEntry()
                (0..2)
                    .map(::logFile)
                    .filter { Files.isRegularFile(it) && !Files.isSymbolicLink(it) }
                    .forEach { file ->
                        archive.putNextEntry(ZipEntry(file.fileName.toString()))
                        // Only regular, non-link files among the current, .1 and .2 logs get here,
                        // each stored under its own name.
                        Files.copy(file, archive)
                        archive.closeEntry()
                    }
            }
            Files.move(temporary, target, StandardCopyOption.REPLACE_EXISTING)
        } finally {
            Files.deleteIfExists(temporary)
        }
    }
}
