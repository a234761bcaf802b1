/*
 * Plays a video file as a background image by decoding frames on a private daemon thread and
 * drawing the newest one. The composable remembers a state that holds the latest raw frame. It
 * starts a coroutine, keyed on the file, that polls the supplied clock, asks VideoFrameSource for
 * the frame at that time and stores the bytes. Those bytes are then turned into an ImageBitmap
 * drawn with crop scaling. The clock and failure callbacks are read through updated-state holders,
 * so swapping them does not restart the loop.
 */
@file:OptIn(androidx.compose.runtime.InternalComposeApi::class)

package com.taltevex.app.ui.media

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.withContext
import okio.Path
import org.jetbrains.skia.ColorAlphaType
import org.jetbrains.skia.ColorType
import org.jetbrains.skia.Image
import org.jetbrains.skia.ImageInfo
import java.util.concurrent.Executors
import kotlin.math.abs
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.sourceInformationMarkerEnd
import androidx.compose.runtime.sourceInformationMarkerStart
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.graphics.toComposeImageBitmap
import androidx.compose.ui.layout.ContentScale
import com.taltevex.app.ui.ImageBridge
import com.taltevex.app.ui.LaunchedEffectBridge
import com.taltevex.app.ui.rememberUpdatedStateBridge
import com.taltevex.app.ui.updateChangedFlags

fun BackgroundVideo(file: Path, time: () -> Double, playing: Boolean, tempo: Double, modifier: Modifier, onUnavailable: () -> Unit, composer: Composer, changed: Int) {
    val restarted = composer.startRestartGroup(-492967238)
    sourceInformation(restarted, "C(BackgroundVideo)N(file,time,playing,tempo,modifier,onUnavailable)15@612L51,16@681L26,17@731L35,18@792L1377,18@771L1398,52@2377L300:BackgroundVideo.desktop.kt#ru3k29")
    // Each block below records whether one parameter changed, unless the caller's flags already
    // say so; the combined flags decide whether the body can be skipped.
    var dirty = changed
    if ((changed and 6) == 0) {
        dirty = dirty or if (restarted.changedInstance(file)) 4 else 2
    }
    if ((changed and 0x30) == 0) {
        dirty = dirty or if (restarted.changedInstance(time)) 32 else 16
    }
    if ((changed and 0x6000) == 0) {
        dirty = dirty or if (restarted.changed(modifier)) 16384 else 8192
    }
    if ((changed and 0x30000) == 0) {
        dirty = dirty or if (restarted.changedInstance(onUnavailable)) 131072 else 65536
    }
    // The body runs only when a tracked parameter changed or skipping is not allowed; otherwise
    // the previous output is kept.
    if (restarted.shouldExecute((dirty and 0x12013) != 73746, dirty and 1)) {
        if (isTraceInProgress()) {
            traceEventStart(-492967238, dirty, -1, "com.taltevex.app.ui.media.BackgroundVideo (BackgroundVideo.desktop.kt:14)")
        }
        sourceInformationMarkerStart(restarted, -1295108275, "CC(remember):BackgroundVideo.desktop.kt#9igjgp")
        val fileChanged = restarted.changed(file)
        val storedFrame = restarted.rememberedValue()
        val frameRef: MutableState<ByteArray?>
        // The frame state is reused until the file changes, so a new file starts empty instead of
        // showing the last frame of the previous video.
        if (!fileChanged && storedFrame != Composer.Empty) {
            @Suppress("UNCHECKED_CAST")
            frameRef = storedFrame as MutableState<ByteArray?>
        } else {
            frameRef = mutableStateOf<ByteArray?>(null)
            restarted.updateRememberedValue(frameRef)
        }
        sourceInformationMarkerEnd(restarted)
        // These holders always return the newest lambdas, letting the running loop pick up a new
        // clock or callback without being relaunched.
        val playerRef = rememberUpdatedStateBridge(time, restarted, 0xe and (dirty shr 3))
        val unavailableRef = rememberUpdatedStateBridge(onUnavailable, restarted, 0xe and (dirty shr 15))
        sourceInformationMarkerStart(restarted, -1295101189, "CC(remember):BackgroundVideo.desktop.kt#9igjgp")
        // The loop lambda is rebuilt only when something it captures changes.
        val keysChanged = restarted.changedInstance(file) or restarted.changed(unavailableRef) or restarted.changed(playerRef) or restarted.changed(frameRef)
        val storedLoop = restarted.rememberedValue()
        val frameLoop: suspend CoroutineScope.() -> Unit
        if (!keysChanged && storedLoop != Composer.Empty) {
            @Suppress("UNCHECKED_CAST")
            frameLoop = storedLoop as suspend CoroutineScope.() -> Unit
        } else {
            frameLoop = loop@{
                // A single-thread executor keeps opening, reading and closing the source on one
                // thread; marking it as a daemon keeps it from holding the process open.
                val dispatcher =
                    Executors.newSingleThreadExecutor { r ->
                        val t = Thread(r, "taltevex-video")
                        t.isDaemon = true
                        t
                    }.asCoroutineDispatcher()
                var player: VideoFrameSource? = null
                var handle: AutoCloseable? = null
                try {
                    try {
                        withContext(dispatcher) {
                            val opened = VideoFrameSource.open(file)
                            handle = opened
                            player = opened
                        }
                        val p = player
                        // A null source means the file cannot be played, so the callback fires and
                        // the loop ends; the finally blocks still run and close the dispatcher.
                        if (p == null) {
                            unwrapOnUnavailable(unavailableRef).invoke()
                            return@loop
                        }
                        // NaN forces a decode on the first usable clock value.
                        var lastTime = Double.NaN
                        while (isActive) {
                            val currentTime = unwrapTime(playerRef).invoke()
                            // A negative clock clears the image and resets lastTime, so the first
                            // non-negative time afterwards decodes immediately.
                            if (currentTime < 0.0) {
                                setFrameBytes(frameRef, null)
                                lastTime = Double.NaN
                            }
                            // Decode a new frame only when the clock moved by at least 25 ms.
                            if (currentTime.isFinite() && currentTime >= 0.0 && (!lastTime.isFinite() || abs(currentTime - lastTime) >= 0.025)) {
                                // For example, after a decode at 1.000 s, a clock reading of 1.020
                                // s is skipped, but 1.030 s decodes again.
                                val bytes =
                                    withContext(dispatcher) {
                                        // Each decode uses a fresh 921,600-byte buffer, so every
                                        // new frame is a distinct array; if readFrame returns
                                        // false the result is null and the previous frame stays.
                                        ByteArray(640 * 360 * 4).takeIf { p.readFrame(currentTime, it) }
                                    }
                                if (bytes != null) {
                                    setFrameBytes(frameRef, bytes)
                                }
                                // This is updated even when the read failed, so the same time is
                                // not retried until the clock moves by 25 ms.
                                lastTime = currentTime
                            }
                            // A 42 ms pause gives about 24 clock checks per second.
                            delay(42L)
                        }
                    } catch (e: CancellationException) {
                        // Cancellation is rethrown so that leaving the composition is not reported
                        // as an unavailable video.
                        throw e
                    } catch (e: Exception) {
                        unwrapOnUnavailable(unavailableRef).invoke()
                    } finally {
                        // NonCancellable lets the close run even while the coroutine is being
                        // cancelled, and it runs on the same thread that opened the source.
                        withContext(NonCancellable + dispatcher) {
                            player = null
                            handle?.close()
                            handle = null
                        }
                    }
                } finally {
                    // This shuts down the decoding thread, after the source has been closed on it.
                    dispatcher.close()
                }
            }
            restarted.updateRememberedValue(frameLoop)
        }
        sourceInformationMarkerEnd(restarted)
        // The effect is keyed on the file, so a new file cancels the old loop, which releases its
        // source and thread, and starts a new one.
        LaunchedEffectBridge(file, frameLoop, restarted, 0xe and dirty)
        val bytes = getFrameBytes(frameRef)
        sourceInformationMarkerStart(restarted, -1295051546, "CC(remember):BackgroundVideo.desktop.kt#9igjgp")
        // ByteArray equality is by identity, so each newly decoded buffer counts as a change and
        // triggers a new image.
        val bytesChanged = restarted.changed(bytes)
        val storedImage = restarted.rememberedValue()
        val frame: ImageBitmap?
        if (!bytesChanged && storedImage != Composer.Empty) {
            frame = storedImage as ImageBitmap?
        } else {
            val current = getFrameBytes(frameRef)
            frame =
                if (current != null) {
                    // 640x360 BGRA frame, 4 bytes per pixel.
                    Image.makeRaster(ImageInfo(640, 360, ColorType.BGRA_8888, ColorAlphaType.OPAQUE), current, 2560).use { it.toComposeImageBitmap() }
                } else {
                    null
                }
            restarted.updateRememberedValue(frame)
        }
        sourceInformationMarkerEnd(restarted)
        // While no frame exists, an empty group is emitted and nothing is drawn.
        if (frame == null) {
            restarted.startReplaceGroup(-1491588120)
            restarted.endReplaceGroup()
        } else {
            restarted.startReplaceGroup(-1491588119)
            sourceInformation(restarted, "*56@2724L59")
            // Crop scales the frame to fill the modifier's bounds while keeping its aspect ratio,
            // trimming whatever overflows.
            ImageBridge(frame, null, modifier, null, ContentScale.Crop, 0.0f, null, 0, restarted, 0x6030 or (0x380 and (dirty shr 6)), 232)
            restarted.endReplaceGroup()
        }
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    } else {
        restarted.skipToGroupEnd()
    }
    // The restart scope calls the function again with the same arguments when only this scope
    // needs recomposing.
    restarted.endRestartGroup()?.updateScope { c: Composer, _: Int ->
        BackgroundVideo(file, time, playing, tempo, modifier, onUnavailable, c, updateChangedFlags(changed or 1))
    }
}

/**
 * Reads the newest frame bytes; during composition this read subscribes the caller to later frame
 * updates.
 */
private fun getFrameBytes(state: MutableState<ByteArray?>): ByteArray? {
    return state.value
}

/**
 * Publishes a frame or clears it with null; the loop calls this from its coroutine, not from the
 * decoding thread.
 */
private fun setFrameBytes(state: MutableState<ByteArray?>, value: ByteArray?) {
    state.value = value
}

/**
 * Returns the clock lambda currently held by the updated state.
 */
private fun unwrapTime(state: State<() -> Double>): () -> Double {
    return state.value
}

/**
 * Returns the current failure callback, so an error reports to the newest handler.
 */
private fun unwrapOnUnavailable(state: State<() -> Unit>): () -> Unit {
    return state.value
}
