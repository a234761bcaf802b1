package com.taltevex.app.ui

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.taltevex.app.audio.Tuning
import com.taltevex.app.audio.VoiceClip
import com.taltevex.app.model.Note
import java.util.concurrent.CancellationException
import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Runs the expensive voice-processing work off the UI path.
 *
 * Cleans and corrects the voice in the background, remembers already prepared
 * clips, and discards stale work if settings change.
 *
 * The caller asks for a clip and immediately receives the best clip available
 * (the cached processed one, or the original); [onReady] is invoked once a
 * newly processed clip is available.
 */
class PipelineWorker(
    private val scope: CoroutineScope,
    private val onReady: (String) -> Unit,
) {
    // Processed clips by key.
    private val requests = HashMap<String, CachedPlaybackClip>()

    // At most one pending request per key, together with the job running it.
    private val pending = HashMap<String, Pair<CachedPlaybackClip, Job>>()

    // Transform output per key, reused while the source clip stays the same.
    private val cleaned = HashMap<String, Pair<VoiceClip, VoiceClip>>()
    /**
     * If the scope has no dispatcher, EmptyCoroutineContext leaves cleanInContext on the caller's
     * dispatcher.
     */
    private val context = scope.coroutineContext[ContinuationInterceptor]
        ?: EmptyCoroutineContext

    // Bumped whenever the set of processed clips changes.
    var version by mutableStateOf(0)
        private set

    var progressByKey by mutableStateOf<Map<String, Float>>(emptyMap())
        private set

    var errorByKey by mutableStateOf<Map<String, String>>(emptyMap())
        private set

    /**
     * Schedules cleaning and returns the best audio available right now:
     * the cached processed clip if it matches, otherwise the original.
     */
    fun requestClean(
        key: String,
        audio: VoiceClip,
        tuning: Tuning?,
        notes: List<Note>,
        transform: SourceProcessor?,
    ): VoiceClip {
        val activeTuning = tuning?.takeIf(Tuning::isActive)
        val agargate = cleaned[key]?.first
        // Cached transform output is keyed by source identity. A different clip instance
        // invalidates it, even if it is equal in content.
        if (agargate != null && agargate !== audio) cleaned.remove(key)

        // With no active tuning and no transform there is nothing to process. version changes only
        // if a processed clip actually existed.
        if (activeTuning == null && transform == null) {
            pending.remove(key)?.second?.cancel()
            if (requests.remove(key) != null) version += 1
            clearState(key)
            return audio
        }

        requests[key]?.let { current ->
            if (current.matches(audio, transform != null, activeTuning, notes)) return current.cleaned
        }

        val pendingRequest = pending[key]
        if (pendingRequest?.first?.matches(audio, transform != null, activeTuning, notes) != true) {
            pending.remove(key)?.second?.cancel()
            clearState(key)

            val request = CachedPlaybackClip(audio, transform != null, activeTuning, notes, audio)
            val job = scope.launch {
                // The 250 ms delay lets a quick run of requests cancel earlier jobs before they
                // start any work, so only the last one runs.
                delay(250)
                // CancellationException is rethrown below so that cancelled jobs are not reported
                // in errorByKey.
                val result = try {
                    clean(key, audio, activeTuning, notes, transform)
                } catch (error: CancellationException) {
                    throw error
                } catch (error: Exception) {
                    // The same identity check applies to failures, so a stale job's error never
                    // overwrites the state of a newer request.
                    if (pending[key]?.first === request) {
                        pending.remove(key)
                        errorByKey = errorByKey + (key to (error.message ?: "The voice could not be cleaned"))
                    }
                    return@launch
                }
                // A job only publishes its result while it is still the pending request for this
                // key. A newer request replaces that entry, so a superseded job's output is
                // dropped.
                if (pending[key]?.first !== request) return@launch
                pending.remove(key)
                requests[key] = CachedPlaybackClip(audio, transform != null, activeTuning, notes, result)
                version += 1
                onReady(key)
            }
            pending[key] = request to job
        }

        // The processed clip is returned only if it was built from this same source instance. For
        // example, after a tuning change the previous result for this source is served until the
        // new job finishes; for a new source, the original audio is served.
        return requests[key]?.takeIf { it.source === audio }?.cleaned ?: audio
    }

    /**
     * Runs the full cleaning on the worker's dispatcher and suspends until it is done.
     */
    suspend fun cleanInContext(
        key: String,
        audio: VoiceClip,
        tuning: Tuning?,
        notes: List<Note>,
        transform: SourceProcessor?,
    ): VoiceClip = withContext(context) {
        clean(key, audio, tuning, notes, transform)
    }

    fun isCleanCached(key: String, clip: VoiceClip): Boolean {
        val request = requests[key]
        return request != null && request.source === clip && request.enabled
    }

    private suspend fun clean(
        key: String,
        audio: VoiceClip,
        tuning: Tuning?,
        notes: List<Note>,
        transform: SourceProcessor?,
    ): VoiceClip {
        // Apply the transform first (cached per source clip), then the tuning.
        val clean = buildList {
            if (transform != null) {
                val cachedClean = cleaned[key]?.takeIf { it.first === audio }?.second
                if (cachedClean != null) {
                    add(cachedClean)
                    return@buildList
                }

                progressByKey = progressByKey + (key to 0f)
                try {
                    val samples = transform(audio.samples, audio.sampleRate) { value ->
                        scope.launch {
                            progressByKey = progressByKey + (key to value)
                        }
                    }
                    val result = VoiceClip(
                        samples = samples,
                        sampleRate = audio.sampleRate,
                        startTime = audio.startTime,
                        clockSegments = audio.clockSegments,
                        pitchTrace = audio.pitchTrace,
                    )
                    cleaned[key] = audio to result
                    add(result)
                } finally {
                    // Progress is cleared on success, failure and cancellation alike.
                    progressByKey = progressByKey - key
                }
            } else add(audio)
        }.single()
        if (tuning == null) return clean
        return withContext(Dispatchers.Default) {
            Tuner.apply(clean, notes, tuning)
        }
    }

    private fun clearState(key: String) {
        if (progressByKey.containsKey(key)) progressByKey = progressByKey - key
        if (errorByKey.containsKey(key)) errorByKey = errorByKey - key
    }

    /** Forget all cached/pending clips for a line when its audio is reset entirely. */
    fun release(key: String) {
        pending.remove(key)?.second?.cancel()
        requests.remove(key)
        cleaned.remove(key)
        clearState(key)
    }

    private class CachedPlaybackClip(
        val source: VoiceClip,
        val enabled: Boolean,
        val options: Tuning?,
        val notes: List<Note>,
        val cleaned: VoiceClip,
    ) {
        fun matches(
            candidate: VoiceClip,
            candidateEnabled: Boolean,
            candidateTuning: Tuning?,
            candidateNotes: List<Note>,
        ): Boolean =
            source === candidate && enabled == candidateEnabled && options == candidateTuning &&
                (candidateTuning == null || notes == candidateNotes)
    }
}
