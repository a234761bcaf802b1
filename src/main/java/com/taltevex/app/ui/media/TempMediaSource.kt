/*
 * Reads up to 1,024 header bytes to pick a container extension, then exposes the file under a name
 * ending in it. A file with no recognised signature, or one whose extension already matches, comes
 * back as the given path with nothing to clean up. Otherwise the file is linked or copied as
 * video.<extension> into a new temp directory, and close deletes both, so call it only after the
 * last read of source.
 */
package com.taltevex.app.ui.media

import java.nio.file.Files
import java.nio.file.Path as JavaPath
import kotlin.text.Charsets
import okio.Path
import okio.Path.Companion.toPath

/**
 * A media source whose file name ends in the extension of its detected container, plus the
 * temp directory to delete after use.
 */
public class TempMediaSource private constructor(
    public val source: Path,
    private val tempDir: JavaPath? = null,
) : AutoCloseable {
    override fun close() {
        // Sources returned unchanged own no temp files, so closing them does nothing.
        val dir = tempDir ?: return
        try {
            Files.deleteIfExists(JavaPath.of(source.toString()))
        } finally {
            // Runs even if deleting the file throws; the file goes first because deleteIfExists
            // fails on a non-empty directory.
            Files.deleteIfExists(dir)
        }
    }

    companion object {
        const val HEADER_SIZE = 1_024

        /**
         * Sniffs the container from the file header; if the file's extension doesn't match it,
         * links or copies the file into a temp directory under the matching extension.
         */
        fun open(path: Path): TempMediaSource {
            val actualPath = JavaPath.of(path.toString()).toAbsolutePath()
            // A shorter file yields fewer bytes, so every check below guards the length; an empty
            // file matches nothing.
            val header = Files.newInputStream(actualPath).use { it.readNBytes(HEADER_SIZE) }
            // Checks run in order and the first match wins.
            val extension = when {
                matchesAsciiAt(header, 4, "ftyp") -> {
                    val brand = 8.takeIf { header.size >= 12 }
                        ?.let { offset -> String(header, offset, 4, Charsets.ISO_8859_1) }
                    // A brand of "qt  " gives mov; any other brand, or a header under 12 bytes,
                    // gives mp4.
                    if (brand == "qt  ") "mov" else "mp4"
                }
                matchesAsciiAt(header, 4, "moov") ||
                    matchesAsciiAt(header, 4, "mdat") ||
                    matchesAsciiAt(header, 4, "wide") -> "mov"
                matchesAsciiAt(header, 0, "RIFF") && matchesAsciiAt(header, 8, "AVI ") ->
                    "avi"
                startsWithBytes(header, 0x1a, 0x45, 0xdf, 0xa3) -> {
                    // ISO_8859_1 maps each byte to one char, so "webm" anywhere in the header
                    // selects webm.
                    if (String(header, Charsets.ISO_8859_1).contains("webm")) {
                        "webm"
                    } else {
                        "mkv"
                    }
                }
                startsWithBytes(header, 0x00, 0x00, 0x01, 0xba) -> "mpg"
                startsWithBytes(header, 0x00, 0x00, 0x01, 0xb3) -> "mpg"
                // Needs 0x47 at both offset 0 and offset 188; the size test keeps header[188] in
                // range.
                startsWithBytes(header, 0x47) &&
                    header.size > 188 &&
                    (header[188].toInt() and 0xff) == 0x47 -> "ts"
                matchesAsciiAt(header, 0, "OggS") -> "ogv"
                startsWithBytes(
                    header,
                    0x30,
                    0x26,
                    0xb2,
                    0x75,
                    0x8e,
                    0x66,
                    0xcf,
                    0x11,
                ) -> "wmv"
                else -> return TempMediaSource(path)
            }
            // For "Clip.MP4" this gives "MP4", which matches "mp4" ignoring case; a name without a
            // dot gives "" and never matches.
            val currentExtension = actualPath.fileName.toString()
                .substringAfterLast('.', missingDelimiterValue = "")
            if (currentExtension.equals(extension, ignoreCase = true)) {
                return TempMediaSource(path)
            }

            val tempDirectory = Files.createTempDirectory("taltevex-video-source-")
            val tempFile = tempDirectory.resolve("video.$extension")
            try {
                try {
                    Files.createLink(tempFile, actualPath)
                } catch (e: Exception) {
                    Files.copy(actualPath, tempFile)
                }
                return TempMediaSource(
                    source = tempFile.toString().toPath(),
                    tempDir = tempDirectory,
                )
            } catch (t: Exception) {
                // Removes the partial file and then the directory before rethrowing.
                try {
                    Files.deleteIfExists(tempFile)
                } finally {
                    Files.deleteIfExists(tempDirectory)
                }
                throw t
            }
        }

        private fun matchesAsciiAt(bytes: ByteArray, offset: Int, value: String): Boolean =
            bytes.size >= offset + value.length &&
                value.indices.all { index -> bytes[offset + index] == value[index].code.toByte() }

        private fun startsWithBytes(bytes: ByteArray, vararg expected: Int): Boolean =
            bytes.size >= expected.size &&
                expected.indices.all { index -> (bytes[index].toInt() and 0xff) == expected[index] }
    }
}
