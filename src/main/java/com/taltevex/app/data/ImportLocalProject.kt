package com.taltevex.app.data

import com.taltevex.app.currentTimeMillis
import kotlinx.coroutines.CoroutineScope
import okio.Path

/**
 * Make a project from an audio file the user chose. The file is copied into
 * a new project folder, its name stands in for title and artist, and a
 * history line is laid down. A given [entry] is used for that line, with the
 * project's creation time.
 */
internal class ImportLocalProject(
    private val file: Path,
    private val projects: LocalProjects,
    private val entry: HistoryEntry?
) : suspend (CoroutineScope) -> LocalProject {

    override suspend fun invoke(scope: CoroutineScope): LocalProject {
        val extension: String = LocalProjects.extensionOf(file.name)
        if (extension !in LocalProjects.supportedExtensions()) {
            val which: String = extension.ifEmpty { "of an unknown kind" }
            throw DataException(
                "Taltevex plays mp3, m4a, wav and flac files; this one is $which."
            )
        }
        // A missing size counts as zero, so a file whose size cannot be read is refused as empty.
        if (!projects.fileSystem.exists(file) || (projects.fileSystem.metadata(file).size ?: 0L) <= 0L) {
            throw DataException("The file is empty or cannot be read.")
        }
        val id: String = LocalProjects.newProjectId()
        val dir = projects.projectDir(id)
        projects.fileSystem.createDirectories(dir)
        // The copy keeps the chosen file's extension, e.g. "backing.mp3".
        val backingName = "backing$extension"
        projects.fileSystem.copy(file, dir.resolve(backingName))
        val stem: String = file.name.dropLast(extension.length).trim()
        // "Artist - Song.mp3" gives artist "Artist" and title "Song"; a gap at index 0 or none
        // leaves the whole stem as title.
        val gap: Int = stem.indexOf(" - ")
        var artist: String
        var title: String
        if (gap > 0) {
            artist = stem.take(gap).trim()
            title = stem.drop(gap + 3).trim()
        } else {
            artist = ""
            title = stem
        }
        val stamp: Long = currentTimeMillis()
        val project = LocalProject(
            id = id,
            title = title.ifEmpty { "Untitled" }.take(MAX_LEN),
            artist = artist.take(MAX_LEN),
            backing = backingName,
            createdAt = stamp,
            updatedAt = stamp
        )
        projects.saveProject(project)
        val entry = this.entry ?: HistoryEntry(
            at = stamp,
            text = "Made from “${file.name}”",
            kind = "made"
        )
        // A given entry keeps its text and kind but takes the project's creation time, so the
        // history starts when the project does.
        projects.saveHistory(id, listOf(entry.copy(at = stamp)))
        return project
    }

    companion object {
        private const val MAX_LEN = 200
    }
}
