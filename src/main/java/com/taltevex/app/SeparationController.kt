package com.taltevex.app

import com.taltevex.app.audio.VoiceEnhancer
import com.taltevex.app.data.DownloadableModel
import com.taltevex.app.data.HistoryEntry
import com.taltevex.app.data.LocalProject
import com.taltevex.app.data.LocalProjects
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import okio.FileSystem
import okio.Path

/**
 * Separates a full song into its vocals and the rest with a model, and saves the
 * result as a new project with two tracks: the isolated vocals and the original.
 */
class SeparationController(internal val appContainer: AppContainer) {

    internal val mutableState = MutableStateFlow<SongSeparationState?>(null)
    val state: StateFlow<SongSeparationState?> = mutableState.asStateFlow()
    private var job: Job? = null

    /**
     * Start separating. Returns false — refuses to start — when a separation is
     * already running or no voice enhancer is available; state is then left untouched.
     */
    fun startSeparation(file: Path, model: DownloadableModel): Boolean {
        // The enhancer is resolved before the state is claimed, so a missing enhancer never leaves
        // a non-null state that would block every later start.
        val enhancer = appContainer.platform.audioInput ?: return false
        val initial = SongSeparationState(fileName = file.name)
        // The compare-and-set from null is the single gate against concurrent runs: of two callers
        // racing here only one installs its state, and the loser returns false without launching
        // anything.
        if (!mutableState.compareAndSet(null, initial)) return false

        // UNDISPATCHED starts the work right away on the calling Main dispatcher;
        // the job is tracked by the app's job registry.
        val newJob = appContainer.scope.launch(Dispatchers.Main, start = CoroutineStart.UNDISPATCHED) {
            runSeparation(file, model, enhancer, initial)
        }
        job = appContainer.jobRegistry.trackJob(newJob)
        return true
    }

    /**
     * Cancel the running separation. The job's own cleanup removes the partial
     * outputs and clears the state.
     */
    fun cancelSeparation() {
        val current = mutableState.value ?: return
        // Only a phase that can still be cancelled accepts the request.
        if (!current.phase.isCancellable) return
        // Moving to Cancelling before cancelling the job makes a repeated request return early,
        // provided Cancelling is not itself cancellable.
        mutableState.update { it?.copy(phase = ImportStage.Cancelling) }
        job?.cancel()
    }

    private suspend fun runSeparation(
        file: Path,
        model: DownloadableModel,
        enhancer: VoiceEnhancer,
        initial: SongSeparationState,
    ) {
        // Working directory of the task.
        val outputDir = appContainer.platform.basePath.resolve("separation")
        val fs = FileSystem.SYSTEM
        val projects = appContainer.songRepository.localProjects
        // Id of the project saved so far; set while its tracks are being added,
        // so the cleanup can remove a half-saved project.
        val savedProjectId = AtomicReference<String?>()
        try {
            runTask(file, model, enhancer, initial, outputDir, fs, projects, savedProjectId)
        } catch (e: CancellationException) {
            // Cancellation is rethrown rather than reported, so a user cancel shows no error
            // toast; the finally block still runs the cleanup.
            throw e
        } catch (e: Exception) {
            appContainer.platform.logError("project.separation", e)
            appContainer.toastController.show(ToastMessage(
                message = "Could not separate “${file.name}”: ${e.message}",
            ))
        } finally {
            try {
                cleanUp(savedProjectId, fs, outputDir, projects)
            } finally {
                job = null
                // Clearing the state last, after cleanup, keeps startSeparation refusing until the
                // partial outputs are gone; it sits in an inner finally so a throwing cleanup
                // still frees the slot.
                mutableState.value = null
            }
        }
    }

    /** Run the separation task and publish its progress until it finishes, fails, or is cancelled. */
    private suspend fun runTask(
        file: Path,
        model: DownloadableModel,
        enhancer: VoiceEnhancer,
        initial: SongSeparationState,
        outputDir: Path,
        fs: FileSystem,
        projects: LocalProjects,
        savedProjectId: AtomicReference<String?>,
    ) {
        // The analysis runs off Main.
        val result = withContext(
            Dispatchers.Default,
            AudioAnalysisTask(file, outputDir, enhancer, model, this),
        )
        // The analysis may return normally just as the job is cancelled; this check stops the run
        // before any file is written or any project is created.
        currentCoroutineContext().ensureActive()

        mutableState.value = initial.copy(phase = ImportStage.Finishing, progress = 1f)
        // The mix keeps the input's base name with a .wav extension; "song.mp3" becomes
        // "song.wav", and a name without a dot keeps its whole text.
        val mixFile = outputDir.resolve(file.name.substringBeforeLast('.') + ".wav")
        val vocalFile = outputDir.resolve("stems").resolve("vocals.wav")
        withContext(Dispatchers.IO, StemFileWriter(fs, outputDir, mixFile, vocalFile, result))

        val entry = HistoryEntry(
            0L,
            text = "Made from the full song “${file.name}”: the voice and the music " +
                "separated with ${model.title}",
            kind = "model",
            model = model.title,
        )
        val project = projects.addEntry(mixFile, entry)
        // From here on the project exists; the cleanup removes it if a later step fails.
        savedProjectId.set(project.id)
        projects.addTrack(project.id, vocalFile, kind = "vocals", label = "Vocals")
        projects.addTrack(project.id, file, kind = "original", label = "Original")
        // Once both tracks are added the project is complete, so clearing the id keeps the cleanup
        // from deleting it; a failure between set and clear leaves the id for removal.
        savedProjectId.set(null)
        // A failed tempo detection must not fail the separation; only cancellation
        // passes through.
        try {
            appContainer.songRepository.detectTempo(project.id)
        } catch (cancelled: CancellationException) {
            throw cancelled
        } catch (t: Exception) {
            appContainer.platform.logError("project.separation.tempo", t)
        }
        projects.projectSaved.tryEmit(Unit)

        appContainer.toastController.show(ToastMessage(
            message = "“${project.title}” is ready. The vocals and backing are separated.",
            actionLabel = "Open in editor",
            onAction = { openProject(project) },
        ))
    }

    /**
     * Clean up after the task, whatever its outcome. A failure here is only logged.
     */
    private suspend fun cleanUp(
        savedProjectId: AtomicReference<String?>,
        fs: FileSystem,
        outputDir: Path,
        projects: LocalProjects,
    ) {
        try {
            // NonCancellable lets the deletion finish even when the run ended by cancellation,
            // which would otherwise abort this suspend call at once.
            withContext(
                NonCancellable + Dispatchers.IO,
                DeleteAfterEmit(savedProjectId, fs, outputDir, projects),
            )
        } catch (cleanupError: Exception) {
            appContainer.platform.logError("project.separation.cleanup", cleanupError)
        }
    }

    /** Open the finished project. */
    private fun openProject(project: LocalProject) {
        appContainer.onOpenProject(project.id)
    }
}
