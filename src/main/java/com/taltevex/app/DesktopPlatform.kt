/*
 * Implements the desktop side of Platform. It resolves a per-user data directory, created when the
 * instance is built, and picks a secret store based on the OS. It also opens AWT and Swing file
 * dialogs, reveals files in the system file manager, and installs updates by writing a helper
 * script, launching it and then exiting. Audio, transcription and playback objects are built
 * lazily on first use. The companion's loaders find native libraries through two system properties
 * and must run before any native call. The update retry loop shares one coroutine scope and job,
 * so only one loop runs at a time.
 */
package com.taltevex.app

import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asSkiaBitmap
import com.taltevex.app.audio.VoiceCleaner
import com.taltevex.app.audio.NativeEngine
import com.taltevex.app.audio.NativeTranscriber
import com.taltevex.app.audio.FrameTransformer
import com.taltevex.app.audio.createModelLoader
import com.taltevex.app.audio.StemSplitter
import com.taltevex.app.audio.VoiceEnhancer
import com.taltevex.app.data.ModelChoices
import com.taltevex.app.data.SessionCounter
import com.taltevex.app.data.StageLayoutStore
import com.taltevex.app.music.HeardLineSource
import com.taltevex.app.music.TranscriptionEngine
import com.taltevex.app.secure.FallbackSecretStore
import com.taltevex.app.secure.JsonFileSecretStore
import com.taltevex.app.secure.SystemKeychain
import com.taltevex.app.ui.media.BitmapFrameSource
import com.taltevex.app.ui.media.VideoFrameSource
import com.taltevex.app.ui.media.VideoWriter
import com.taltevex.app.ui.share.Checker
import com.taltevex.app.ui.share.Sampler
import com.taltevex.app.ui.sing.CameraPlayer
import com.taltevex.app.ui.sing.PlaybackController
import okio.Path
import okio.Path.Companion.toPath
import org.jetbrains.skia.EncodedImageFormat
import org.jetbrains.skia.Image
import org.koin.mp.KoinPlatform
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch
import java.awt.Desktop
import java.awt.FileDialog
import java.awt.Frame
import java.awt.KeyboardFocusManager
import java.io.File
import java.io.FilenameFilter
import java.net.NetworkInterface
import java.nio.file.Paths
import java.util.Locale
import javax.swing.JFileChooser
import javax.swing.SwingUtilities
import javax.swing.UIManager
import kotlin.system.exitProcess

/**
 * Desktop (macOS/Windows) implementation of [Platform].
 */
class DesktopPlatform(
    private val dataDir: Path = NativeLibs.getDataDirectory().toPath()
) : Platform {

    /**
     * Property initializers and init blocks run in textual order, so this creates the data
     * directory before the secret store below gets a path inside it. mkdirs also creates missing
     * parents, and its result is ignored.
     */
    init {
        File(getBasePath().toString()).mkdirs()
    }

    private val enabled = true

    /**
     * The server URL. Overridden with `TALTEVEX_SERVER` (env) or `-Dtaltevex.server=`.
     */
    private val serverUrl: String = System.getenv("TALTEVEX_SERVER")
        ?: System.getProperty("taltevex.server")
        ?: "https://app.melodia.example"

    private val updatesEnabled = true

    /**
     * Built on the first getSingController call. It is null on every OS except macOS.
     */
    private val singScreen by lazy { createSingPanel() }

    private val devMode = System.getProperty("taltevex.dev") == "true"

    private val musicService by lazy { createMusicService() }

    /**
     * Unlike the lazy members around it, this is created eagerly with the instance.
     */
    private val settingsStore: SessionCounter = LicenseBridge()

    /**
     * Kotlin's default lazy is synchronized, so concurrent first reads build the engine only once.
     */
    val audioEngine by lazy { createAudioEngine() }

    val audioBridge by lazy { createAudioBridge() }

    val mixer by lazy { createMixer() }

    private val fileDialogsSupported = true

    private val osName = System.getProperty("os.name")?.lowercase(Locale.ROOT) ?: ""

    /**
     * The secret store: the OS keychain on macOS/Windows, backed by a per-user file; the file
     * alone everywhere else. `-Dtaltevex.secrets=file` forces the file store.
     */
    private val secrets: KeyValueStore = run {
        // The file store is always built, then used either alone or as the fallback behind the
        // keychain.
        val file = JsonFileSecretStore(File(getBasePath().toString(), "secrets.json"))
        when {
            // The property is checked first, so it overrides OS detection.
            System.getProperty("taltevex.secrets") == "file" -> file
            osName.contains("mac") || osName.contains("win") ->
                FallbackSecretStore(SystemKeychain(), file)
            else -> file
        }
    }

    /**
     * The SupervisorJob keeps a failing child from cancelling the scope, so later retry loops can
     * still launch.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    /**
     * Holds the current retry loop so runPendingAction can tell whether one is still active.
     */
    private var updateJob: Job? = null

    /** Retried every 30 seconds by [runPendingAction] until it returns true. */
    var pendingAction: (suspend () -> Boolean)? = null

    override fun getBasePath() = dataDir

    override fun isMuted(): Boolean = enabled

    override fun saveDiagnostics(): Boolean {
        // Returns false when the user cancels the save dialog. Because buildPath keeps the
        // suggested extension, a typed name without a dot still ends in .zip.
        val target = buildPath("Save diagnostic logs", "Melodia-diagnostics.zip") ?: return false
        Diagnostics.exportDiagnostics(Paths.get(target.toString()))
        return true
    }

    override fun getServerUrl(): String = serverUrl

    /**
     * An unlimited buffer means sends never suspend or fail for lack of space. Requests queue
     * until the UI drains them.
     */
    private val openRequests = Channel<Path>(Channel.UNLIMITED)

    override fun openFileRequests(): Channel<Path> = openRequests

    override fun isOnline(): Boolean = updatesEnabled

    override fun getSingController(): com.taltevex.app.ui.sing.PlaybackController? = singScreen

    /**
     * Outside dev mode the layout is always desktop; in dev mode it follows the chosen viewport.
     */
    override fun isDesktopLayout(): Boolean =
        !isDevMode() || ViewportState.viewport == DeviceSize.Desktop

    override fun isDevMode(): Boolean = devMode

    override fun getMusicPlayer(): TranscriptionEngine = musicService

    override fun getRepository(): SessionCounter = settingsStore

    override fun resolvePath(title: String, extensions: List<String>): Path? {
        val fd = FileDialog(null as Frame?, title, FileDialog.LOAD)
        // Only the file name is lower-cased, so the extensions must be given in lower case with
        // their dot, such as ".wav".
        fd.filenameFilter = FilenameFilter { dir, name ->
            extensions.any { name.lowercase(Locale.ROOT).endsWith(it) }
        }
        // On Windows the file field is filled with a pattern instead. For [".wav", ".mp3"] it
        // becomes "*.wav;*.mp3".
        if (osName.contains("win")) fd.file = extensions.joinToString(";") { "*$it" }
        fd.isVisible = true
        // A cancelled dialog leaves the directory or file null, and the method returns null.
        val dir = fd.directory ?: return null
        val name = fd.file ?: return null
        return File(dir, name).absolutePath.toPath()
    }

    // The modal dialog blocks its thread while it is open: shown on the window's thread, it would run
    // the pending coroutines of the UI dispatcher inside its own event loop.
    override suspend fun resolvePathSuspend(title: String, extensions: List<String>): Path? =
        kotlinx.coroutines.withContext(Dispatchers.IO) { resolvePath(title, extensions) }

    override fun hasFileDialogs(): Boolean = fileDialogsSupported

    override fun logError(context: String, error: Throwable) =
        Diagnostics.recordError(context, error)

    override fun logEntry(context: String, message: String) =
        Diagnostics.recordEvent(context, message)

    override fun buildPath(title: String, suggestedName: String): Path? {
        val fd = FileDialog(null as Frame?, title, FileDialog.SAVE)
        fd.file = suggestedName
        fd.isVisible = true
        val dir = fd.directory ?: return null
        var name = fd.file ?: return null
        // The extension of the suggested name is appended when the typed name has no dot. With
        // "take.wav", typing "song" gives "song.wav", while "song.mp3" and "my.song" stay as
        // typed. A suggested name without a dot adds nothing.
        val ext = suggestedName.substringAfterLast('.', "")
        if (ext.isNotEmpty() && !name.contains('.')) name = "$name.$ext"
        return File(dir, name).absolutePath.toPath()
    }

    override fun findPath(title: String): Path? {
        val os = System.getProperty("os.name").orEmpty()
        // The check is case-sensitive on the raw os.name, unlike the lower-cased osName field.
        if (os.startsWith("Mac")) {
            // This property makes the macOS FileDialog choose folders. The finally block resets it
            // even on an early return or an exception, so later LOAD dialogs pick files again.
            System.setProperty("apple.awt.fileDialogForDirectories", "true")
            try {
                val fd = FileDialog(null as Frame?, title, FileDialog.LOAD)
                fd.isVisible = true
                val dir = fd.directory ?: return null
                val name = fd.file ?: return null
                return File(dir, name).absolutePath.toPath()
            } finally {
                System.setProperty("apple.awt.fileDialogForDirectories", "false")
            }
        }
        // The system look and feel is active only while the chooser is constructed, since its UI
        // delegates are installed then. The previous look and feel is restored afterwards. Both
        // switches are wrapped so that a failure still leaves a working chooser.
        val previous = UIManager.getLookAndFeel()
        val chooser = try {
            runCatching { UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName()) }
            JFileChooser().apply {
                dialogTitle = title
                fileSelectionMode = JFileChooser.DIRECTORIES_ONLY
            }
        } finally {
            runCatching { UIManager.setLookAndFeel(previous) }
        }
        // The dialog's parent is whichever window has focus, which may be null.
        return if (chooser.showDialog(
                KeyboardFocusManager.getCurrentKeyboardFocusManager().activeWindow,
                "Choose"
            ) == JFileChooser.APPROVE_OPTION
        ) {
            chooser.selectedFile.absolutePath.toPath()
        } else {
            null
        }
    }

    override fun getLabel(): String = when {
        osName.contains("mac") -> "Show in Finder"
        osName.contains("win") -> "Show in File Explorer"
        else -> "Show in file manager"
    }

    override fun revealInFileManager(path: Path): Boolean {
        // Any failure gives false, including a missing target (through require), an unsupported
        // action, or a process that cannot start. Success only means the action or command was
        // started; an exit code is never checked.
        val outcome = runCatching {
            val target = File(path.toString()).absoluteFile
            require(target.exists()) { "The project file or folder is missing." }
            val desk = if (Desktop.isDesktopSupported()) Desktop.getDesktop() else null
            when {
                // Folders are opened directly, files are shown in their containing folder, and
                // otherwise the command from buildRevealCommand is run.
                target.isDirectory && desk != null && desk.isSupported(Desktop.Action.OPEN) ->
                    desk.open(target)
                !target.isDirectory && desk != null &&
                    desk.isSupported(Desktop.Action.BROWSE_FILE_DIR) ->
                    desk.browseFileDirectory(target)
                else -> ProcessBuilder(
                    buildRevealCommand(osName, target)
                ).start()
            }
        }
        return outcome.isSuccess
    }

    override fun getStore(): KeyValueStore = secrets

    override fun getSubtitle(): String = osLabel

    /**
     * Retries [pendingAction] every 30 seconds until it returns true (or is unset);
     * does nothing while such a loop is still running.
     */
    override fun release() = runPendingAction()

    /**
     * If a loop is already active, another call does nothing, so two loops never run at once.
     */
    fun runPendingAction() {
        if (updateJob?.isActive == true) return
        updateJob = scope.launch {
            while (true) {
                // pendingAction is read again on each pass, so replacing it mid-loop takes effect
                // on the next try. A thrown exception counts as false, and an unset action ends
                // the loop. An action that returns false, false, then true runs at 0, 30 and 60
                // seconds and then stops.
                val done = pendingAction?.let { runCatching { it() }.getOrDefault(false) }
                    ?: true
                if (done) break
                kotlinx.coroutines.delay(30_000)
            }
        }
    }

    /**
     * macOS gives "macOS" plus the version, and Windows uses os.name alone. Other systems get the
     * name and version, trimmed when the version is empty.
     */
    private val osLabel: String = run {
        val name = System.getProperty("os.name").orEmpty()
        val ver = System.getProperty("os.version").orEmpty()
        when {
            name.startsWith("Mac") -> "macOS $ver"
            name.startsWith("Windows") -> name
            else -> "$name $ver".trim()
        }
    }

    /**
     * Null outside macOS and Windows, in which case installUpdate returns false.
     */
    private val osFamily: String? = when {
        osName.contains("mac") -> "macos"
        osName.contains("win") -> "windows"
        else -> null
    }

    /** Runs once an installer has been started; exits the process by default. */
    var exitAction: () -> Unit = { exitProcess(0) }

    /** The bundled `piano` directory in the engine directory, or null when it is absent. */
    private val engineDir: Path? = (System.getProperty("taltevex.engine.dir")
        ?: System.getProperty("compose.application.resources.dir"))
        ?.let { File(it, "piano") }
        ?.takeIf { it.isDirectory }
        ?.absolutePath
        ?.toPath()

    override fun getOsFamily(): String? = osFamily

    override suspend fun installUpdate(path: Path): Boolean {
        // The Windows path accepts only .msi files, and the macOS path accepts only .dmg files.
        if (getOsFamily() == "windows") return startWindowsInstaller(path)
        if (getOsFamily() != "macos" || !path.name.endsWith(".dmg")) return false

        // Fails when the process isn't running from inside an .app bundle, or when the folder
        // holding the bundle is not writable.
        val app = findMacAppBundle() ?: return false
        if (!app.parentFile.canWrite()) return false
        val script = File(path.parent.toString(), "install.sh")
        // The script is written next to the downloaded file, replacing any earlier install.sh.
        script.writeText(unixUpdateScript)

        ProcessBuilder(
            "/bin/sh",
            script.absolutePath,
            app.absolutePath,
            path.toString(),
            ProcessHandle.current().pid().toString()
        )
            .redirectErrorStream(true)
            .redirectOutput(File(path.parent.toString(), "install.log"))
            .start()
        // Queued on the Swing event thread, so this method returns true before the exit action
        // runs. The script has received this process's pid.
        SwingUtilities.invokeLater { exitAction() }
        return true
    }

    /** Starts the `.msi` installer through a helper script, only when running as the packaged exe. */
    private fun startWindowsInstaller(path: Path): Boolean {
        if (!path.name.endsWith(".msi")) return false
        // An unavailable command path becomes an empty name. That name, like any launcher other
        // than the packaged exe, fails the check below.
        val exe = File(ProcessHandle.current().info().command().orElse(""))
        if (!exe.name.equals("Taltevex.exe", ignoreCase = true)) return false
        val script = File(path.parent.toString(), "install.cmd")
        script.writeText(windowsUpdateScript)

        // /d skips cmd's AutoRun commands and /c ends cmd once the script returns. Unlike the
        // macOS script, the arguments are pid, installer path, then exe path.
        ProcessBuilder(
            "cmd.exe",
            "/d",
            "/c",
            "call",
            script.absolutePath,
            ProcessHandle.current().pid().toString(),
            path.toString(),
            exe.absolutePath
        )
            .redirectErrorStream(true)
            .redirectOutput(File(path.parent.toString(), "install.log"))
            .start()
        SwingUtilities.invokeLater { exitAction() }
        return true
    }

    /** The `.app` bundle the running executable lives in, or null. */
    private fun findMacAppBundle(): File? {
        val command = ProcessHandle.current().info().command().orElse("")
        // For "/Applications/Foo.app/Contents/MacOS/Foo", index+4 ends just after ".app", giving
        // "/Applications/Foo.app".
        val index = command.indexOf(".app/")
        if (index < 0) return null
        return File(command.substring(0, index + 4)).takeIf { it.isDirectory }
    }

    /**
     * True only on macOS and Windows. openVideoEncoder returns null everywhere else.
     */
    override fun isLocked() = osName.contains("mac") || osName.contains("win")

    /**
     * Any failure, including a null result from encodeToData, yields null. The use blocks free the
     * native Skia image and data.
     */
    override fun encodeFrame(image: ImageBitmap): ByteArray? = runCatching {
        val img = Image.makeFromBitmap(image.asSkiaBitmap())
        img.use { it.encodeToData(EncodedImageFormat.PNG)?.use { d -> d.bytes } }
    }.getOrNull()

    override fun openVideoEncoder(
        path: Path,
        width: Int,
        height: Int,
        frameRate: Int,
        bitRate: Int,
        useHardware: Boolean
    ): Checker? =
        if (!isLocked()) null
        else VideoWriter.openSession(path, width, height, frameRate, bitRate, useHardware)

    /**
     * Null when the video cannot be opened. Otherwise frames are sampled from it, keyframes only
     * when requested.
     */
    override fun openVideoFrames(path: Path, keyframesOnly: Boolean): Sampler? =
        VideoFrameSource.open(path)?.let { BitmapFrameSource(it, keyframesOnly) }

    override fun isHidden() = true

    override fun encodeMp3(wav: Path, mp3: Path, kbps: Int): Boolean {
        // Returns false when the bundled LAME library is missing. Otherwise the native encoder
        // gets its absolute path, and a return code of 0 is reported as success.
        val lame = findMp3Lame() ?: return false
        return NativeEngine.nativeEncodeMp3(wav.toString(), mp3.toString(), kbps, lame.absolutePath) == 0
    }

    /**
     * True while an interface that is up, not loopback and not virtual has an address that is
     * neither loopback nor link-local.
     */
    override fun isVisible(): Boolean =
        NetworkInterface.getNetworkInterfaces().asSequence().any { iface ->
            iface.isUp && !iface.isLoopback && !iface.isVirtual &&
                // Skip interfaces whose name matches the virtual-network pattern.
                !virtualNetworkPattern.containsMatchIn(
                    "${iface.displayName.orEmpty()} ${iface.name}"
                ) &&
                iface.inetAddresses.asSequence().any {
                    // An interface whose only addresses are link-local, such as fe80:: or
                    // 169.254.x.x, does not count.
                    !it.isLinkLocalAddress && !it.isLoopbackAddress
                }
        }

    override fun getCachePath(): Path? = engineDir

    override fun listAudioDevices(input: Boolean): List<AudioDevice> =
        NativeEngine.listDevices(input).lines()
            .filter { it.isNotBlank() }
            .mapNotNull { row ->
                val parts = row.split('\t')
                // Each row is tab-separated. Rows with fewer than three fields are dropped, extra
                // fields are ignored, and the third field maps to true only when it is exactly
                // "1". For example, "3\tUSB Mic\t1" gives id "3", name "USB Mic", true.
                if (parts.size < 3) null else AudioDevice(parts[0], parts[1], parts[2] == "1")
            }

    override suspend fun checkReadySuspend(): Boolean = true

    override fun getAudioInput(): VoiceEnhancer = audioEngine

    override fun getPlaylist(): HeardLineSource = audioBridge

    override fun getAudioOutput(): FrameTransformer = mixer

    private fun createSingPanel(): PlaybackController? {
        val os = System.getProperty("os.name").orEmpty()
        // Only macOS gets a controller; elsewhere the sing controller is null.
        return if (os.startsWith("Mac")) CameraPlayer() else null
    }

    private fun createMusicService() = createModelLoader()

    /**
     * The last model choices from the saved stage layout in the Koin root scope, or null when
     * Koin isn't started or nothing was saved.
     */
    private fun readLastChoices(): ModelChoices? {
        // Returns null when Koin isn't started or no StageLayoutStore is registered.
        val store = KoinPlatform.getKoinOrNull()
            ?.getOrNull<StageLayoutStore>()
            ?: return null
        return store.layout.value?.lastChoices
    }

    /**
     * Passing a function reference means the choices are read each time they are needed, not fixed
     * when the engine is built.
     */
    private fun createAudioEngine() = StemSplitter(choicesProvider = ::readLastChoices)

    private fun createAudioBridge() = NativeTranscriber()

    private fun createMixer() = VoiceCleaner()

    /**
     * These are companion functions, so the constructor default can call getDataDirectory before
     * any instance exists.
     */
    companion object NativeLibs {
        /**
         * The data directory: `$TALTEVEX_DATA`, else the per-OS default.
         */
        fun getDataDirectory(): String =
            System.getenv("TALTEVEX_DATA") ?: resolveDataDirectory("Taltevex")

        /**
         * Resolves the per-OS user-data directory.
         *  %LOCALAPPDATA%\<app>                      (Windows)
         *  ~/Library/Application Support/<app>       (everything else)
         */
        fun resolveDataDirectory(appName: String): String {
            val home = System.getProperty("user.home")
            val os = (System.getProperty("os.name") ?: "").lowercase(Locale.ROOT)
            return when {
                os.contains("win") -> {
                    // A blank LOCALAPPDATA falls back to the home folder. With home C:\Users\a
                    // this gives C:\Users\a\AppData\Local\Taltevex. Every non-Windows OS gets the
                    // Library path.
                    val localAppData = System.getenv("LOCALAPPDATA")
                        ?.takeIf { it.isNotBlank() }
                        ?: "$home\\AppData\\Local"
                    "$localAppData\\$appName"
                }
                else -> "$home/Library/Application Support/$appName"
            }
        }

        /**
         * Loads the native audio library from the engine directory.
         */
        fun loadNativeAudio() {
            val os = (System.getProperty("os.name") ?: "").lowercase(Locale.ROOT)
            val win = os.contains("win")
            // On Windows, preload the libraries in the engine directory first.
            if (win) loadNativeLibraries(File(engineDirectory()))
            // Loaded by its full absolute path.
            System.load(File(engineDirectory(),
                if (win) "taltevex_audio.dll" else if (os.contains("mac")) "libhitnota_audio.dylib"
                else System.mapLibraryName("taltevex_audio")).absolutePath)
        }

        /** Loads the FFmpeg libraries and then the video bridge from the engine directory. */
        fun loadVideoLibs() {
            val os = (System.getProperty("os.name") ?: "").lowercase(Locale.ROOT)
            val win = os.contains("win")
            val libs = if (win) listOf(
                "avutil-60.dll", "avcodec-62.dll", "avformat-62.dll", "swscale-9.dll",
                "taltevex_video.dll"
            ) else
                listOf(
                    "libavutil.60.dylib",
                    "libavcodec.62.dylib",
                    "libavformat.62.dylib",
                    "libswscale.9.dylib",
                    "libhitnota_video.dylib",
                )
            // Libraries load in list order, so each one's dependencies come before it and the
            // bridge loads last. An exception leaves the earlier ones loaded.
            libs.forEach { System.load(File(engineDirectory(), it).absolutePath) }
        }

        /** The bundled LAME encoder library if present, else null. */
        fun findMp3Lame(): File? {
            val os = (System.getProperty("os.name") ?: "").lowercase(Locale.ROOT)
            val name = when {
                os.contains("win") -> "mp3lame.dll"
                os.contains("mac") -> "libmp3lame.dylib"
                else -> "libmp3lame.so"
            }
            // runCatching turns the error from engineDirectory, when neither property is set, into
            // null. A missing file also gives null.
            return runCatching { File(engineDirectory(), name) }.getOrNull()?.takeIf { it.isFile }
        }

        // Throws IllegalStateException when neither property is set. loadNativeAudio and
        // loadVideoLibs pass it on to their callers.
        private fun engineDirectory(): String =
            System.getProperty("taltevex.engine.dir")
                ?: System.getProperty("compose.application.resources.dir")
                ?: error("The audio engine was not found (no compose.application.resources.dir)")
    }
}
