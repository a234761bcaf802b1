/*
 * Renders only the pitched notes into PCM audio between startSeconds and endSeconds, so 12.0 to
 * 20.5 renders 8.5 seconds. The sample rate is fixed at 44100, and the scope argument is not used.
 */
package com.taltevex.app.ui.edit

import com.taltevex.app.audio.PcmAudio
import com.taltevex.app.model.Note
import com.taltevex.app.ui.share.renderAudio
import kotlinx.coroutines.CoroutineScope

internal class PitchedNotesExporter(
    private val notes: List<Note>,
    private val model: EditorViewModel,
    private val startSeconds: Double,
    private val endSeconds: Double
) : suspend (CoroutineScope) -> PcmAudio {
    override suspend operator fun invoke(scope: CoroutineScope) =
        renderAudio(
            notes = notes.filter { n -> n.pitched },
            piano = model.container.platform.getCachePath(),
            start = startSeconds,
            duration = endSeconds - startSeconds,
            sampleRate = 44100,
            highPass = model.outputGain()
        )
}
