package com.taltevex.app.ui.share

import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Canvas
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.drawscope.CanvasDrawScope
import androidx.compose.ui.text.TextMeasurer
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.LayoutDirection
import com.taltevex.app.Platform
import com.taltevex.app.audio.PcmAudio
import com.taltevex.app.audio.Reverb
import com.taltevex.app.audio.VoiceProcessor
import com.taltevex.app.music.MusicWaveforms
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.withContext
import okio.FileSystem
import okio.Path
import okio.buffer
import java.util.concurrent.CancellationException
import kotlin.coroutines.coroutineContext
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt
import kotlin.time.TimeSource

/**
 * Renders the clip to a video file on [Dispatchers.Default]. Each frame is drawn
 * off-screen and handed to the platform encoder together with the mixed stereo sound.
 */
suspend fun renderVideo(
    platform: Platform,
    song: SongShareData,
    options: ShortsOptions,
    item: ShareItem,
    layoutFormat: FontFamily.Resolver,
    canvasFormat: FontFamily,
    output: Path,
    format: ShareFormat,
    target: ShortsTarget?,
    onProgress: (Float) -> Unit,
) {
    withContext(Dispatchers.Default) {
        val resolved = song.withRange(song.getFrom(), song.getTo())
        val start = getEndPosition(resolved, options)
        val duration = getEndCardStart(resolved, options)
        onProgress(0f)
        val fps = 60
        val audio = sampleAudio(
            item = item,
            start = start,
            end = duration,
            fadeOut = if (options.endCard) 2.5 else 1.0,
            cutStart = getAdjustedStart(resolved, options),
            fadeIn = getFadeAmount(resolved, options),
            rampEnd = getRampEnd(resolved, options),
        )
        coroutineContext.ensureActive()
        // The codecs take interleaved stereo floats.
        val left = audio.first
        val right = audio.second
        // Samples alternate left and right, so sample i sits at index 2i and 2i + 1.
        val floats = FloatArray(left.size * 2)
        for (i in left.indices) {
            floats[2 * i] = left[i]
            floats[2 * i + 1] = right[i]
        }
        // Frame count, e.g. 12.5 seconds at 60 fps gives 750 frames.
        val drawing = (duration * fps).roundToInt()
        // The encoder is first opened with its default setting; if encoding fails and
        // the encoder reports isEnabled, the export is retried once on a second encoder.
        val hardware = platform.openVideoEncoder(
            output, format.width, format.height, fps, 44100
        ) ?: error("Video export is not available on this device yet.")
        try {
            encodeFrames(
                platform, item, options, target, resolved, canvasFormat, layoutFormat,
                format, output, floats, drawing, start, onProgress, hardware
            )
        } catch (error: CancellationException) {
            // Cancellation is rethrown before the general catch, so a cancelled export is never
            // retried.
            throw error
        } catch (error: Exception) {
            // The retry encodes the same samples and frames again.
            if (!hardware.isEnabled()) throw error
            platform.logError("video.hardware", error)
            // Progress goes back to the start of the frame range before the second pass.
            onProgress(0.05f)
            val software = platform.openVideoEncoder(
                output, format.width, format.height, fps, 44100, false
            ) ?: throw error
            encodeFrames(
                platform, item, options, target, resolved, canvasFormat, layoutFormat,
                format, output, floats, drawing, start, onProgress, software
            )
        }
    }
}

/**
 * Writes the sound and every frame to [encoder]. Unless the encoder finished,
 * the output file is deleted, so callers see a complete file or none.
 */
private suspend fun encodeFrames(
    platform: Platform,
    item: ShareItem,
    options: ShortsOptions,
    target: ShortsTarget?,
    resolved: SongShareData,
    canvasFormat: FontFamily,
    layoutFormat: FontFamily.Resolver,
    format: ShareFormat,
    output: Path,
    floats: FloatArray,
    drawing: Int,
    start: Double,
    onProgress: (Float) -> Unit,
    encoder: Checker,
) {
    val decoder =
        item.path?.let { runCatching { platform.openVideoFrames(it, true) }.getOrNull() }
    var finished = false
    val timings = FrameTimings()
    try {
        val textLayout = TextMeasurer(
            layoutFormat, Density(1.0f),
            LayoutDirection.Ltr
        )
        // Image, canvas and drawer are built once and reused for every frame.
        val frame = ImageBitmap(format.width, format.height)
        val canvas = Canvas(frame)
        val drawer = CanvasDrawScope()
        val pixels = IntArray(format.width * format.height)
        // The sound is written in full before any frame.
        if (!encoder.acceptsFloats(floats))
            error("The sound could not be written.")
        for (i in 0 until drawing) {
            coroutineContext.ensureActive()
            // The divisor must match fps in renderVideo, or the frames drift against the sound.
            val time = start + i.toDouble() / 60
            val drawingStart = TimeSource.Monotonic.markNow()
            // Frame 0 uses the target's time and options when there is a target;
            // later frames show the clip at their own time.
            val content = target?.takeIf { i == 0 }
            val contentTime = content?.time ?: time
            val options = content?.options ?: options
            // The decoded video frame where the item maps the time, else the item's own image.
            val sample = item.transform(contentTime)?.let { remote ->
                decoder?.sampleAt(remote)
            } ?: item.info

            drawFrame(
                drawer, canvas, format, textLayout, canvasFormat, resolved,
                options, contentTime, sample
            )
            timings.drawing += drawingStart.elapsedNow().inWholeNanoseconds

            val readingStart = TimeSource.Monotonic.markNow()
            // Copies the drawn image into the reused pixel array that is handed to the encoder.
            frame.readPixels(pixels)
            timings.reading += readingStart.elapsedNow().inWholeNanoseconds

            val encodingStart = TimeSource.Monotonic.markNow()
            val accepted = encoder.acceptsInts(pixels, i)
            timings.encoding += encodingStart.elapsedNow().inWholeNanoseconds
            if (!accepted) error("The video could not be written.")
            // Progress runs from 0.05 to 1.0 across the frames.
            onProgress(0.05f + 0.95f * (i + 1) / drawing)
        }
        val finishingStart = TimeSource.Monotonic.markNow()
        // finished is set only here, so any exception in the loop reaches the cleanup below.
        finished = encoder.acceptsFlag(true)
        timings.finishing += finishingStart.elapsedNow().inWholeNanoseconds
        if (!finished) error("The video could not be finished.")
        // Time spent per phase of this export.
        platform.logEntry("video.export", timings.describe(format, drawing, encoder))
    } finally {
        // The decoder is released whether the export succeeds, fails or is cancelled.
        decoder?.reset()
        // An unfinished file is closed and removed.
        if (!finished) {
            // Each cleanup step runs under runCatching, so an error from it cannot replace the
            // original exception.
            runCatching { encoder.acceptsFlag(false) }
            runCatching { FileSystem.SYSTEM.delete(output) }
        }
    }
}

/**
 * Draws the [target] frame off-screen on [Dispatchers.Default] and writes it, as
 * encoded by the platform, to [output]. Returns whether the file was written.
 */
suspend fun saveFrame(
    platform: Platform,
    song: SongShareData,
    target: ShortsTarget,
    item: ShareItem,
    layoutFormat: FontFamily.Resolver,
    canvasFormat: FontFamily,
    output: Path,
    format: ShareFormat,
): Boolean = withContext(Dispatchers.Default) {
    val resolved = song.withRange(song.getFrom(), song.getTo())
    val options = target.options
    val time = target.time
    val frame = ImageBitmap(format.width, format.height)
    // Same decoder setup as the video export.
    val video =
        item.path?.let { runCatching { platform.openVideoFrames(it, true) }.getOrNull() }
    try {
        val sample = item.transform(time)?.let { remote ->
            video?.sampleAt(remote)
        } ?: item.info
        drawFrame(
            CanvasDrawScope(), Canvas(frame), format,
            TextMeasurer(
                layoutFormat, Density(1.0f),
                LayoutDirection.Ltr
            ),
            canvasFormat, resolved, options, time, sample
        )
    } finally {
        video?.reset()
    }
    // A null result from the encoder gives false and no file is created.
    val bytes = platform.encodeFrame(frame) ?: return@withContext false
    runCatching {
        // Any write error gives false; a partly written file is not removed.
        FileSystem.SYSTEM.sink(output).buffer().use { target -> target.write(bytes) }
        true
    }.getOrDefault(false)
}

/**
 * Draws one frame into [canvas] through [drawer]: clears it, then draws the note
 * frame at density 1 and left-to-right layout. The drawer's previous parameters
 * are restored afterwards.
 */
private fun drawFrame(
    drawer: CanvasDrawScope,
    canvas: Canvas,
    format: ShareFormat,
    textLayout: TextMeasurer,
    canvasFormat: FontFamily,
    resolved: SongShareData,
    options: ShortsOptions,
    time: Double,
    sample: ImageBitmap?,
) {
    // The drawer's density, direction, canvas and size are replaced for this frame and put back at
    // the end (CanvasDrawScope.draw does that, with the canvas save and restore around the
    // drawing), so the drawer can be shared.
    drawer.draw(
        Density(1.0f), LayoutDirection.Ltr, canvas,
        Size(format.width.toFloat(), format.height.toFloat()),
    ) {
        drawer.drawRect(
            Color.Black, size = drawer.size,
        )
        drawNoteFrame(
            drawer, resolved, options, time, sample,
            textLayout,
            canvasFormat,
        )
    }
}

/**
 * Mixes the item's sources into a stereo clip of [end] seconds at 44.1 kHz, with a
 * fade-in after [cutStart], a fade-out, a ramp up to [rampEnd] and a peak limit of 0.99.
 */
suspend fun sampleAudio(
    item: ShareItem,
    start: Double,
    end: Double,
    fadeOut: Double,
    cutStart: Double = start,
    fadeIn: Double = 0.08,
    rampEnd: Double = cutStart,
): Pair<FloatArray, FloatArray> {
    val total = (end * 44100).roundToInt()
    val (mixLeft, mixRight) = withContext(Dispatchers.Default) {
        FloatArray(total) to FloatArray(total)
    }
    // Clamped to the buffer, so a cut before start gives 0 and one past end leaves the whole clip
    // silent.
    val startOffset = ((cutStart - start) * 44100).roundToInt()
        .coerceIn(0, total)
    // Sources are placed from the cut point; everything before it stays silent.
    val fitStart = start + startOffset.toDouble() / 44100
    val fitEnd = end - startOffset.toDouble() / 44100

    val remaining = total - startOffset
    for (source in item.items) {
        val indexed = source.callback
        if (indexed != null) {
            val audio = indexed(fitStart, fitEnd)
            withContext(Dispatchers.Default) {
                val left = if (audio.rate == 44100) audio.left
                else MusicWaveforms.resample(audio.left, audio.rate, 44100)
                val right = if (audio.rate == 44100) audio.right
                else MusicWaveforms.resample(audio.right, audio.rate, 44100)
                val gain = source.audio.gain
                // Never writes past the buffer, even when a callback returns more audio than was
                // asked for.
                for (i in 0 until min(remaining, left.size)) {
                    mixLeft[startOffset + i] += left[i] * gain
                    mixRight[startOffset + i] += right[i] * gain
                }
            }
        } else {
            // Sources without a callback are loaded whole and cut to the clip.
            val audio = source.audio.load()
            coroutineContext.ensureActive()
            withContext(Dispatchers.Default) {
                val prefix = if (source.looping) 1.0 else 0.0
                val left = sliceAudio(fitStart, prefix, audio, fitEnd, audio.left)
                val right = sliceAudio(fitStart, prefix, audio, fitEnd, audio.right)
                // Skips the lead that sliceAudio kept before fitStart; when fitStart is shorter
                // than the lead only fitStart seconds were kept, e.g. fitStart 0.4 skips 17640
                // samples.
                val copyFrom = (min(prefix, fitStart) * 44100).roundToInt()
                val gain = source.audio.gain
                if (source.looping) {
                    // Mono mix, voice processing and gain, then the reverb; dry and
                    // wet signals are added per channel.
                    val mono = FloatArray(left.size) { i -> (left[i] + right[i]) * 0.5f }
                    VoiceProcessor(
                        44100, source.startIndex, source.duration
                    ).process(mono, source.volume)
                    for (i in mono.indices) mono[i] *= gain
                    val wetLeft = FloatArray(mono.size)
                    val wetRight = FloatArray(mono.size)
                    Reverb(44100, item.scale).process(mono, wetLeft, wetRight)
                    // Both the reverb and the dry signal are read past copyFrom, so the reverb
                    // tail from the lead second is already present when the clip starts.
                    for (i in 0 until min(remaining, mono.size - copyFrom)) {
                        mixLeft[startOffset + i] += mono[i + copyFrom] + wetLeft[i + copyFrom]
                        mixRight[startOffset + i] += mono[i + copyFrom] + wetRight[i + copyFrom]
                    }
                } else {
                    for (i in 0 until min(remaining, left.size - copyFrom)) {
                        mixLeft[startOffset + i] += left[i + copyFrom] * gain
                        mixRight[startOffset + i] += right[i + copyFrom] * gain
                    }
                }
            }
        }
    }

    withContext(Dispatchers.Default) {
        // Short linear fade-in after the cut point.
        val attackSamples = maxOf(1, (fadeIn * 44100).toInt())
        val fadeSamples = maxOf(1, (fadeOut * 44100).toInt())
        // Before rampEnd the level eases up from 40% over the last second.
        val eraseIn = ((rampEnd - start) * 44100).roundToInt()
        var peak = 0f
        for (i in 0 until total) {
            var gain = 1f
            if (i < startOffset) {
                gain = 0f
            } else if (i - startOffset < attackSamples) {
                gain = (i - startOffset).toFloat() / attackSamples
            }
            if (i < eraseIn) {
                // linear goes from 0 to 1 over the second before eraseIn and is 0 earlier; the
                // smoothstep then lifts the level from 0.4 to 1.0, e.g. halfway through gives 0.4
                // + 0.6 * 0.5 = 0.7.
                val linear = ((i - (eraseIn - 44100)).toFloat() / 44100)
                    .coerceIn(0f, 1f)
                gain *= 0.4f + 0.6f * (linear * linear * (3 - 2 * linear))
            }
            val remainingSamples = total - i
            if (remainingSamples < fadeSamples) {
                // min keeps whichever of the fade-in and fade-out is lower; with fadeOut 2.5 the
                // last 110250 samples fall to zero linearly.
                gain = min(gain, remainingSamples.toFloat() / fadeSamples)
            }
            mixLeft[i] *= gain
            mixRight[i] *= gain
            peak = max(peak, max(abs(mixLeft[i]), abs(mixRight[i])))
        }
        // Scaling is applied only after the whole mix is known, so every sample is scaled by the
        // same amount and the shape of the clip is kept.
        if (peak > 0.99f) {
            val normalize = 0.99f / peak
            for (i in 0 until total) {
                mixLeft[i] *= normalize
                mixRight[i] *= normalize
            }
        }
    }
    return Pair(mixLeft, mixRight)
}

/**
 * A target 70% into the note with the best accuracy-weighted score inside the
 * song's range, or null when no note qualifies.
 */
fun noteTarget(song: SongShareData, options: ShortsOptions): ShortsTarget? {
    var best = -1
    var bestScore = 0.0
    for ((index, note) in song.getNotes().withIndex()) {
        val accuracy = song.getAccuracy().getOrNull(index) ?: continue
        // Only notes that lie fully inside the from/to range count.
        if (note.start < song.getFrom() || note.start + note.duration > song.getTo()) continue
        if (note.duration <= 0.0) continue
        // Notes shorter than half a second count for less.
        val score = accuracy * min(1.0, 0.5 + note.duration)
        // Strictly greater, so the earlier note wins a tie, and a score of 0 never qualifies.
        if (score > bestScore) {
            bestScore = score
            best = index
        }
    }
    if (best < 0) return null
    val note = song.getNotes()[best]
    return ShortsTarget(
        options, note.start + note.duration * 0.7
    )
}

/**
 * A target 5 seconds after the clip start, with the end card switched on.
 */
fun defaultTarget(song: SongShareData, options: ShortsOptions): ShortsTarget {
    val card = options.copy(endCard = true)
    return ShortsTarget(card, getEndPosition(song, card) + 5.0)
}

/**
 * Cuts [start - lead, start + span) seconds out of [area] and resamples the
 * result to 44.1 kHz.
 */
private fun sliceAudio(
    start: Double, lead: Double, audio: PcmAudio, span: Double, area: FloatArray,
): FloatArray {
    // The read starts lead seconds early, clamped to the array; e.g. start 3.0, lead 1.0 at 48000
    // Hz gives sample 96000, and a start of 0.4 clamps to 0.
    val from = ((start - lead) * audio.rate).roundToInt().coerceIn(0, area.size)
    val to = ((start + span) * audio.rate).roundToInt().coerceIn(from, area.size)
    val slice = area.copyOfRange(from, to)
    return if (audio.rate == 44100) slice
    else MusicWaveforms.resample(slice, audio.rate, 44100)
}
