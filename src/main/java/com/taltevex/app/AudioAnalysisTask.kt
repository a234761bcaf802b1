/*
 * Runs one separation job against a coroutine scope and returns the resulting stem pair. It
 * decodes the input into two channels, checks for cancellation, then passes them to the enhancer
 * with the model's directory. While the enhancer runs, its progress callback updates the shared
 * separation state, but only when a state exists whose phase tracks progress.
 */
package com.taltevex.app

import com.taltevex.app.audio.decode
import com.taltevex.app.audio.StemPair
import com.taltevex.app.audio.VoiceEnhancer
import com.taltevex.app.data.DownloadableModel

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.update

import okio.Path

internal class AudioAnalysisTask(private val inputPath: Path, private val outputPath: Path, private val enhancer: VoiceEnhancer, private val model: DownloadableModel, private val separation: SeparationController) : suspend (CoroutineScope) -> StemPair {
    override suspend fun invoke(scope: CoroutineScope): StemPair {
        val (left, right) = decode(inputPath, outputPath)
        // Stops here if the job was cancelled during decoding, before enhancement starts.
        scope.ensureActive()
        // The splitter goes by the model's runner; a catalogue entry that names none goes by its id.
        val str: String = model.runner.ifBlank { model.id }
        return enhancer.enhance(str, separation.appContainer.pluginRepository.modelDir(model), left, right) { progress ->
            // Only finite progress is reported, and it never moves backwards.
            if (progress.isFinite()) {
                separation.mutableState.update {
                    if (it != null && it.phase?.tracksProgress == true) {
                        // The stored value is the floor. For example, stored 0.4 with reported 0.3
                        // gives 0.4, and reported 1.5 gives 1.
                        it.copy(phase = ImportStage.Separating, progress = progress.coerceIn(it.progress, 1f))
                    } else {
                        it
                    }
                }
            }
        }
    }
}
