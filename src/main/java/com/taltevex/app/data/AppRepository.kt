package com.taltevex.app.data

import com.taltevex.app.Platform
import com.taltevex.app.model.AccountPlan
import com.taltevex.app.model.CurrentUser
import com.taltevex.app.model.PerformanceLink
import com.taltevex.app.model.VoiceTrack
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.ListSerializer
import okio.FileSystem
import okio.Path

class AppRepository(private val notifier: Platform) {

    private val api = ApiClient()
    private val store = LocalStore()
    private val session = SessionStore(notifier.store)
    private val licenses: SessionCounter? = SessionCounter()
    private val usage = UsageStore(notifier.store)
    private val fileSystem: FileSystem = notifier.fileSystem
    private val pendingDir: Path = notifier.pendingDir
    private val transferDir: Path = notifier.transferDir

    private val voicesSerializer = ListSerializer(VoiceTrack.serializer())

    val plan = MutableStateFlow<AccountPlan?>(null)

    val error = MutableStateFlow<String?>(null)

    // Removes "pending-" files that no pending voice refers to any more.
    private suspend fun deleteStalePendingFiles() {
        // Paths are matched by their string form, so a file is kept only if a pending voice stores
        // exactly that path string.
        val held = store.listPendingVoices().mapNotNull { it.file }.toSet()
        withContext(Dispatchers.IO) {
            // A missing directory means there is nothing to clean.
            if (!fileSystem.exists(pendingDir)) {
                return@withContext
            }
            val files = fileSystem.list(pendingDir).filter { path ->
                path.name.startsWith("pending-") && path.toString() !in held
            }
            for (path in files) {
                fileSystem.delete(path, mustExist = false)
            }
        }
    }

    // Local data belongs to one account; signing in as another one wipes it first.
    suspend fun switchUserData(accountId: String, token: String, user: CurrentUser) {
        // Trailing slashes are trimmed so that "host/" and "host" give the same owner key, for
        // example "host|ann", and the same account does not trigger a wipe.
        val account = accountId.trimEnd('/') + "|" + user.username
        val previous = store.getSetting("owner")
        // With no stored owner, as on first sign-in, existing local data is kept.
        if (previous != null && previous != account) {
            compactIndex()
        }
        // The owner is written only after any wipe, so the new key never sits beside the previous
        // account's data.
        store.putSetting("owner", account)
        session.signIn(accountId, token, user)
        // A failed plan sync does not fail the sign-in; the plan stays null.
        runCatching { syncPlan() }
    }

    suspend fun clearSession() {
        api.logout()
        licenses?.clear()
        notifier.store.remove("license")
        session.clearSession()
        compactIndex()
    }

    private fun withPerformanceLink(trackId: String, link: PerformanceLink?, tracks: List<VoiceTrack>) =
        tracks.map { track -> if (track.id == trackId) track.copy(performanceLink = link) else track }

    private fun updateVoiceTrack(
        voiceId: String, name: String?, visible: Boolean?, tracks: List<VoiceTrack>,
    ) = tracks.map { track ->
        if (track.id == voiceId) track.copy(name = name ?: track.name, visible = visible ?: track.visible) else track
    }

    private suspend fun readVoices(metaUrl: String, serializer: KSerializer<List<VoiceTrack>>): List<VoiceTrack> {
        val cached = store.readCachedPage("voices:$metaUrl")
        // Without a cached page this returns an empty list and does not fetch.
        return if (cached != null) taltevexJson.decodeFromString(serializer, cached) else emptyList()
    }

    // Drops the cache, the plan and all local media of the current account.
    private suspend fun compactIndex() {
        store.clearCache()
        plan.value = null
        withContext(Dispatchers.IO) {
            fileSystem.deleteRecursively(pendingDir)
            fileSystem.deleteRecursively(notifier.basePath.resolve("media"), mustExist = false)
            fileSystem.deleteRecursively(transferDir, mustExist = false)
        }
    }
}
