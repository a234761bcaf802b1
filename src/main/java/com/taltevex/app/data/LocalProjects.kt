package com.taltevex.app.data

import com.taltevex.app.audio.AudioExporter
import com.taltevex.app.currentTimeMillis
import com.taltevex.app.model.PerformanceLink
import com.taltevex.app.model.Song
import com.taltevex.app.model.SongMedia
import com.taltevex.app.model.SongSettings
import com.taltevex.app.model.SongSummary
import com.taltevex.app.model.SongTrack
import com.taltevex.app.music.UltraStarSong
import com.taltevex.app.music.writeUltraStar
import com.taltevex.app.randomUuid
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject
import okio.FileSystem
import okio.Path
import okio.buffer
import java.util.zip.ZipEntry
import java.util.zip.ZipInputStream
import java.util.zip.ZipOutputStream

/**
 * The projects kept on this computer, one folder a project under [directory]:
 * `<id>/project.json` (the [LocalProject]), `<id>/editor.json` (its voices and history as a
 * [ProjectEditorArchive]), `<id>/local.json` (the file it was opened from, its size, whether it has
 * unsaved changes), the backing, track, voice and asset files beside them. Songs of a local project
 * go by `local:<id>`.
 */
class LocalProjects(
    val directory: Path,
    private val verifier: ProjectVerifier? = null,
    val fileSystem: FileSystem = FileSystem.SYSTEM,
) {
    /** Where an opened project's old folder waits while its replacement moves in. */
    val backupDirectory: Path get() = directory

    /** The root that [com.taltevex.app.ui.sing.VideoTakes] keeps the takes under (`device-videos/...`). */
    val videoTakes: Path get() = directory

    /** Emits whenever a project is added, replaced or removed. */
    val changes = MutableSharedFlow<Unit>(extraBufferCapacity = 1)
    val events: MutableSharedFlow<Unit> get() = changes
    val projectSaved: MutableSharedFlow<Unit> get() = changes

    private val lock = Mutex()

    @Serializable
    private data class LocalState(
        val path: String? = null,
        val sha256: String? = null,
        val size: Long? = null,
        val dirty: Boolean = false,
    )

    companion object {
        private val idPattern = Regex("[A-Za-z0-9][A-Za-z0-9-]{0,63}")
        private val supported = listOf(".mp3", ".m4a", ".wav", ".flac")
        private val fileName = Regex("[A-Za-z0-9][A-Za-z0-9._-]{0,127}")

        /** Project ids are plain folder names; a song key `local:<id>` names the same project. */
        fun isValidId(id: String): Boolean = idPattern.matches(id.removePrefix("local:"))
        fun isLocal(id: String): Boolean = id.startsWith("local:") && isValidId(id)
        fun isValid(id: String) = isLocal(id)
        fun isLocalId(id: String) = isLocal(id)
        fun isLocalKey(id: String) = isLocal(id)
        fun isLocalProject(id: String) = isLocal(id)
        fun isLocalProjectId(id: String) = isLocal(id)
        fun isLocalSong(id: String) = isLocal(id)
        fun isProjectId(id: String) = isLocal(id)

        fun newProjectId(): String = randomUuid()

        /** The lower-case extension with its dot, e.g. ".mp3"; empty when the name has none. */
        fun extensionOf(name: String): String =
            name.substringAfterLast('.', "").let { if (it.isEmpty() || it == name) "" else ".${it.lowercase()}" }

        fun supportedExtensions(): List<String> = supported

        /** Beat times in order, without repeats or values that are not times. */
        fun normalizeBeats(beats: List<Double>?): List<Double>? =
            beats?.filter { it.isFinite() && it >= 0.0 }?.distinct()?.sorted()

        /** The file called [name] in the folder [path], if it is there. */
        fun findFile(path: Path, name: String): Path? =
            path.resolve(name).takeIf { FileSystem.SYSTEM.exists(it) }
    }

    private fun key(id: String) = id.removePrefix("local:")

    fun projectDir(id: String): Path {
        require(isValidId(id)) { "Invalid project id." }
        return directory.resolve(key(id))
    }

    fun projectPath(id: String): Path = projectDir(id)

    /** The path of a project's backing file. */
    fun backingPath(id: String, backing: String): Path = projectDir(id).resolve(backing)

    private fun <T> read(path: Path, serializer: KSerializer<T>): T? =
        if (fileSystem.exists(path)) SongMatcher.json.decodeFromString(serializer, fileSystem.read(path) { readUtf8() }) else null

    private fun <T> write(path: Path, serializer: KSerializer<T>, value: T) {
        path.parent?.let(fileSystem::createDirectories)
        // Written beside the target and moved over it, so a crash never leaves half a file.
        val temp = path.parent!!.resolve("${path.name}.part")
        fileSystem.write(temp) { writeUtf8(SongMatcher.json.encodeToString(serializer, value)) }
        fileSystem.atomicMove(temp, path)
    }

    // region Projects

    fun projectById(id: String): LocalProject? {
        if (!isValidId(id)) return null
        return runCatching { read(projectDir(id).resolve("project.json"), LocalProject.serializer()) }.getOrNull()
            ?.copy(id = key(id))
    }

    fun findProject(id: String) = projectById(id)
    fun project(id: String) = projectById(id)
    fun find(id: String) = projectById(id)
    fun load(key: String) = projectById(key)
    fun findSong(id: String) = projectById(id)

    /** Every project under [directory], newest change first. */
    fun listProjects(): List<LocalProject> =
        (if (fileSystem.exists(directory)) fileSystem.list(directory) else emptyList())
            .filter { isValidId(it.name) }
            .mapNotNull { projectById(it.name) }
            .sortedByDescending { it.updatedAt }

    fun songs(): List<LocalProject> = listProjects()

    /** The library entries of the local projects. */
    fun summaries(): List<SongSummary> = listProjects().map { p ->
        SongSummary(
            id = "local:${p.id}", title = p.title, artist = p.artist, audioFile = p.backing,
            tracks = p.tracks, draft = true, empty = p.notes.isEmpty() && p.workspaces.all { it.notes.isEmpty() },
            localLocation = ProjectInfoLoader(p.id, this).runInScope(),
        )
    }

    fun saveProject(project: LocalProject) {
        write(projectDir(project.id).resolve("project.json"), LocalProject.serializer(), project.copy(updatedAt = currentTimeMillis()))
        changes.tryEmit(Unit)
    }

    fun save(project: LocalProject) = saveProject(project)
    fun put(project: LocalProject) = saveProject(project)

    private fun update(id: String, change: (LocalProject) -> LocalProject): LocalProject {
        val project = projectById(id) ?: throw DataException("This project is no longer on this computer.")
        return change(project).also { saveProject(it); setState(id) { s -> s.copy(dirty = true) } }
    }

    /** Makes a project from an audio file, its history starting with [entry] (see [ImportLocalProject]). */
    suspend fun addEntry(file: Path, entry: HistoryEntry? = null): LocalProject =
        withContext(Dispatchers.IO, ImportLocalProject(file, this@LocalProjects, entry))

    /** Opens a project file, as a copy or in place (see [ProjectOpener]). */
    suspend fun open(path: Path, copy: Boolean, reuse: (String) -> Boolean, force: Boolean): LocalProject =
        withContext(Dispatchers.IO) { lock.withLock { ProjectOpener(path, !copy, this@LocalProjects, reuse, force).runInScope() } }

    /**
     * Makes a new project from a project file: a zip of a project folder's files (at most 129 plain
     * names, project.json among them). A published file must carry `signature.json`, the signed
     * inventory of the other files, and pass [ProjectVerifier.checkInventory]. Without [force] only
     * files with a project extension are read.
     */
    fun importProject(path: Path, force: Boolean): LocalProject {
        if (!force && !ProjectFileKind.hasKnownExtension(path.name)) throw DataException("This is not a project file.")
        val files = LinkedHashMap<String, ByteArray>()
        ZipInputStream(fileSystem.source(path).buffer().inputStream()).use { zip ->
            while (true) {
                val entry = zip.nextEntry ?: break
                if (entry.isDirectory || !fileName.matches(entry.name) || files.size >= 129) throw DataException("This project file is damaged.")
                files[entry.name] = zip.readBytes()
            }
        }
        val signature = files.remove("signature.json")?.decodeToString()
        if (!path.name.endsWith(".${ProjectFileKind.Draft.extension}", ignoreCase = true)) {
            (verifier ?: ProjectVerifier()).checkInventory(signature, files.mapValues { ProjectVerifier.digestOf(it.value) })
        }
        val project = files["project.json"]?.let { SongMatcher.json.decodeFromString(LocalProject.serializer(), it.decodeToString()) }
            ?: throw DataException("This project file is damaged.")
        val id = newProjectId()
        fileSystem.createDirectories(projectDir(id))
        for ((name, bytes) in files) if (name != "project.json") fileSystem.write(projectDir(id).resolve(name)) { write(bytes) }
        return project.copy(id = id).also(::saveProject)
    }

    /** Makes a project from UltraStar notes with [audio] as its backing; gives it and its history. */
    fun importProject(path: Path, song: UltraStarSong, audio: Path): Pair<LocalProject, List<HistoryEntry>> {
        val id = newProjectId()
        val backing = "backing${extensionOf(audio.name)}"
        fileSystem.createDirectories(projectDir(id))
        fileSystem.copy(audio, projectDir(id).resolve(backing))
        val stamp = currentTimeMillis()
        val project = LocalProject(
            id = id, title = song.title.ifBlank { "Untitled" }, artist = song.artist, bpm = song.bpm,
            notes = song.notes, workspaces = song.workspaces, ultraStar = song.document, backing = backing,
            createdAt = stamp, updatedAt = stamp,
        )
        saveProject(project)
        val history = listOf(HistoryEntry(stamp, "Made from “${path.name}”", "made"))
        saveHistory(id, history)
        return project to history
    }

    /** Sets a project's title, artist and description and copies the given asset files in. */
    fun importProject(id: String, title: String, artist: String, description: String?, assets: Map<String, Path>): LocalProject =
        update(id) { p ->
            val added = assets.map { (name, file) ->
                val target = "asset-$name${extensionOf(file.name)}"
                fileSystem.copy(file, projectDir(id).resolve(target))
                KaraokeAsset(name, target)
            }
            p.copy(title = title, artist = artist, description = description,
                assets = p.assets.filter { a -> added.none { it.name == a.name } } + added)
        }

    /** Loads a project; a built-in key is stored with it. */
    fun loadProject(id: String, builtIn: String? = null): LocalProject {
        val project = projectById(id) ?: throw DataException("This project is no longer on this computer.")
        if (builtIn == null || project.builtIn == builtIn) return project
        return project.copy(builtIn = builtIn).also(::saveProject)
    }

    fun saveMetadata(id: String, title: String, artist: String, description: String?, artwork: ByteArray): LocalProject =
        update(id) { p ->
            if (artwork.isEmpty()) return@update p.copy(title = title, artist = artist, description = description)
            fileSystem.write(projectDir(id).resolve("asset-cover.jpg")) { write(artwork) }
            p.copy(title = title, artist = artist, description = description,
                assets = p.assets.filter { it.name != "cover" } + KaraokeAsset("cover", "asset-cover.jpg"))
        }

    fun updateSongSettings(id: String, settings: JsonObject) {
        update(id) { it.copy(settings = JsonObject(it.settings + settings)) }
    }

    fun clearDirty(id: String) = setState(id) { it.copy(dirty = false) }

    fun readAssets(id: String): List<KaraokeAsset> = projectById(id)?.assets.orEmpty()

    fun setAssets(id: String, assets: List<KaraokeAsset>) {
        projectById(id)?.let { saveProject(it.copy(assets = assets)) }
    }

    /** Copies [file] into the project as a new track. */
    fun addTrack(id: String, file: Path, kind: String, label: String): SongTrack {
        val trackId = randomUuid()
        val name = "track-$trackId${extensionOf(file.name)}"
        fileSystem.copy(file, projectDir(id).resolve(name))
        val track = SongTrack(trackId, kind, label.trim().take(120).ifEmpty { "Track" }, name)
        update(id) { it.copy(tracks = it.tracks + track) }
        return track
    }

    /** Makes [file] the backing; the former backing stays as a track called [name]. */
    fun addAudioFile(id: String, file: Path, name: String): Pair<String, SongTrack> {
        val project = projectById(id) ?: throw DataException("This project is no longer on this computer.")
        val backing = "backing-${randomUuid()}${extensionOf(file.name)}"
        fileSystem.copy(file, projectDir(id).resolve(backing))
        val kept = SongTrack(randomUuid(), "original", name, project.backing)
        update(id) { it.copy(backing = backing, tracks = it.tracks + kept) }
        return projectDir(id).resolve(backing).toString() to kept
    }

    // endregion

    // region Files the project came from

    private fun statePath(id: String) = projectDir(id).resolve("local.json")
    private fun state(id: String) = runCatching { read(statePath(id), LocalState.serializer()) }.getOrNull() ?: LocalState()
    private fun setState(id: String, change: (LocalState) -> LocalState) =
        write(statePath(id), LocalState.serializer(), change(state(id)))

    /** The file a project was opened from and its hash then. */
    fun sourceFile(id: String): ProjectSourceFile? =
        state(id).let { s -> s.path?.let { ProjectSourceFile(it, s.sha256) } }

    fun link(id: String, path: Path) = setState(id) { it.copy(path = path.toString(), sha256 = ProjectVerifier.digestFile(path).sha256) }

    fun projectByPath(path: Path): LocalProject? =
        listProjects().firstOrNull { state(it.id).path == path.toString() }

    fun setSize(id: String, size: Long) = setState(id) { it.copy(size = size) }

    /** The recorded size, else the bytes the project's folder holds. */
    fun sizeOf(project: LocalProject): Long = state(project.id).size
        ?: fileSystem.listRecursively(projectDir(project.id)).sumOf { fileSystem.metadata(it).size ?: 0L }

    // endregion

    // region Playable files

    /** The file a `local:<id>/<file>` media reference names (see [MediaPathResolver]). */
    fun findPlayable(ref: String): Path? = MediaPathResolver(ref, this).runInScope()

    /** The backing file of a local song. */
    fun findLocal(id: String): Path? {
        if (!isLocal(id)) return null
        val project = projectById(id) ?: return null
        return project.backing.takeIf { it.isNotEmpty() }?.let { backingPath(id, it) }
    }

    fun projectAudio(key: String) = findLocal(key)

    /** A local project as a song. */
    fun loadLocalSong(id: String): Song? {
        val p = projectById(id) ?: return null
        fun media(name: String) = p.assets.firstOrNull { it.name == name }?.let { "local:${p.id}/${it.file}" }
        return Song(
            title = p.title, artist = p.artist, bpm = p.bpm, gridOffset = p.gridOffset, beats = p.beats,
            beatsPerBar = p.beatsPerBar, notes = p.notes, notesOnly = p.notesOnly, tracks = p.tracks,
            media = SongMedia(cover = media("cover"), background = media("background"), video = media("video")),
            settings = SongMatcher.json.decodeFromJsonElement(SongSettings.serializer(), p.settings),
        )
    }

    // endregion

    // region Removing

    suspend fun deleteFiles(id: String) {
        withContext(Dispatchers.IO, DeleteProjectFiles(id, this@LocalProjects))
        changes.tryEmit(Unit)
    }

    suspend fun delete(id: String) = deleteFiles(id)
    suspend fun deleteProject(key: String) = deleteFiles(key)
    suspend fun removeProject(id: String) = deleteFiles(id)

    suspend fun refresh() {
        changes.emit(Unit)
    }

    // endregion

    // region Voices and history

    private fun archivePath(id: String) = projectDir(id).resolve("editor.json")
    private fun archive(id: String) = read(archivePath(id), ProjectEditorArchive.serializer()) ?: ProjectEditorArchive()
    private fun saveArchive(id: String, change: (ProjectEditorArchive) -> ProjectEditorArchive) =
        write(archivePath(id), ProjectEditorArchive.serializer(), change(archive(id)).copy(updatedAt = currentTimeMillis()))

    fun loadVoices(id: String): List<EditorVoice> = archive(id).voices
    fun listVoices(id: String) = loadVoices(id)
    fun voicesFor(id: String) = loadVoices(id)

    fun saveVoices(id: String, voices: List<EditorVoice>) = saveArchive(id) { it.copy(voices = voices) }

    /** Saves a voice track's audio into the project (see [SaveVoiceTrack]). */
    suspend fun saveVoice(id: String, voiceId: String, title: String, visible: Boolean, recordedInSing: Boolean, audio: ByteArray) =
        withContext(Dispatchers.IO, SaveVoiceTrack(id, this@LocalProjects, voiceId, title, visible, recordedInSing, audio))

    private fun changeVoice(id: String, voiceId: String, change: (EditorVoice) -> EditorVoice) =
        saveVoices(id, loadVoices(id).map { if (it.id == voiceId) change(it) else it })

    fun updateVoice(id: String, voiceId: String, name: String?, visible: Boolean?) =
        changeVoice(id, voiceId) { it.copy(name = name?.trim()?.take(80)?.ifEmpty { null } ?: it.name, visible = visible ?: it.visible) }

    fun setPerformanceLink(id: String, voiceId: String, link: PerformanceLink?) =
        changeVoice(id, voiceId) { it.copy(sharing = link) }

    fun deleteVoice(id: String, voiceId: String) {
        val voice = loadVoices(id).firstOrNull { it.id == voiceId } ?: return
        saveVoices(id, loadVoices(id) - voice)
        fileSystem.delete(projectDir(id).resolve(voice.file), false)
    }

    fun readVoiceAudio(id: String, voiceId: String): ByteArray {
        val voice = loadVoices(id).firstOrNull { it.id == voiceId } ?: throw DataException("This recording is missing.")
        return fileSystem.read(projectDir(id).resolve(voice.file)) { readByteArray() }
    }

    fun loadVoiceBytes(id: String, voiceId: String) = readVoiceAudio(id, voiceId)
    fun vocalWav(id: String, voiceId: String) = readVoiceAudio(id, voiceId)

    fun loadHistory(id: String): List<HistoryEntry> = archive(id).history
    fun saveHistory(id: String, history: List<HistoryEntry>) = saveArchive(id) { it.copy(history = history) }
    fun appendHistory(id: String, entries: List<HistoryEntry>) = saveHistory(id, loadHistory(id) + entries)
    fun appendHistory(id: String, entry: HistoryEntry) = appendHistory(id, listOf(entry))
    fun addHistory(id: String, entry: HistoryEntry) = appendHistory(id, entry)

    fun addEntry(id: String, entry: HistoryEntry): LocalProject {
        appendHistory(id, entry)
        return projectById(id) ?: throw DataException("This project is no longer on this computer.")
    }

    // endregion

    // region Export

    /** The files a project file holds besides project.json: editor.json and the project's own files. */
    private fun packageFiles(id: String, project: LocalProject): Map<String, Path> = buildMap {
        put("editor.json", archivePath(id))
        if (project.backing.isNotEmpty()) put(project.backing, projectDir(id).resolve(project.backing))
        project.tracks.forEach { put(it.audioFile, projectDir(id).resolve(it.audioFile)) }
        loadVoices(id).forEach { put(it.file, projectDir(id).resolve(it.file)) }
        project.assets.forEach { put(it.file, projectDir(id).resolve(it.file)) }
    }.filterValues { fileSystem.exists(it) }

    /** Writes a project file (see [importProject]) at [target]; signed unless it is a draft. */
    private suspend fun writePackage(target: Path, project: LocalProject, files: Map<String, Path>, signed: Boolean) {
        val entries = LinkedHashMap<String, ByteArray>()
        entries["project.json"] = SongMatcher.json.encodeToString(LocalProject.serializer(), project).encodeToByteArray()
        for ((name, path) in files) entries[name] = fileSystem.read(path) { readByteArray() }
        if (signed) {
            val signature = (verifier ?: ProjectVerifier()).signInventory(entries.mapValues { ProjectVerifier.digestOf(it.value) })
            entries["signature.json"] = signature.encodeToByteArray()
        }
        val temp = target.parent!!.resolve("${target.name}.part")
        try {
            ZipOutputStream(fileSystem.sink(temp).buffer().outputStream()).use { zip ->
                for ((name, bytes) in entries) {
                    zip.putNextEntry(ZipEntry(name))
                    zip.write(bytes)
                    zip.closeEntry()
                }
            }
            fileSystem.atomicMove(temp, target)
        } finally {
            fileSystem.delete(temp, false)
        }
    }

    /**
     * Publishes a project as a signed project file at [target]: the backing and the tracks in
     * [desktopIds] (all when null), plus an MP3 copy, made by [encode] (source, target), of each
     * track in [mobileIds] (`backing` names the backing). Gives the project marked as published.
     */
    suspend fun publish(id: String, target: Path, desktopIds: Set<String>?, mobileIds: Set<String>?, encode: (Path, Path) -> Boolean): LocalProject =
        withContext(Dispatchers.IO) {
            val project = projectById(id) ?: throw DataException("This song is no longer on this computer.")
            val published = project.copy(tracks = project.tracks.filter { desktopIds == null || it.id in desktopIds })
            val files = packageFiles(id, published).toMutableMap()
            val mobile = mutableListOf<Path>()
            try {
                val sources = mapOf("backing" to project.backing) + project.tracks.associate { it.id to it.audioFile }
                for (trackId in mobileIds.orEmpty()) {
                    val source = sources[trackId]?.takeIf { it.isNotEmpty() } ?: continue
                    val mp3 = projectDir(id).resolve("mobile-$trackId.mp3.part").also(mobile::add)
                    if (!encode(projectDir(id).resolve(source), mp3)) throw DataException("Could not encode “$source” for phones.")
                    files["mobile-$trackId.mp3"] = mp3
                }
                writePackage(target, published, files, signed = true)
            } finally {
                mobile.forEach { fileSystem.delete(it, false) }
            }
            project.copy(publishedAt = currentTimeMillis(), publishedFingerprint = ProjectVerifier.digestFile(target).sha256).also(::saveProject)
        }

    /** Saves an editable copy of a project as a draft file at [target] and opens it as a new project. */
    suspend fun copyProject(id: String, target: Path): LocalProject = withContext(Dispatchers.IO) {
        val project = projectById(id) ?: throw DataException("This song is no longer on this computer.")
        writePackage(target, project.copy(publishedId = null, publishedAt = null, publishedFingerprint = null), packageFiles(id, project), signed = false)
        importProject(target, true).also { link(it.id, target) }
    }

    /** Writes a project as an UltraStar song folder in [dir]: the .txt, the backing and the assets. */
    fun writeUltraStar(id: String, dir: Path): Path {
        val project = projectById(id) ?: throw DataException("This song is no longer on this computer.")
        val name = AudioExporter.sanitizeFileName(listOf(project.artist, project.title).filter { it.isNotBlank() }.joinToString(" - "))
        val folder = dir.resolve(name)
        fileSystem.createDirectories(folder)
        val audio = project.backing.takeIf { it.isNotEmpty() }?.let { "$name${extensionOf(it)}" }
        audio?.let { fileSystem.copy(backingPath(id, project.backing), folder.resolve(it)) }
        project.assets.forEach { fileSystem.copy(projectDir(id).resolve(it.file), folder.resolve(it.file)) }
        val text = writeUltraStar(project.title, project.artist, project.bpm, project.notes, audio, project.workspaces, project.ultraStar)
        fileSystem.write(folder.resolve("$name.txt")) { writeUtf8(text) }
        return folder
    }

    // endregion

    // region Moving projects between stores

    /** A project's version: when it last changed; null when it is not here. */
    fun versionOf(id: String): Long? = projectById(id)?.updatedAt

    /** Copies this store's project [id] into [other]; under a new id when [other] has one of that id. */
    fun resolveConflict(other: LocalProjects, id: String): String {
        val target = if (other.projectById(id) == null) key(id) else newProjectId()
        val source = projectDir(id)
        for (file in fileSystem.listRecursively(source)) {
            val to = other.projectDir(target) / file.relativeTo(source)
            if (fileSystem.metadata(file).isDirectory) other.fileSystem.createDirectories(to)
            else { to.parent?.let(other.fileSystem::createDirectories); fileSystem.copy(file, to) }
        }
        projectById(id)?.let { other.saveProject(it.copy(id = target)) }
        return target
    }

    // endregion
}

/** The file a project was opened from, with its hash when it was opened. */
data class ProjectSourceFile(val path: String, val sha256: String?)
