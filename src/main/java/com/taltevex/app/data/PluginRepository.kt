package com.taltevex.app.data

import java.util.concurrent.CancellationException
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json
import okio.FileSystem
import okio.HashingSink
import okio.Path
import okio.blackholeSink
import okio.use

class PluginRepository(
    path: Path,
    private val pathMapper: ApiClient,
    internal val isSignedIn: () -> Boolean,
) {
    internal val fileSystem = FileSystem.SYSTEM
    internal val modelsDir = path / "models"
    internal val pluginsFile = modelsDir / "plugins.json"
    internal val json = Json { ignoreUnknownKeys = true }

    internal val modelsState = MutableStateFlow<List<DownloadableModel>>(emptyList())
    val models: StateFlow<List<DownloadableModel>> = modelsState.asStateFlow()

    private val mutableDownloadStates = MutableStateFlow<Map<String, DownloadState>>(emptyMap())
    val downloadStates: StateFlow<Map<String, DownloadState>> = mutableDownloadStates.asStateFlow()

    // The live job of each in-flight download, keyed by model id. Its presence
    // makes downloading single-flight per model; cancelling it is how an active
    // download is stopped. Guarded by [mutex].
    internal val activeDownloads = mutableMapOf<String, Job?>()
    internal val mutex = Mutex()

    private fun requireSignedIn() {
        // A CancellationException is thrown rather than an error, so performDownload's
        // cancellation branch handles a sign-out: it shows Paused or Downloading progress instead
        // of Failed, and the exception keeps propagating.
        if (!isSignedIn()) throw CancellationException("Sign in to download plugins")
    }

    init {
        // Start from the cached plugin list, falling back to the built-in catalog
        // when there is no usable cache.
        val cached = runCatching {
            fileSystem.read(pluginsFile) { readUtf8() }
                .let { json.decodeFromString<List<PluginInfo>>(it) }
        }.getOrNull()
        // Only models whose runner is supported are listed.
        val initial = cached?.mapNotNull { it.model() }?.filter { it.runner in knownModelIds }
            ?.takeIf { it.isNotEmpty() } ?: ModelCatalog.allModels
        val startModels = withBuiltInModels(initial)
        modelsState.value = startModels
        // Every listed model gets an initial state, so the state map always has an entry per model
        // at start-up.
        mutableDownloadStates.value = startModels.associate { it.id to computeModelState(it) }
    }

    fun findModelById(id: String): DownloadableModel? = modelsState.value.firstOrNull { it.id == id }

    fun getDownloadState(model: DownloadableModel): DownloadState =
        mutableDownloadStates.value[model.id] ?: DownloadState.Missing

    private fun downloadPathFor(part: PluginPart): Path = modelsDir / "${part.file}.download"

    private fun downloadedBytes(model: DownloadableModel): Long =
        model.parts.sumOf { part ->
            if (fileSystem.exists(modelsDir / part.file)) part.bytes
            else fileSystem.metadataOrNull(pathMapper.partFileFor(downloadPathFor(part)))?.size ?: 0L
        }

    // A model has partial data if any part has a non-empty download file, or, for
    // a model of more than one part, some of its parts are already complete.
    internal fun hasPartialData(model: DownloadableModel): Boolean {
        val hasPart = model.parts.any { part ->
            (fileSystem.metadataOrNull(pathMapper.partFileFor(downloadPathFor(part)))?.size ?: 0L) > 0L
        }
        if (hasPart) return true
        // For a single-part model a finished file means the model is complete, not partial, so
        // that case only counts for models with several parts.
        return model.parts.size > 1 && model.parts.any { fileSystem.exists(modelsDir / it.file) }
    }

    // Marker file recording that the user stopped this model's download; a model
    // with partial data and no marker is resumed automatically.
    internal fun stoppedMarkerFor(model: DownloadableModel): Path = modelsDir / "${model.file}.stopped"

    internal fun isStopped(model: DownloadableModel): Boolean = fileSystem.exists(stoppedMarkerFor(model))

    private fun stateFromProgress(model: DownloadableModel): DownloadState {
        // For example, 250 of 1000 bytes gives 0.25. The coerceIn keeps the value in 0..1 even if
        // file sizes exceed the expected byte counts.
        val progress = (downloadedBytes(model).toFloat() / model.bytes).coerceIn(0f, 1f)
        return when {
            !hasPartialData(model) -> DownloadState.Missing
            !isStopped(model) && isSignedIn() -> DownloadState.Downloading(progress)
            else -> DownloadState.Paused(progress)
        }
    }

    private fun computeModelState(model: DownloadableModel): DownloadState {
        if (!isComplete(model)) return DownloadState.Missing
        return when {
            model.parts.all { fileSystem.exists(modelsDir / it.file) } -> DownloadState.Ready
            else -> stateFromProgress(model)
        }
    }

    fun isDownloaded(model: DownloadableModel): Boolean =
        isComplete(model) && getDownloadState(model) == DownloadState.Ready

    // The model and every model it requires are downloaded.
    fun dependenciesReady(model: DownloadableModel): Boolean =
        isDownloaded(model) && model.requires.all { findModelById(it)?.let(::isDownloaded) == true }

    fun modelDir(model: DownloadableModel): Path = modelsDir / model.file

    fun partPath(model: DownloadableModel, file: String): Path =
        model.parts.find { it.file == file }?.let { modelsDir / it.file }
            ?: error("${model.title} has no $file")

    private fun updateState(model: DownloadableModel, state: DownloadState) {
        mutableDownloadStates.value = mutableDownloadStates.value + (model.id to state)
    }

    fun deleteModel(model: DownloadableModel) {
        fileSystem.delete(stoppedMarkerFor(model), mustExist = false)
        model.parts.forEach { part ->
            fileSystem.delete(modelsDir / part.file, mustExist = false)
            fileSystem.delete(pathMapper.partFileFor(downloadPathFor(part)), mustExist = false)
        }
        updateState(model, DownloadState.Missing)
    }

    // Cancels any active download, deletes the model's files and stopped marker,
    // then downloads it again from scratch.
    suspend fun cancelDownload(model: DownloadableModel) {
        requireSignedIn()
        // The lock is held only to read the job; cancelling and deleting happen outside it.
        val job = mutex.withLock { activeDownloads[model.id] }
        job?.cancelAndJoin()
        deleteModel(model)
        downloadModel(model)
    }

    // Writes the stopped marker so the partial download is not resumed on the next
    // launch, then cancels the active download. A model with no active download
    // just gets its state recomputed.
    suspend fun markStopped(model: DownloadableModel) {
        withContext(Dispatchers.IO) {
            fileSystem.createDirectories(modelsDir)
            // An empty file is enough, because only the marker's existence is checked.
            fileSystem.write(stoppedMarkerFor(model)) {}
        }
        val active = mutex.withLock { activeDownloads[model.id] }
        if (active != null) {
            active.cancel()
        } else {
            // Without an active download, the displayed state is updated here because no
            // cancellation branch will do it.
            updateState(model, stateFromProgress(model))
        }
    }

    suspend fun downloadModel(model: DownloadableModel) {
        requireSignedIn()
        // Required models are downloaded first.
        model.requires.forEach { id -> findModelById(id)?.let { downloadModel(it) } }
        if (isDownloaded(model)) return
        // An explicit download clears any stopped marker so the model resumes
        // automatically again.
        fileSystem.delete(stoppedMarkerFor(model), mustExist = false)
        performDownload(model)
    }

    // Only one download per model runs at a time: a call for a model that is
    // already registered in [activeDownloads] returns at once.
    internal suspend fun performDownload(model: DownloadableModel) {
        requireSignedIn()
        val job = coroutineContext[Job]
        val owned = mutex.withLock {
            // containsKey is checked rather than the value, because the stored job is null when
            // the caller has no Job in its context, and such an entry must still block a second
            // download.
            if (activeDownloads.containsKey(model.id)) false
            else {
                activeDownloads.put(model.id, job)
                true
            }
        }
        if (!owned) return
        // The first progress value counts bytes already on disk, so a resumed download does not
        // start at zero.
        updateState(model, DownloadState.Downloading((downloadedBytes(model).toFloat() / model.bytes).coerceIn(0f, 1f)))
        try {
            if (!isComplete(model)) {
                throw AppException("Refresh Plugins to download the encrypted ${model.title} model.")
            }

            withContext(Dispatchers.IO) {
                fileSystem.createDirectories(modelsDir)
            }

            var completedBytes = 0L
            model.parts.forEach { part ->
                requireSignedIn()
                // A part that already exists is skipped, but its bytes still count towards the
                // progress of later parts.
                if (fileSystem.exists(modelsDir / part.file)) {
                    completedBytes += part.bytes
                    return@forEach
                }

                // Download into the part's partial file; if that fails, retry once
                // from the part's upstream source.
                val tmp = downloadPathFor(part)
                val atomicTarget = modelsDir / part.file
                val startBytes = completedBytes
                // Maps one part's progress onto the whole model. For example, with 300 bytes
                // already completed, p = 0.5, a 200-byte part and a 1000-byte model, progress is
                // (300 + 100) / 1000 = 0.4.
                val partPathFor: (Float) -> Unit = { p ->
                    requireSignedIn()
                    val progress = ((startBytes + p * part.bytes) / model.bytes).coerceIn(0f, 1f)
                    updateState(model, DownloadState.Downloading(progress))
                }
                try {
                    pathMapper.downloadFile(
                        "/models/${part.file}",
                        tmp, resume = true, onProgress = partPathFor,
                    )
                } catch (e: AppException) {
                    // Non-retryable failures are not retried.
                    if (e is NonRetryableException) throw e
                    requireSignedIn()
                    // A part without an upstream source cannot be retried, and the original
                    // failure is replaced by this message.
                    val upstream = part.upstream ?: throw AppException("${model.title} is not on the server yet")
                    pathMapper.downloadFileFresh(upstream, tmp, resume = true, onProgress = partPathFor)
                }
                // The whole partial file is hashed into a blackhole sink, so only the digest is
                // kept and nothing is written.
                val sha256 = withContext(Dispatchers.IO) {
                    HashingSink.sha256(blackholeSink()).use { sink ->
                        fileSystem.read(tmp) { readAll(sink) }
                        sink.hash.hex()
                    }
                }

                if (sha256 != part.sha256) {
                    // A damaged download is deleted so the next attempt starts clean.
                    fileSystem.delete(tmp, mustExist = false)
                    throw AppException("The download of ${model.title} is damaged; please try again.")
                }

                withContext(Dispatchers.IO) {
                    // The part only gets its final name after its hash matches, so any file under
                    // a part's name is treated as complete.
                    fileSystem.atomicMove(tmp, atomicTarget)
                }
                completedBytes += part.bytes
            }
            updateState(model, DownloadState.Ready)
        } catch (e: CancellationException) {
            // On cancellation show the progress state again, then rethrow.
            updateState(model, stateFromProgress(model))
            throw e
        } catch (e: Exception) {
            // Other errors are recorded as Failed and not rethrown, so the caller returns
            // normally.
            updateState(model, DownloadState.Failed(e.message ?: "The download failed"))
        } finally {
            // Unregister the download even when it was cancelled.
            withContext(NonCancellable, JobRemover(this, model))
        }
    }

    // Fetches the plugin list, caches it and reconciles the models and their
    // states. The current list stays when the fetch fails or yields no runnable
    // model.
    suspend fun refreshPlugins() {
        // Any fetch error is swallowed, and the current models and states remain.
        val infos = runCatching { pathMapper.fetchPlugins() }.getOrNull()
            ?: return // cached list + stored states stay as-is
        val runnable = infos.mapNotNull { it.model() }.filter { it.runner in knownModelIds }
        if (runnable.isEmpty()) return
        val next = withBuiltInModels(runnable)
        val previous = modelsState.value.associateBy { it.id }
        withContext(Dispatchers.IO) {
            fileSystem.createDirectories(modelsDir)
            // The fetched list is cached unfiltered; unsupported runners are filtered out again
            // when it is read at start-up.
            fileSystem.write(pluginsFile) {
                writeUtf8(json.encodeToString(ListSerializer(PluginInfo.serializer()), infos))
            }
        }
        modelsState.value = next
        // Each model's new state is derived from its previous entry and previous state;
        // computeModelState runs only when resolveState calls it.
        mutableDownloadStates.value = next.associate { model ->
            model.id to resolveState(previous[model.id], model, mutableDownloadStates.value[model.id]) {
                computeModelState(model)
            }
        }
        deleteUnusedFiles(next)
    }

    // Deletes model files (.onnx, .bin, .hnm) in the models directory that no
    // listed model uses and no active download holds.
    private suspend fun deleteUnusedFiles(keep: List<DownloadableModel>) {
        withContext(Dispatchers.IO) {
            if (!fileSystem.exists(modelsDir)) return@withContext
            val keepFiles = keep.flatMap { m -> m.parts.map { it.file } }.toSet()
            // The active ids are snapshotted under the lock, so files of downloads started during
            // the scan may not be protected.
            val activeIds = mutex.withLock { activeDownloads.keys.toSet() }
            val activeFiles = keep.filter { it.id in activeIds }.flatMap { m -> m.parts.map { it.file } }.toSet()
            fileSystem.list(modelsDir).forEach { path ->
                val name = path.name
                val knownFormat = name.endsWith(".onnx") || name.endsWith(".bin") || name.endsWith(".hnm")
                // Only files with these extensions are removed. Partial .download files and
                // .stopped markers are left in place.
                if (knownFormat && name !in keepFiles && name !in activeFiles) {
                    runCatching { fileSystem.delete(path) }
                }
            }
        }
    }

    // Cancels every active download and waits for each to finish.
    suspend fun cancelAll() {
        // Entries with a null job cannot be cancelled and are skipped. distinct avoids cancelling
        // and joining the same job twice.
        val jobs = mutex.withLock { activeDownloads.values.filterNotNull().distinct() }
        jobs.forEach { it.cancel() }
        // Every job is cancelled before any is joined, so downloads stop in parallel rather than
        // one after another.
        jobs.forEach { it.join() }
    }

    // When signed in, resumes in parallel every model with partial data that is
    // neither downloaded nor stopped.
    suspend fun downloadPending() {
        coroutineScope {
            // When signed out, nothing is launched and the scope completes at once.
            if (!isSignedIn()) return@coroutineScope
            modelsState.value
                .filter { !isDownloaded(it) && hasPartialData(it) && !isStopped(it) }
                .forEach { model -> launch(block = PrepareModel(this@PluginRepository, model)) }
        }
    }
}
