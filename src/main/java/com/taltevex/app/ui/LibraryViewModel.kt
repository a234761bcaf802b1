package com.taltevex.app.ui

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.taltevex.app.AppContainer
import com.taltevex.app.data.DataException
import com.taltevex.app.data.EditMode
import com.taltevex.app.data.LocalProject
import com.taltevex.app.data.LocalProjects
import com.taltevex.app.data.ModelCategory
import com.taltevex.app.model.SongSummary
import com.taltevex.app.music.parseSong
import com.taltevex.app.ui.sing.Singing
import com.taltevex.app.ui.sing.VideoTakes
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import okio.FileSystem
import okio.Path

/** The library's song lists (local projects and the server's lists), paging and song actions. */
class LibraryViewModel(val container: AppContainer) : ViewModel() {
    val repository get() = container.songRepository
    private val projects: LocalProjects get() = container.songRepository.localProjects

    /** The tab shown: local projects or one of the server's lists. */
    var currentProject by mutableStateOf(ShareFilter.Local)
        private set
    var selectedItem by mutableStateOf(SortOrder.Newest)
    var category by mutableStateOf<ModelCategory?>(null)
        private set
    var pendingImport by mutableStateOf<String?>(null)

    var songs by mutableStateOf<List<SongSummary>>(emptyList())
        private set
    var error by mutableStateOf<String?>(null)
    var isLoading by mutableStateOf(false)
        private set

    /** True while the server says more pages follow. */
    var isSyncing by mutableStateOf(false)
        private set
    var isBusy by mutableStateOf(false)
        private set
    private var loadJob: Job? = null

    val isUnlocked: Boolean get() = container.songRepository.hasProAccess()

    init {
        viewModelScope.launch { projects.changes.collect(LibraryViewModelClosure4x1(this@LibraryViewModel)) }
        viewModelScope.launch { container.eventHub().songUpdates().collect { refresh() } }
        refresh()
    }

    fun appContainer() = container

    fun showTab(filter: ShareFilter) {
        if (filter == currentProject) return
        currentProject = filter
        refresh()
    }

    fun selectCategory(value: ModelCategory) {
        category = value
    }

    /** Reads the list again from the first page. */
    fun refresh() {
        loadJob?.cancel()
        songs = emptyList()
        isSyncing = false
        error = null
        loadJob = viewModelScope.launch { load(0) }
    }

    fun refreshLocal() {
        if (currentProject == ShareFilter.Local) refresh()
    }

    fun reloadSongs() = refresh()

    /** The next page, if one follows and none is loading. */
    fun loadMore() {
        if (!isSyncing || isLoading) return
        loadJob = viewModelScope.launch { load(songs.size) }
    }

    fun loadSongs() = loadMore()

    fun clearSession() {
        loadJob?.cancel()
        songs = emptyList()
        isSyncing = false
    }

    private suspend fun load(offset: Int) {
        isLoading = true
        try {
            val filter = currentProject.source
            if (filter == null) {
                songs = withContext(Dispatchers.IO) { projects.summaries() }
                localSongs = songs
                isSyncing = false
            } else {
                val page = container.songRepository.fetchSongPage(offset, "", filter).value
                songs = (songs.take(offset) + page.songs).distinctBy { it.id }
                isSyncing = page.hasMore
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            error = e.message ?: "The songs could not be loaded."
        } finally {
            isLoading = false
        }
    }

    fun isMine(song: SongSummary): Boolean =
        LocalProjects.isLocal(song.id) || song.createdBy == container.sessionStore.state.value.user?.username

    fun canEditSong(song: SongSummary): Boolean = LocalProjects.isLocal(song.id)

    fun canEdit(song: SongSummary) = canEditSong(song)

    fun resolveSong(song: SongSummary): SongSummary? = songs.firstOrNull { it.id == song.id }

    fun toggleHubSaved(song: SongSummary) {
        viewModelScope.launch {
            runAction { container.apiClient.setHubSaved(song.id, !song.hubSaved) }
            refresh()
        }
    }

    /** Hands the song's id on to be sung or edited; a song the account may not open fails. */
    suspend fun openProject(song: SongSummary, onDone: (String) -> Unit, onFail: (String) -> Unit, mode: EditMode = EditMode.Edit) {
        if (song.locked) onFail(song.id)
        else if (mode == EditMode.Edit && !canEditSong(song)) onFail(song.id)
        else onDone(song.id)
    }

    /** Makes a project from an audio file. */
    fun importAudio(file: Path) = act { projects.addEntry(file) }

    /** Makes a project from an UltraStar text file; its #MP3 file, next to it, is the backing. */
    fun importUltraStar(file: Path) = act {
        withContext(Dispatchers.IO) {
            val song = parseSong(FileSystem.SYSTEM.read(file) { readUtf8() })
            val audio = file.parent!!.resolve(song.tags["AUDIO"] ?: song.tags["MP3"] ?: throw DataException("The UltraStar file names no audio file."))
            projects.importProject(file, song, audio)
        }
    }

    fun createBlank(title: String, artist: String) = act {
        val stamp = System.currentTimeMillis()
        projects.saveProject(LocalProject(LocalProjects.newProjectId(), title.ifBlank { "Untitled" }, artist.trim(), backing = "", createdAt = stamp, updatedAt = stamp))
    }

    fun rename(song: SongSummary, title: String) = act {
        val project = projects.projectById(song.id) ?: return@act
        projects.saveMetadata(song.id, title.trim().ifEmpty { project.title }, project.artist, project.description, ByteArray(0))
    }

    fun remove(song: SongSummary) = act {
        if (LocalProjects.isLocal(song.id)) projects.deleteFiles(song.id)
        else container.songRepository.deleteSong(song)
    }

    private fun act(block: suspend () -> Unit) {
        viewModelScope.launch {
            runAction(block)
            refresh()
        }
    }

    private suspend fun runAction(block: suspend () -> Unit) {
        isBusy = true
        try {
            block()
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            error = e.message ?: e.toString()
        } finally {
            isBusy = false
        }
    }

    // ---- Hits: the takes on disk, matched to the songs they were sung to (see refreshTakes).

    /** One take on disk: the song, the key its takes are filed under, the take's folder and its singing. */
    data class SongEntry(val summary: SongSummary, val id: String, val folder: Path, val singing: Singing)

    internal val takesMutex = Mutex()
    internal var takeCounts: Map<String, Int> = emptyMap()
    internal var takesBySong: Map<String, TakesSource> = emptyMap()
    internal var pendingTakes: List<Triple<SongSummary, String, Path>> = emptyList()
    internal var loadedTakes: List<SongEntry> = emptyList()
    internal var takeSizes: Map<Path, Long> = emptyMap()
    private var localSongs: List<SongSummary> = emptyList()
    private var takesJob: Job? = null

    /** The takes shown under Hits, their folder sizes, and whether more are still to be read. */
    var hits by mutableStateOf<List<SongEntry>>(emptyList())
        private set
    var hitSizes by mutableStateOf<Map<Path, Long>>(emptyMap())
        private set
    var hitsPending by mutableStateOf(false)
        private set

    internal fun librarySongs(): List<SongSummary> = localSongs

    /** The server's songs last listed, or null while the local projects are shown. */
    internal fun knownSongs(): List<SongSummary>? = songs.takeIf { currentProject != ShareFilter.Local }

    /** A local project's takes may also be filed under its bare project id. */
    internal fun takesKeyOf(song: SongSummary): String? =
        song.id.removePrefix("local:").takeIf { LocalProjects.isLocal(song.id) }

    internal fun loadTakes(song: SongSummary): TakesSource =
        TakesSource(VideoTakes.deviceDirFor(repository.songLibrary().root(), takesKeyOf(song) ?: song.id))

    internal suspend fun resolveTakes(list: List<Triple<SongSummary, String, Path>>): List<SongEntry> =
        withContext(Dispatchers.IO, LoadEntries(list))

    internal fun publishTakes() {
        hits = loadedTakes
        hitSizes = takeSizes
        hitsPending = pendingTakes.isNotEmpty()
    }

    /** Lists the takes on disk again, after the previous listing has finished. */
    fun refreshHits() {
        val previous = takesJob
        takesJob = viewModelScope.launch {
            localSongs = withContext(Dispatchers.IO) { projects.summaries() }
            refreshTakes(previous).invoke(this)
        }
    }

    /** Reads the next takes still pending. */
    fun loadMoreHits() {
        viewModelScope.launch {
            takesMutex.withLock {
                if (pendingTakes.isEmpty()) return@withLock
                loadedTakes = loadedTakes + resolveTakes(pendingTakes.take(24))
                pendingTakes = pendingTakes.drop(24)
                publishTakes()
            }
        }
    }

    // After the takes fields above are set.
    init {
        refreshHits()
    }

    /** Deletes the given takes from disk. */
    fun removeHits(entries: List<SongEntry>) {
        viewModelScope.launch {
            withContext(Dispatchers.IO, ClearTakes(entries))
            refreshHits()
        }
    }
}
