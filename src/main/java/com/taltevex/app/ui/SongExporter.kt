/*
 * Starts the UI's song export, publish and copy actions. Each function checks its inputs and picks
 * a destination, either from a platform prompt or the platform's output folder, then launches a
 * coroutine on the container's scope that does the file work. Progress and results are reported as
 * toasts. Audio exports that write into the output folder are serialized through a shared volatile
 * flag, and their files are handed to ShareFilesTask afterwards. Publishing and editable copies
 * both name their target through resolveTargetPath, which builds the name with buildFileName and
 * truncate. In every coroutine here, cancellation is rethrown and any other exception becomes a
 * failure toast.
 */
package com.taltevex.app.ui

import com.taltevex.app.AppContainer
import com.taltevex.app.ToastMessage
import com.taltevex.app.audio.AudioExporter
import com.taltevex.app.audio.AudioFormat
import com.taltevex.app.audio.AudioSource
import com.taltevex.app.data.LocalProjects
import com.taltevex.app.data.ProjectFileKind
import com.taltevex.app.music.parseSong
import com.taltevex.app.outputPath

import java.util.Locale

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import okio.FileSystem

/**
 * Set while an export into the platform output folder runs; a second such export is turned away
 * because it would empty the folder the first one is still writing.
 */
@Volatile
var exportInProgress = false

/**
 * Writes one mixed file, one single track, or one file per track into a folder; returns without a
 * message if a prompt is cancelled.
 */
fun exportTracks(
    container: AppContainer,
    title: String,
    tracks: List<AudioSource>,
    mix: Boolean,
    format: AudioFormat,
    baseName: String? = null,
) {
    // An empty track list does nothing, not even a toast.
    if (tracks.isEmpty()) return
    // One track with mix set still counts as a mix and goes through exportMix.
    val single = tracks.size == 1 && !mix
    // For example, two tracks with no baseName give the stem "mix".
    val default = baseName ?: if (single) tracks[0].name else "mix"
    val stem = AudioExporter.sanitizeFileName(default)
    // When the platform offers an output folder, the files go straight into it
    // without a prompt.
    val directory = if (!container.platform().isDirty() && container.platform().isFinished()) {
        // If this branch is taken and outputPath is null, the whole export is abandoned instead of
        // falling back to prompts.
        container.platform().outputPath ?: return
    } else {
        null
    }
    // Only exports into the output folder are limited to one at a time; prompted saves can
    // overlap.
    if (directory != null && exportInProgress) {
        container.toasts().setState(ToastMessage("Still preparing the last export"))
        return
    }
    // Separate tracks target a folder; a mix or single track targets one file named like "Title -
    // stem" plus the format's extension.
    val target = when {
        directory != null && !mix && !single -> directory
        directory != null -> directory.resolve(
            AudioExporter.sanitizeFileName(title) + " - $stem" + format.extension,
        )
        !mix && !single -> container.platform().findPath("Choose a folder for the tracks")
        else -> {
            val prompt = if (mix) "Save the mix" else "Save the track"
            val suggestion = AudioExporter.sanitizeFileName(title) + " - $stem" + format.extension
            // A chosen name without the extension gets it appended; the check compares the
            // lowercased name with the extension as given.
            container.platform().buildPath(prompt, suggestion)?.let { path ->
                if (path.name.lowercase(Locale.ROOT).endsWith(format.extension)) path else {
                    path.parent!!.resolve(path.name + format.extension)
                }
            }
        }
    } ?: return
    // The output-folder case changes the progress wording, empties the folder first, and shares
    // the files instead of naming the saved file.
    val host = directory != null
    // The flag is set before launching, so a call that arrives before the coroutine starts is
    // already refused.
    if (host) exportInProgress = true
    val toasts = container.toasts()
    container.scope().launch {
        val label = when {
            mix -> "the mix of “$title”"
            single -> "“${tracks[0].name}”"
            else -> "${tracks.size} tracks of “$title”"
        }
        // Fractions that round to the same percent, such as 0.123 and 0.127 (both 12), produce
        // only one toast.
        var lastPercent = -1
        val report = { fraction: Float ->
            val percent = (fraction * 100).toInt()
            if (percent != lastPercent) {
                lastPercent = percent
                toasts.setState(
                    ToastMessage("${if (host) "Preparing" else "Saving"} $label… $percent%", sticky = true),
                )
            }
        }
        try {
            if (host) {
                // The output folder is emptied before each export.
                FileSystem.SYSTEM.deleteRecursively(directory!!)
                // The folder is recreated empty so the exporter has somewhere to write.
                FileSystem.SYSTEM.createDirectories(directory)
            }
            val written = if (mix) {
                AudioExporter.exportMix(container.platform(), tracks, target, format, report)
                listOf(target)
            } else if (single) {
                // A single track gets no per-fraction progress, so 0% is shown once to put up the
                // sticky toast.
                report(0f)
                AudioExporter.writeAudioFile(container.platform(), tracks[0].load(), target, format)
                listOf(target)
            } else {
                // Here the exporter returns the list of files it wrote, which is then passed on
                // for sharing.
                AudioExporter.exportTracks(container.platform(), tracks, target, title, format, report)
            }
            if (host) {
                toasts.setState(ToastMessage("Made $label"))
                withContext(Dispatchers.Main, ShareFilesTask(container, written, title, toasts, label))
            } else {
                toasts.setState(ToastMessage("Saved $label: ${target.name}"))
            }
        } catch (e: CancellationException) {
            // CancellationException is an Exception, so it must be caught first and rethrown;
            // otherwise a cancelled job would show a failure toast.
            throw e
        } catch (e: Exception) {
            toasts.setState(ToastMessage("Could not save $label: ${e.message}"))
        } finally {
            // Cleared on success, failure and cancellation alike, so a failed export does not
            // block later ones.
            if (host) exportInProgress = false
        }
    }
}

/**
 * Project publishes with the default track selection; UltraStar writes a song folder.
 */
fun exportProject(container: AppContainer, projectId: String, title: String, format: ExportFormat) {
    when (format) {
        ExportFormat.Project -> publishProjectDefaults(container, projectId, title)
        ExportFormat.UltraStar -> exportUltraStar(container, projectId, title)
    }
}

/** Exports the song as an UltraStar song folder. */
fun exportUltraStar(container: AppContainer, projectId: String, title: String) {
    val toasts = container.toasts()
    container.scope().launch(Dispatchers.Main) {
        try {
            val store = container.songRepository.localProjects
            val project = store.findProject(projectId)
                ?: error("This song is no longer on this computer.")
            // A song with no notes in the project or in any workspace gets an info toast before
            // any folder prompt.
            if (project.notes.isEmpty() && project.workspaces.all { it.notes.isEmpty() }) {
                toasts.setState(ToastMessage("“$title” has no notes to export yet."))
                return@launch
            }
            val directory = container.platform().findPath("Choose a folder for the UltraStar song") ?: return@launch
            // The written song folder is the place where linked media files are looked up
            // afterwards.
            val song = container.songRepository.localProjects.writeUltraStar(projectId, directory)
            // Media headers whose linked files cannot be found for the exported song.
            val missingAssets = project.ultraStar
                ?.let { parseSong(it.text).tags }
                ?.let { headers ->
                    listOf("AUDIO", "MP3", "INSTRUMENTAL", "VOCALS", "COVER", "BACKGROUND", "VIDEO")
                        .mapNotNull { header -> headers[header]?.takeIf(String::isNotBlank) }
                        .filter { LocalProjects.findFile(song, it) == null }
                } ?: emptyList()
            // For example, a COVER header whose file is not found in the song folder is listed by
            // value, while the export still counts as done.
            toasts.setState(
                ToastMessage(
                    "Exported “$title” as an UltraStar song folder: ${song.name}" +
                        if (missingAssets.isNotEmpty()) ". Linked files unavailable: ${missingAssets.joinToString()}; their references are retained." else "",
                ),
            )
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            toasts.setState(ToastMessage("Could not export “$title”: ${e.message}"))
        }
    }
}

/** Publishes the song as a project file at a path the user picks. */
fun publishProject(
    container: AppContainer,
    projectId: String,
    title: String,
    desktopTrackIds: Set<String>? = null,
    mobileTrackIds: Set<String>? = null,
) {
    // The job is registered with the container's job tracker; Main.immediate runs the code at once
    // when already on the main thread.
    container.jobs().trackJob(container.scope().launch(Dispatchers.Main.immediate) {
        try {
            val store = container.songRepository.localProjects
            val project = store.findProject(projectId) ?: error("This song is no longer on this computer.")
            val target =
                resolveTargetPath(container, "Publish a Melodeck project", project.title, artist = project.artist)
                    ?: return@launch
            // The sticky toast stays until the success or failure toast replaces it.
            container.toasts().setState(ToastMessage("Publishing “$title”…", sticky = true))
            // Each track for phones is encoded to MP3 at 256 kbps while publishing.
            val saved = container.songRepository.localProjects.publish(projectId, target, desktopTrackIds, mobileTrackIds) { source, destination ->
                container.platform().encodeMp3(source, destination, 256)
            }
            container.toasts().setState(
                ToastMessage("Published “$title”: ${target.name}", "Open project") { container.onOpenProject().invoke(saved.id) },
            )
            // Runs as its own coroutine after a successful publish, with the same phone track
            // selection.
            container.scope().launch(block = StoreSelectionTask(container, projectId, mobileTrackIds))
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            container.toasts().setState(ToastMessage("Could not publish “$title”: ${e.message}"))
        }
    })
}

/**
 * Passes no track sets, so both selections are null.
 */
fun publishProjectDefaults(container: AppContainer, projectId: String, title: String) =
    publishProject(container, projectId, title)

fun createEditableCopy(
    container: AppContainer,
    projectId: String,
    title: String,
    openCopy: (String) -> Unit,
) {
    // When the container is not ready, the call does nothing.
    if (!container.isReady()) return
    container.jobs().trackJob(container.scope().launch(Dispatchers.Main.immediate) {
        try {
            val store = container.songRepository.localProjects
            val project = store.findProject(projectId)
                ?: error("This song is no longer on this computer.")
            val target = resolveTargetPath(container, "Save the editable copy", project.title, ProjectFileKind.Draft, project.artist) ?: return@launch
            val copy = container.songRepository.localProjects.copyProject(projectId, target)
            // openCopy receives the copy on the main thread.
            withContext(Dispatchers.Main.immediate, ProjectIdCallback(openCopy, copy))
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            container.toasts().setState(ToastMessage("Could not create an editable copy: ${e.message}"))
        }
    })
}

/** Builds "Artist - Title" within 120 characters, or only the title when there is no artist. */
private fun buildFileName(title: String, artist: String): String {
    val safeTitle = truncate(AudioExporter.sanitizeFileName(title), 120)
    if (artist.isBlank()) return safeTitle
    val safeArtist = truncate(AudioExporter.sanitizeFileName(artist), 120)
    // " - " sits between the two parts and needs room of its own.
    if (safeArtist.length + safeTitle.length + 3 <= 120) return "$safeArtist - $safeTitle"
    // Reserve up to 60 characters for the title before cutting the artist.
    val head = truncate(safeArtist, 117 - safeTitle.length.coerceAtMost(60))
    // The title gets whatever the artist left, so the whole name stays within 120 characters, or
    // 119 if truncate drops a surrogate.
    val tail = truncate(safeTitle, 117 - head.length)
    return "$head - $tail"
}

/** Composes and validates the target path. Missing titles are invalid. */
fun resolveTargetPath(
    container: AppContainer,
    title: String,
    songTitle: String,
    kind: ProjectFileKind = ProjectFileKind.Published,
    artist: String = "",
): okio.Path? {
    if (songTitle.isBlank()) {
        container.toasts().setState(ToastMessage("Title is required. Enter a title in Song details before saving."))
        return null
    }
    val name = buildFileName(songTitle, artist)
    // The joined name is sanitized again because " - " was added after the parts were cleaned.
    val suggestion = AudioExporter.sanitizeFileName(name) + "." + kind.extension
    val picked = container.platform().buildPath(title, suggestion) ?: return null
    // Applies the kind's extension to the chosen path, which may give a different path than the
    // one the user picked.
    val target = kind.withExtension(picked)
    // An existing file under the adjusted name is not replaced.
    if (target != picked && FileSystem.SYSTEM.exists(target)) {
        container.toasts().setState(ToastMessage("${target.name} already exists. Select that file directly to replace it."))
        return null
    }
    return target
}

/** Takes at most [maxLength] characters without leaving half of a surrogate pair at the end. */
private fun truncate(text: String, maxLength: Int): String {
    val cut = text.take(maxLength)
    val highSurrogates = 0xD800..0xDBFF
    // For example, with a limit of 120 and an emoji across characters 120 and 121, the cut ends in
    // a high surrogate, which is dropped, leaving 119.
    return if (cut.lastOrNull()?.code in highSurrogates) cut.dropLast(1) else cut
}
