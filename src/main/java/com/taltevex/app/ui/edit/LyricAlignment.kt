/*
 * Aligns sung syllables in raw audio samples against the heard lines, and reports progress in the
 * editor status as a whole percent.
 */
package com.taltevex.app.ui.edit

import com.taltevex.app.data.DownloadableModel
import com.taltevex.app.music.HeardLine
import com.taltevex.app.music.alignWords
import kotlin.math.roundToInt

internal class LyricAlignment(
    private val model: EditorViewModel,
    private val downloadable: DownloadableModel,
    private val samples: FloatArray,
    private val heardLines: () -> List<HeardLine>,
    private val durationSeconds: Double,
    private val label: String,
) {
    suspend fun compute(): List<HeardLine> {
        // Throws IllegalStateException when the platform returns no player, before any status
        // message is shown.
        val transcriber = model.container.platform.getMusicPlayer() ?: error("Lyric alignment is not on this device")
        val promptLyricsText: String = model.models.modelDir(downloadable).toString()
        // Progress fractions are scaled and rounded, so 0.456 shows as 46%.
        return alignWords(transcriber, promptLyricsText, samples, heardLines(), durationSeconds) { fraction ->
            model.showStatus("Aligning sung syllables on $label… ${(fraction * 100).roundToInt()}%")
        }
    }
}
