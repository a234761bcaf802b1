package com.taltevex.app

import androidx.compose.ui.graphics.ImageBitmap
import com.taltevex.app.audio.FrameTransformer
import com.taltevex.app.audio.VoiceEnhancer
import com.taltevex.app.data.ProjectVerifier
import com.taltevex.app.data.SessionCounter
import com.taltevex.app.music.HeardLineSource
import com.taltevex.app.music.TranscriptionEngine
import com.taltevex.app.ui.share.Checker
import com.taltevex.app.ui.share.Sampler
import kotlinx.coroutines.channels.Channel
import com.taltevex.app.ui.sing.PlaybackController
import okio.Path

/**
 * Platform abstraction layer.  Most members default to no-ops or empty
 * results.
 */
interface Platform {

    /** Root of app data storage. */
    fun getBasePath(): Path

    /** Root directory for app data; defaults to [basePath]. */
    fun getPath(): Path = getBasePath()

    /** Log an error.  Default: no-op. */
    fun logError(context: String, error: Throwable) {}

    /** Logs a message.  Default: no-op. */
    fun logEntry(context: String, message: String) {}

    /**
     * The members below fall back to false, null, empty or no-op unless a platform overrides them.
     */
    val isDebugBuild: Boolean get() = false

    fun isBusy(): Boolean = false

    /** Human-readable platform name. */
    fun getName(): String = getSubtitle()

    /** Key-value settings store. */
    fun getStore(): KeyValueStore

    fun getSettings(): ProjectVerifier? = null

    /** Cache directory, or null if none. */
    fun getCachePath(): Path? = null

    /** Lists the audio devices visible to the platform. */
    fun listAudioDevices(input: Boolean): List<AudioDevice> = emptyList()

    /**
     * Defaults to true, unlike most flags here, so a platform that does not override it reports
     * audio input as present.
     */
    fun isAvailable(): Boolean = true

    /**
     * Follows the input flag unless overridden, so overriding only isAudioInputAvailable changes
     * both.
     */
    fun isAvailableNow(): Boolean = isAvailable()

    fun getExitCode(): Int? = null

    fun getListener(): Listener? = null

    fun isMuted(): Boolean = false

    val isMobile: Boolean get() = false

    fun hasIntent() = false

    fun getRepository(): SessionCounter? = null

    fun getPlaylist(): HeardLineSource? = null

    fun getAudioOutput(): FrameTransformer? = null

    fun getAudioInput(): VoiceEnhancer? = null

    fun getMusicPlayer(): TranscriptionEngine? = null

    fun resolvePath(title: String, extensions: List<String>): Path? = null

    fun reset() { }

    /**
     * Follows isMobile unless overridden.
     */
    val showsMobileControls: Boolean get() = isMobile

    /**
     * Default calls the blocking resolvePath on the caller's coroutine; override it where
     * resolving a path can take long.
     */
    suspend fun resolvePathSuspend(title: String, extensions: List<String>): Path? = resolvePath(title, extensions)

    fun onPathChanged(newPath: Path) { }

    fun isDirty(): Boolean = false

    fun buildPath(title: String, suggestedName: String): Path? = null

    fun findPath(title: String): Path? = null

    fun isFinished(): Boolean = false

    fun getOutputPath(): Path? = null

    fun isCancelled(): Boolean = false

    /**
     * Default reports Failed so callers do not treat an unsupported import as success.
     */
    suspend fun verifyPathSuspend(path: Path, overwrite: Boolean): SaveResult = SaveResult.Failed

    fun containsPath(files: List<Path>, name: String): Boolean = false

    fun isHidden(): Boolean = false

    fun getLabel(): String? = null

    fun revealInFileManager(path: Path): Boolean = false

    fun isValidPath(path: Path) = false

    /**
     * Defaults to true, so a platform with read-only storage must override it.
     */
    fun isVisible(): Boolean = true

    /**
     * Default is the empty string rather than null.
     */
    fun getSubtitle(): String = ""

    fun setCallback(callback: () -> Unit) {}

    /**
     * Has no default; every platform must implement it.
     */
    fun release()

    /**
     * Has no default; every platform must implement it.
     */
    suspend fun checkReadySuspend(): Boolean

    fun canCopyWithLimit(source: Path, target: Path, limit: Int?): Boolean = false

    fun encodeMp3(wav: Path, mp3: Path, kbps: Int): Boolean = false

    fun isLocked(): Boolean = false

    fun encodeFrame(image: ImageBitmap): ByteArray? = null

    fun openVideoEncoder(
        path: Path,
        width: Int,
        height: Int,
        frameRate: Int,
        bitRate: Int,
        useHardware: Boolean = true,
    ): Checker? = null

    /**
     * When keyframesOnly is true, only keyframes are requested.
     */
    fun openVideoFrames(path: Path, keyframesOnly: Boolean = false): Sampler? = null

    fun getSingController(): PlaybackController? = null

    fun getOsFamily(): String? = null

    suspend fun installUpdate(path: Path): Boolean = false

    fun isOnline(): Boolean = true

    fun isDevMode(): Boolean = false

    fun isRecording(): Boolean = false

    fun isStoppable(): Boolean = false

    fun getServerUrl(): String = ""

    fun saveDiagnostics(): Boolean = false

    fun hasFileDialogs(): Boolean = false

    fun isDesktopLayout(): Boolean = true

    /** Project files handed over by the operating system or by a second start, in arrival order. */
    fun openFileRequests(): Channel<Path> = Channel(Channel.RENDEZVOUS)

    /** How files handed over by the operating system are opened. */
    fun features(): OpenFileFeatures = OpenFileFeatures()

    /** Asked whether an already opened copy of a changed file may be reused (by its project id). */
    fun fileResolver(): (String) -> Boolean = { false }
}

/** The flags LocalProjects.open takes for files handed over by the operating system. */
data class OpenFileFeatures(private val copy: Boolean = false, private val watch: Boolean = false) {
    fun copyOnOpen(): Boolean = copy
    fun watchFiles(): Boolean = watch
}


/** Property-style reads of the platform's members. */
val Platform.basePath: Path get() = getBasePath()
val Platform.store: KeyValueStore get() = getStore()
val Platform.audioInput: VoiceEnhancer? get() = getAudioInput()
val Platform.osFamily: String? get() = getOsFamily()
val Platform.outputPath: Path? get() = getOutputPath()
