/*
 * Streams an HTTP response body into a file on the given okio file system and reports progress as
 * a fraction of the whole file. A 206 answer appends to the existing file from rangeStart. Any
 * other success overwrites the file.
 */
package com.taltevex.app.data

import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.bodyAsChannel
import io.ktor.client.statement.bodyAsText
import io.ktor.http.contentLength
import io.ktor.utils.io.readAvailable
import okio.FileSystem
import okio.Path
import okio.buffer
import okio.use

internal class FileDownloadLambda(
    private val rangeStart: Long,
    private val fileSystem: FileSystem,
    private val path: Path,
    private val onProgress: (Float) -> Unit,
) : suspend (HttpResponse) -> Unit {
    override suspend fun invoke(response: HttpResponse) {
        val statusCode = response.status.value
        if (statusCode == 401) throw NonRetryableException()
        // A 416 ends quietly only for a resumed request. With rangeStart 0 it falls through and is
        // thrown as an ApiException.
        if (statusCode == 416 && rangeStart > 0L) {
            return // 416 after a resumed request: treat as already complete.
        }
        if (statusCode !in 200..299) {
            throw toApiException(
                status = statusCode,
                body = response.bodyAsText(),
                fallback = "Could not download the file ($statusCode)",
            )
        }
        // A 200 answer to a ranged request sends the whole body, so counting restarts at zero and
        // the file is overwritten.
        val appendedFromOffset =
            if (statusCode == 206) rangeStart else 0L
        val declaredRemaining = response.contentLength()
        // Content-Length counts only the bytes sent, so the offset is added. For example,
        // rangeStart 1000 and length 3000 give a total of 4000, and the first report is at least
        // 0.25.
        val total =
            if (declaredRemaining != null) declaredRemaining + appendedFromOffset else -1L
        // Stream the body to the file in 64 KiB chunks, reporting progress
        // only when the total size is known.
        val input = response.bodyAsChannel()
        val chunk = ByteArray(64 * 1024)
        var downloaded = appendedFromOffset
        val sink =
            if (appendedFromOffset > 0L) fileSystem.appendingSink(path) else fileSystem.sink(path)
        sink.buffer().use { buffered ->
            while (true) {
                val read = input.readAvailable(chunk, 0, chunk.size)
                if (read < 0) break
                // A zero-byte read on a channel that is still open just loops again.
                if (read == 0) {
                    if (input.isClosedForRead) break
                    continue
                }
                buffered.write(chunk, 0, read)
                downloaded += read
                if (total > 0L) onProgress(downloaded.toFloat() / total)
            }
        }
    }
}
