/*
 * Runs one stem split for a track editor as a suspending function value. It loads both channels,
 * passes them to the enhancer while forwarding progress, writes the two stems as 44100 Hz WAV
 * files and appends them as tracks. Errors other than cancellation are reported and shown, and the
 * finally block clears the editor's progress and job.
 */
package com.taltevex.app.ui.edit

import com.taltevex.app.audio.VoiceEnhancer
import com.taltevex.app.audio.encodeWav
import com.taltevex.app.data.DownloadableModel
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okio.FileSystem
import okio.buffer

/**
 * Separates the audio of [editor] into voice and music stems with [downloadable],
 * reporting progress on the editor, writes both stems as WAV files into the
 * editor's directory and adds them as new tracks.
 */
internal class SplitTask(
    private val enhancer: VoiceEnhancer,
    private val downloadable: DownloadableModel,
    private val model: EditorViewModel,
    private val editor: TrackEditor,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        try {
            val fs = FileSystem.SYSTEM
            // Channel loading runs on the Default dispatcher and yields the left and right sample
            // arrays that go to the enhancer.
            val (left, right) = withContext(Dispatchers.Default, ChannelWaveformLoader(editor))

            // A blank label falls back to the model's name.
            val modelName = downloadable.label.ifBlank { downloadable.name }
            val result = enhancer.enhance(
                modelName,
                model.taltevexApp.modelStore.pathOf(downloadable),
                left,
                right,
                false,
            ) { p ->
                editor.progress = p
            }

            val voiceFile = editor.directory.resolve("voice.wav")
            val musicFile = editor.directory.resolve("music.wav")
            withContext(Dispatchers.Default) {
                // Indexes 0 and 1 of each stem are passed as its two channels; mustCreate = false
                // lets a later split overwrite the earlier files.
                fs.sink(voiceFile, mustCreate = false).buffer().use { it.write(encodeWav(result.vocals[0], result.vocals[1], 44100)) }
                fs.sink(musicFile, mustCreate = false).buffer().use { it.write(encodeWav(result.backing[0], result.backing[1], 44100)) }
                // The stems are not kept when this editor is no longer the current one.
                if (model.currentTrackEditor !== editor) {
                    // Failures while deleting are swallowed, and the track update below still
                    // runs.
                    runCatching { fs.deleteRecursively(editor.directory, mustExist = false) }
                }
            }

            // Without a sheet, the first track's label names the stems, so tracks must be
            // non-empty here; for example, the label "Take" gives "Take · voice".
            val title = if (editor.sheet == null) editor.tracks.first().label else editor.title
            editor.tracks = editor.tracks +
                TrackState(TrackSource.Voice, voiceFile, if (editor.useShortLabels) "Vocals" else "$title \u00b7 voice", true) +
                TrackState(TrackSource.Music, musicFile, if (editor.useShortLabels) "Music" else "$title \u00b7 music", true)
            editor.splitModelId = downloadable.id
        } catch (e: CancellationException) {
            // Cancellation is rethrown so the coroutine stops instead of being reported as an
            // error.
            throw e
        } catch (e: Exception) {
            model.taltevexApp.reporter.captureException("editor.audio.split", e)
            model.showError("Could not split it: ${e.message}")
        } finally {
            editor.progress = null
            editor.job = null
        }
    }
}
