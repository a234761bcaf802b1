package com.taltevex.app.data

import com.taltevex.app.currentTimeMillis
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.serialization.builtins.MapSerializer
import kotlinx.serialization.builtins.serializer
import okio.FileSystem
import okio.Path

/**
 * Tracks when each retained audio file was last recorded or exported, so the size cap can delete
 * the oldest-used audio first. Persisted to one small JSON file in [directory].
 */
internal class UsageStore internal constructor(
    private val directory: Path,
    private val sizeLimit: Long = DEFAULT_SIZE_LIMIT_BYTES,
    private val fileSystem: FileSystem = FileSystem.SYSTEM,
    private val clock: () -> Long = ::currentTimeMillis,
) {
    private val mutex = Mutex()

    private val usesPath: Path
        get() = directory.resolve(USES_FILE)

    /** Stamps [audioPath] as just used (audio was recorded or exported). */
    suspend fun recordUse(audioPath: Path) {
        // The whole load-modify-save runs under the lock, so concurrent calls don't overwrite each
        // other's stamps.
        mutex.withLock {
            val uses = loadUses()
            uses[audioPath.name] = clock()
            saveUses(uses)
        }
    }

    /**
     * Deletes the oldest-last-used `.pcm` files under [directory] (`.analysis.pcm` files are not
     * considered) -- except those whose names match a file in [protected] -- until the total of the
     * considered files is at or below the size cap. Usage entries for files that no longer exist are
     * dropped afterwards.
     *
     * Deliberately best-effort: if deleting every eligible file still leaves the total over the cap
     * (for example only protected files remain), the cap is a soft limit rather than a hard one.
     */
    suspend fun evictOldest(protected: Set<Path>) {
        mutex.withLock {
            val uses = loadUses()
            val protectedNames = protected.map { it.name }.toSet()
            val eligible = runCatching { fileSystem.list(directory) }
                .getOrDefault(emptyList())
                .filter { it.name.endsWith(".pcm") && !it.name.endsWith(".analysis.pcm") }
                .mapNotNull { path ->
                    val metadata = runCatching { fileSystem.metadata(path) }.getOrNull() ?: return@mapNotNull null
                    // Size falls back to 0 when unknown, so such files never help bring the total
                    // under the cap.
                    Triple(path, metadata.size ?: 0L, uses[path.name] ?: metadata.lastModifiedAtMillis ?: 0L)
                }
            var total = eligible.sumOf { it.second }
            // Sorted ascending by last use, so the least recently used files go first. Files with
            // no usage entry fall back to the file's modification time, and then to 0, which makes
            // them the first to be deleted.
            for ((path, size, _) in eligible.sortedWith(compareBy { it.third })) {
                if (total <= sizeLimit) break
                // Protected files are skipped but their size stays in the total, so the cap can
                // stay exceeded. The total only drops when a delete succeeds.
                if (path.name !in protectedNames && runCatching { fileSystem.delete(path) }.isSuccess) {
                    total -= size
                }
            }
            val remaining = runCatching { fileSystem.list(directory) }
                .getOrDefault(emptyList())
                .map { it.name }
                .toSet()
            // retainAll returns true only if some entry was removed, so the file is rewritten only
            // when it changed.
            if (uses.keys.retainAll(remaining)) saveUses(uses)
        }
    }

    /**
     * A missing, unreadable or malformed file yields an empty map, so usage history is lost rather
     * than failing the caller.
     */
    private fun loadUses(): MutableMap<String, Long> = try {
        fileSystem.read(usesPath) { readUtf8() }
            .let { json.decodeFromString(usesSerializer, it) }
            .toMutableMap()
    } catch (_: Throwable) {
        mutableMapOf()
    }

    private fun saveUses(uses: Map<String, Long>) {
        runCatching {
            fileSystem.createDirectories(directory)
            // Written to a side file first, then moved over the real one.
            val temporary = directory.resolve("$USES_FILE.part")
            fileSystem.write(temporary) { writeUtf8(json.encodeToString(usesSerializer, uses)) }
            // A crash mid-write leaves the old uses.json intact instead of a truncated one that
            // loadUses would read as empty.
            fileSystem.atomicMove(temporary, usesPath)
        }
    }

    internal companion object {
        const val USES_FILE = "uses.json"
    }
}

/**
 * 1,500,000,000 bytes (decimal units).
 */
private const val DEFAULT_SIZE_LIMIT_BYTES: Long = 1500L * 1_000_000L

private val usesSerializer = MapSerializer(String.serializer(), Long.serializer())
