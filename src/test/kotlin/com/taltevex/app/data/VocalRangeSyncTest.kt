package com.taltevex.app.data

import com.taltevex.app.music.VocalRange
import kotlinx.coroutines.runBlocking
import okio.Path.Companion.toOkioPath
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertTrue

class VocalRangeSyncTest {
    @Test
    fun unsentRangeIsPushedAndAnotherDevicePullsIt() = runBlocking<Unit> {
        StubServer().use { server ->
            var token: String? = null
            val api = ApiClient({ server.url }, { token })
            token = api.login("ann", "secret").token
            val here = StageLayoutStore(server.dataDir.resolve("here").apply { mkdirs() }.toOkioPath())
            here.addUnsentRange("ann", VocalRange(48, 67))
            syncVocalRange(api, here, "ann")
            assertTrue("ann" !in here.layout.value.unsentRanges)

            val there = StageLayoutStore(server.dataDir.resolve("there").apply { mkdirs() }.toOkioPath())
            syncVocalRange(api, there, "ann")
            assertEquals(VocalRange(48, 67), there.layout.value.vocalRanges["ann"])
        }
    }
}
