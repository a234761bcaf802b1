/*
 * Checks the release API for a newer build and publishes the update status, plus any release the
 * running build must move to, as state flows. The periodic check and manual checks both go through
 * checkForUpdates, which posts an Available state and a toast whose action calls startDownload.
 * startDownload runs one job at a time: it clears the updates folder, downloads with percent
 * toasts, checks the SHA-256 when one is given, and then asks the platform to install. Stopping
 * the job or a failure returns the state to Available with a retry action.
 */
package com.taltevex.app.data

import com.taltevex.app.Platform
import com.taltevex.app.basePath
import com.taltevex.app.osFamily
import com.taltevex.app.ToastController
import com.taltevex.app.ToastMessage
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okio.FileSystem
import okio.HashingSink
import okio.Path
import okio.blackholeSink
import okio.buffer
import kotlin.coroutines.cancellation.CancellationException

class UpdateChecker(
    private val platform: Platform,
    private val api: ApiClient,
    private val toasts: ToastController,
    private val scope: CoroutineScope,
    private val urlOpener: () -> ((String) -> Unit)
) {
    private val mutableState = MutableStateFlow<UpdateState>(UpdateState.UpToDate)
    val state = mutableState.asStateFlow()
    /**
     * Set only when the running build is below the release's minBuild; otherwise it stays null.
     */
    private val mutableRelease = MutableStateFlow<Release?>(null)
    val releaseFlow = mutableRelease.asStateFlow()
    private var job: Job? = null
    /**
     * Both entry points return early when the platform has no OS family.
     */
    fun canCheck(): Boolean = platform.osFamily != null

    fun startPeriodicCheck() {
        if (!canCheck()) return
        scope.launch {
            // The first check runs 5 s after start, then every 21,600,000 ms (6 hours), until the
            // scope is cancelled.
            delay(5000)
            while (true) {
                checkForUpdates(false)
                delay(MIN_UPDATE_INTERVAL_MILLIS)
            }
        }
    }

    suspend fun checkForUpdates(showResult: Boolean) {
        val origin = platform.osFamily ?: return
        val release = try {
            api.fetchLatestRelease(origin)
        } catch (error: AppException) {
            if (showResult) toasts.setState(ToastMessage("Could not check for updates: ${error.message}"))
            return
        }
        // A release whose build equals currentAppBuild (37) counts as up to date; only build 38 or
        // higher goes on.
        if (release == null || release.build <= currentAppBuild) {
            if (showResult) toasts.setState(ToastMessage("You have the newest Taltevex ($appVersion)."))
            return
        }
        // This build is older than the release still supports.
        if (currentAppBuild < release.minBuild) mutableRelease.value = release
        // A running download or install keeps its state and toast, though the required release
        // above is still recorded.
        if (state.value is UpdateState.Downloading || state.value is UpdateState.Installing) return
        mutableState.value = UpdateState.Available(release)
        toasts.setState(ToastMessage("Taltevex ${release.version} is available.", "Update", true) { startDownload(release) })
    }

    fun cancel() { job?.cancel() }
    fun startDownload(release: Release) {
        // A second tap on Update while the job is active is ignored, so downloads never run in
        // parallel.
        if (job?.isActive == true) return
        job = scope.launch {
            val folder = platform.basePath / "updates"
            // For example, ".../Taltevex.dmg?x=1" gives "Taltevex.dmg"; a blank segment falls back
            // to the version name.
            val name = release.url.substringAfterLast('/').substringBefore('?').ifBlank { "Taltevex-${release.version}" }
            val target = folder / name
            try {
                // Deleting the folder first leaves only this download in it; a failed delete is
                // ignored, but createDirectories must succeed.
                withContext(Dispatchers.IO) { runCatching { FileSystem.SYSTEM.deleteRecursively(folder) }; FileSystem.SYSTEM.createDirectories(folder) }
                var lastPercent = -1
                api.downloadFileFresh(release.url, target) { progress ->
                    val percent = (progress * 100).toInt().coerceIn(0, 100)
                    if (percent != lastPercent) {
                        lastPercent = percent
                        mutableState.value = UpdateState.Downloading(release, progress)
                        toasts.setState(ToastMessage("Downloading Taltevex ${release.version}… $percent%", "Stop", true) { cancel() })
                    }
                }
                release.sha256?.let { expected ->
                    val actual = withContext(Dispatchers.IO) { sha256(target) }
                    // The mismatch is caught by the Exception branch below, which offers Try
                    // again.
                    if (!actual.equals(expected, ignoreCase = true)) throw AppException("The download is damaged; try again.")
                }
                mutableState.value = UpdateState.Installing(release)
                toasts.setState(ToastMessage("Installing Taltevex ${release.version}…", progress = true))
                // A false return leaves the file in place and offers to open the release URL
                // instead.
                if (!platform.installUpdate(target)) {
                    mutableState.value = UpdateState.Available(release)
                    toasts.setState(ToastMessage("Taltevex ${release.version} is ready to install.", "Open", action = { urlOpener()(release.url) }))
                }
            } catch (error: CancellationException) {
                mutableState.value = UpdateState.Available(release)
                toasts.setState(ToastMessage("The update stopped.", "Update", action = { startDownload(release) }))
                // Rethrown so the coroutine still ends as cancelled; this catch must come before
                // Exception, which would also match it.
                throw error
            } catch (error: Exception) {
                mutableState.value = UpdateState.Available(release)
                toasts.setState(ToastMessage("Could not update: ${error.message}", "Try again", action = { startDownload(release) }))
            }
        }
    }

    private companion object {
        const val MIN_UPDATE_INTERVAL_MILLIS = 21_600_000L
        const val currentAppBuild = 37
        const val appVersion = "1.0.36"
    }

    /** The text of a file, for [PathContentLoader]. */
    internal fun loadContent(path: Path): String = FileSystem.SYSTEM.read(path) { readUtf8() }

    /**
     * Streams the file through a hashing sink into a blackhole, so only the digest is kept; the
     * hex is compared ignoring case.
     */
    private fun sha256(path: Path): String = HashingSink.sha256(blackholeSink()).also { hash -> FileSystem.SYSTEM.source(path).buffer().use { source -> hash.buffer().apply { source.readAll(this); close() } } }.hash.hex()
}
