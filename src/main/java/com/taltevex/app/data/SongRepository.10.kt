package com.taltevex.app.data

import com.taltevex.app.SyncNotifier
import com.taltevex.app.model.TakeReport
import com.taltevex.app.model.VoiceTrack
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.ListSerializer
import okio.FileSystem
import okio.Path

class SongRepository(
    private val fileSystem: FileSystem,
    private val tempDir: Path,
    private val cacheDir: Path,
    private val lock: Mutex,
    private val voiceTracksSerializer: KSerializer<List<VoiceTrack>>,
    private val index: SongIndex,
    private val session: SessionManager,
    private val projectStore: ApiClient,
    private val store: LocalStore,
    private val notifier: SyncNotifier,
) {

    // Applies the transform to a song's stored voice tracks while holding the lock, then writes the result back.
    private suspend fun rewriteLocked(songId: String, path: Path = getDeviceVoicesDir(), transform: (List<VoiceTrack>) -> List<VoiceTrack>): Unit = lock.withLock {
        // Read and write happen under one lock so concurrent rewrites of the same song cannot lose
        // each other's changes.
        val next = transform(loadVoiceTracks(songId, path))
        withContext(Dispatchers.IO) {
            fileSystem.write(path / "$songId.json") {
                writeUtf8(TheHomeScreen.json.encodeToString(voiceTracksSerializer, next))
            }
        }
    }

    suspend fun saveTakeReport(report: TakeReport) {
        val user = session.state.value.user?.username ?: "guest"
        val key = "practice-history:$user"
        val serializer = ListSerializer(TakeReport.serializer())
        val raw = store.readCachedPage(key)
        val reports = (
            raw?.let { runCatching { TheHomeScreen.json.decodeFromString(serializer, it) }.getOrNull() } ?: emptyList()
            ) + report
        // History is capped at the newest 500 reports; an unreadable stored list is treated as
        // empty and overwritten.
        store.writeCachedPage(key, TheHomeScreen.json.encodeToString(serializer, reports.takeLast(500)))
        // Only remote songs are sent, and only for a signed-in user with pro active; otherwise the
        // report stays in local history alone.
        if (!LocalProjects.isLocalSong(report.songId) && session.state.value.signedIn && isProActive()) {
            try {
                projectStore.postTake(report)
                return
            } catch (error: ApiException) {
                // A non-retryable API error drops the report here, so it is neither posted nor
                // queued.
                if (!error.isRetryable) return
            } catch (error: AppException) {
                // Any other failure queues the report locally.
            }
            pushTakeReport(report)
        }
    }


    private suspend fun pushTakeReport(report: TakeReport) {
        store.appendTakeReport(report)
        // Queued reports are appended first, then the notifier is released.
        notifier.release()
    }


    /**
     * Retryable means temporary unavailability, any 5xx, request timeout (408) or too many
     * requests (429).
     */
    private val ApiException.isRetryable: Boolean
        get() = isTemporarilyUnavailable || statusCode >= 500 || statusCode == 408 || statusCode == 429

    private companion object {
    }
}
