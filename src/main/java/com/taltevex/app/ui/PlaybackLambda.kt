package com.taltevex.app.ui

import com.taltevex.app.audio.Tuning
import com.taltevex.app.audio.VoiceClip
import com.taltevex.app.model.Note
import kotlinx.coroutines.CoroutineScope

/** Resolves the clip to play for [songKey]. Returns [output] untouched when
 * there is neither an enabled tuning nor a transform. Otherwise reuses the
 * cached clip when its handler still accepts the request, waits for a
 * matching in-flight render and checks again, and finally renders anew. */
internal class PlaybackLambda(
    private val tuning: Tuning?,
    private val transform: (suspend (FloatArray, Int, (Float) -> Unit) -> FloatArray)?,
    private val output: VoiceClip,
    private val worker: PipelineWorker,
    private val songKey: String,
    private val notes: List<Note>
) : suspend (CoroutineScope) -> VoiceClip {

    /**
     * The same transform flag, active tuning and notes are checked at every stage, so a cached or
     * in-flight result is reused only when it was made for this exact request.
     */
    override suspend fun invoke(scope: CoroutineScope): VoiceClip {
        val activeTuning = tuning?.takeIf { it.isEnabled }
        if (activeTuning == null && transform == null) return output
        worker.handlers[songKey]?.let { handler ->
            if (handler.accepts(output, transform != null, activeTuning, notes)) return handler.clip()
        }
        // Only an in-flight render that fits the request is awaited; one that does not fit is not
        // joined, and a fresh render starts instead.
        val pending = worker.pairs[songKey]
            ?.takeIf { it.first.accepts(output, transform != null, activeTuning, notes) }
        if (pending != null) {
            val (_, job) = pending
            job.join()
            // The finished render may have stored a handler that fits.
            worker.handlers[songKey]?.let { handler ->
                if (handler.accepts(output, transform != null, activeTuning, notes)) return handler.clip()
            }
        }
        return worker.renderTrack(songKey, output, activeTuning, notes, transform)
    }
}
