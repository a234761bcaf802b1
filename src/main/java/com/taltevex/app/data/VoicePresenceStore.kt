package com.taltevex.app.data

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.MapSerializer
import kotlinx.serialization.builtins.serializer
import okio.FileSystem
import okio.Path
import okio.buffer

/**
 * Persistent store of voice presences, kept in `voice-presence.json` inside [dir].
 * Changes are written back after a short debounce.
 */
class VoicePresenceStore(
    dir: Path,
    private val scope: CoroutineScope,
) {
    private val fileSystem = FileSystem.SYSTEM
    private val filePath = dir.resolve("voice-presence.json")

    private val serializer: KSerializer<Map<String, VoicePresence>> =
        MapSerializer(String.serializer(), VoicePresence.serializer())

    // Starts from the saved file; a missing or unreadable file yields an empty map.
    private val mutablePresences =
        MutableStateFlow(
            runCatching {
                val text = fileSystem.read(filePath) { readUtf8() }
                SongMatcher.json
                    .decodeFromString(serializer, text)
                    .mapValues { (_, presence) -> presence.sanitized() }
            }.getOrElse {
                emptyMap()
            },
        )

    /** Live map of id → presence stored for it. */
    val presences: StateFlow<Map<String, VoicePresence>> = mutablePresences.asStateFlow()

    /** Records a presence under [id], overwriting any previous one. */
    fun putPresence(id: String, presence: VoicePresence) {
        // Values are sanitized on the way in as well as on load, so the stored map only holds
        // sanitized presences.
        mutablePresences.value = mutablePresences.value + (id to presence.sanitized())
        scheduleSave()
    }

    /**
     * Removing an unknown id leaves the map unchanged but still schedules a save.
     */
    fun removePresence(id: String) {
        mutablePresences.value = mutablePresences.value - id
        scheduleSave()
    }

    private var saveJob: Job? = null
    private val saveMutex = Mutex()

    private fun scheduleSave() {
        // Each change cancels the pending save, so a burst of edits within 300 ms ends in a single
        // write of the latest map.
        saveJob?.cancel()
        saveJob =
            scope.launch {
                try {
                    kotlinx.coroutines.delay(300L)
                    // The mutex keeps a save that has already passed its delay from writing the
                    // temp file at the same time as another one.
                    saveMutex.withLock {
                        withContext(Dispatchers.IO) {
                            filePath.parent?.let { dir ->
                                fileSystem.createDirectories(dir)
                            }
                            val tmp = filePath.parent!!.resolve("voice-presence.json.tmp")

                            // Write to a temporary file first, then swap it in atomically.
                            fileSystem.sink(tmp, false).buffer().use { it.writeUtf8(SongMatcher.json.encodeToString(serializer, mutablePresences.value)) }
                            // Readers of the file see either the old content or the full new one,
                            // never a half-written file.
                            fileSystem.atomicMove(tmp, filePath)
                        }
                    }
                } catch (e: Throwable) {
                    // Cancellation is rethrown so the coroutine still ends as cancelled; any other
                    // failure, such as a write error, is swallowed and the in-memory map stays
                    // ahead of the file.
                    if (e is kotlinx.coroutines.CancellationException) throw e
                }
            }
    }
}
