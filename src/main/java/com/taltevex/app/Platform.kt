package com.taltevex.app

import androidx.compose.e.i.E
import com.taltevex.app.audio.FrameTransformer
import com.taltevex.app.audio.VoiceEnhancer
import com.taltevex.app.data.ProjectVerifier
import com.taltevex.app.data.SessionCounter
import com.taltevex.app.music.HeardLineSource
import com.taltevex.app.music.TranscriptionEngine
import com.taltevex.app.ui.share.VideoEncoder
import com.taltevex.app.ui.share.VideoFrames
import com.taltevex.app.ui.sing.PlaybackController
import okio.Path

/**
 * Platform abstraction layer.  Most members default to no-ops or empty
 * results.
 */
interface Platform {

    /** Root of app data storage. */
    val basePath: Path

    /** Root directory for app data; defaults to [basePath]. */
    val path: Path get() = basePath

    /** Log an error.  Default: no-op. */
    fun logError(msg: String, t: Throwable) {}

    /** Logs a message.  Default: no-op. */
    fun log(tag: String, message: String) {}

    /**
     * The members below fall back to false, null, empty or no-op unless a platform overrides them.
     */
    val isDebugBuild: Boolean get() = false

    val isBusy: Boolean get() = false

    /** Human-readable platform name. */
    fun getName(): String

    /** Key-value settings store. */
    val store: KeyValueStore

    val projectVerifier: ProjectVerifier? get() = null

    /** Cache directory, or null if none. */
    val cachePath: Path? get() = null

    /** Lists the audio devices visible to the platform. */
    fun enumerateListOfInputFiles(refresh: Boolean): List<AudioDevice> = emptyList()

    /**
     * Defaults to true, unlike most flags here, so a platform that does not override it reports
     * audio input as present.
     */
    val isAudioInputAvailable: Boolean get() = true

    /**
     * Follows the input flag unless overridden, so overriding only isAudioInputAvailable changes
     * both.
     */
    val isAudioOutputAvailable: Boolean get() = isAudioInputAvailable

    fun getExitCode(): Int? = null

    val bannerListener: Listener? get() = null

    fun isMuted(): Boolean = false

    val isMobile: Boolean get() = false

    fun hasIntent() = false

    val sessionCounter: SessionCounter? get() = null

    val heardLineSource: HeardLineSource? get() = null

    val frameTransformer: FrameTransformer? get() = null

    val voiceEnhancer: VoiceEnhancer? get() = null

    val transcriptionEngine: TranscriptionEngine? get() = null

    fun resolvePath(name: String, segments: List<String>): Path? = null

    fun openToolUnwrap() { }

    /**
     * Follows isMobile unless overridden.
     */
    val showsMobileControls: Boolean get() = isMobile

    /**
     * Default calls the blocking resolvePath on the caller's coroutine; override it where
     * resolving a path can take long.
     */
    suspend fun resolvePathAsync(name: String, segments: List<String>): Path? = resolvePath(name, segments)

    fun setDiskBackup(value: Path) { }

    fun isBackupEnabled(): Boolean = false

    fun archiveFile(sourcePath: String, fileName: String): Path? = null

    fun getCurrentSetting(id: String): Path? = null

    fun hasCustomPath(): Boolean = false

    val customPath: Path? get() = null

    fun canImport(): Boolean = false

    /**
     * Default reports Failed so callers do not treat an unsupported import as success.
     */
    suspend fun importProject(path: Path, overwrite: Boolean): OperationResult = OperationResult.Failed

    fun exportFiles(files: List<Path>, name: String): Boolean = false

    fun canShare(): Boolean = false

    fun getPath(): String? = null

    fun verifyExists(path: Path) = false

    /**
     * Defaults to true, so a platform with read-only storage must override it.
     */
    val isStorageWritable: Boolean get() = true

    /**
     * Default is the empty string rather than null.
     */
    fun getVersionName(): String = ""

    fun setPlaybackListener(onHardwareConfigReceived: () -> Unit) {}

    /**
     * Has no default; every platform must implement it.
     */
    fun initialize()

    /**
     * Has no default; every platform must implement it.
     */
    suspend fun isProUnlocked(): Boolean

    fun convertAudio(source: Path, target: Path, sampleRate: Int?): Boolean = false

    fun trimAudio(source: Path, target: Path, durationMs: Int): Boolean = false

    fun supportsVideoExport(): Boolean = false

    fun encodeImage(image: E): ByteArray? = null

    fun openVideoEncoder(
        path: Path,
        width: Int,
        height: Int,
        frameRate: Int,
        bitRate: Int,
        useHardware: Boolean = true,
    ): VideoEncoder? = null

    /**
     * When keyframesOnly is true, only keyframes are requested.
     */
    fun openVideoFrames(path: Path, keyframesOnly: Boolean = false): VideoFrames? = null

    val playbackController: PlaybackController? get() = null

    fun getDeviceModel(): String? = null

    suspend fun verifyResultExists(path: Path): Boolean = false
}
