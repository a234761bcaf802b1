package com.taltevex.app.data

import kotlinx.coroutines.runBlocking
import okio.FileSystem
import java.io.ByteArrayOutputStream
import java.io.DataOutputStream
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertTrue

class LocalProjectsTest {
    /** A short mono 16-bit WAV of silence. */
    private fun wav(frames: Int = 800): ByteArray {
        val bytes = ByteArrayOutputStream()
        val out = DataOutputStream(bytes)
        fun int(v: Int) = out.writeInt(Integer.reverseBytes(v))
        fun short(v: Int) = out.writeShort(java.lang.Short.reverseBytes(v.toShort()).toInt())
        out.writeBytes("RIFF"); int(36 + frames * 2); out.writeBytes("WAVEfmt ")
        int(16); short(1); short(1); int(8000); int(16000); short(2); short(16)
        out.writeBytes("data"); int(frames * 2); out.write(ByteArray(frames * 2))
        return bytes.toByteArray()
    }

    @Test
    fun projectMadeFromAnAudioFileLoadsBackAsALocalSong() = runBlocking<Unit> {
        val fixture = RepositoryFixture()
        val file = fixture.base / "Some Artist - Some Song.wav"
        FileSystem.SYSTEM.write(file) { write(wav()) }

        val made = fixture.repository.localProjects().addEntry(file)

        // A second store over the same folder sees the project as the program reopens it.
        val reopened = LocalProjects(fixture.platform.getPath())
        val project = reopened.projectById(made.id)!!
        assertEquals("Some Song", project.title)
        assertEquals("Some Artist", project.artist)
        assertTrue(FileSystem.SYSTEM.exists(reopened.backingPath(made.id, project.backing)))
        assertEquals("made", reopened.loadHistory(made.id).single().kind)

        val song = fixture.repository.loadSong("local:${made.id}")
        assertEquals("Some Song", song.value.title)
        assertFalse(song.value.notesOnly)
        assertFalse(song.offline)
    }

    @Test
    fun fileOfAnotherKindIsRefused() = runBlocking<Unit> {
        val fixture = RepositoryFixture()
        val file = fixture.base / "notes.txt"
        FileSystem.SYSTEM.write(file) { writeUtf8("not audio") }
        val error = runCatching { fixture.repository.localProjects().addEntry(file) }.exceptionOrNull()
        assertTrue(error is DataException)
        assertTrue(fixture.repository.localProjects().listProjects().isEmpty())
    }

    @Test
    fun editableCopyOpensAsAProject() = runBlocking {
        val fixture = RepositoryFixture()
        val file = fixture.base / "Song.wav"
        FileSystem.SYSTEM.write(file) { write(wav()) }
        val projects = fixture.repository.localProjects()
        val made = projects.addEntry(file)
        val draft = fixture.base / "Song.${ProjectFileKind.Draft.extension}"

        projects.copyProject(made.id, draft)
        val opened = projects.open(draft, true, { false }, false)

        assertTrue(opened.id != made.id)
        assertEquals("Song", opened.title)
        assertTrue(FileSystem.SYSTEM.exists(projects.backingPath(opened.id, opened.backing)))
    }

    @Test
    fun publishedFileWithoutSignatureIsRefused() = runBlocking {
        val fixture = RepositoryFixture()
        val file = fixture.base / "Song.${ProjectFileKind.Published.extension}"
        java.util.zip.ZipOutputStream(java.io.File(file.toString()).outputStream()).use { zip ->
            zip.putNextEntry(java.util.zip.ZipEntry("project.json"))
            zip.write("""{"id":"x","title":"Song","backing":""}""".toByteArray())
        }
        val projects = fixture.repository.localProjects()
        val error = runCatching { projects.open(file, true, { false }, false) }.exceptionOrNull()
        assertTrue(error is DataException, "$error")
        assertTrue(projects.listProjects().isEmpty())
    }
}
