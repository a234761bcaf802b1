/*
 * Drives a PCM audio preview player as Compose state. The first playAudio call loads samples in a
 * coroutine under a shared mutex and builds a player; later calls toggle pause and resume on that
 * player. updatePosition is meant to be polled: it copies the player's position into state and
 * clears isPlaying when playback ends or stops. reset drops the player and the pending job so the
 * next playAudio reloads, while release does the same once and then turns playAudio into a no-op.
 */
package com.taltevex.app.ui

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableDoubleStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.taltevex.app.audio.PcmAudio
import com.taltevex.app.ui.share.AudioPreviewPlayer
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Job
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class PreviewPlayer(
    private val scope: CoroutineScope,
    private val mutex: Mutex,
    private val createPlayer: (Int) -> AudioPreviewPlayer,
) {
    private var player: AudioPreviewPlayer? = null
    private var playJob: Job? = null
    private var released = false
    var isLoading by mutableStateOf(false)
        private set
    var isPlaying by mutableStateOf(false)
        private set
    var duration by mutableDoubleStateOf(0.0)
        private set
    var position by mutableDoubleStateOf(0.0)
        private set
    var error by mutableStateOf<String?>(null)
        private set

    fun playAudio(loadSamples: suspend () -> PcmAudio) {
        // While a load is in progress, further calls return at once, so repeated taps cannot start
        // two loads.
        if (released || isLoading) return
        error = null
        player?.let { loadedPlayer ->
            if (isPlaying) {
                loadedPlayer.pause()
                // The position is clamped to the range from 0 to duration, so a player reporting
                // 3.2 s on a 3.0 s clip is stored as 3.0.
                position = loadedPlayer.position.coerceIn(0.0, duration)
                isPlaying = false
            } else {
                applyPlayer(loadedPlayer)
            }
            return
        }
        isLoading = true
        // UNDISPATCHED runs the body at once up to its first suspension, so a load that never
        // suspends has already completed by the time launch returns.
        val job = scope.launch(start = CoroutineStart.UNDISPATCHED) {
            try {
                mutex.withLock {
                    val audio = loadSamples()
                    ensureActive()
                    // If either channel is empty, this throws, and the catch below turns that into
                    // the error message.
                    check(audio.left.isNotEmpty() && audio.right.isNotEmpty())
                    val loadedPlayer = createPlayer(audio.rate)
                    // The player is stored before loadSamples so that the catch block can release
                    // it if loading into it fails.
                    player = loadedPlayer
                    check(loadedPlayer.loadSamples(audio.left, audio.right, 0.0))
                    // Duration is based on the shorter channel; for example, 44100 and 88200
                    // samples at 44100 Hz give 1.0 s.
                    duration = minOf(audio.left.size, audio.right.size).toDouble() / audio.rate
                    applyPlayer(loadedPlayer)
                }
            } catch (cancelled: CancellationException) {
                // Cancellation is rethrown so that cancelling through reset is not reported as a
                // playback error.
                throw cancelled
            } catch (exception: Exception) {
                player?.release()
                player = null
                duration = 0.0
                error = "Could not play the preview."
            } finally {
                playJob = null
                isLoading = false
            }
        }
        // A job that completed synchronously has already run its finally block, so it is not
        // stored; otherwise playJob keeps it for reset to cancel.
        playJob = job.takeIf { !it.isCompleted }
    }

    private fun applyPlayer(loadedPlayer: AudioPreviewPlayer) {
        // A position at or past duration rewinds to 0, so pressing play after the clip ends starts
        // it from the beginning.
        if (position >= duration) {
            position = 0.0
        }
        loadedPlayer.playFrom(position)
        // isPlaying stays true while audio plays; when playFrom does not start playback, the flag
        // stays false and an error is shown.
        isPlaying = loadedPlayer.isPlaying
        if (!isPlaying) {
            error = "Finish the current recording before playing the preview."
        }
    }

    fun seek(seconds: Double) {
        position = seconds.coerceIn(0.0, duration)
        player?.seekTo(position)
    }

    fun updatePosition() {
        val loadedPlayer = player ?: return
        val playbackEnded = loadedPlayer.isEnded
        // Once playback ends, position is pinned to duration, so the next playAudio rewinds
        // through applyPlayer.
        position = if (playbackEnded) duration else loadedPlayer.position.coerceIn(0.0, duration)
        if (playbackEnded || !loadedPlayer.isPlaying) {
            loadedPlayer.pause()
            isPlaying = false
        }
    }

    fun release() {
        if (released) return
        released = true
        reset()
    }

    fun reset() {
        // Cancelling the pending load lets its finally block clear playJob and isLoading.
        playJob?.cancel()
        player?.release()
        player = null
        isPlaying = false
        duration = 0.0
        position = 0.0
        error = null
    }
}
