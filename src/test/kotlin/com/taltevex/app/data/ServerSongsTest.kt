package com.taltevex.app.data

import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse

class ServerSongsTest {
    @Test
    fun publishedSongsAreListedAndSearched() = runBlocking<Unit> {
        StubServer().use { server ->
            var token: String? = null
            val api = ApiClient({ server.url }, { token })
            token = api.login("ann", "secret").token
            for ((key, title) in listOf("a" to "Blue Moon", "b" to "Red Sun")) {
                api.uploadProject(buildJsonObject {
                    put("projectKey", key)
                    put("title", title)
                    put("artist", "Ann")
                    put("ultraStar", "#TITLE:$title\n#BPM:120\n: 0 4 0 la\nE\n")
                })
            }
            val all = api.fetchSongs(0, 50, "", null)
            assertEquals(setOf("Blue Moon", "Red Sun"), all.songs.map { it.title }.toSet())
            assertFalse(all.hasMore)
            assertEquals(listOf("Red Sun"), api.fetchSongs(0, 50, "red", "mine").songs.map { it.title })
            val first = api.fetchSongs(0, 1, "", null)
            assertEquals(1, first.songs.size)
            assertEquals(true, first.hasMore)
        }
    }
}
