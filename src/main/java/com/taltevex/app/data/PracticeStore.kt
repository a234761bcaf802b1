/*
 * Holds the practice record as a StateFlow, loaded once from practice.json when the store is
 * built. Any read or parse failure falls back to an empty Practice. Each change replaces the
 * in-memory value first and then rewrites the whole file.
 */
package com.taltevex.app.data

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.serialization.json.Json
import okio.FileSystem
import okio.Path
import okio.buffer

class PracticeStore(
    dataDir: Path,
    private val fileSystem: FileSystem = FileSystem.SYSTEM,
) {
    private val json = Json {
        ignoreUnknownKeys = true
        prettyPrint = true
    }
    private val practiceFile = dataDir.resolve("practice.json")

    /**
     * Runs during construction, so json and practiceFile must stay declared above this line or
     * they would still be null when loadPractice reads them.
     */
    private val mutableState = MutableStateFlow(loadPractice())
    val state: StateFlow<Practice> = mutableState.asStateFlow()

    private fun loadPractice(): Practice {
        return runCatching {
            val text = fileSystem.source(practiceFile).buffer().use { it.readUtf8() }
            json.decodeFromString(Practice.serializer(), text)
        }.getOrNull() ?: Practice()
    }

    fun addTake(take: PracticeTake) {
        val practice = mutableState.value
        // Keeps only the newest MAX_TAKES entries; adding a 5,001st take drops the oldest one.
        save(practice.copy(takes = (practice.takes + take).takeLast(MAX_TAKES)))
    }

    fun addRange(range: RangeMark) {
        val practice = mutableState.value
        val earlier = practice.ranges.lastOrNull()
        // Only the most recent mark is compared, so a range equal to an older, non-final entry is
        // still appended.
        if (earlier != null && earlier.lowest == range.lowest && earlier.highest == range.highest) return
        save(practice.copy(ranges = (practice.ranges + range).takeLast(MAX_RANGES)))
    }

    fun markFinished() {
        save(mutableState.value.copy(startHidden = true))
    }

    /** Puts the "Start here" card away for good. */
    fun hideStart() = markFinished()

    private fun save(practice: Practice) {
        mutableState.value = practice
        runCatching {
            // Creates missing parent folders before opening the file for writing.
            practiceFile.parent?.let(fileSystem::createDirectories)
            fileSystem.sink(practiceFile).buffer().use {
                it.writeUtf8(json.encodeToString(Practice.serializer(), practice))
            }
        }
        // Write failures are ignored; the in-memory state stays current.
    }

    companion object {
        const val MAX_TAKES: Int = 5_000
        const val MAX_RANGES: Int = 200
    }
}
