package com.taltevex.app.ui.share

import com.taltevex.app.audio.ActionQueue
import com.taltevex.app.audio.AudioClip
import com.taltevex.app.audio.NativeEngine
import com.taltevex.app.data.DeviceChoiceStore
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.isActive
import kotlinx.coroutines.withContext
import okio.FileSystem
import okio.Path

/** Writes a preview clip to a temporary PCM file and plays it through a single-track
 *  [NativeEngine]. The engine is created on first use and kept until [release]. */
class AudioPreviewPlayer(
    actionQueue: ActionQueue,
    private val sampleRate: Int,
    private val deviceHolder: DeviceChoiceStore?
) {
    private val playbackScope = actionQueue.add(
        stopped = { false },
        isReentrant = { isPlaying },
        onRemoved = { pause() }
    )
    private var engine: NativeEngine? = null
    /**
     * A random suffix keeps players that share the system temp directory from writing to the same
     * file.
     */
    private val tempFile =
        FileSystem.SYSTEM_TEMPORARY_DIRECTORY.resolve("taltevex-preview-${(0..Int.MAX_VALUE).random()}.pcm")
    private var offsetSeconds: Double = 0.0
    private var released = false

    /** True after [playFrom] starts playback, false after [pause] or [release]. */
    var isPlaying = false
        private set

    /** Writes the left/right samples to the temporary PCM file and loads it, using
     *  [duration] as the position offset. */
    suspend fun loadSamples(
        left: FloatArray,
        right: FloatArray,
        duration: Double
    ): Boolean {
        if (released) return false
        pause()
        // The track is detached before the temporary file is rewritten, so the engine is not
        // reading a file that is being overwritten.
        engine?.setTrack(0, null)
        try {
            withContext(Dispatchers.IO) {
                PluginModel.writePcm(
                    tempFile,
                    left,
                    right,
                    sampleRate
                ) { ensureActive() }
            }
        } catch (e: Throwable) {
            // If the player was released or the coroutine cancelled during the write, the partial
            // file is deleted before the error is rethrown.
            if (released || !currentCoroutineContext().isActive) cleanupTempQuietly()
            throw e
        }
        if (released || !currentCoroutineContext().isActive) cleanupTempQuietly()
        // Frames are counted from the shorter channel. For example, 96000 frames at 48000 Hz give
        // a clip length of 2.0 seconds.
        return startPlayback(minOf(left.size, right.size).toDouble() / sampleRate, duration)
    }

    /** Decodes [path] to the temporary PCM file and loads it with a zero offset. */
    suspend fun probeFile(path: Path): Boolean {
        if (released) return false
        pause()
        engine?.setTrack(0, null)
        val decoded = withContext(Dispatchers.Default) {
            NativeEngine.decode(path, tempFile, sampleRate) == 0
        }
        if (cleanupIfReleased() || !decoded) return false
        // If the decoded file can't be read, the load returns false instead of throwing.
        val clipDuration = runCatching { AudioClip(tempFile).duration() }.getOrNull() ?: return false
        return startPlayback(clipDuration, 0.0)
    }

    private fun cleanupIfReleased(): Boolean {
        if (released) cleanupTempQuietly()
        return released
    }

    private fun cleanupTempQuietly() {
        runCatching { FileSystem.SYSTEM.delete(tempFile, false) }
    }

    /** Opens the output stream on first use, installs the track and its duration and
     *  stores the position offset. */
    private fun startPlayback(duration: Double, absoluteDuration: Double): Boolean {
        if (released) return false
        // The engine is kept only after start() succeeds. A failed one is closed and not stored,
        // so the next load creates a new one.
        val eng = engine ?: NativeEngine(sampleRate).also { e ->
            deviceHolder?.let { e.setOutputDevice(it.selectedChoice.value.output?.id) }
            if (!e.start()) {
                e.close()
                return false
            }
            deviceHolder?.applyTo(e)
            engine = e
        }
        offsetSeconds = absoluteDuration
        if (!eng.setTrack(0, tempFile)) return false
        eng.setTrackGain(0, 1f)
        eng.setDuration(duration)
        return true
    }

    /** Absolute position = seek offset + engine position for the currently loaded file. */
    fun position(): Double = offsetSeconds + (engine?.position ?: 0.0)

    /** Start or resume playback at an absolute position in seconds. */
    fun playFrom(position: Double) {
        val eng = engine ?: return
        // Playback starts only if the action queue grants this player exclusive playback.
        // Otherwise the call does nothing.
        if (released || !playbackScope.runExclusive()) return
        // The engine only knows positions inside the current file, so the load offset is
        // subtracted and the result clamped at zero. With offset 30.0, a request for 25.0 seeks to
        // 0.0 and a request for 32.5 seeks to 2.5.
        eng.seek((position - offsetSeconds).coerceAtLeast(0.0))
        eng.play()
        isPlaying = true
    }

    /** Moves the playback head without resuming playback. */
    fun seekTo(position: Double) {
        engine?.seek((position - offsetSeconds).coerceAtLeast(0.0))
    }

    fun pause() {
        engine?.pause()
        isPlaying = false
    }

    /** Consumes the engine's end-of-clip flag. */
    fun isEnded(): Boolean = engine?.consumeEnded() ?: false

    fun release() {
        pause()
        // The flag is set before waiting on the queue, so loads running at the same time stop at
        // their released checks.
        released = true
        playbackScope.removeAndAwait()
        engine?.let { e ->
            e.setTrack(0, null)
            e.stop()
            e.close()
        }
        engine = null
        cleanupTempQuietly()
    }
}

// The names this player calls the queue, the device store and the PCM writer under.

private fun ActionQueue.add(stopped: () -> Boolean, isReentrant: () -> Boolean, onRemoved: () -> Unit): ActionQueue.Task =
    add(stopped, isReentrant, onRemoved)

private fun ActionQueue.Task.removeAndAwait() = remove()

private val DeviceChoiceStore.selectedChoice get() = choiceFlow

private object PluginModel {
    fun writePcm(path: Path, left: FloatArray, right: FloatArray, sampleRate: Int, advance: () -> Unit) =
        com.taltevex.app.ui.share.writePcm(path, left, right, sampleRate, advance)
}
