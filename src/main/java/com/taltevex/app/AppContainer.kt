package com.taltevex.app

import com.taltevex.app.data.ApiClient
import com.taltevex.app.model.CurrentUser
import com.taltevex.app.data.VoicePresenceStore
import com.taltevex.app.data.LocalStore
import com.taltevex.app.data.NetworkGate
import com.taltevex.app.data.PluginRepository
import com.taltevex.app.data.SessionStore
import com.taltevex.app.data.SongRepository
import com.taltevex.app.data.UpdateChecker
import com.taltevex.app.ui.EventHub
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import okio.Path

/** The container's other name in the decompiled lambdas. */
typealias AppServices = AppContainer

/** The sign-in's name for [SongRepository.switchUserData]. */
suspend fun SongRepository.signIn(accountId: String, token: String, user: CurrentUser) = switchUserData(accountId, token, user)

/**
 * Holds the program's services for one platform (the signed-in user's, or a guest's through
 * [GuestSession]), and starts their background loops with [start].
 */
class AppContainer(val platform: Platform) {
    val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    val jobTracker = JobTracker()
    val toasts = ToastController()
    val sessionStore = SessionStore(platform.basePath, platform.getServerUrl(), platform.store)
    val networkGate = NetworkGate(NetworkAvailableRef(platform)) { sessionStore.state.value.server }
    val apiClient = ApiClient(
        baseUrlProvider = { sessionStore.state.value.server },
        tokenProvider = { sessionStore.state.value.token },
        networkGate,
    )
    val songRepository = SongRepository(platform, LocalStore(platform.basePath), sessionStore, apiClient)
    val pluginRepository = PluginRepository(platform.basePath, apiClient) { sessionStore.state.value.signedIn }
    val modelLock = Mutex()

    /** Opens a web page; the root composable sets it to the desktop's browser. */
    var openUrl: (String) -> Unit = {}

    /** Opens a project in the editor; set by the root composable. */
    var onOpenProject: (String) -> Unit = {}
    var onSignInRequested: (() -> Unit)? = null
    var onSettingsRequested: (() -> Unit)? = null

    val updateChecker = UpdateChecker(platform, apiClient, toasts, scope) { openUrl }
    val separation = SeparationController(this)

    // Callbacks the root composable installs while it is shown (no-ops otherwise).
    private var onTitle: (String) -> Unit = {}
    private var onMessage: (String) -> Unit = {}
    private var onAction: () -> Unit = {}
    private var onError: (String) -> Unit = {}
    private var action: () -> Unit = {}
    private var callback: () -> Unit = {}
    fun setOnTitle(value: (String) -> Unit) { onTitle = value }
    fun setOnMessage(value: (String) -> Unit) { onMessage = value }
    fun setOnAction(value: () -> Unit) { onAction = value }
    fun setOnError(value: (String) -> Unit) { onError = value }
    fun setAction(value: () -> Unit) { action = value }
    fun setCallback(value: () -> Unit) { callback = value }

    /** The voice presence settings of each voice; a guest's move with them on sign-in. */
    val voicePresence = VoicePresenceStore(platform.basePath, scope)

    /** The data folder this container works in (a guest's is `<data>/guest`). */
    val workspace = Workspace(platform.basePath)
    val storage get() = workspace

    /** Sign-in settings: whether a session is stored and the server it goes to. */
    val config get() = Config(sessionStore.state.value.signedIn, platform.getServerUrl())

    // The same services under the names the callers use.
    val toastController get() = toasts
    val toastQueue get() = toasts
    val toastEvents: Flow<ToastMessage> get() = toasts.state.filterNotNull()
    val jobRegistry get() = jobTracker
    val repository get() = songRepository
    val auth get() = this
    val session: StateFlow<com.taltevex.app.data.SessionState> get() = sessionStore.state
    /** Sign-in goes through the repository: the account's owner key, its data, the session and the plan. */
    val authStore get() = songRepository
    val hub get() = apiClient
    val connection get() = networkGate
    fun platform() = platform
    fun scope() = scope
    fun jobs() = jobTracker
    fun toasts() = toasts
    fun sessionHolder() = sessionStore
    fun apiClient() = apiClient
    fun networkGate() = networkGate
    fun songRepository() = songRepository
    fun projectStore() = this
    fun localStore() = this
    fun storage() = this
    fun localProjects() = songRepository.localProjects
    fun projects() = songRepository.localProjects
    fun pluginRepository() = pluginRepository
    fun modelRepository() = pluginRepository
    fun modelLock() = modelLock
    fun openUrl() = openUrl
    fun onOpenProject() = onOpenProject
    fun audioEngine() = platform.getMusicPlayer()
    fun listener() = toasts

    /** Song ids whose server state changed, handed between screens. */
    val eventHub = EventHub()
    fun eventHub() = eventHub

    /** Hands exported files to the platform's share sheet and reports errors to its log. */
    val hubReportApi = HubReportApi()

    inner class HubReportApi {
        fun shareFiles(files: List<Path>, name: String) = platform.containsPath(files, name)
        fun report(tag: String, error: Throwable) = platform.logError(tag, error)
    }

    fun requestAccount() {
        onSignInRequested?.invoke()
    }

    private val loaded = CompletableDeferred<Unit>()

    /** Reads the stored session back (at start); the screens load the projects themselves. */
    suspend fun restoreSession() {
        sessionStore.loadSession()
        loaded.complete(Unit)
    }

    /** True once [restoreSession] has run. */
    fun isReady() = loaded.isCompleted

    suspend fun awaitReady() = loaded.await()

    /** A guest's container doesn't keep what is opened. */
    fun isReadOnly() = platform is GuestSession

    /** Set while a take is being recorded. */
    val recorder = Recorder()
    fun recorder() = recorder

    class Recorder {
        @Volatile var recording = false
        fun isIdle() = !recording
    }

    /** Files handed over by the operating system: errors go to the log; nothing is owed back. */
    fun session() = OpenSession()

    inner class OpenSession {
        fun promptsEnabled() = true
        fun reportError(tag: String, error: Throwable) = platform.logError(tag, error)
        fun finishOpen(path: Path) {}
    }

    /** Reads the songs again. */
    suspend fun reload() = songRepository.refreshProjects()

    /** Starts the container's background loops: connection retry, media, plugin and storage sync. */
    fun start() {
        platform.setCallback(NetworkChangedRef(networkGate))
        (platform as? DesktopPlatform)?.pendingAction = { songRepository.flushPendingVoices() }
        scope.launch { networkGate.online.collect(ConnectionRetryLambda(this@AppContainer, scope)) }
        scope.launch {
            combine(sessionStore.state, networkGate.online, CombineStateLambda())
                .collect(PairSyncLambda(scope, this@AppContainer))
        }
        scope.launch { sessionStore.state.collect(SessionSyncLambda(this@AppContainer, scope)) }
        scope.launch { songRepository.errorMessage.collect(StorageWarningCollector(this@AppContainer)) }
    }

    data class Config(val hasSession: Boolean, val baseUrl: String)

    class Workspace(val root: Path)
}
