package com.taltevex.app.data

import com.taltevex.app.Platform
import com.taltevex.app.model.AccountPlan
import com.taltevex.app.model.PerformanceLink
import com.taltevex.app.model.SongSettings
import com.taltevex.app.model.VoicePerformanceLink
import com.taltevex.app.model.VoiceTrack
import kotlin.coroutines.cancellation.CancellationException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject
import okio.FileSystem
import okio.Path

class SongRepository(
    private val projectStore: ApiClient,
    private val session: SessionStore,
    private val store: LocalStore,
    private val localProjects: LocalProjects,
    private val index: UsageStore,
    private val notifier: Platform,
    private val fileSystem: FileSystem,
    private val rootDir: Path,
    private val songsDir: Path,
    private val voicesDir: Path,
    private val accountPlan: MutableStateFlow<AccountPlan>,
) {
    // Overlays the top-level JSON fields of [patchJson] onto [settings].
    private fun mergeSettings(settings: SongSettings?, patchJson: String): SongSettings {
        // With no prior settings the patch is decoded alone, so any field it leaves out takes the
        // serializer's default.
        val base = settings?.let { json.encodeToJsonElement(SongSettings.serializer(), it).jsonObject }
            ?: JsonObject(emptyMap())
        // Patch fields replace same-named fields of the stored settings whole, with no deep merge;
        // fields the patch omits keep their stored values.
        return json.decodeFromJsonElement(
            SongSettings.serializer(),
            JsonObject(base + json.parseToJsonElement(patchJson).jsonObject),
        )
    }

    // Voice tracks with their sharing state refreshed from the backend when signed in.
    suspend fun voiceTracksWithLinks(projectId: String): List<VoiceTrack> {
        val tracks = loadVoiceTracks(projectId)
        if (tracks.isEmpty() || !session.state.value.signedIn) return tracks
        val links: List<VoicePerformanceLink> = try {
            // Only the first 64 track ids are sent, so tracks past that keep their stored sharing
            // state.
            projectStore.fetchPerformanceLinks(tracks.map { it.id }.take(64))
        } catch (e: CancellationException) {
            // Cancellation is rethrown so the caller's scope can stop; only API failures fall back
            // to the locally stored tracks.
            throw e
        } catch (e: ApiException) {
            return tracks
        }
        return tracks.map { track ->
            val remote = links.firstOrNull { it.voiceId == track.id } ?: return@map track
            val link = PerformanceLink(remote.id, remote.sharedAt, remote.revoked)
            // Writes back only when the backend link differs, so an unchanged link causes no
            // storage rewrite.
            if (track.sharing != link) updateVoiceLink(projectId, track.id, link)
            track.copy(sharing = link)
        }
    }

    suspend fun updateVoiceLink(projectId: String, voiceId: String, link: PerformanceLink) {
        // Local projects keep links in their own store and have no cached voice page to patch.
        if (LocalProjects.isLocal(projectId)) {
            localProjects.setPerformanceLink(projectId, voiceId, link)
            return
        }
        rewriteLocked(projectId) { withPerformanceLink(voiceId, link, it) }
        // Keep the cached voice list in step with the stored one.
        val serializer = ListSerializer(VoiceTrack.serializer())
        // The cached page is only patched if one exists; nothing is created when absent.
        store.readCachedPage("voices:$projectId")?.let { cached ->
            store.writeCachedPage(
                "voices:$projectId",
                json.encodeToString(
                    serializer,
                    json.decodeFromString(serializer, cached).map {
                        if (it.id == voiceId) it.copy(sharing = link) else it
                    },
                ),
            )
        }
    }

    suspend fun voiceTracks(projectId: String): List<VoiceTrack> = loadVoiceTracks(projectId, false)

    private companion object
}
