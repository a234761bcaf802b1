package com.taltevex.app.ui.sing

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.graphics.ImageBitmap
import com.taltevex.app.ui.media.VideoFrameSource
import java.util.concurrent.CancellationException
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicReference
import kotlin.math.abs
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.withContext
import okio.Path

/**
 * Минимальная разница позиций (в секундах), при которой кадр декодируется заново.
 */
private const val FRAME_TOLERANCE_SECONDS = 0.02

/**
 * Покадровый цикл захвата ролика. Открывает файл, затем в цикле берет текущую
 * позицию проигрывания и декодирует кадр, только если позиция заметно
 * сдвинулась с прошлого раза. Открытие, декодирование и закрытие идут на одном
 * выделенном потоке.
 */
internal class FrameCaptureLoop(
    private val onReadyState: State<(Boolean) -> Unit>,
    private val path: Path,
    private val actionState: State<() -> TimeAction?>,
    private val playingState: State<Boolean>,
    private val playerImage: MutableState<ImageBitmap?>,
) : suspend (CoroutineScope) -> Unit {
    /**
     * Readiness is reported false before opening, and true again only after the first frame from
     * this loop is shown, and only if the image was still empty then.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        onReadyState.value(false)

        // One daemon thread keeps open, decode and close on the same thread and does not hold the
        // process open at exit.
        val decoder = Executors.newSingleThreadExecutor { Thread(it, "taltevex-film").apply { isDaemon = true } }
            .asCoroutineDispatcher()
        val reader = AtomicReference<VideoFrameSource?>()
        try {
            try {
                try {
                    // If opening yields null, the function returns at once; the finally blocks
                    // still close the reader and the thread.
                    val source = withContext(decoder, OpenMediaCoroutine(path)) ?: return
                    reader.set(source)
                    // The single buffer is reused for every decoded frame instead of allocating
                    // per frame.
                    val frame = ByteArray(921600)
                    var lastDecoded = Double.NaN

                    while (scope.isActive) {
                        val action = actionState.value()
                        // При паузе это позиция стоящего кадра, при проигрывании —
                        // позиция с небольшим упреждением по скорости.
                        val predicted = action?.let {
                            if (playingState.value) it.targetTime + 0.03 * it.speed
                            else it.targetTime
                        }

                        // NaN means nothing has been decoded yet, so the first valid position
                        // always decodes; a negative position is skipped.
                        if (predicted != null && predicted >= 0.0 &&
                            (!lastDecoded.isFinite() || abs(predicted - lastDecoded) >= FRAME_TOLERANCE_SECONDS)
                        ) {
                            val decoded = withContext(decoder, WriteFrameCoroutine(reader, predicted, frame))
                            if (decoded) {
                                val firstFrame = playerImage.value == null
                                playerImage.value = loadDecodedFrame(frame)
                                if (firstFrame) onReadyState.value(true)
                            }
                            // Позиция запоминается и при неудачном декодировании.
                            lastDecoded = predicted
                        }

                        // При проигрывании ждем следующий кадр экрана, при паузе опрашиваем реже.
                        if (playingState.value) withFrameNanos { } else delay(50)
                    }
                } catch (e: CancellationException) {
                    // Cancellation is rethrown so that stopping the loop is not swallowed with
                    // ordinary errors.
                    throw e
                } catch (e: Exception) {
                }
            } finally {
                // NonCancellable lets closing run on the decoder thread even while the coroutine
                // is being cancelled.
                withContext(NonCancellable + decoder, CloseMediaCoroutine(reader))
            }
        } finally {
            decoder.close()
        }
    }
}
