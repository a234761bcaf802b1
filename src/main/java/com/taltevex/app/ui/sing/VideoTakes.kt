package com.taltevex.app.ui.sing

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import okio.FileSystem
import okio.Path

/**
 * Holds the list of takes under one root folder and which take is on screen; the player is rebuilt
 * whenever keyIndex changes.
 */
class VideoTakes(
    private val root: Path,
    internal val fileSystem: FileSystem,
    private val player: PlaybackController,
    private val scope: CoroutineScope,
) {
    var takes by mutableStateOf<List<Singing>>(emptyList())
        private set

    internal var previewRunId by mutableStateOf<String?>(null)
    private var preview by mutableStateOf(false)
    /**
     * Bumped whenever the player must be recreated; transportKey exposes it so a changed value
     * forces a fresh player.
     */
    private var keyIndex by mutableStateOf(0)
    internal var running by mutableStateOf(false)
    private var verifyJob: Job? = null

    val recordingId: String? get() = previewRunId
    val isPreview: Boolean get() = preview
    fun transportKey(): Int = keyIndex

    /** Scan the root for takes, newest first. */
    suspend fun refresh() {
        takes = if (!fileSystem.exists(root)) {
            emptyList()
        } else {
            // Entries that readSinging cannot parse are dropped rather than failing the whole
            // scan.
            coroutineScope(SingingLoadLambda(fileSystem.list(root), this))
                .sortedWith(CreatedAtComparator())
        }
    }

    /** Prepare the film of take [id] and put it on screen. */
    fun start(id: String) {
        player.prepare(SingingFiles.dir(root, id).resolve(SingingFiles.FILM))
        preview = false
        previewRunId = id
        // Bumping the key after setting the id makes the screen rebuild the player for the newly
        // prepared take.
        keyIndex++
    }

    /** Wait in the background for the prepared take to become seekable;
     *  [onDone] runs when the take could not be loaded. */
    fun verify(onDone: () -> Unit) {
        // Only one check runs at a time; starting a new one cancels the previous wait.
        verifyJob?.cancel()
        verifyJob = scope.launch(block = TimeoutWorkLambda(player, this, onDone))
    }

    /** Take the current take off screen. */
    fun stop() {
        // Stopping when nothing is on screen leaves the key unchanged, so no needless rebuild.
        if (previewRunId != null) {
            previewRunId = null
            keyIndex++
        }
    }

    fun setPreview(value: Boolean) {
        // Only entering preview forces a rebuild; leaving it keeps the current player.
        if (value) keyIndex++
        preview = value
    }

    /** Rebuild the player when the take's film is still on disk, else stop. */
    fun invalidate(id: String) {
        if (fileSystem.exists(SingingFiles.dir(root, id).resolve(SingingFiles.FILM))) {
            rebuild()
        } else {
            stop()
        }
    }

    /** Force the player to be recreated for the same path. */
    fun rebuild() {
        keyIndex++
    }

    fun delete(id: String) {
        scope.launch {
            deleteFiles(listOf(id))
            refresh()
        }
    }

    /** Delete many takes in one pass. */
    fun delete(ids: Collection<String>) {
        scope.launch {
            deleteFiles(ids)
            refresh()
        }
    }

    /** Delete the takes and refresh within the caller's coroutine. */
    suspend fun removeFor(ids: Collection<String>) {
        deleteFiles(ids)
        refresh()
    }

    /** Paths of a take's files. */
    fun singingDir(id: String): Path = SingingFiles.dir(root, id)
    fun instrumentalPath(id: String): Path =
        singingDir(id).resolve(SingingFiles.INSTRUMENTAL)
    fun voicePath(id: String): Path =
        singingDir(id).resolve(SingingFiles.VOICE)
    fun filmPath(id: String): Path =
        singingDir(id).resolve(SingingFiles.FILM)

    private suspend fun deleteFiles(ids: Collection<String>) {
        // The on-screen take is cleared before its files go, so the player is not left pointing at
        // a deleted film.
        if (previewRunId in ids) {
            previewRunId = null
            keyIndex++
        }
        coroutineScope(DeleteFilesLambda(ids, this))
    }

    /** Close the on-screen take. True when something was actually stopped. */
    fun stopIfRecordingId(): Boolean {
        if (previewRunId == null) return false
        previewRunId = null
        keyIndex++
        return true
    }
}
