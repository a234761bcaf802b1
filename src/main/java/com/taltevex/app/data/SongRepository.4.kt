package com.taltevex.app.data

import com.taltevex.app.model.SongSummary
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.withContext
import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.ListSerializer
import okio.FileSystem
import okio.Path

class SongRepository(
    private val projectStore: ApiClient,
    private val store: LocalStore,
    private val session: SessionStore,
    private val videoCache: VideoCache,
    private val localProjects: LocalProjects = IdbLocalProjects(),
    private val notifier: Platform = IosPlatform,
    private val fileSystem: FileSystem = FileSystem.SYSTEM,
    private val rootDir: Path = resolveRootDir(),
    private val tempDir: Path = resolveTempDir(),
    private val index: UsageStore = IosUsageStore(),
    private val cacheDir: Path = resolveCacheDir(),
) {
    private val songEvents = MutableSharedFlow<String>(extraBufferCapacity = 4)

    private val songListSerializer: KSerializer<List<SongSummary>> = ListSerializer(SongSummary.serializer())

    fun matchesFilter(
        summary: SongSummary,
        filter: HubAccount,
    ): Boolean {
        val me = session.state.value.user?.username
        return when (filter) {
            HubAccount.All -> true
            HubAccount.Mine -> summary.createdBy == me
            // When no user is signed in, me is null, so every song counts as shared and none as
            // mine.
            HubAccount.Shared -> summary.createdBy != me
            HubAccount.Hub -> summary.hubPublished
        }
    }

    private fun cacheKey(filter: HubAccount): String =
        if (filter == HubAccount.All) CACHE_KEY_SONGS else "$CACHE_KEY_SONGS:${filter.wire}"

    suspend fun loadSongs(filter: HubAccount = HubAccount.All): List<SongSummary>? {
        // Hub listings are never cached, so there is nothing to read back.
        if (filter == HubAccount.Hub) return null
        val key = cacheKey(filter)
        // An entry that no longer decodes counts as a miss rather than an error.
        store.readCachedPage(key)?.let { raw ->
            runCatching { SongMatcher.json.decodeFromString(songListSerializer, raw) }
                .getOrNull()
                ?.let { return it }
        }
        if (filter == HubAccount.All) return null
        // A filtered key with no cache of its own falls back to the unfiltered cache, filtered
        // here on the device, so a cold filter still shows songs offline.
        val all = loadSongs(HubAccount.All) ?: return null
        return all.filter { matchesFilter(it, filter) }
    }

    suspend fun fetchSongPage(
        offset: Int,
        query: String,
        filter: HubAccount = HubAccount.All,
        limit: Int = 30,
        ): Loaded<SongListResult> {
        try {
            val page = projectStore.fetchSongs(offset, limit, query, filter.wire)
            // Only unfiltered, non-hub listings are cached
            if (query.isBlank() && filter != HubAccount.Hub) {
                val merged = if (offset == 0) {
                    page.songs
                } else {
                    // Later pages extend the cached head, keeping the first entry per id
                    (loadSongs(filter).orEmpty().take(offset) + page.songs).distinctBy { it.id }
                }
                store.writeCachedPage(cacheKey(filter), SongMatcher.json.encodeToString(songListSerializer, merged))
            }
            return Loaded(page, fromCache = false)
        } catch (e: ApiException) {
            // Fall back to the cached list; without one the failure is rethrown
            val cached = loadSongs(filter) ?: throw e
            // Offline results exist only for the first page; a later offset gets an empty list,
            // because the cached list already holds the earlier rows.
            val filtered = if (offset == 0) {
                cached.filter { SongMatcher.matchesQuery(it, query) && matchesFilter(it, filter) }
            } else {
                emptyList()
            }
            return Loaded(SongListResult(filtered, isUpdating = false), fromCache = true)
        }
    }

    suspend fun deleteSongFiles(key: String) {
        // Only local keys own files on disk; other keys are left untouched.
        if (!LocalProjects.isLocalKey(key)) return
        localProjects.deleteProject(key)
        withContext(Dispatchers.IO) {
            // Temp files for a project are matched by the key followed by a hyphen.
            if (fileSystem.exists(tempDir)) {
                fileSystem
                    .list(tempDir)
                    .filter { it.name.startsWith("$key-") }
                    .forEach(fileSystem::delete)
            }
            fileSystem.deleteRecursively(rootDir / key)
        }
    }

    private companion object {
        const val CACHE_KEY_SONGS = "songs"
    }
}
