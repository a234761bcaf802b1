package com.taltevex.app

import java.io.File
import java.nio.file.Files
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertNull
import kotlin.test.assertTrue

class StartTest {
    /** A second start, pointed at the same data folder by TALTEVEX_DATA, hands its project files over and ends. */
    @Test
    fun secondStartHandsItsFilesToTheFirst() {
        val dataDir = Files.createTempDirectory("taltevex-start")
        val first = SingleInstanceLock.acquire(dataDir)!!
        val received = LinkedBlockingQueue<List<String>>()
        val activated = AtomicBoolean(false)
        first.setOnActivate { activated.set(true) }
        first.setListener { received.put(it) }
        try {
            val java = File(System.getProperty("java.home"), "bin/java").path
            val process = ProcessBuilder(java, "-cp", System.getProperty("java.class.path"),
                "com.taltevex.app.MainKt", "song.taltevex", "notes.txt")
                .apply { environment()["TALTEVEX_DATA"] = dataDir.toString() }
                .redirectErrorStream(true).start()
            assertTrue(process.waitFor(60, TimeUnit.SECONDS), "the second start did not end")
            assertEquals(0, process.exitValue(), process.inputStream.bufferedReader().readText())
            assertEquals(listOf("song.taltevex"), received.poll(5, TimeUnit.SECONDS))
            // Only a start that took its data folder from TALTEVEX_DATA finds this lock.
            assertTrue(activated.get())
        } finally {
            first.close()
        }
    }

    @Test
    fun aStartInTheSameProcessIsHandedOverToo() {
        val dataDir = Files.createTempDirectory("taltevex-start")
        val first = SingleInstanceLock.acquire(dataDir)!!
        val received = mutableListOf<String>()
        first.setListener { received += it }
        assertNull(SingleInstanceLock.acquire(dataDir, args = listOf("a.TALTEVEX", "b.mp3")))
        assertEquals(listOf("a.TALTEVEX"), received)
        first.close()
    }

    @Test
    fun defaultDataFolderOutsideWindows() {
        assertEquals(
            System.getProperty("user.home") + "/Library/Application Support/Taltevex",
            DesktopPlatform.resolveDataDirectory("Taltevex"),
        )
    }
}
