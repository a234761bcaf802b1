package com.taltevex.app.ui.media

import androidx.compose.b.V
import androidx.compose.d.Q
import androidx.compose.d.aB
import androidx.compose.d.aY
import androidx.compose.d.bI
import androidx.compose.d.bQ
import androidx.compose.d.h
import androidx.compose.d.o
import androidx.compose.d.p
import androidx.compose.e.i.E
import androidx.compose.e.i.aC
import androidx.compose.e.m.l
import androidx.compose.e.s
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

@h
fun BackgroundVideo(file: Path, time: () -> Double, playing: Boolean, tempo: Double, modifier: s, onUnavailable: () -> Unit, composer: o, changed: Int) {
    val restarted = composer.c(-492967238)
    p.a(restarted, "C(BackgroundVideo)N(file,time,playing,tempo,modifier,onUnavailable)15@612L51,16@681L26,17@731L35,18@792L1377,18@771L1398,52@2377L300:BackgroundVideo.desktop.kt#ru3k29")
    var dirty = changed
    if ((changed and 6) == 0) {
        dirty = dirty or if (restarted.c(file)) 4 else 2
    }
    if ((changed and 0x30) == 0) {
        dirty = dirty or if (restarted.c(time)) 32 else 16
    }
    if ((changed and 0x6000) == 0) {
        dirty = dirty or if (restarted.b(modifier)) 16384 else 8192
    }
    if ((changed and 0x30000) == 0) {
        dirty = dirty or if (restarted.c(onUnavailable)) 131072 else 65536
    }
    if (restarted.a((dirty and 0x12013) != 73746, dirty and 1)) {
        if (p.b()) {
            p.a(-492967238, dirty, -1, "com.taltevex.app.ui.media.BackgroundVideo (BackgroundVideo.desktop.kt:14)")
        }
        p.a(restarted, -1295108275, "CC(remember):BackgroundVideo.desktop.kt#9igjgp")
        val fileChanged = restarted.b(file)
        val storedFrame = restarted.t()
        val frameRef: aB<ByteArray?>
        if (!fileChanged && storedFrame != o.a.a()) {
            @Suppress("UNCHECKED_CAST")
            frameRef = storedFrame as aB<ByteArray?>
        } else {
            frameRef = bI.a<ByteArray?>(null)
            restarted.a(frameRef)
        }
        p.a(restarted)
        // The time and onUnavailable lambdas are kept in state so the running loop always calls
        // the latest ones without restarting.
        val playerRef = bI.a(time, restarted, 0xe and (dirty shr 3))
        val unavailableRef = bI.a(onUnavailable, restarted, 0xe and (dirty shr 15))
        p.a(restarted, -1295101189, "CC(remember):BackgroundVideo.desktop.kt#9igjgp")
        val keysChanged = restarted.c(file) or restarted.b(unavailableRef) or restarted.b(playerRef) or restarted.b(frameRef)
        val storedLoop = restarted.t()
        val frameLoop: suspend CoroutineScope.() -> Unit
        if (!keysChanged && storedLoop != o.a.a()) {
            @Suppress("UNCHECKED_CAST")
            frameLoop = storedLoop as suspend CoroutineScope.() -> Unit
        } else {
            frameLoop = loop@{
                val dispatcher =
                    Executors.newSingleThreadExecutor { r ->
                        val t = Thread(r, "taltevex-video")
                        t.isDaemon = true
                        t
                    }.asCoroutineDispatcher()
                var player: VideoFrameSource? = null
                var handle: AutoCloseable? = null
                // The inner finally closes the source on the video thread; the outer finally then
                // shuts that thread down, so the close runs before the dispatcher is gone.
                try {
                    try {
                        // Opening and decoding run on one dedicated daemon thread, so the source
                        // is only touched from that thread and never blocks app exit.
                        withContext(dispatcher) {
                            val opened = VideoFrameSource.open(file)
                            handle = opened
                            player = opened
                        }
                        val p = player
                        // A null source from open means the file cannot be played; onUnavailable
                        // is called and the loop ends without polling.
                        if (p == null) {
                            unwrapOnUnavailable(unavailableRef).invoke()
                            return@loop
                        }
                        var lastTime = Double.NaN
                        while (isActive) {
                            val currentTime = unwrapTime(playerRef).invoke()
                            // A negative clock clears the shown frame and resets lastTime, so the
                            // next non-negative time decodes at once.
                            if (currentTime < 0.0) {
                                setFrameBytes(frameRef, null)
                                lastTime = Double.NaN
                            }
                            // Decode a new frame only when the clock moved by at least 25 ms.
                            if (currentTime.isFinite() && currentTime >= 0.0 && (!lastTime.isFinite() || abs(currentTime - lastTime) >= 0.025)) {
                                val bytes =
                                    withContext(dispatcher) {
                                        p.readFrame(currentTime)
                                    }
                                // A null read keeps the previous frame on screen, but lastTime
                                // still advances so the same time is not retried.
                                if (bytes != null) {
                                    setFrameBytes(frameRef, bytes)
                                }
                                lastTime = currentTime
                            }
                            // Polls about 24 times a second; with the 25 ms threshold, nearly
                            // every poll decodes while the clock runs and none do while it is
                            // still.
                            delay(42L)
                        }
                    } catch (e: CancellationException) {
                        throw e
                    } catch (e: Exception) {
                        unwrapOnUnavailable(unavailableRef).invoke()
                    } finally {
                        // NonCancellable lets the close still run when the loop was cancelled,
                        // since a cancelled context would abort withContext before closing.
                        withContext(NonCancellable + dispatcher) {
                            player = null
                            handle?.close()
                            handle = null
                        }
                    }
                } finally {
                    dispatcher.close()
                }
            }
            restarted.a(frameLoop)
        }
        p.a(restarted)
        // The loop is keyed on file only, so a new file cancels the old loop and starts a fresh
        // one with its own thread.
        Q.a(file, frameLoop, restarted, 0xe and dirty)
        val bytes = getFrameBytes(frameRef)
        p.a(restarted, -1295051546, "CC(remember):BackgroundVideo.desktop.kt#9igjgp")
        // A new image is built only when a different byte array is published, not on every
        // recomposition.
        val bytesChanged = restarted.b(bytes)
        val storedImage = restarted.t()
        val frame: E?
        if (!bytesChanged && storedImage != o.a.a()) {
            frame = storedImage as E?
        } else {
            val current = getFrameBytes(frameRef)
            frame =
                if (current != null) {
                    // 640x360 BGRA frame, 4 bytes per pixel.
                    Image.makeRaster(ImageInfo(640, 360, ColorType.BGRA_8888, ColorAlphaType.OPAQUE), current, 2560).use { aC.a(it) }
                } else {
                    null
                }
            restarted.a(frame)
        }
        p.a(restarted)
        // While no frame is available nothing is drawn, leaving whatever lies behind visible.
        if (frame == null) {
            restarted.b(-1491588120)
            restarted.h()
        } else {
            restarted.b(-1491588119)
            p.a(restarted, "*56@2724L59")
            V.a(frame, null, modifier, null, l.a.a(), 0.0f, null, 0, restarted, 0x6030 or (0x380 and (dirty shr 6)), 232)
            restarted.h()
        }
        if (p.b()) {
            p.c()
        }
    } else {
        restarted.n()
    }
    restarted.l()?.a { c: o, _: Int ->
        BackgroundVideo(file, time, playing, tempo, modifier, onUnavailable, c, aY.a(changed or 1))
    }
}

private fun getFrameBytes(state: aB<ByteArray?>): ByteArray? {
    return state.b()
}

private fun setFrameBytes(state: aB<ByteArray?>, value: ByteArray?) {
    state.a(value)
}

private fun unwrapTime(state: bQ<() -> Double>): () -> Double {
    return state.b()
}

private fun unwrapOnUnavailable(state: bQ<() -> Unit>): () -> Unit {
    return state.b()
}
