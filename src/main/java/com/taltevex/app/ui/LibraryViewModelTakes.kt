package com.taltevex.app.ui

// The takes listing of the library (sing area: VideoTakes, Singing, TakesSource).

import com.taltevex.app.model.SongSummary
import com.taltevex.app.ui.sing.Singing
import com.taltevex.app.ui.sing.VideoTakes
import kotlin.collections.eachCount
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import okio.Path

// Waits for the previous run, then matches the song folders found on disk against the known songs.
internal fun LibraryViewModel.refreshTakes(previous: Job?): suspend CoroutineScope.() -> Unit = {
    previous?.join()
    val songPaths: List<Pair<String, Path>> = withContext(Dispatchers.IO, LoadSongPaths(this@refreshTakes))
    // Only songs that have a takes key get their takes loaded.
    val takesById = librarySongs().mapNotNull { summary ->
        if (takesKeyOf(summary) != null) summary.id to loadTakes(summary) else null
    }.toMap()

    // Registers a song under the normalized form of the given key.
    fun index(map: HashMap<String, Pair<SongSummary, String>>, summary: SongSummary, key: String) {
        map[VideoTakes.keyOf(key)] = summary to key
    }

    val songsByKey = HashMap<String, Pair<SongSummary, String>>()
    for (summary in knownSongs() ?: emptyList()) {
        index(songsByKey, summary, summary.id)
    }
    for (summary in librarySongs()) {
        // Library songs are indexed after known songs, so for a shared normalized key the
        // library entry overwrites the known one.
        index(songsByKey, summary, summary.id)
        // A song can be reached by both its id and its takes key; if the takes key normalizes
        // to the same form as the id, the later entry keeps the takes key as the pair's second
        // value.
        takesKeyOf(summary)?.let { index(songsByKey, summary, it) }
    }
    val matched = songPaths.mapNotNull { (id, path) ->
        songsByKey[id]?.let { (summary, key) -> Triple(summary, key, path) }
    }
    takesMutex.withLock {
        // The first 24 matches are resolved right away; the rest stay pending.
        val firstTakes = resolveTakes(matched.take(24))
        // Counts are taken over every song folder found on disk, matched or not, so an id with
        // several folders counts each of them.
        takeCounts = GroupByFirst(songPaths).eachCount()
        takesBySong = takesById
        // With 24 or fewer matches, nothing stays pending.
        pendingTakes = matched.drop(24)
        loadedTakes = firstTakes
        publishTakes()
    }
    val sizes = withContext(Dispatchers.IO, SizeByPath(matched))
    takesMutex.withLock {
        // Sizes are computed outside the lock, so the takes are published once without sizes
        // and again with them.
        takeSizes = sizes
        publishTakes()
    }
}

// Loads the recorded takes of one song.
internal fun LibraryViewModel.loadSinging(source: TakesSource, songKey: String): suspend CoroutineScope.() -> Singing = {
    VideoTakes.load(source.dir, songKey)
}
