/*
 * Wraps a pitch-correction call as a suspend function of a CoroutineScope, reading the clip from a
 * shared AtomicReference only when invoked.
 */
package com.taltevex.app.ui

import com.taltevex.app.audio.Tuning
import com.taltevex.app.audio.VoiceClip
import com.taltevex.app.audio.correctPitch
import com.taltevex.app.model.Note
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CoroutineScope

/** Runs pitch correction of the referenced clip against [notes]. */
internal class RenderLambda(
    private val clipRef: AtomicReference<VoiceClip?>,
    private val notes: List<Note>,
    private val tuning: Tuning?
) : suspend (CoroutineScope) -> VoiceClip {

    /**
     * The reference is read at call time, so it must be set before invocation; a null clip throws
     * NullPointerException through the !! operator.
     */
    override suspend fun invoke(scope: CoroutineScope): VoiceClip =
        correctPitch(clipRef.get()!!, notes, tuning)
}
