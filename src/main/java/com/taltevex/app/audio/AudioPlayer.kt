/*
 * Plays one clip at a time: play fetches the clip through read, caches it as a decoded .pcm file
 * in folder, then drives a NativeEngine on a coroutine of scope until the clip's length has
 * passed. stop cancels that coroutine, and the finally block still pauses and closes the engine.
 * isPlaying follows the job, so play is ignored while a clip runs.
 */
package com.taltevex.app.audio

import kotlin.io.use
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okio.FileSystem
import okio.Path
import okio.buffer

class AudioPlayer(
    private val scope: CoroutineScope,
    private val folder: Path,
    private val read: suspend (String) -> ByteArray,
) {
    private var job: Job? = null
    val isPlaying: Boolean get() = job?.isActive == true
    fun play(input: String, device: String?) {
        if (isPlaying) return
        job = scope.launch {
            var engine: NativeEngine? = null
            try {
                // A null clip means decoding failed, so the coroutine ends before any engine
                // exists.
                val decoded = withContext(Dispatchers.Default) { loadPcm(input) } ?: return@launch
                engine = withContext(Dispatchers.Default) {
                    NativeEngine(decoded.sampleRate).apply {
                        setOutputDevice(device)
                        start()
                    }
                }
                engine.setTrack(0, decoded.path)
                engine.setTrackGain(0, 1f)
                engine.setDuration(decoded.durationSeconds)
                engine.seek(0.0)
                engine.play()
                // Wait for the whole track plus a short tail before releasing the engine.
                delay((decoded.durationSeconds * 1_000L).toLong() + 300L)
            } catch (e: CancellationException) {
                // Rethrown so a cancel from stop or the scope ends the coroutine rather than
                // landing in the ignored-failure branch.
                throw e
            } catch (e: Throwable) {
                // Playback failures are ignored; the engine is still released below.
            } finally {
                // NonCancellable lets pause and close still run after a cancel, and runCatching
                // keeps a close error from escaping.
                engine?.let { closing -> withContext(NonCancellable + Dispatchers.Default) { runCatching { closing.pause(); closing.close() } } }
            }
        }
    }
    fun stop(): Unit { job?.cancel(); job = null }
    internal suspend fun loadPcm(input: String): AudioClip? {
        val fs = FileSystem.SYSTEM
        // The cache key is the last path segment without its extension, e.g. "clips/song.mp3"
        // gives "song" and so "song.pcm".
        val name = input.substringAfterLast('/').substringBeforeLast('.')
        val pcm = folder.resolve("$name.pcm")
        if (fs.exists(pcm)) return AudioClip(pcm)
        fs.createDirectories(folder)
        val temp = folder.resolve(input.substringAfterLast('/'))
        fs.sink(temp).buffer().use { it.write(read(input)) }
        val part = folder.resolve("$name.pcm.part")
        val ok = NativeEngine.decode(temp, part, 0) == 0
        fs.delete(temp)
        if (!ok) { fs.delete(part); return null }
        // Decoding into a .part file and moving it only on success keeps any .pcm complete, so the
        // exists check above can reuse it.
        fs.atomicMove(part, pcm)
        return AudioClip(pcm)
    }
}
