package com.taltevex.app.audio

import com.taltevex.app.data.SongMatcher
import com.taltevex.app.music.HeardLine
import com.taltevex.app.music.HeardLineSource
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.serialization.builtins.ListSerializer
import okio.Path

/**
 * Detects heard lines by running the native transcriber once over the
 * whole source, reporting its progress while it runs.
 */
class NativeTranscriber : HeardLineSource {
    override suspend fun detectLines(
        path: Path,
        samples: FloatArray,
        options: String,
        onProgress: (Float) -> Unit,
    ): List<HeardLine> = coroutineScope {
        TranscribeJob(onProgress, path, samples, options).runOn(this)
    }

    /**
     * One running pass. If the wait for the native result is cancelled,
     * the native pass is told to stop before the cancellation propagates.
     * A result starting with "!" carries an error message.
     */
    private class TranscribeJob(
        private val onProgress: (Float) -> Unit,
        private val path: Path,
        private val samples: FloatArray,
        private val options: String,
    ) {
        suspend fun runOn(scope: CoroutineScope): List<HeardLine> {
            // Polls native progress every 300 ms, scaling its 0–100 value to 0–1, e.g. 45 becomes
            // 0.45.
            val ticker = scope.launch {
                while (isActive) {
                    onProgress(NativeEngine.nativeTranscribeProgress() / 100f)
                    delay(300)
                }
            }
            try {
                // The blocking native call runs on the IO dispatcher so the caller's thread stays
                // free.
                val pending = scope.async(Dispatchers.IO) {
                    NativeEngine.nativeTranscribe(path.toString(), samples, options)
                }
                val json = try {
                    pending.await()
                } catch (e: CancellationException) {
                    // Cancelling the coroutine does not stop the native call on its own, so the
                    // native pass is told to stop before rethrowing.
                    NativeEngine.nativeTranscribeCancel()
                    throw e
                }
                // A leading "!" marks an error; the rest becomes the exception message.
                if (json.startsWith("!")) error(json.drop(1))
                return SongMatcher.json.decodeFromString(
                    ListSerializer(HeardLine.serializer()), json)
            } finally {
                // Stops the progress poller on every exit path, including errors and cancellation,
                // so it never outlives the pass.
                ticker.cancel()
            }
        }
    }
}
