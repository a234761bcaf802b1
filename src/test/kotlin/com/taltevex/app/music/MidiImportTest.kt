package com.taltevex.app.music

import okio.FileSystem
import okio.Path.Companion.toOkioPath
import java.io.File
import kotlin.test.Test
import kotlin.test.assertEquals

class MidiImportTest {
    private fun bytes(vararg values: Int) = ByteArray(values.size) { values[it].toByte() }

    @Test
    fun readsNotesThroughTheTempoMap() {
        // Format 0, 480 ticks a beat; 120 BPM, then 60 BPM from tick 960.
        val events = bytes(
            0x00, 0xFF, 0x03, 0x04, 'L'.code, 'e'.code, 'a'.code, 'd'.code,
            0x00, 0xFF, 0x51, 0x03, 0x07, 0xA1, 0x20,
            0x00, 0x90, 60, 100, 0x83, 0x60, 0x80, 60, 0,
            0x83, 0x60, 0xFF, 0x51, 0x03, 0x0F, 0x42, 0x40,
            0x00, 0x90, 64, 100, 0x83, 0x60, 0x90, 64, 0,
            0x00, 0xFF, 0x2F, 0x00)
        val file = bytes(0x4D, 0x54, 0x68, 0x64, 0, 0, 0, 6, 0, 0, 0, 1, 0x01, 0xE0,
            0x4D, 0x54, 0x72, 0x6B, 0, 0, 0, events.size) + events
        val path = File.createTempFile("song", ".mid").apply { deleteOnExit(); writeBytes(file) }.toOkioPath()
        val parts = MidiParser.parseFile(path)
        assertEquals(1, parts.size)
        val notes = parts[0].notes
        assertEquals(listOf(60, 64), notes.map { it.midi })
        assertEquals(listOf(0.0, 1.0), notes.map { it.start })
        assertEquals(listOf(0.5, 1.0), notes.map { it.duration })
        FileSystem.SYSTEM.delete(path)
    }
}
