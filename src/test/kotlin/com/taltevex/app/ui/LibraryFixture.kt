package com.taltevex.app.ui

import androidx.compose.ui.graphics.ImageBitmap
import com.taltevex.app.AppContainer
import com.taltevex.app.DesktopPlatform
import com.taltevex.app.KeyValueStore
import com.taltevex.app.Platform
import com.taltevex.app.data.StubServer
import com.taltevex.app.di.startApp
import okio.FileSystem
import okio.Path
import okio.Path.Companion.toPath
import org.koin.core.context.stopKoin
import java.nio.file.Files

/** The program started the way Main starts it (Koin, one container) over a temp folder and the stand-in server. */
class LibraryFixture : AutoCloseable {
    val server = StubServer()
    val base: Path = Files.createTempDirectory("taltevex-ui").toString().toPath()
    val files: Path = (base / "files").also { FileSystem.SYSTEM.createDirectories(it) }

    /** What was handed to the file manager. */
    val shown = ArrayList<Path>()
    /** What the file dialogs answer next. */
    val picks = ArrayDeque<Path>()
    private val secrets = object : KeyValueStore {
        private val values = HashMap<String, String>()
        override fun set(key: String, value: String) { values[key] = value }
        override fun get(key: String): String? = values[key]
        override fun remove(key: String) { values.remove(key) }
    }
    /** The project files the operating system hands over, as a second start's arguments do. */
    val openRequests = kotlinx.coroutines.channels.Channel<Path>(kotlinx.coroutines.channels.Channel.UNLIMITED)
    val platform = object : Platform {
        override fun openFileRequests() = openRequests
        override fun getBasePath(): Path = base
        override fun getPath(): Path = base / "projects"
        override fun getAudioInput(): com.taltevex.app.audio.VoiceEnhancer = com.taltevex.app.audio.StemSplitter()
        override fun getPlaylist(): com.taltevex.app.music.HeardLineSource = com.taltevex.app.audio.NativeTranscriber()
        override fun getStore(): KeyValueStore = secrets
        override fun getServerUrl(): String = server.url
        override fun release() {}
        override suspend fun checkReadySuspend(): Boolean = true
        override suspend fun resolvePathSuspend(title: String, extensions: List<String>): Path? = picks.removeFirstOrNull()
        override fun buildPath(title: String, suggestedName: String): Path? = files / suggestedName
        override fun findPath(title: String): Path? = files
        override fun getLabel(): String = DesktopPlatform(base).getLabel()
        override fun revealInFileManager(path: Path): Boolean = shown.add(path)
        /** Covers are encoded as on the desktop. */
        override fun encodeFrame(image: ImageBitmap): ByteArray? = DesktopPlatform(base).encodeFrame(image)
    }
    val app: AppContainer = DesktopPlatform.loadNativeAudio().let { startApp(platform) }

    fun write(name: String, text: String): Path = (files / name).also { FileSystem.SYSTEM.write(it) { writeUtf8(text) } }

    /** A mono 16-bit WAV of [seconds] of a sine at [hz] (silence for 0), for backings and the virtual microphone. */
    fun wav(name: String, seconds: Double, hz: Double): Path {
        val rate = 8000
        val frames = (seconds * rate).toInt()
        val data = java.nio.ByteBuffer.allocate(44 + frames * 2).order(java.nio.ByteOrder.LITTLE_ENDIAN)
        data.put("RIFF".toByteArray()).putInt(36 + frames * 2).put("WAVEfmt ".toByteArray())
            .putInt(16).putShort(1).putShort(1).putInt(rate).putInt(rate * 2).putShort(2).putShort(16)
            .put("data".toByteArray()).putInt(frames * 2)
        for (i in 0 until frames) data.putShort((kotlin.math.sin(2 * kotlin.math.PI * hz * i / rate) * 12000).toInt().toShort())
        return (files / name).also { FileSystem.SYSTEM.write(it) { write(data.array()) } }
    }

    /** Sets an account's plan on the stand-in server (only a test may). */
    fun setPlan(username: String, planJson: String) {
        val connection = java.net.URI("${server.url}/api/test/plan").toURL().openConnection() as java.net.HttpURLConnection
        connection.requestMethod = "POST"
        connection.doOutput = true
        connection.setRequestProperty("Content-Type", "application/json")
        connection.outputStream.use { it.write("""{"username":"$username","plan":$planJson}""".toByteArray()) }
        check(connection.responseCode == 200)
    }

    override fun close() {
        stopKoin()
        server.close()
        // A container's background work may still be writing files as the test ends: try again a
        // little later, and leave the temp folder to the system if it still can't go.
        repeat(5) {
            if (runCatching { FileSystem.SYSTEM.deleteRecursively(base) }.isSuccess) return
            Thread.sleep(200)
        }
    }
}

const val ULTRASTAR = "#TITLE:Blue Sky\n#ARTIST:Nova\n#MP3:blue.mp3\n#BPM:120\n#GAP:0\n: 0 4 60 Blue\n: 4 4 62  sky\n- 10\n: 12 4 64 high\nE\n"
