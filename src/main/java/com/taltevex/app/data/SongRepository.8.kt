package com.taltevex.app.data

import com.taltevex.app.Platform
import com.taltevex.app.model.VoiceTrack
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.withContext
import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.ListSerializer
import okio.FileSystem
import okio.Path

class SongRepository(
    private val rootDir: Path,
    private val api: ApiClient,
    private val fileSystem: FileSystem = FileSystems.fileSystem,
    private val notifier: Platform,
    private val session: SessionStore = SessionStores.sessionStore(fileSystem, rootDir),
    private val projects: LocalProjects = LocalProjects(fileSystem, rootDir),
) {
    private val index = UsageStore(fileSystem, rootDir)
    private val cache = LocalStore(fileSystem, rootDir)
    private val cacheDir: Path = rootDir / "cache"

    private val songEvents = MutableSharedFlow<String>(extraBufferCapacity = 8)

    private suspend fun loadVoiceTracks(
        projectId: String,
        remote: Boolean = true,
    ): List<VoiceTrack> {
        // Local projects return here, never reaching the online check or the pending-operation
        // merge.
        if (LocalProjects.isLocalProject(projectId)) {
            val local = projects.listVoices(projectId).map {
                VoiceTrack(
                    id = it.id,
                    name = it.name,
                    visible = it.visible,
                    path = "project-voice:${it.id}",
                    sharing = it.sharing,
                )
            }
            // Voices that the local project doesn't have are appended after the local ones.
            val remoteExtras = readVoiceTracks(projectId)
                .filter { remote -> local.none { it.id == remote.id } }
            // Names are formatted only at return, so the id matching above works on unformatted
            // tracks.
            return local + remoteExtras.map { it.copy(name = VoiceLabels.formatLabel(it.name)) }
        }
        val online = readVoiceTracks(projectId)
        // When online, the remote list is returned as is, and pending deletions and uploads are
        // not merged in.
        if (notifier.isOnline()) return online.map { it.copy(name = VoiceLabels.formatLabel(it.name)) }
        // Otherwise the voice list is merged with the pending deletions and uploads.
        val voiceSer: KSerializer<List<VoiceTrack>> = ListSerializer(VoiceTrack.serializer())
        val base = if (remote) {
            try {
                val fetched = api.fetchSongVoices(projectId)
                // A successful fetch is stored under "voices:<projectId>" before it is used, so a
                // later offline load has a copy to read.
                cache.writeCachedPage(
                    "voices:$projectId",
                    SongMatcher.json
                        .encodeToString(voiceSer, fetched),
                )
                fetched
            } catch (e: NoServerConnectionException) {
                readCachedVoiceTracks(
                    projectId,
                    voiceSer,
                )
            }
        } else {
            readCachedVoiceTracks(projectId, voiceSer)
        }
        val pending = cache.listPendingVoices(projectId)
        val deleted = pending.filter { it.op == "delete" }.map { it.voiceId }.toSet()
        // Deletions are removed before uploads are applied, so a pending upload for a deleted id
        // puts that voice back in the list.
        val byId = base.filter { it.id !in deleted }.associateBy { it.id }.toMutableMap()
        pending.filter { it.op == "upload" }.forEach { up ->
            val existing = byId[up.voiceId]
            byId[up.voiceId] = VoiceTrack(
                id = up.voiceId,
                name = up.name ?: existing?.name ?: "Record ${byId.size + 1}",
                visible = up.visible ?: existing?.visible ?: true,
                path = "local:${up.file}",
            )
        }
        // Voices missing from the list loaded first come before it.
        val pendingOnly = byId.values.filter { v -> online.none { it.id == v.id } }
        return (pendingOnly + online).map { it.copy(name = VoiceLabels.formatLabel(it.name)) }
    }

    suspend fun encodeVoice(
        projectId: String,
        track: VoiceTrack,
    ): ByteArray = withContext(Dispatchers.IO) {
        val bytes = loadTrackAudio(track, projectId, api)
        // Stored tracks are decoded directly. Other audio is encoded with the default song tempo.
        if (track.isStored) {
            MelDecoder.decodeToMelFloat32(bytes)
        } else {
            MelDecoder.encodeVoiceBestEffort(
                bytes,
                Defaults.SONG_TEMPO,
            )
        }
    }

    private companion object
}
