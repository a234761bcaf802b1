@file:OptIn(androidx.compose.ui.test.ExperimentalTestApi::class)

package com.taltevex.app.ui.edit

import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.hasClickAction
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performKeyInput
import androidx.compose.ui.test.pressKey
import androidx.compose.ui.test.withKeyDown
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.foundation.layout.size
import androidx.compose.ui.unit.dp
import androidx.compose.ui.test.performMouseInput
import androidx.compose.ui.test.rightClick
import androidx.compose.ui.test.performTextReplacement
import com.taltevex.app.audio.stereoWav
import com.taltevex.app.data.LocalProject
import com.taltevex.app.model.Note
import com.taltevex.app.ui.LibraryFixture
import com.taltevex.app.ui.TaltevexTheme
import com.taltevex.app.ui.editorTabs
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout
import okio.FileSystem
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.koin.core.context.GlobalContext
import kotlin.math.PI
import kotlin.math.sin
import kotlin.test.assertEquals
import kotlin.test.assertTrue

class EditorJobsTest {
    @get:Rule
    val rule = createComposeRule()
    private val fixture = LibraryFixture()
    private val projects get() = fixture.app.songRepository.localProjects
    private val tabs = editorTabs(GlobalContext.get())

    @After
    fun close() = fixture.close()

    /** A project with a two-second sine (or [wave]) as its backing and two notes. */
    private fun project(wave: FloatArray = FloatArray(44_100 * 2) { (0.5 * sin(2 * PI * 220.0 * it / 44_100)).toFloat() }): String {
        projects.saveProject(LocalProject("song1", "Song", backing = "backing.wav", notes = listOf(Note(0.2, 0.4, 60, "la"), Note(0.8, 0.4, 62, "lo"))))
        FileSystem.SYSTEM.write(projects.projectDir("song1") / "backing.wav") { write(stereoWav(wave, wave, 44_100)) }
        return "local:song1"
    }

    private suspend fun opened(id: String): EditorViewModel = withContext(Dispatchers.Main) {
        tabs.openTab(id)
        val model = tabs.findTab(id)!!.viewModel
        withTimeout(20_000) { while (!model.isIdle()) delay(20) }
        model
    }

    @Test
    fun notesAreEditedSavedAndComeBackInANewEditor() = runBlocking {
        val id = project()
        val model = opened(id)
        withContext(Dispatchers.Main) {
            assertTrue(model.waveforms.getValue("backing").isNotEmpty())
            model.sheet.addNote(1.5, 0.3, 64)
            model.setSelectedIds(setOf(2))
            model.moveNotes(0.25, 1.0, 0)
            assertEquals(Note(1.75, 0.3, 65), model.notes[2])
            model.setSelectedIds(setOf(0))
            model.cutSelection()
            model.paste(1.0)
            assertEquals(listOf(0.8, 1.0, 1.75), model.notes.map { it.start })
            model.setLyrics(mapOf(2 to SyllableEdit("hey", true)))
            model.undo()
            model.redo()
            model.setSelectedIds(setOf(0))
            model.deleteSelection()
            assertEquals(listOf(Note(1.0, 0.4, 60, "la"), Note(1.75, 0.3, 65, "hey", true)), model.notes)
            var saved = false
            model.save { saved = true }
            withTimeout(10_000) { while (!saved) delay(20) }
            tabs.closeOrConfirm(tabs.findTab(id)!!)
        }
        val again = opened(id)
        withContext(Dispatchers.Main) {
            assertEquals(listOf(Note(1.0, 0.4, 60, "la"), Note(1.75, 0.3, 65, "hey", true)), again.notes)
            assertTrue(again.historyEntries().first().text.startsWith("Notes edited"))
        }
    }

    /** A project file handed over by the OS opens, through App, in an editor with its backing's audio; a file that is not a project is refused. */
    @Test
    fun aProjectFileOpensInTheEditorWithItsAudio() = runBlocking {
        project()
        val auth = fixture.app.apiClient.login("ann", "secret")
        fixture.app.sessionStore.signIn(fixture.server.url, auth.token, auth.user)
        val file = fixture.files / "song.taltevex"
        projects.publish("song1", file, null, emptySet()) { _, _ -> false }
        rule.setContent { androidx.compose.runtime.CompositionLocalProvider(LocalTabsState provides tabs) { TaltevexTheme { com.taltevex.app.ui.App(fixture.app) } } }
        fixture.openRequests.send(file)
        rule.waitUntil(20_000) { tabs.tabsView.any { it.viewModel.isIdle() && it.viewModel.notes.isNotEmpty() } }
        val model = tabs.tabsView.single().viewModel
        rule.runOnIdle {
            assertEquals(null, model.errorMessage)
            assertTrue(model.waveforms.getValue("backing").isNotEmpty())
        }
        fixture.openRequests.send(fixture.write("notes.txt", "not a project"))
        rule.waitUntil(10_000) { rule.onAllNodes(hasText("This is not a project file.", substring = true)).fetchSemanticsNodes().isNotEmpty() }
    }

    /** The publish toast's "Open project" opens the published song, through App, in an editor of its own. */
    @Test
    fun thePublishToastOpensTheProject() {
        project()
        runBlocking { fixture.app.apiClient.login("ann", "secret").let { fixture.app.sessionStore.signIn(fixture.server.url, it.token, it.user) } }
        rule.setContent { androidx.compose.runtime.CompositionLocalProvider(LocalTabsState provides tabs) { TaltevexTheme { com.taltevex.app.ui.App(fixture.app) } } }
        rule.runOnIdle { com.taltevex.app.ui.publishProject(fixture.app, "song1", "Song") }
        rule.waitUntil(20_000) { rule.onAllNodes(hasText("Open project")).fetchSemanticsNodes().isNotEmpty() }
        rule.onNodeWithText("Open project").performClick()
        rule.waitUntil(20_000) { tabs.findTab("local:song1")?.let { it.isDetached && it.viewModel.isIdle() } == true }
        rule.runOnIdle { assertTrue(tabs.tabsView.single().viewModel.waveforms.getValue("backing").isNotEmpty()) }
    }

    /** The history lists an unsaved edit; quitting with it shows the save prompt; Save writes the notes and then quits. */
    @Test
    fun closingWithUnsavedEditsAsksFirst() {
        val id = project()
        val model = runBlocking { opened(id) }
        var quit = false
        rule.setContent { TaltevexTheme { tabs.findTab(id)?.let { EditorWindowContent(it, tabs) } } }
        rule.runOnIdle { model.sheet.addNote(1.4, 0.3, 64) }
        rule.onNodeWithTag("editor-history").performClick()
        rule.waitUntil(5_000) { rule.onAllNodes(hasText("Not saved yet")).fetchSemanticsNodes().size == 1 }
        rule.onAllNodes(hasText("Close")).onLast().performClick()
        rule.runOnIdle { tabs.requestCloseAll { quit = true } }
        rule.waitUntil(5_000) { rule.onAllNodes(hasText("Save the changes to “Song”?")).fetchSemanticsNodes().isNotEmpty() }
        assertTrue(!quit)
        rule.onNodeWithTag("prompt-save").performClick()
        rule.waitUntil(10_000) { quit }
        assertEquals(3, projects.projectById(id)!!.notes.size)
        assertTrue(rule.onAllNodes(hasTestTag("editor-roll")).fetchSemanticsNodes().isEmpty())
    }

    /** A workspace is added, renamed and removed through the tab strip, and saved with the project. */
    @Test
    fun workspacesAreAddedRenamedAndRemoved() {
        val id = project()
        val model = runBlocking { opened(id) }
        rule.setContent { TaltevexTheme { EditorWorkspaces(model) } }
        rule.onNodeWithTag("workspace-add").performClick()
        rule.onNodeWithTag("workspace-name").performTextReplacement("Harmony")
        rule.onNodeWithText("Create").performClick()
        rule.waitUntil(5_000) { model.parts.map { it.name } == listOf("Vocal 1", "Harmony") }
        assertEquals("Harmony", model.parts.single { it.id == model.activeWorkspaceId }.name)
        rule.onNodeWithTag("workspace-more").performClick()
        rule.onNodeWithText("Rename…").performClick()
        rule.onNodeWithTag("workspace-name").performTextReplacement("Alto")
        rule.onNodeWithText("Done").performClick()
        rule.waitUntil(5_000) { model.parts.map { it.name } == listOf("Vocal 1", "Alto") }
        rule.onAllNodes(hasTestTag("workspace-tab")).onLast().performMouseInput { rightClick() }
        rule.onNodeWithText("Delete").performClick()
        rule.onAllNodes(hasText("Delete")).onLast().performClick()
        rule.waitUntil(5_000) { model.parts.map { it.name } == listOf("Vocal 1") }
        assertEquals(2, model.notes.size)
    }

    /** UltraStar, MIDI and SRT files each import into the active workspace through the file chooser. */
    @Test
    fun ultraStarMidiAndSrtImportIntoTheEditor() = runBlocking {
        val model = opened(project())
        suspend fun <T> read(file: okio.Path, start: () -> Unit, pending: () -> T?): T {
            fixture.picks.addLast(file)
            withContext(Dispatchers.Main) { start() }
            return withTimeout(10_000) { var value = pending(); while (value == null) { delay(20); value = pending() }; value }
        }
        val ultraStar = fixture.write("song.txt", "#TITLE:Imported\n#ARTIST:Band\n#BPM:120\n#GAP:0\n: 0 4 5 la\n: 4 4 7 lo\nE\n")
        read(ultraStar, model::importUltraStar) { model.ultraStarImport }
        withContext(Dispatchers.Main) { model.applyUltraStarImport() }
        assertEquals(listOf("la-", "lo"), model.notes.map { it.lyric })

        val midi = fixture.files / "song.mid"
        val track = byteArrayOf(0, 0x90.toByte(), 64, 100, 0x60, 0x80.toByte(), 64, 0, 0, 0xFF.toByte(), 0x2F, 0)
        FileSystem.SYSTEM.write(midi) {
            writeUtf8("MThd"); writeInt(6); writeShort(0); writeShort(1); writeShort(96)
            writeUtf8("MTrk"); writeInt(track.size); write(track)
        }
        val import = read(midi, model::importMidi) { model.midiImport }
        withContext(Dispatchers.Main) { model.applyMidiPart(import.parts.single()) }
        assertEquals(listOf(64), model.notes.map { it.midi })
        assertEquals(0.5, model.notes.single().duration, 1e-6)

        val srt = fixture.write("song.srt", "1\n00:00:00,000 --> 00:00:01,000\nhey\n")
        read(srt, model::importSrt) { model.srtImport }
        withContext(Dispatchers.Main) { model.applySrtImport() }
        assertEquals(listOf("hey"), model.notes.map { it.lyric })
        withContext(Dispatchers.Main) { model.undo() }
        assertEquals(listOf(null), model.notes.map { it.lyric })
    }

    /** The tempo found in a click track at 100 BPM sets the grid that notes snap to; the grid's division and switch change it. */
    @Test
    fun tempoAndGridChangeTheSnapping() = runBlocking {
        val rate = 44_100
        val clicks = FloatArray(rate * 12) { i -> if (i % (rate * 60 / 100) < 400) (0.8 * sin(2 * PI * 1_000.0 * i / rate)).toFloat() else 0f }
        val model = opened(project(clicks))
        withContext(Dispatchers.Main) { model.detectTempo() }
        withTimeout(20_000) { while (model.detectingTempo || model.tempoEstimate == null) delay(20) }
        withContext(Dispatchers.Main) {
            model.applyTempo()
            assertEquals(100.0, model.bpm, 1.5)
            val offset = model.project!!.gridOffset!!
            val step = 60.0 / model.bpm / 4
            assertEquals(offset + 3 * step, model.snap(offset + 3.2 * step), 1e-9)
            model.gridDivision = 1
            assertEquals(offset + 4 * step, model.snap(offset + 3.2 * step), 1e-9)
            model.toggleGrid()
            assertEquals(1.234, model.snap(1.234))
            assertTrue(model.isModified())
        }
    }

    /** Detection with the stand-in SwiftF0 finds the sung note of an added track and writes it into the workspace. */
    @Test
    fun detectionWritesTheNotesOfATrack() = runBlocking {
        val model = opened(project())
        val wave = FloatArray(44_100 * 2) { if (it in 22_050 until 66_150) (0.5 * sin(2 * PI * 220.0 * it / 44_100)).toFloat() else 0f }
        fixture.picks.addLast((fixture.files / "voice.wav").also { FileSystem.SYSTEM.write(it) { write(stereoWav(wave, wave, 44_100)) } })
        withContext(Dispatchers.Main) { model.addTrackFromFile("vocals") }
        withTimeout(10_000) { while (model.waveforms.size < 2) delay(20) }
        withContext(Dispatchers.Main) { model.openDetect() }
        rule.setContent { TaltevexTheme { if (model.detectOpen) DetectDialog(model) } }
        rule.onNodeWithText("voice").assertExists()
        rule.onNodeWithText("Detect").performClick()
        rule.waitUntil(20_000) { model.status == "1 notes found" }
        val note = model.notes.single()
        assertEquals(57, note.midi)
        assertEquals(0.5, note.start, 0.1)
    }

    /** Words are ticked, the Whisper stand-in is fetched from the server, and the run ends in the stand-in recogniser's own message with the notes kept. */
    @Test
    fun wordsDetectionEndsInTheRecognisersMessageWithTheNotesKept() = runBlocking {
        val served = fixture.server.dataDir.resolve("files/models").apply { mkdirs() }
        served.resolve("ggml-large-v3-turbo-q5_0.bin").writeText("stand-in whisper")
        served.resolve("plugins.json").writeText("""[{"id":"whisper-large-v3-turbo","kind":"lyrics","runner":"whisper","title":"Whisper large-v3 turbo","detail":"","file":"ggml-large-v3-turbo-q5_0.bin","licence":"MIT"}]""")
        val auth = fixture.app.apiClient.login("ann", "secret")
        fixture.app.sessionStore.signIn(fixture.server.url, auth.token, auth.user)
        fixture.app.pluginRepository.refreshPlugins()
        val model = opened(project())
        val wave = FloatArray(44_100) { (0.5 * sin(2 * PI * 220.0 * it / 44_100)).toFloat() }
        fixture.picks.addLast((fixture.files / "voice.wav").also { FileSystem.SYSTEM.write(it) { write(stereoWav(wave, wave, 44_100)) } })
        withContext(Dispatchers.Main) { model.addTrackFromFile("vocals") }
        withTimeout(10_000) { while (model.waveforms.size < 2) delay(20) }
        val before = model.notes
        withContext(Dispatchers.Main) { model.openDetect() }
        rule.setContent { TaltevexTheme { if (model.detectOpen) DetectDialog(model) } }
        rule.onNodeWithText("Notes").performClick()
        rule.onNodeWithText("Words").performClick()
        rule.onNodeWithText("Download").performClick()
        rule.waitUntil(10_000) { model.models.downloadStates.value["whisper-large-v3-turbo"] == com.taltevex.app.data.DownloadState.Ready }
        rule.onNodeWithText("Detect").performClick()
        rule.waitUntil(10_000) { model.errorMessage != null }
        assertEquals("Lyrics recognition is not available on this computer", model.errorMessage)
        assertEquals(before, model.notes)
    }

    /** With Pro, the download dialog writes each ticked track as its own file and, as a mix, one file; both have sound. */
    @Test
    fun theDownloadDialogWritesTheTracksAndTheMix() = runBlocking {
        val auth = fixture.app.apiClient.login("ann", "secret")
        fixture.app.sessionStore.signIn(fixture.server.url, auth.token, auth.user)
        fixture.setPlan("ann", """{"tier":"pro","pro":true}""")
        fixture.app.songRepository.syncPlan()
        val model = opened(project())
        var open by mutableStateOf(true)
        rule.setContent { TaltevexTheme { if (open) DownloadDialog(model) { open = false } } }
        val download = hasText("Download") and hasClickAction()
        rule.onNode(download).performClick()
        val track = fixture.files / "Song - Backing.wav"
        rule.waitUntil(10_000) { FileSystem.SYSTEM.exists(track) && model.status?.startsWith("Saved") == true }
        rule.runOnIdle { open = true }
        rule.onNodeWithText("One mix of the chosen tracks").performClick()
        rule.onNode(download).performClick()
        val mix = fixture.files / "Song - Mix.wav"
        rule.waitUntil(10_000) { FileSystem.SYSTEM.exists(mix) && model.status == "Saved “Song - Mix.wav”" }
        for (file in listOf(track, mix)) {
            val samples = FileSystem.SYSTEM.read(file) { readByteArray() }.drop(44)
            assertTrue(samples.size > 44_100 && samples.any { it != 0.toByte() }, "$file is silent")
        }
    }

    /** With Pro, the download dialog's piano part alone writes the notes as a WAV with sound. */
    @Test
    fun theDownloadDialogWritesThePianoPart() = runBlocking {
        val auth = fixture.app.apiClient.login("ann", "secret")
        fixture.app.sessionStore.signIn(fixture.server.url, auth.token, auth.user)
        fixture.setPlan("ann", """{"tier":"pro","pro":true}""")
        fixture.app.songRepository.syncPlan()
        val model = opened(project())
        rule.setContent { TaltevexTheme { DownloadDialog(model) {} } }
        rule.onAllNodes(hasText("Backing")).onFirst().performClick()
        rule.onNode(hasText("Download") and hasClickAction()).performClick()
        val piano = fixture.files / "Song - Notes (piano).wav"
        rule.waitUntil(20_000) { model.status == "Saved 1 tracks into “files”" }
        assertTrue(!FileSystem.SYSTEM.exists(fixture.files / "Song - Backing.wav"))
        val samples = FileSystem.SYSTEM.read(piano) { readByteArray() }.drop(44)
        assertTrue(samples.size > 44_100 && samples.any { it != 0.toByte() }, "the piano part is silent")
    }

    /** An audio file added as a track gets its waveform and mix, and both are there after a save and a new editor. */
    @Test
    fun anAudioTrackIsAddedAndKept() = runBlocking {
        val id = project()
        val model = opened(id)
        val wave = FloatArray(22_050) { (0.3 * sin(2 * PI * 330.0 * it / 22_050)).toFloat() }
        val file = (fixture.files / "guitar.wav").also { FileSystem.SYSTEM.write(it) { write(stereoWav(wave, wave, 22_050)) } }
        fixture.picks.addLast(file)
        withContext(Dispatchers.Main) { model.addTrackFromFile() }
        withTimeout(10_000) { while (model.tracks.isEmpty() || model.waveforms.size < 2) delay(20) }
        val track = model.tracks.single()
        assertEquals("guitar", track.name)
        assertEquals(true, model.trackMixes().getValue(track.id).on)
        withContext(Dispatchers.Main) {
            model.setTrackEnabled(track, false)
            var saved = false
            model.save { saved = true }
            withTimeout(10_000) { while (!saved) delay(20) }
            tabs.closeOrConfirm(tabs.findTab(id)!!)
        }
        val again = opened(id)
        assertEquals(listOf(track), again.tracks)
        assertEquals(false, again.trackMixes().getValue(track.id).on)
    }

    /** The backing is split with the stand-in HT-Demucs: the voice is added as a track, the music becomes the backing and the backing as it was stays as a track. */
    @Test
    fun aTrackIsSplitIntoVoiceAndBacking() = runBlocking {
        val model = opened(project())
        val splitter = com.taltevex.app.data.ModelCatalog.htdemucs
        val file = fixture.app.pluginRepository.modelDir(splitter)
        FileSystem.SYSTEM.createDirectories(file.parent!!)
        FileSystem.SYSTEM.write(file) { write(javaClass.getResourceAsStream("/models/htdemucs_fp16weights.onnx")!!.readBytes()) }
        val take = withContext(Dispatchers.Main) {
            model.splitTrack("backing")
            model.splitIntake(splitter)
            model.currentTrackEditor!!
        }
        withTimeout(30_000) { while (take.splitProgress != null || !take.isSplit) delay(20) }
        assertEquals(listOf(TrackSource.Original, TrackSource.Voice, TrackSource.Music), take.parts.map { it.kind })
        assertTrue(take.replacesBacking)
        rule.setContent { TaltevexTheme { model.currentTrackEditor?.let { AudioIntakeDialog(model, it) } } }
        rule.onNodeWithText("becomes the backing").assertExists()
        rule.onNodeWithTag("intake-add").performClick()
        withTimeout(20_000) { while ((model.currentTrackEditor != null || model.tracks.size < 2) && model.errorMessage == null) delay(20) }
        assertEquals("The music is the backing now; the backing as it was is kept as a track.", model.status)
        assertEquals(listOf("Backing · voice", "Backing"), model.tracks.map { it.name })
        val saved = projects.findProject("song1")!!
        assertTrue(saved.backing != "backing.wav" && FileSystem.SYSTEM.exists(projects.projectDir("song1") / saved.backing!!))
    }

    /** "Audio file, voice separated…" with the splitter as the model list hands it: a new project with the music as its backing and the Vocals and Original tracks. */
    @Test
    fun aSongIsSeparatedIntoANewProject() = runBlocking {
        val splitter = com.taltevex.app.data.ModelCatalog.allModels.first { it.id == "htdemucs" }
        val file = fixture.app.pluginRepository.modelDir(splitter)
        FileSystem.SYSTEM.createDirectories(file.parent!!)
        FileSystem.SYSTEM.write(file) { write(javaClass.getResourceAsStream("/models/htdemucs_fp16weights.onnx")!!.readBytes()) }
        val wave = FloatArray(44_100 * 2) { (0.5 * sin(2 * PI * 220.0 * it / 44_100)).toFloat() }
        val song = (fixture.files / "tune.wav").also { FileSystem.SYSTEM.write(it) { write(stereoWav(wave, wave, 44_100)) } }
        assertTrue(withContext(Dispatchers.Main) { fixture.app.separation.startSeparation(song, splitter) })
        withTimeout(30_000) { while (fixture.app.separation.state.value != null) delay(20) }
        assertEquals("Open in editor", fixture.app.toasts.current.value?.actionLabel, fixture.app.toasts.current.value?.text)
        val made = projects.listProjects().single()
        assertTrue(FileSystem.SYSTEM.exists(projects.projectDir(made.id) / made.backing))
        assertEquals(listOf("Vocals", "Original"), made.tracks.map { it.name })
    }

    /** The roll's shortcuts pass the keyboard piano (select all, delete, undo); a note is resized from its right edge and moved by its body; the right-click menu selects all. */
    @Test
    fun rollShortcutsEditTheNotes() {
        val model = runBlocking { opened(project()) }
        rule.setContent { TaltevexTheme { EditorRoll(model, Modifier.size(800.dp, 400.dp)) } }
        rule.waitUntil(5_000) { model.isFocused }
        rule.onNodeWithTag("editor-roll").performKeyInput {
            withKeyDown(Key.CtrlLeft) { pressKey(Key.A) }
            pressKey(Key.Delete)
        }
        rule.runOnIdle { assertEquals(emptyList(), model.notes) }
        rule.onNodeWithTag("editor-roll").performKeyInput { withKeyDown(Key.CtrlLeft) { pressKey(Key.Z) } }
        rule.runOnIdle { assertEquals(listOf("la", "lo"), model.notes.map { it.lyric }) }
        // 100 px a second, 16 px a row from C5 down: the first note (0.2 s + 0.4 s, C4) spans x 20..60, y 192..208.
        rule.onNodeWithTag("editor-roll").performMouseInput { moveTo(Offset(57f, 200f)); press(); moveBy(Offset(20f, 0f)); moveBy(Offset(20f, 0f)); release() }
        rule.runOnIdle { assertEquals(0.8, model.notes[0].duration, 1e-9) }
        rule.onNodeWithTag("editor-roll").performMouseInput { moveTo(Offset(30f, 200f)); press(); moveBy(Offset(0f, -10f)); moveBy(Offset(25f, -6f)); release() }
        rule.runOnIdle { assertEquals(Note(0.5, 0.8, 61, "la"), model.notes[0]) }
        rule.onNodeWithTag("editor-roll").performMouseInput { rightClick(center) }
        rule.onNodeWithText("Select all").performClick()
        rule.runOnIdle { assertEquals(setOf(0, 1), model.selectedIds) }
    }
}
