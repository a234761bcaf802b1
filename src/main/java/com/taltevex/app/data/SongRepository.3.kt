package com.taltevex.app.data

import com.taltevex.app.Platform
import com.taltevex.app.audio.AudioClip
import com.taltevex.app.audio.NativeEngine
import com.taltevex.app.audio.sanitizeFileName
import com.taltevex.app.model.SongSummary
import com.taltevex.app.model.SongTrack
import com.taltevex.app.music.encodeUltraStar
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import okio.FileSystem
import okio.Path

class SongRepository(
    private val projectStore: ApiClient,
    private val store: LocalStore,
    val localProjects: LocalProjects,
    private val notifier: Platform,
    private val cacheDir: Path
) {
    private val fileSystem: FileSystem = FileSystem.SYSTEM

    private val songListSerializer: KSerializer<List<SongSummary>> = ListSerializer(SongSummary.serializer())

    // Uploads the local project as UltraStar text; failures are ignored.
    suspend fun uploadProject(projectKey: String, workspaceIds: Set<String>?) {
        try {
            val project = localProjects.load(projectKey) ?: return
            // A null workspaceIds selects all workspaces; an empty set selects none.
            val workspaces = project.workspaces.filter { workspaceIds == null || workspaceIds.contains(it.id) }
            // Skips the upload when every selected workspace is empty, unless the project has no
            // workspaces but has notes of its own.
            if (workspaces.all { it.notes.isEmpty() } &&
                (project.workspaces.isNotEmpty() || project.notes.isEmpty())
            ) {
                return
            }
            // Blank artist or title is left out of the name, so only one part gives no leading or
            // trailing " - ".
            val audioFileName = sanitizeFileName(
                listOf(project.artist, project.title).filter { it.isNotBlank() }.joinToString(" - ")
            ) + ".mp3"
            val ultraStar = encodeUltraStar(
                project.title,
                project.artist,
                project.bpm,
                project.notes,
                audioFileName,
                workspaces,
                project.ultraStar
            )
            val body = buildJsonObject {
                put("projectKey", projectKey)
                put("title", project.title)
                put("artist", project.artist)
                put("ultraStar", ultraStar)
                put("app", (notifier.clientName() ?: "desktop") + " 1.0.36")
            }
            projectStore.uploadProject(body)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
        }
    }

    suspend fun deleteSong(summary: SongSummary) {
        try {
            projectStore.deleteSong(summary.id)
        } catch (e: ApiException) {
            // A song that is already gone on the server is fine.
            if (e.statusCode != 404) throw e
        }
        // Runs only after the song delete succeeded or returned 404; any other error ends the
        // method before local data is touched.
        projectStore.deleteSongAssets(summary.id)
        // Drops the song from each cached list scope; a scope with no cached list is skipped
        // rather than created.
        for (scope in listOf(SaveVoicesAction.All, SaveVoicesAction.Mine, SaveVoicesAction.Shared)) {
            val songs = cachedSongs(scope) ?: continue
            store.put(
                songListKey(scope),
                appJson.encodeToString(songListSerializer, songs.filter { it.id != summary.id })
            )
        }
        store.remove("song:" + summary.id)
        if (localProjectsEnabled()) {
            localProjects.delete(summary.id)
        }
        withContext(Dispatchers.IO) {
            fileSystem.deleteRecursively(songDir(summary.id), false)
        }
    }

    suspend fun addTrack(projectKey: String, file: Path, name: String, type: String): SongTrack =
        localProjects.addTrack(projectKey, file, name, type)

    suspend fun analysisSamples(key: String, sampleRate: Int): FloatArray = withContext(Dispatchers.IO) {
        val audio = localProjects.projectAudio(key)
        if (audio == null) {
            val clip = loadAudio(key)
            return@withContext resample(clip.samples, clip.sampleRate, sampleRate)
        }
        fileSystem.createDirectories(cacheDir)
        val pcm = cacheDir.resolve(
            key.removePrefix("local:").replace('/', '-') + "." + sampleRate + ".analysis.pcm"
        )
        // The decoded PCM file is deleted even when decoding or reading fails.
        try {
            if (NativeEngine.decode(audio, pcm, sampleRate) != 0) {
                throw DataException("Could not read the audio file " + audio.name)
            }
            AudioClip(pcm).samples
        } finally {
            fileSystem.delete(pcm, false)
        }
    }

    private fun resample(samples: FloatArray, fromRate: Int, toRate: Int): FloatArray {
        val size = samples.size
        // Equal rates or fewer than two samples return the input array itself, not a copy.
        if (fromRate == toRate || size < 2) {
            return samples
        }
        if (fromRate == toRate * 2) {
            // Exact halving: average each pair of samples.
            return FloatArray(size / 2) { i -> (samples[2 * i] + samples[2 * i + 1]) / 2 }
        }
        // Computed in Long so size * toRate cannot overflow Int; e.g. 44100 samples from 44100 to
        // 16000 gives 16000.
        val outSize = (size.toLong() * toRate / fromRate).toInt()
        // Linear interpolation between neighbouring source samples.
        return FloatArray(outSize) { i ->
            val position = i.toDouble() * fromRate / toRate
            // Clamped to size - 2 so index + 1 stays in range even when position reaches the last
            // source sample.
            val index = position.toInt().coerceIn(0, size - 2)
            // Interpolates between the two source samples around position; e.g. position 3.25
            // gives samples[3] + 0.25 * (samples[4] - samples[3]).
            samples[index] + (samples[index + 1] - samples[index]) * (position - index).toFloat()
        }
    }
}
