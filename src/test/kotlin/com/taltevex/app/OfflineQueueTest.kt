package com.taltevex.app

import com.taltevex.app.data.LocalStore
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.put
import okio.Path.Companion.toPath
import java.net.ServerSocket
import java.nio.file.Files
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertNotNull

class OfflineQueueTest {
    /** A song's settings changed while the server is away reach it once it is back (the platform's retry). */
    @Test
    fun settingsQueuedOfflineAreSentWhenTheServerIsBack() = runBlocking<Unit> {
        val serverData = Files.createTempDirectory("stub-server").toFile()
        val port = ServerSocket(0).use { it.localPort }
        fun server() = ProcessBuilder("python3", "stubs/server/taltevex_server.py", "--port", "$port", "--data", serverData.path)
            .start().also { it.inputStream.bufferedReader().readLine() }
        val url = "http://127.0.0.1:$port"
        System.setProperty("taltevex.server", url)
        val data = Files.createTempDirectory("taltevex-data").toString().toPath()
        var process = server()
        try {
            val container = AppContainer(DesktopPlatform(data))
            container.start()
            val auth = container.apiClient.login("ann", "secret")
            container.sessionStore.signIn(url, auth.token, auth.user)
            container.apiClient.uploadProject(buildJsonObject {
                put("projectKey", "a")
                put("title", "Blue Moon")
                put("ultraStar", "#TITLE:Blue Moon\n#BPM:120\n: 0 4 0 la\nE\n")
            })
            val id = container.apiClient.fetchSongs(0, 10, "", null).songs.single().id
            process.destroy()
            process.waitFor()

            container.songRepository.updateSongSettings(id, buildJsonObject { put("tempo", JsonPrimitive(0.8)) })
            delay(2_000)
            assertNotNull(LocalStore(data).getSetting(id), "sent while the server was away")

            process = server()
            withTimeout(60_000) { while (LocalStore(data).getSetting(id) != null) delay(250) }
            val settings = Json.parseToJsonElement(container.apiClient.fetchSong(id)).jsonObject["settings"]
            assertEquals(JsonPrimitive(0.8), settings?.jsonObject?.get("tempo"))
        } finally {
            process.destroy()
            System.clearProperty("taltevex.server")
        }
    }
}
