package com.taltevex.app.data

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.yield
import okio.Path.Companion.toOkioPath
import kotlin.random.Random
import kotlin.test.Test
import kotlin.test.assertContentEquals
import kotlin.test.assertEquals

class ModelDownloadTest {
    /** The stand-in server listing one 300 kB model, and a repository signed in to it. */
    private fun withModel(test: suspend CoroutineScope.(PluginRepository, DownloadableModel, ByteArray, okio.Path) -> Unit) = runBlocking<Unit> {
        StubServer().use { server ->
            val bytes = Random(7).nextBytes(300_000)
            val models = server.dataDir.resolve("files/models").apply { mkdirs() }
            models.resolve("split.onnx").writeBytes(bytes)
            models.resolve("plugins.json").writeText(
                """[{"id":"htdemucs","kind":"splitter","runner":"htdemucs","title":"Split","detail":"",""" +
                    """"file":"split.onnx","licence":"MIT"}]""",
            )
            var token: String? = null
            val api = ApiClient({ server.url }, { token })
            token = api.login("ann", "secret").token
            val home = server.dataDir.resolve("app").toOkioPath()
            val repository = PluginRepository(home, api) { true }
            repository.refreshPlugins()
            val model = repository.findModelById("htdemucs")!!
            assertEquals(bytes.size.toLong(), model.bytes)
            test(repository, model, bytes, home)
        }
    }

    @Test
    fun listedModelDownloadsResumingItsPartialFile() = withModel { repository, model, bytes, home ->
        // A stopped download left its first bytes behind; the rest is fetched with a Range.
        val part = home.resolve("models/split.onnx.download.part").toFile()
        part.parentFile.mkdirs()
        part.writeBytes(bytes.copyOf(100_000))
        repository.downloadModel(model)

        assertEquals(DownloadState.Ready, repository.getDownloadState(model))
        assertContentEquals(bytes, home.resolve("models/split.onnx").toFile().readBytes())
    }

    @Test
    fun cancellingARunningDownloadDownloadsTheModelAgain() = withModel { repository, model, bytes, home ->
        // The first download registers and then waits on its first file step on this one thread.
        launch { repository.downloadModel(model) }
        while (repository.getDownloadState(model) !is DownloadState.Downloading) yield()
        repository.cancelDownload(model)

        assertEquals(DownloadState.Ready, repository.getDownloadState(model))
        assertContentEquals(bytes, home.resolve("models/split.onnx").toFile().readBytes())
    }
}
