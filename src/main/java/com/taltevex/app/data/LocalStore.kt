/*
 * Keeps cached pages, pending settings, pending voices and pending take reports as JSON files on
 * disk. Each public suspend function moves to the IO dispatcher, takes the shared mutex, reads the
 * whole relevant file, changes it in memory and writes it back through writeAtomically. A missing
 * file reads as null or as an empty collection. Only take reports also read as empty when their
 * JSON fails to decode; settings and voices decode errors reach the caller.
 */
package com.taltevex.app.data

import com.taltevex.app.model.TakeReport
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.MapSerializer
import kotlinx.serialization.builtins.serializer
import okio.FileSystem
import okio.buffer

/**
 * Local persistence backed by okio (FileSystem.SYSTEM): cached pages, pending settings,
 * pending voices and pending take reports.
 *
 * Threading: every function hops to Dispatchers.IO; one Mutex keeps the
 * read-modify-write collections coherent across concurrent callers.
 *
 * Layout under the given root: `<root>/store/cache/<key>.json` for cached pages
 * and `<root>/store/pending-*.json` for pending data.
 */
class LocalStore(root: okio.Path) {
    private val fs = FileSystem.SYSTEM
    private val storeDir = root.resolve("store")
    private val cacheDir = storeDir.resolve("cache")
    private val pendingSettingsFile = storeDir.resolve("pending-settings.json")
    private val pendingVoicesFile = storeDir.resolve("pending-voices.json")
    private val pendingTakesFile = storeDir.resolve("pending-takes.json")
    /**
     * One lock covers every file because each update is a read-modify-write of the whole file.
     * Without it, two concurrent putSetting calls could both read the old map, and one change
     * would be lost. The coroutine Mutex is not reentrant, so code inside withLock must not call
     * another public function of this class.
     */
    private val mutex = Mutex()

    private val settingsSerializer = MapSerializer(String.serializer(), String.serializer())
    private val pendingVoicesSerializer = ListSerializer(PendingVoice.serializer())
    private val takesSerializer = ListSerializer(TakeReport.serializer())

    /**
     * Example: key "song/42?x" maps to "song_42_x.json". Keys that differ only in replaced
     * characters share one file.
     */
    private fun cacheFileFor(key: String): okio.Path {
        // Characters other than letters, digits and '-' become '_' so keys map to safe filenames.
        val safe = key.map { if (it.isLetterOrDigit() || it == '-') it else '_' }.joinToString("")
        return cacheDir.resolve("$safe.json")
    }

    private fun writeAtomically(path: okio.Path, text: String) {
        // Directories are created on every write because clearCache may have deleted the whole
        // store tree.
        path.parent?.let(fs::createDirectories)
        // Write .part then atomic move, so a crash never truncates the target file.
        val tmp = path.parent!!.resolve(path.name + ".part")
        fs.sink(tmp).buffer().use { it.writeUtf8(text) }
        fs.atomicMove(tmp, path)
    }

    /**
     * Returns null for an absent file; the read helpers turn that null into an empty map or list
     * with orEmpty.
     */
    private fun readText(path: okio.Path): String? =
        if (fs.exists(path)) fs.source(path).buffer().use { it.readUtf8() } else null

    // region Cached pages

    suspend fun readCachedPage(key: String): String? = withContext(Dispatchers.IO) {
        mutex.withLock { readText(cacheFileFor(key)) }
    }

    suspend fun writeCachedPage(key: String, value: String) = withContext(Dispatchers.IO) {
        mutex.withLock { writeAtomically(cacheFileFor(key), value) }
    }

    suspend fun deleteCachedPage(key: String) = withContext(Dispatchers.IO) {
        mutex.withLock { fs.delete(cacheFileFor(key), mustExist = false) }
    }

    /** Wipes the entire local store (cached pages and all pending data). */
    suspend fun clearCache() = withContext(Dispatchers.IO) {
        // Deletes pending settings, voices and take reports too, not only cached pages; the next
        // write recreates the directories.
        mutex.withLock { fs.deleteRecursively(storeDir) }
    }

    // endregion

    // region Pending settings

    private fun readSettings(): Map<String, String> =
        readText(pendingSettingsFile)
            ?.let { SongMatcher.json.decodeFromString(settingsSerializer, it) }
            .orEmpty()

    suspend fun getSetting(key: String): String? = withContext(Dispatchers.IO) {
        mutex.withLock { readSettings()[key] }
    }

    suspend fun getSettings(): Map<String, String> = withContext(Dispatchers.IO) {
        mutex.withLock { readSettings() }
    }

    suspend fun putSetting(key: String, value: String) = withContext(Dispatchers.IO) {
        mutex.withLock {
            // Map addition replaces any existing value for the key.
            val updated = readSettings() + (key to value)
            writeAtomically(
                pendingSettingsFile,
                SongMatcher.json.encodeToString(settingsSerializer, updated),
            )
        }
    }

    /**
     * Removes the key only if the stored value still equals the given value. Example: after
     * putSetting("theme","dark"), a caller syncs "dark" while "light" is put;
     * removeSetting("theme","dark") then writes nothing, so "light" stays pending.
     */
    suspend fun removeSetting(key: String, value: String) = withContext(Dispatchers.IO) {
        mutex.withLock {
            val current = readSettings()
            if (current[key] == value) {
                writeAtomically(
                    pendingSettingsFile,
                    SongMatcher.json.encodeToString(settingsSerializer, current - key),
                )
            }
        }
    }

    // endregion

    // region Pending voices

    private fun readPendingVoices(): List<PendingVoice> =
        readText(pendingVoicesFile)
            ?.let { SongMatcher.json.decodeFromString(pendingVoicesSerializer, it) }
            .orEmpty()

    suspend fun listPendingVoices(songId: String? = null): List<PendingVoice> =
        withContext(Dispatchers.IO) {
            mutex.withLock {
                // A null songId returns every pending voice.
                readPendingVoices().filter { songId == null || it.songId == songId }
            }
        }

    suspend fun upsertPendingVoice(voice: PendingVoice) = withContext(Dispatchers.IO) {
        mutex.withLock {
            // Drops entries with the same voiceId, then appends the new voice, so a replaced voice
            // moves to the end of the list.
            val updated = readPendingVoices().filterNot { it.voiceId == voice.voiceId } + voice
            writeAtomically(
                pendingVoicesFile,
                SongMatcher.json.encodeToString(pendingVoicesSerializer, updated),
            )
        }
    }

    suspend fun removePendingVoice(voice: PendingVoice) = withContext(Dispatchers.IO) {
        mutex.withLock {
            // Matches by full equality, unlike upsert's voiceId match, so an entry with the same
            // voiceId that is not equal to the argument stays.
            val updated = readPendingVoices().filterNot { it == voice }
            writeAtomically(
                pendingVoicesFile,
                SongMatcher.json.encodeToString(pendingVoicesSerializer, updated),
            )
        }
    }

    // endregion

    // region Pending take reports

    private fun readTakeReports(): List<TakeReport> =
        readText(pendingTakesFile)
            ?.let { runCatching { SongMatcher.json.decodeFromString(takesSerializer, it) }.getOrNull() }
            .orEmpty()

    suspend fun listTakeReports(): List<TakeReport> = withContext(Dispatchers.IO) {
        mutex.withLock { readTakeReports() }
    }

    suspend fun appendTakeReport(report: TakeReport) = withContext(Dispatchers.IO) {
        // With 500 reports stored, appending one gives 501 and takeLast drops the oldest. A file
        // that fails to decode reads as empty, so this write replaces it with only the new report.
        mutex.withLock {
            // Cap the backlog at the newest 500 reports.
            val updated = (readTakeReports() + report).takeLast(500)
            writeAtomically(
                pendingTakesFile,
                SongMatcher.json.encodeToString(takesSerializer, updated),
            )
        }
    }

    suspend fun removeTakeReports(reports: List<TakeReport>) = withContext(Dispatchers.IO) {
        mutex.withLock {
            // Reports appended after the caller's list was taken are not in reports, so they are
            // kept.
            val updated = readTakeReports().filterNot { it in reports }
            writeAtomically(
                pendingTakesFile,
                SongMatcher.json.encodeToString(takesSerializer, updated),
            )
        }
    }

    // endregion
}
