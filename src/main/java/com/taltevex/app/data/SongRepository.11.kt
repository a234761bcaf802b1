package com.taltevex.app.data

import com.taltevex.app.Notifier
import com.taltevex.app.model.TakeReport
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.jsonObject
import okio.FileSystem
import okio.Path
import okio.Path.Companion.toPath

// Pushes queued local changes (song settings, take reports and pending voice edits)
// to the server and clears the entries that were handled.
class SongRepository(
    private val notifier: Notifier,
    private val store: LocalStore,
    private val session: Session,
    private val api: Api,
    private val fs: FileSystem,
    private val root: Path,
    private val temp: Path,
    private val matcher: SongMatcher,
    private val errorMessage: MutableStateFlow<String?>,
) {
    /**
     * Returns false when any queued entry could not be sent and was left queued for a later run;
     * entries the server permanently rejected still count as handled.
     */
    suspend fun flushPendingVoices(): Boolean {
        if (!session.state.value.signedIn) return true
        var ok = true

        // Queued per-song settings edits are drained first, without the Pro
        // check that gates voice uploads.
        for (entry in store.getSettings()) {
            try {
                val settings = appJson.parseToJsonElement(entry.value).jsonObject
                api.patchSongSettings(entry.key, settings)
                // Removal is keyed on both key and value, so a setting re-queued with a newer
                // value during the request is kept.
                store.removeSetting(entry.key, entry.value)
            } catch (e: ApiException) {
                when {
                    e.statusCode == 404 -> store.removeSetting(entry.key, entry.value)
                    // A 403 marked temporarily unavailable falls to the else branch and stays
                    // queued.
                    e.statusCode == 403 && !e.isTemporarilyUnavailable() -> store.removeSetting(entry.key, entry.value)
                    else -> ok = false
                }
            } catch (_: AppException) {
                ok = false
            }
        }

        // Flush queued take reports before pending voices.
    val pendingResults = store.listTakeReports()
    val uploaded = mutableListOf<TakeReport>()
    for (result in pendingResults) {
        // Stops at the first report once Pro is inactive; the remaining reports stay queued.
        if (!isProActive()) break
        try {
            api.postTake(result)
            uploaded.add(result)
        } catch (error: ApiException) {
            if (isRetryable(error)) { ok = false; break }
            // Non-retryable API errors are treated as handled, so the report is dropped rather
            // than retried forever.
            uploaded.add(result)
        } catch (_: AppException) {
            ok = false
            break
        }
    }
    // Only handled reports are removed in one batch; reports after a break remain in the store.
    if (uploaded.isNotEmpty()) store.removeTakeReports(uploaded)

    for (pv in store.listPendingVoices()) {
            // Delete is the only queued operation that runs without an active
            // Pro membership; uploads and updates stay queued until Pro is active.
            if (pv.op != "delete" && !isProActive()) continue
            try {
                when (pv.op) {
                    "delete" -> api.deleteVoiceTrack(pv.songId, pv.voiceId)
                    "update" -> api.updateVoiceTrack(pv.songId, pv.voiceId, pv.name, pv.visible)
                    "upload" -> pv.file?.toPath()?.let { path ->
                        withContext(Dispatchers.IO) {
                            // A missing file makes the upload branch a no-op, yet the entry is
                            // still removed below.
                            if (fs.exists(path)) fs.read(path) { readByteArray() } else null
                        }
                    }?.let { bytes ->
                        val uploaded = api.uploadVoiceTrack(
                            songId = pv.songId,
                            voiceId = pv.voiceId,
                            mp3Data = bytes,
                        )
                        // Applies name or visibility edits made after queuing that the upload
                        // response does not reflect; null fields mean no edit was requested.
                        val nameMismatch = pv.name != null && uploaded.name != pv.name
                        val visibleMismatch = pv.visible != null && uploaded.visible != pv.visible
                        if (nameMismatch || visibleMismatch) {
                            api.updateVoiceTrack(
                                songId = pv.songId,
                                voiceId = pv.voiceId,
                                name = pv.name,
                                visible = pv.visible,
                            )
                        }
                    }
                }
                store.removePendingVoice(pv)
                // A successful upload clears any earlier quota message.
                if (pv.op == "upload") errorMessage.value = null
            } catch (e: ApiException) {
                when {
                    // Quota errors keep the entry queued and surface the server message, or a
                    // default one.
                    e.errorCode == "storage_quota_exceeded" || e.errorCode == "project_size_exceeded" -> {
                        errorMessage.value = e.message ?: "Your account disk space quota has been exceeded. Delete a published project or recording to free up space."
                        ok = false
                    }
                    // This check runs before the generic 403 removal, so a Pro-related 403 keeps
                    // the entry instead of discarding it.
                    e.statusCode == 403 && (e.errorCode == "cloud_pro_required" || !isProActive()) -> ok = false
                    e.statusCode == 404 || (e.statusCode == 403 && !e.isTemporarilyUnavailable()) ||
                        e.statusCode == 400 -> store.removePendingVoice(pv)
                    else -> ok = false
                }
            } catch (_: AppException) {
                ok = false
            }
        }
        // Runs even after failures, after all queued entries were processed.
        deleteStalePendingFiles()
        return ok
    }
}
