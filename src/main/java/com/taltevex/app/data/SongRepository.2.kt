package com.taltevex.app.data

import com.taltevex.app.Platform
import com.taltevex.app.currentTimeMillis
import com.taltevex.app.model.AccountPlan
import java.util.concurrent.CancellationException
import kotlin.math.round
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SongRepository(
    val projectStore: ApiClient,
    private val session: SessionStore,
    private val store: LocalStore,
    private val index: UsageStore,
    val localProjects: LocalProjects,
    private val notifier: Platform,
    private val licenseManager: SessionCounter? = null,
    private val backing: BackingStorage? = null,
) {
    val accountPlan = MutableStateFlow<AccountPlan?>(null)

    val songEvents = MutableSharedFlow<String>(replay = 0, extraBufferCapacity = 1)

    /** Refreshes the signed-in user in place. */
    private suspend fun refreshAccount() {
        // Capture the token first so a result fetched for one session is never applied to another;
        // with no token there is no user to refresh.
        val startedToken = session.state.value.token ?: return
        val user = try {
            projectStore.fetchCurrentUser()
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            notifier.logError("account.refresh", e)
            return
        }
        // A logout (or a swap to a different account) may have landed while the
        // request was in flight; don't write the stale user into the new session.
        if (session.state.value.token != startedToken) return
        session.updateUser(user)
    }

    /** Reads the account plan and caches it; falls back to the cache on failure. */
    suspend fun syncPlan() = coroutineScope {
        // Runs alongside the plan read.
        launch { syncPlanLabel() }
        // Only PluginException falls back to the cache; any other failure propagates and cancels
        // the launched label sync with it.
        try {
            val plan = projectStore.getAccountPlan()
            store.putSetting("plan", SongMatcher.json.encodeToString(AccountPlan.serializer(), plan))
            // Reconcile before publishing the plan; a failure here is ignored.
            runCatching { runReconcile() }
            accountPlan.value = plan
        } catch (_: PluginException) {
            // Keep the plan already in memory, otherwise read the cache.
            if (accountPlan.value != null) return@coroutineScope
            val cached = store.getSetting("plan")
            accountPlan.value = cached?.runCatching {
                SongMatcher.json.decodeFromString(AccountPlan.serializer(), this)
            }?.getOrNull()
        }
    }

    /** Whether pro features are available: the session counter decides when present,
     *  otherwise the cached account plan. */
    fun hasProAccess(): Boolean {
        // When a session counter is present it alone decides, and only an exact count of one
        // grants access; the plan is not consulted.
        licenseManager?.let { return it.count() == 1 }
        val plan = accountPlan.value ?: return false
        return when {
            plan.tier == "trial" -> when {
                !plan.localPro -> false
                plan.trialUnlimited -> true
                else -> (plan.trialEndsAt?.let { Iso8601UtcParser.parseUtcMillis(it) } ?: 0L) > currentTimeMillis()
            }
            // No plan: the pro flag alone decides.
            plan.plan == null -> plan.pro
            // A plan is active until its expiry time.
            else -> {
                // An unparseable or missing expiry yields null, which denies access rather than
                // granting it.
                val expiresAt = plan.activeUntil?.let { Iso8601UtcParser.parseUtcMillis(it) }
                expiresAt != null && expiresAt > currentTimeMillis()
            }
        }
    }

    /** Whether the account itself is pro, with any plan still before its expiry time. */
    fun isPaidPro(): Boolean {
        val plan = accountPlan.value ?: return false
        if (!plan.pro) return false
        // A pro account with no plan never expires.
        if (plan.plan == null) return true
        return (plan.activeUntil?.let { Iso8601UtcParser.parseUtcMillis(it) } ?: 0L) > currentTimeMillis()
    }

    suspend fun detectTempo(projectId: String) {
        val project = localProjects.find(projectId) ?: return
        // Never overwrite a tempo that is already set.
        if (project.bpm != null || project.beats != null) return
        val backingPath = LocalProjects.backingPath(projectId, project.backing)
        val mix = loadWaveform(backingPath, 22050)
        // Estimation is CPU-bound, so it runs off the caller's dispatcher; a null estimate leaves
        // the project untouched.
        val estimate = withContext(Dispatchers.Default) { estimateTempo(mix) } ?: return
        localProjects.save(
            project.copy(
                bpm = estimate.bpm,
                offset = estimate.offset,
                beats = estimate.beats,
            ),
        )
        // Record the detection in the project history.
        localProjects.addHistory(
            projectId,
            HistoryEntry(
                currentTimeMillis(),
                "Tempo detected: ${round(estimate.bpm * 10) / 10} BPM, the beat grid laid on the backing",
                actor = "model",
                source = "Songlab tempo",
            ),
        )
    }

}
