/*
 * Drives a native camera through the PlaybackController interface: prepare opens a handle off the
 * main thread, and PlayerControls polls that handle once per display frame to show its newest
 * image. The handle is Compose state, so when release sets it to 0 the preview loop stops and the
 * calls that read the handle return false or null or do nothing. Those calls have no effect until
 * prepare has succeeded.
 */
package com.taltevex.app.ui.sing

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.layout.ContentScale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.isActive
import kotlinx.coroutines.withContext
import okio.Path

class CameraPlayer : PlaybackController {
    // Native camera handle, 0 while no camera is open.
    private var handle: Long by mutableStateOf(0L)

    /**
     * Computed once; any exception from the native check counts as unavailable rather than
     * propagating.
     */
    override val isAvailable: Boolean by lazy {
        runCatching { MacCameraNative.present() }.getOrDefault(false)
    }

    /**
     * One-element arrays that MacCameraNative.latest writes the aspect and the timestamp into;
     * status reads index 0 only after latest returns true.
     */
    private val aspect = DoubleArray(1)
    private val timestamp = LongArray(1)

    /**
     * 16 divided by 9, as a Float.
     */
    override val preferredFraction: Float
        get() = 1.7777778f

    override val isSeekable: Boolean
        get() = handle != 0L && MacCameraNative.running(handle)

    override suspend fun isReady(): Boolean =
        withContext(Dispatchers.IO, CameraAccessChecker())

    override suspend fun prepare(): Boolean {
        if (handle != 0L) return true
        // NonCancellable lets an open that has already started finish and store its handle even if
        // the caller is cancelled, so the handle is not opened and then dropped.
        return withContext(NonCancellable) {
            val opened = withContext(Dispatchers.IO, OpenCameraTask())
            // A 0 result from the open task means the camera could not be opened, and handle stays
            // 0.
            if (opened == 0L) return@withContext false
            handle = opened
            true
        }
    }

    override fun release() {
        val current = handle
        // Clearing the state before closing lets the PlayerControls loop see a changed handle and
        // stop.
        handle = 0L
        if (current != 0L) {
            MacCameraNative.close(current)
        }
    }

    override fun hasFile(path: Path): Boolean =
        handle != 0L && MacCameraNative.start(handle, path.toString())

    override suspend fun readBytes(path: Path, capture: Double): ByteArray? =
        withContext(Dispatchers.IO, VideoFrameJpegEncoder(path, capture))

    override val status: FilmFrame?
        get() {
            val current = handle.takeIf { it != 0L } ?: return null
            if (!MacCameraNative.latest(current, aspect, timestamp)) return null
            return FilmFrame(aspect[0], timestamp[0])
        }

    override fun setPlaying(playing: Boolean) {
        handle.takeIf { it != 0L }?.let { MacCameraNative.hold(it, playing) }
    }

    override suspend fun isLoaded(): Boolean {
        val current = handle.takeIf { it != 0L } ?: return false
        return withContext(Dispatchers.IO, CameraStopper(current))
    }

    @Composable
    override fun PlayerControls(shape: ShapeKind2, onReady: (Boolean) -> Unit, modifier: Modifier) {
        val current = handle
        if (current == 0L) return
        var frame by remember(current) { mutableStateOf<ImageBitmap?>(null) }
        val latestOnReady by rememberUpdatedState(onReady)
        // Keyed on the handle, so a newly opened camera restarts this loop with a fresh index and
        // buffer.
        LaunchedEffect(current) {
            // Holds one raw frame copied from the native camera.
            val buffer = ByteArray(921600)
            var lastIndex = 0L
            // Null until the first pass, so the first pass always reports readiness and later
            // passes report only changes.
            var reported: Boolean? = null
            while (isActive) {
                // Suspends until the next display frame, so the camera is polled at most once per
                // frame.
                withFrameNanos { }
                // Stop once the camera was closed or replaced.
                if (handle != current) return@LaunchedEffect
                // frame receives the last index seen. A different, positive result means buffer
                // holds a newer image: with lastIndex 7, a result of 8 triggers a decode, while 7
                // or 0 keeps the old bitmap.
                val index = MacCameraNative.frame(current, buffer, lastIndex)
                if (index != lastIndex && index > 0L) {
                    lastIndex = index
                    frame = decodeFrame(buffer)
                }
                val ready = frame != null
                if (ready != reported) {
                    reported = ready
                    latestOnReady(ready)
                }
            }
        }
        Box(modifier.clip(clipShape(shape)).background(Color.Black)) {
            frame?.let {
                Image(it, null, Modifier.matchParentSize(), contentScale = ContentScale.Crop)
            }
        }
    }

    @Composable
    override fun SourcePlayer(
        path: Path,
        at: () -> VideoTimestamp,
        playing: Boolean,
        shape: ShapeKind2,
        onReady: (Boolean) -> Unit,
        modifier: Modifier
    ) {
        // Keyed on path, so a new source starts with no image until the loop supplies one.
        val frame = remember(path) { mutableStateOf<ImageBitmap?>(null) }
        val latestAt = rememberUpdatedState(at)
        val latestOnReady = rememberUpdatedState(onReady)
        val latestPlaying = rememberUpdatedState(playing)
        // The loop receives state holders rather than plain values, so it reads the latest at,
        // playing and onReady without restarting; only a new path restarts it.
        LaunchedEffect(path, FrameCaptureLoop(latestOnReady, path, latestAt, latestPlaying, frame))
        Box(modifier.clip(clipShape(shape)).background(Color.Black)) {
            frame.value?.let {
                Image(it, null, Modifier.matchParentSize(), contentScale = ContentScale.Crop)
            }
        }
    }
}
