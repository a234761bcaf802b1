package com.taltevex.app.data

import com.sun.net.httpserver.HttpServer
import com.taltevex.app.model.CurrentUser
import com.taltevex.app.model.VoiceTrack
import kotlinx.coroutines.runBlocking
import java.net.InetSocketAddress
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertNull
import kotlin.test.assertTrue

class SongRepositoryTest {
    @Test
    fun deviceVoiceListIsSavedAndReadBack() = runBlocking<Unit> {
        val fixture = RepositoryFixture()
        val repository = fixture.repository
        val dir = fixture.base / "device-voices"
        SaveVoicesAction(dir, "song-1", repository, listOf(VoiceTrack(id = "v1", name = "Voice 1", url = "/v1")))(this)

        repository.updateVoiceInProject("song-1", "v1", "Chorus take", false)

        val read = ReadVoicesJson(dir, "song-1", repository)(this).single()
        assertEquals("Chorus take", read.name)
        assertEquals(false, read.visible)
    }

    @Test
    fun flushSendsOnlySongSettingsAndKeepsAccountEntries() {
        val patched = mutableListOf<String>()
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/api/") { exchange ->
            patched += "${exchange.requestMethod} ${exchange.requestURI.path}"
            exchange.sendResponseHeaders(200, 2)
            exchange.responseBody.use { it.write("{}".toByteArray()) }
        }
        server.start()
        try {
            runBlocking {
                val fixture = RepositoryFixture("http://127.0.0.1:${server.address.port}")
                fixture.session.signIn(fixture.session.state.value.server, "token", CurrentUser("ann"))
                fixture.store.putSetting("owner", "http://127.0.0.1|ann")
                fixture.store.putSetting("plan", """{"tier":"free"}""")
                fixture.repository.updateSongSettings("song-1", kotlinx.serialization.json.buildJsonObject {
                    put("tempo", kotlinx.serialization.json.JsonPrimitive(0.8))
                })

                assertTrue(fixture.repository.flushPendingVoices())

                assertEquals(listOf("PATCH /api/songs/song-1/settings"), patched)
                assertNull(fixture.store.getSetting("song-1"))
                assertEquals("http://127.0.0.1|ann", fixture.store.getSetting("owner"))
            }
        } finally {
            server.stop(0)
        }
    }
}
