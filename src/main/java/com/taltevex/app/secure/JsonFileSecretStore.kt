package com.taltevex.app.secure

import com.taltevex.app.KeyValueStore
import java.io.File
import java.nio.file.Files
import java.nio.file.attribute.PosixFilePermissions
import kotlinx.serialization.builtins.MapSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.Json

/**
 * Stores secrets as a JSON map in one file. Where the file system supports POSIX permissions,
 * the file is restricted to `rw-------` before every write.
 */
class JsonFileSecretStore(private val file: File) : KeyValueStore {
    private val serializer = MapSerializer(String.serializer(), String.serializer())

    @Synchronized
    override fun get(key: String): String? = readEntries()[key]

    @Synchronized
    override fun set(key: String, value: String) {
        // Read-modify-write of the whole file; @Synchronized only serializes calls on this
        // instance, not other instances or processes using the same file.
        writeEntries(readEntries() + (key to value))
    }

    @Synchronized
    override fun remove(key: String) {
        writeEntries(readEntries() - key)
    }

    /** A missing or unreadable file reads as an empty map. */
    private fun readEntries(): Map<String, String> =
        runCatching { Json.decodeFromString(serializer, file.readText()) }.getOrDefault(emptyMap())

    private fun writeEntries(entries: Map<String, String>) {
        file.parentFile?.mkdirs()
        val path = file.toPath()
        val isPosix =
            runCatching {
                // Any exception while probing is treated as no POSIX support, and the file is then
                // written with default permissions.
                path.fileSystem.supportedFileAttributeViews().contains("posix")
            }.getOrDefault(false)
        if (isPosix) {
            // Owner read and write only.
            if (!file.exists()) {
                // Creating the file with the attribute avoids a moment where it exists with wider
                // default permissions.
                Files.createFile(path, PosixFilePermissions.asFileAttribute(PosixFilePermissions.fromString("rw-------")))
            }
            // An existing file may have looser permissions, so they are reset before each write.
            Files.setPosixFilePermissions(path, PosixFilePermissions.fromString("rw-------"))
        }
        file.writeText(Json.encodeToString(serializer, entries))
    }
}
