package com.taltevex.app.data

import kotlinx.coroutines.CoroutineScope
import okio.buffer

/**
 * Save a voice track's audio into a project and record the track in the
 * project's voice list. An existing track with the same id keeps its volume
 * and is replaced; a shared track cannot be overwritten.
 */
internal class SaveVoiceTrack(
    private val projectId: String,
    private val projects: LocalProjects,
    private val voiceId: String,
    private val title: String,
    private val isDefault: Boolean,
    private val isLocked: Boolean,
    private val audio: ByteArray
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // A project id that fails the check is refused before it is turned into a folder path.
        if (!LocalProjects.isValidId(projectId) || !projects.fileSystem.exists(projects.projectDir(projectId))) {
            throw DataException("This project is no longer on this computer.")
        }
        // Only letters, digits and '-' may appear, since the id becomes part of a file name inside
        // the project folder.
        if (voiceId.any { !it.isLetterOrDigit() && it != '-' }) {
            throw DataException("Not a voice track")
        }
        val voices: List<EditorVoice> = projects.loadVoices(projectId)
        val existing: EditorVoice? = voices.firstOrNull { it.id == voiceId }
        // Only an existing track with sharing set blocks the save; a new id or an unshared track
        // goes on.
        if (existing?.sharing != null) {
            throw DataException("Shared recordings cannot be overwritten. Record into a new voice track.")
        }
        val fileName = "voice-$voiceId.voice"
        // Written to a temporary file first, then moved into place.
        val temp = projects.projectDir(projectId).resolve("$fileName.tmp")
        projects.fileSystem.sink(temp, false).buffer().use { sink ->
            sink.write(audio)
        }
        // The voice list is saved only after the audio is in place, so a listed track's file
        // always exists.
        projects.fileSystem.atomicMove(temp, projects.projectDir(projectId).resolve(fileName))
        val voice = EditorVoice(
            id = voiceId,
            name = title.trim().take(80).ifEmpty { "Voice" },
            visible = isDefault,
            file = fileName,
            volume = existing?.volume ?: 1.0f,
            recordedInSing = isLocked
        )
        // Replacing in place keeps the track's position in the list.
        val updated: List<EditorVoice> = if (existing != null) {
            voices.map { if (it.id == voiceId) voice else it }
        } else {
            voices + voice
        }
        projects.saveVoices(projectId, updated)
    }
}
