package com.taltevex.app.data

import com.taltevex.app.Platform
import com.taltevex.app.audio.AudioExporter
import com.taltevex.app.model.TakeReport
import com.taltevex.app.model.VoiceTrack
import kotlinx.coroutines.sync.Mutex
import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.ListSerializer
import okio.FileSystem
import okio.Path

/**
 * Keeps the song files on disk and the voice tracks stored with them.
 */
class SongRepository(
    private val fileSystem: FileSystem,
    private val rootDir: Path,
    private val tempDir: Path,
    private val store: LocalStore,
    private val index: LibraryIndex,
    private val session: SessionController,
    private val cacheDir: Path,
    private val notifier: Platform,
) {
    private val voiceLock = Mutex()

    private val locksByKey = hashMapOf<String, Mutex>()
    private val fileLock = Mutex()
    private val voiceTracksSerializer: KSerializer<List<VoiceTrack>> = ListSerializer(VoiceTrack.serializer())

    private companion object {
        // Allows one leading letter or digit, then up to 127 letters, digits, underscores or
        // hyphens, then exactly one dot and one of four extensions. So slashes, spaces and second
        // dots never match: "take_01.ogg" passes, while "-a.ogg" and "a.b.ogg" fail.
        private val namePattern = Regex("^[A-Za-z0-9][A-Za-z0-9_-]{0,127}\\.(bin|png|ogg|json)$")

        // Removes every track with this id and keeps the rest in order. An absent id returns the
        // same contents.
        private fun filterOutTrackById(trackId: String, list: List<VoiceTrack>): List<VoiceTrack> =
            list.filterNot { it.id == trackId }

        private fun excludeTrackById(trackId: String, list: List<VoiceTrack>): List<VoiceTrack> =
            list.filter { it.id != trackId }

        /**
         * A server-supplied file name must be a plain name in the one shape this app writes, without
         * "..", without a trailing dot, and without a reserved base name. Throws [AppException] otherwise.
         */
        fun validateFileName(name: String): String {
            val ok = name.matches(namePattern) &&
                ".." !in name &&
                !name.endsWith('.') &&
                !name.substringBefore('.').matches(AudioExporter.reservedNamePattern)
            // The message includes the rejected name as received.
            if (!ok) throw AppException("The server named a file this app does not use: $name")
            return name
        }
    }
}
