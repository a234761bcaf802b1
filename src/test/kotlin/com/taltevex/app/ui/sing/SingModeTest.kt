package com.taltevex.app.ui.sing

import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.captureToImage
import androidx.compose.ui.graphics.toPixelMap
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.onFirst
import com.taltevex.app.music.PitchRange
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.performMouseInput
import androidx.compose.ui.test.swipe
import androidx.compose.ui.geometry.Offset
import com.taltevex.app.music.phraseWindowStart
import com.taltevex.app.music.toText
import com.taltevex.app.AppContainer
import com.taltevex.app.GuestSession
import com.taltevex.app.music.VocalRange
import com.taltevex.app.music.parseSong
import com.taltevex.app.ui.App
import com.taltevex.app.ui.EditTrackRef
import com.taltevex.app.ui.editorTabs
import com.taltevex.app.ui.edit.EditorWindowContent
import androidx.compose.runtime.CompositionLocalProvider
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import androidx.navigation.compose.rememberNavController
import com.taltevex.app.ui.GuestExperience
import com.taltevex.app.music.MusicPlayer
import com.taltevex.app.ui.LibraryFixture
import com.taltevex.app.ui.LibraryScreen
import com.taltevex.app.ui.LibraryViewModel
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import org.koin.core.context.GlobalContext
import org.koin.core.parameter.parametersOf
import com.taltevex.app.ui.TaltevexTheme
import com.taltevex.app.data.DeviceChoiceStore
import com.taltevex.app.data.LocalProjects
import com.taltevex.app.data.ProjectFileKind
import com.taltevex.app.data.StageLayoutStore
import com.taltevex.app.data.PracticeStore
import com.taltevex.app.data.secondsOnDay
import kotlinx.coroutines.runBlocking
import okio.FileSystem
import okio.Path
import androidx.lifecycle.ViewModelStore
import org.junit.After
import org.junit.Rule
import org.junit.Test
import kotlin.test.assertEquals
import kotlin.test.assertTrue
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.requiredSize
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.test.assertWidthIsEqualTo
import androidx.compose.ui.unit.dp
import com.taltevex.app.ui.LocalTaltevexColors

/** Sing mode as the program joins it: from the library into the sing screen, on the native stand-in. */
class SingModeTest {
    @get:Rule
    val rule = createComposeRule()
    private val fixture = LibraryFixture()
    /** The view models made here, cleared after each test like a screen's store, which stops their engines. */
    private val models = ViewModelStore()

    @After
    fun close() {
        rule.runOnIdle { models.clear() }
        System.clearProperty("taltevex.mic")
        fixture.close()
    }


    /** "Blue Sky" (C4, D4, E4 in the first seconds) over [seconds] of backing, as a local project of [app]. */
    private fun song(app: AppContainer, seconds: Double = 8.0, notes: String = ": 0 4 0 Blue\n: 4 4 2  sky\n- 10\n: 12 4 4 high\n"): String {
        val text = fixture.write("blue.txt", "#TITLE:Blue Sky\n#ARTIST:Nova\n#MP3:blue.wav\n#BPM:60\n#GAP:0\n" + notes + "E\n")
        val audio = fixture.wav("blue.wav", seconds, 0.0)
        return app.songRepository.localProjects.importProject(text, parseSong(FileSystem.SYSTEM.read(text) { readUtf8() }), audio).first.id.let { "local:$it" }
    }

    private fun model(app: AppContainer, id: String) =
        SingViewModel(app, DeviceChoiceStore(fixture.base), StageLayoutStore(fixture.base), id).also { vm ->
            models.put(id + app.isReadOnly(), vm)
            rule.waitUntil(15_000) { vm.isLoaded || vm.loadError != null }
            assertEquals(null, vm.loadError)
        }

    @Test
    fun songOpensFromTheLibraryPlaysAndTheWholeLyricsSeek() {
        System.setProperty("taltevex.mic", fixture.wav("mic.wav", 4.0, 261.63).toString())
        song(fixture.app)
        // The library's onOpenSong as App joins it, with the view model from the Koin factory.
        val open = mutableStateOf<String?>(null)
        val library = LibraryViewModel(fixture.app)
        var screen: SingViewModel? = null
        // A first start opens the warm-ups; the songs are under Songs.
        library.selectCategory(com.taltevex.app.data.ModelCategory.Songs)
        rule.setContent {
            TaltevexTheme {
                val id = open.value
                if (id == null) LibraryScreen({ open.value = it }, {}, library)
                else SingScreen(id, { open.value = null }, {}, remember(id) { GlobalContext.get().get<SingViewModel> { parametersOf(id) }.also { models.put("screen", it); screen = it } }, fixture.app, GlobalContext.get().get())
            }
        }
        rule.waitUntil(15_000) { rule.onAllNodes(hasText("Blue Sky")).fetchSemanticsNodes().isNotEmpty() }
        rule.onNodeWithText("Blue Sky").performClick()
        rule.waitUntil(15_000) { rule.onAllNodes(hasTestTag("play")).fetchSemanticsNodes().isNotEmpty() }
        rule.waitUntil(15_000) { rule.onAllNodes(hasText("Blue sky")).fetchSemanticsNodes().isNotEmpty() }
        // A song with no stage asks for one first.
        rule.waitUntil(15_000) { rule.onAllNodes(hasTestTag("decide-stage")).fetchSemanticsNodes().isNotEmpty() }
        rule.onNodeWithTag("decide-stage").performClick()
        rule.onNodeWithTag("play").performClick()
        // The test's frames can trail the engine by two seconds, past the first note, so the pause is
        // made as soon as the engine has played a second; the screen then shows 0:01.
        val played = System.currentTimeMillis()
        while (screen!!.playbackState.value.time < 1.0 && System.currentTimeMillis() - played < 10_000) Thread.sleep(10)
        rule.runOnUiThread { screen!!.pausePlayback() }
        rule.waitUntil(10_000) { rule.onAllNodes(hasText("0:01 / 0:08")).fetchSemanticsNodes().isNotEmpty() }
        // The sung C4 shows on the roll as green dots where it met the first note.
        val roll = rule.onNodeWithTag("notes-roll").captureToImage().toPixelMap()
        val green = (0 until roll.width).sumOf { x -> (0 until roll.height).count { y -> roll[x, y].let { it.green > it.red + 0.25f && it.green > it.blue + 0.1f } } }
        assertTrue(green > 50, "green pixels $green")
        rule.onNodeWithText("Whole lyrics").performClick()
        rule.onNode(hasText("high") and hasAnyAncestor(hasTestTag("whole-lyrics"))).performClick()
        // The third line starts at 3 s; the dialog seeks to its window, 0.4 s ahead of it.
        rule.waitUntil(5_000) { rule.onAllNodes(hasText("0:02 / 0:08")).fetchSemanticsNodes().isNotEmpty() }
        rule.onNodeWithText("Back").performClick()
        rule.waitUntil(5_000) { rule.onAllNodes(hasTestTag("sing-screen")).fetchSemanticsNodes().isEmpty() }
    }

    @Test
    fun onAWideStageTheLyricsPaneStopsAtItsWidestSize() {
        rule.setContent {
            TaltevexTheme {
                Box(Modifier.requiredSize(1400.dp, 600.dp)) {
                    StageSplit(false, null, {}, LocalTaltevexColors.current, { Box(it) }, { Box(it.testTag("lyrics-pane")) })
                }
            }
        }
        // 40 % of the 1388 dp beside the divider would be 555 dp; the pane keeps to 360 dp.
        rule.onNodeWithTag("lyrics-pane").assertWidthIsEqualTo(360.dp)
    }

    @Test
    fun theLyricsColumnFollowsThePlayheadATapSeeksAndALongPressDragLoopsTheLines() {
        // Eight lines of seven words, one every 4 s, each after a second of silence.
        val words = listOf("Red", "fox", "runs", "far", "and", "sings", "loud")
        val notes = (0 until 8).joinToString("") { line ->
            words.withIndex().joinToString("") { (i, w) -> ": ${16 * line + 2 * i} 2 0 ${if (i == 0) w else " $w$line"}\n" } + "- ${16 * line + 15}\n"
        }
        val vm = model(fixture.app, song(fixture.app, 34.0, notes))
        // The song gets its stage, so the stage chooser does not ask.
        vm.decideScene()
        rule.setContent { TaltevexTheme { SingScreen(vm.songKey, {}, {}, vm, fixture.app, StageLayoutStore(fixture.base)) } }
        val lines = vm.phrases
        assertTrue(lines.size >= 6, "${lines.size} phrases")
        fun line(index: Int) = rule.onNode(hasText(lines[index].toText()) and hasAnyAncestor(hasTestTag("lyrics-column")))
        val column = rule.onNodeWithTag("lyrics-column").fetchSemanticsNode().boundsInRoot
        fun centred(index: Int) = kotlin.math.abs(line(index).fetchSemanticsNode().boundsInRoot.center.y - column.center.y) < 8f
        rule.waitUntil(5_000) { centred(0) }
        // The playhead moves into the fifth line: the column centres it.
        vm.seek(lines[4].start + 0.5)
        rule.waitUntil(5_000) { centred(4) }
        // A tap on the third line seeks to it, and the column follows.
        line(2).performClick()
        rule.waitUntil(5_000) { vm.playbackState.value.time == phraseWindowStart(lines, 2) }
        rule.waitUntil(5_000) { centred(2) }
        // A long press on it, then a drag down to the fifth line, loops the third to the fifth.
        val from = line(2).fetchSemanticsNode().boundsInRoot.center
        val to = line(4).fetchSemanticsNode().boundsInRoot.center
        rule.onNodeWithTag("lyrics-column").performTouchInput {
            down(from - column.topLeft)
            advanceEventTime(viewConfiguration.longPressTimeoutMillis + 200)
            moveTo(Offset(from.x, (from.y + to.y) / 2) - column.topLeft)
            moveTo(to - column.topLeft)
            up()
        }
        rule.waitUntil(5_000) { vm.loopRange == lines[2].start..lines[4].end }
    }

    @Test
    fun sungPitchIsScoredAndTempoKeyAndLoopsChangeThePlayback() {
        // The virtual microphone sings a steady C4 (MIDI 60), the first note of the song.
        System.setProperty("taltevex.mic", fixture.wav("mic.wav", 4.0, 261.63).toString())
        val vm = model(fixture.app, song(fixture.app))
        vm.changeTempo(1.5)
        vm.changeKey(2)
        val started = System.nanoTime()
        vm.resumePlayback()
        rule.waitUntil(5_000) { vm.playbackState.value.time > 0.9 }
        // At 150 % the song runs half as fast again as the clock.
        val rate = vm.engine!!.position / ((System.nanoTime() - started) / 1e9)
        vm.pausePlayback()
        assertTrue(rate > 1.25, "rate $rate")
        assertEquals(60.0, vm.livePitch.value.midi!!, 0.3)
        // Two semitones up, the sung C4 no longer meets the first note.
        assertTrue(vm.pitchTrail.isNotEmpty() && vm.pitchTrail.none { it.hit })
        vm.changeKey(0)
        vm.changeTempo(1.0)
        vm.clearSession()
        vm.seek(0.0)
        vm.resumePlayback()
        rule.waitUntil(5_000) { vm.playbackState.value.time > 0.9 }
        vm.pausePlayback()
        assertTrue(vm.score > 0, "score ${vm.score}")
        assertTrue(vm.pitchTrail.any { it.hit })

        // A line chosen as a snippet loops: playback never leaves it.
        vm.chooseSnippet(1.0, 1.6)
        vm.resumePlayback()
        val seen = mutableListOf<Double>()
        rule.waitUntil(5_000) { seen += vm.playbackState.value.time; seen.size > 100 && seen.last() < seen[seen.size - 2] }
        vm.pausePlayback()
        assertTrue(seen.drop(1).all { it in 0.99..2.0 }, "$seen")
        vm.saveSnippet("Opening")
        // The snippet is kept with the song's player settings.
        rule.waitUntil(5_000) {
            runBlocking { fixture.app.songRepository.loadSong(vm.songKey).value.settings?.playerSnippets }?.map { it.name } == listOf("Opening")
        }
    }

    @Test
    fun aGuestHearsTheFirstMinuteOnly() {
        val guest = AppContainer(GuestSession(fixture.platform))
        val vm = model(guest, song(guest, 62.0))
        vm.seek(59.7)
        vm.resumePlayback()
        rule.waitUntil(5_000) { vm.guestLimitReached }
        assertTrue(!vm.playing && vm.playbackState.value.time < 60.5)
        vm.dismissGuestLimit()
        vm.resumePlayback()
        assertTrue(vm.guestLimitReached && !vm.playing)
    }

    @Test
    fun aGuestOpensASongAndTheSettings() {
        val guest = AppContainer(GuestSession(fixture.platform))
        song(guest)
        rule.setContent { TaltevexTheme { GuestExperience(guest, fixture.app) { _, _ -> } } }
        rule.waitUntil(15_000) { rule.onAllNodes(hasTestTag("category-Songs")).fetchSemanticsNodes().isNotEmpty() }
        rule.onNodeWithTag("category-Songs").performClick()
        rule.waitUntil(15_000) { rule.onAllNodes(hasText("Blue Sky")).fetchSemanticsNodes().isNotEmpty() }
        rule.onNodeWithText("Blue Sky").performClick()
        rule.waitUntil(15_000) { rule.onAllNodes(hasTestTag("play")).fetchSemanticsNodes().isNotEmpty() }
        rule.onNodeWithText("Settings").performClick()
        rule.waitUntil(5_000) { rule.onAllNodes(hasText("Microphone & audio")).fetchSemanticsNodes().isNotEmpty() }
        rule.onNodeWithText("Close").performClick()
        rule.waitUntil(5_000) { rule.onAllNodes(hasTestTag("sing-screen")).fetchSemanticsNodes().isNotEmpty() }
    }

    /** A guest seeks into a song and signs in: the program, signed in, opens the song at the guest's position. */
    @Test
    fun aGuestWhoSignsInMidSongComesBackAtTheGuestsPosition() {
        song(AppContainer(GuestSession(fixture.platform)))
        rule.setContent { TaltevexTheme { App(fixture.app) } }
        rule.waitUntil(15_000) { rule.onAllNodes(hasTestTag("category-Songs")).fetchSemanticsNodes().isNotEmpty() }
        rule.onNodeWithTag("category-Songs").performClick()
        rule.waitUntil(15_000) { rule.onAllNodes(hasText("Blue Sky")).fetchSemanticsNodes().isNotEmpty() }
        rule.onNodeWithText("Blue Sky").performClick()
        rule.waitUntil(15_000) { rule.onAllNodes(hasText("Blue sky")).fetchSemanticsNodes().isNotEmpty() }
        // A song with no stage asks for one first.
        rule.waitUntil(15_000) { rule.onAllNodes(hasTestTag("decide-stage")).fetchSemanticsNodes().isNotEmpty() }
        rule.onNodeWithTag("decide-stage").performClick()
        rule.onNodeWithText("Whole lyrics").performClick()
        rule.onNode(hasText("high") and hasAnyAncestor(hasTestTag("whole-lyrics"))).performClick()
        rule.waitUntil(5_000) { rule.onAllNodes(hasText("0:02 / 0:08")).fetchSemanticsNodes().isNotEmpty() }
        runBlocking {
            val auth = fixture.app.apiClient.login("ann", "secret")
            fixture.app.sessionStore.signIn(fixture.server.url, auth.token, auth.user)
        }
        // Signed in, the sing screen has no guest Settings button.
        rule.waitUntil(20_000) {
            rule.onAllNodes(hasTestTag("sing-screen")).fetchSemanticsNodes().isNotEmpty() &&
                rule.onAllNodes(hasText("Settings")).fetchSemanticsNodes().isEmpty() &&
                rule.onAllNodes(hasTestTag("play")).fetchSemanticsNodes().isNotEmpty()
        }
        rule.waitUntil(5_000) { rule.onAllNodes(hasText("0:02 / 0:08")).fetchSemanticsNodes().isNotEmpty() }
    }

    @Test
    fun aVoiceTakeIsRecordedListenedToRenamedAndRemoved() {
        System.setProperty("taltevex.mic", fixture.wav("mic.wav", 4.0, 261.63).toString())
        val vm = model(fixture.app, song(fixture.app))
        vm.startRecord()
        rule.waitUntil(15_000) { vm.playbackState.value.time > 1.2 }
        vm.togglePlayback()
        rule.waitUntil(15_000) { vm.lastTake != null }
        val take = vm.lastTake!!.take
        assertTrue(vm.lastTake!!.score > 0)
        assertEquals(listOf(take.id), vm.videoTakes.singings.map { it.id })
        vm.listen(take)
        assertTrue(vm.singing == take && vm.playing)
        vm.stopListening()
        vm.renameSinging(take, "First try")
        // The store read again from disk has the new name.
        val again = VideoTakes(null, fixture.app.songRepository.videoTakesRoot(), vm.songKey)
        runBlocking { again.loadSingings(); again.drainQueueFully() }
        assertEquals(listOf("First try"), again.singings.map { it.name })
        vm.deleteSinging(vm.videoTakes.singings.single())
        assertTrue(vm.videoTakes.singings.isEmpty())
        assertTrue(!FileSystem.SYSTEM.exists(vm.videoTakes.singingDir(take.id)))
    }

    @Test
    fun aTakeCountsInThePracticeAndIsListedRenamedAndRemovedUnderTheLibrarysHits() {
        System.setProperty("taltevex.mic", fixture.wav("mic.wav", 4.0, 261.63).toString())
        val vm = model(fixture.app, song(fixture.app))
        vm.startRecord()
        rule.waitUntil(5_000) { vm.playbackState.value.time > 1.2 }
        vm.togglePlayback()
        rule.waitUntil(5_000) { vm.lastTake != null }
        val practice = GlobalContext.get().get<PracticeStore>().state.value
        assertEquals(listOf("Blue Sky"), practice.takes.map { it.title })
        assertTrue(practice.takes.single().seconds > 1.0 && !practice.takes.single().warmUp, "${practice.takes}")
        assertTrue(practice.secondsOnDay(com.taltevex.app.today()) > 1.0)
        vm.renameSinging(vm.lastTake!!.take, "First try")
        val library = LibraryViewModel(fixture.app)
        rule.waitUntil(10_000) { library.hits.map { it.summary.title to it.singing.name } == listOf("Blue Sky" to "First try") }
        library.removeHits(library.hits)
        rule.waitUntil(10_000) { library.hits.isEmpty() }
        assertTrue(!FileSystem.SYSTEM.exists(vm.videoTakes.singingDir(vm.lastTake!!.take.id)))
    }

    @Test
    fun theRangeTestRunsOnTheMicrophoneKeepsTheRangeAndSuggestsAKey() {
        // The virtual microphone holds a G3 (MIDI 55), five semitones under the song's middle (D4).
        System.setProperty("taltevex.mic", fixture.wav("mic.wav", 4.0, 196.0).toString())
        val vm = model(fixture.app, song(fixture.app))
        // The readings are kept on the UI thread, so the test presses there too, as a click would.
        rule.runOnUiThread { vm.startRangeTest() }
        rule.waitUntil(10_000) { vm.rangeTest is SingState.Slide }
        Thread.sleep(300)
        rule.runOnUiThread { vm.rangeLimitReached() }
        Thread.sleep(300)
        rule.runOnUiThread { vm.rangeLimitReached() }
        val range = (vm.rangeTest as SingState.Result).range
        assertEquals(VocalRange(55, 55), range)
        RangeTestClosedRef(vm)(range)
        assertEquals(range, vm.vocalRange)
        assertEquals(-7, vm.rangeAdvice)
        AcceptRangeAdviceRef(vm)()
        assertEquals(-7, vm.transpose)
        // The practice record keeps the range too.
        assertEquals(55 to 55, GlobalContext.get().get<PracticeStore>().state.value.ranges.single().let { it.lowest to it.highest })
    }

    @Test
    fun anotherSingersSharedTakeIsListedAndPlaysAndOwnSharingStops() {
        System.setProperty("taltevex.mic", fixture.wav("mic.wav", 4.0, 261.63).toString())
        val app = fixture.app
        val auth = runBlocking { app.apiClient.login("ann", "secret") }
        runBlocking { app.sessionStore.signIn(fixture.server.url, auth.token, auth.user) }
        val id = song(app)
        val first = model(app, id)
        OpenRecordFirstRef(first, app.scope, app, "Lead")()
        rule.waitUntil(5_000) { first.playbackState.value.time > 1.0 }
        first.togglePlayback()
        rule.waitUntil(5_000) { first.voiceTracks.isNotEmpty() }
        val track = first.voiceTracks.single()
        val key = runBlocking { SongSignatureJob(first.currentSong!!)(this) }!!
        // What the server keeps once Bob shared his singing of these notes and Ann her voice track.
        val voices = java.io.File(fixture.server.dataDir, "voices/s").apply { mkdirs() }
        java.io.File(voices, "bob-voice").writeBytes(app.songRepository.localProjects.readVoiceAudio(id, track.id))
        val notes = kotlinx.serialization.json.Json.encodeToString(first.currentSong!!.notes)
        fun performance(pid: String, voice: String, owner: String, singer: String) = "\"$pid\": {\"id\": \"$pid\", " +
            "\"voiceId\": \"$voice\", \"owner\": \"$owner\", \"name\": \"Sunday\", \"singer\": \"$singer\", \"tempo\": 1.0, " +
            "\"transpose\": 0, \"score\": {\"points\": 700}, \"notes\": $notes, \"tolerance\": 50.0, \"ignoreOctave\": false, " +
            "\"voiceUrl\": \"/voices/s/$voice\", \"sharedAt\": \"2026-12-01T10:00:00Z\", \"project\": \"$key\"}"
        java.io.File(fixture.server.dataDir, "performances.json").writeText(
            "{" + performance("p1", "bob-voice", "bob", "Bob") + ", " + performance("p2", track.id, "ann", "Ann") + "}")
        fixture.server.restart()

        val vm = model(app, id)
        val listing = mutableStateOf(true)
        rule.setContent { TaltevexTheme { if (listing.value) SharedSingingDialog(vm, {}, {}) else StopSharingButton(vm, vm.voiceTracks.single()) } }
        rule.waitUntil(10_000) { rule.onAllNodes(hasText("Bob")).fetchSemanticsNodes().isNotEmpty() }
        rule.onNodeWithText("Bob").performClick()
        rule.waitUntil(10_000) { vm.sharedPlaying?.singer == "Bob" && vm.playing }
        rule.onNodeWithText("My practice").performClick()
        rule.waitUntil(5_000) { vm.sharedPlaying == null && !vm.playing }
        // Ann's own track carries its link; stopping the sharing takes the performance off the server.
        rule.waitUntil(5_000) { vm.voiceTracks.singleOrNull()?.sharing?.id == "p2" }
        listing.value = false
        rule.onNodeWithTag("stop-sharing").performClick()
        rule.onNode(hasText("Stop sharing") and hasClickAction() and hasAnyAncestor(isDialog())).performClick()
        rule.waitUntil(5_000) { vm.voiceTracks.single().sharing?.revoked == true && vm.sharedPerformances.map { it.singer } == listOf("Bob") }
    }

    @Test
    fun aTakeIsRecordedIntoAVoiceTrackRenamedAndDeleted() {
        System.setProperty("taltevex.mic", fixture.wav("mic.wav", 4.0, 261.63).toString())
        val vm = model(fixture.app, song(fixture.app))
        OpenRecordFirstRef(vm, fixture.app.scope, fixture.app, "Lead")()
        rule.waitUntil(5_000) { vm.playbackState.value.time > 1.0 }
        vm.togglePlayback()
        rule.waitUntil(5_000) { vm.voiceTracks.isNotEmpty() }
        assertEquals(listOf("Lead"), vm.voiceTracks.map { it.name })
        assertTrue(vm.videoTakes.singings.isEmpty() && vm.lastTake == null)
        val track = vm.voiceTracks.single()
        assertTrue(fixture.app.songRepository.localProjects.readVoiceAudio(vm.songKey, track.id).size > 1000)
        vm.renameVoiceTrack(track, "Lead voice")
        rule.waitUntil(5_000) { vm.voiceTracks.map { it.name } == listOf("Lead voice") }
        vm.deleteVoiceTrack(vm.voiceTracks.single())
        rule.waitUntil(5_000) { vm.voiceTracks.isEmpty() }
    }
    @Test
    fun aSongWithNoStageAsksForOneAndTheChoiceIsKept() {
        val id = song(fixture.app)
        val vm = model(fixture.app, id)
        rule.setContent { TaltevexTheme { SingScreen(id, {}, {}, vm, fixture.app, StageLayoutStore(fixture.base)) } }
        rule.waitUntil(5_000) { rule.onAllNodes(hasText("Choose your stage")).fetchSemanticsNodes().isNotEmpty() }
        rule.onNodeWithTag("decide-stage").performClick()
        // The song's pitch (its notes C4 to E4, under 84) gives the lounge, kept under its key "jazz"; its backdrop shows behind the stage.
        rule.waitUntil(5_000) { rule.onAllNodes(hasText("Choose your stage")).fetchSemanticsNodes().isEmpty() }
        rule.onNode(hasTestTag("stage-jazz") and hasAnyAncestor(hasTestTag("sing-screen"))).assertExists()
        assertEquals("jazz", StageLayoutStore(fixture.base).layout.value.scenes[id])
        // Opened again over the same data folder, the song has its stage and asks no more.
        val again = model(fixture.app, id)
        assertEquals(MusicPlayer.Lounge, again.venue)
        assertTrue(!again.asksScene)
    }

    @Test
    fun editNotesOpensTheSongInTheEditor() {
        val id = song(fixture.app)
        StageLayoutStore(fixture.base).putScene(id, "bar", true)
        val vm = model(fixture.app, id)
        val tabs = editorTabs(GlobalContext.get())
        val opened = mutableStateOf(false)
        rule.setContent {
            TaltevexTheme {
                // The library's Edit as App joins it: EditTrackRef opens the song's editor tab.
                val edit = EditTrackRef(fixture.app, rememberNavController(), tabs)
                val tab = tabs.findTab(id)
                if (!opened.value || tab == null) SingScreen(id, {}, {}, vm, fixture.app, StageLayoutStore(fixture.base)) { edit(it); opened.value = true }
                else CompositionLocalProvider(LocalViewModelStoreOwner provides tab.viewModelStoreOwner) { EditorWindowContent(tab, tabs) }
            }
        }
        rule.onNodeWithTag("edit-notes").performClick()
        rule.waitUntil(15_000) { rule.onAllNodes(hasTestTag("editor-roll")).fetchSemanticsNodes().isNotEmpty() }
        // The editor has the song's notes (C4, D4, E4).
        rule.waitUntil(15_000) { tabs.findTab(id)!!.viewModel.notes.map { it.midi } == listOf(60, 62, 64) }
    }

    @Test
    fun editNotesOnAPublishedSongOffersAnEditableCopy() {
        // Signed in, the song published as a file and opened from it, as the library lists a published song.
        val projects = fixture.app.songRepository.localProjects
        val file = fixture.files / "Blue Sky.${ProjectFileKind.Published.extension}"
        val id = runBlocking {
            fixture.app.restoreSession()
            val auth = fixture.app.apiClient.login("ann", "secret")
            fixture.app.sessionStore.signIn(fixture.server.url, auth.token, auth.user)
            projects.publish(song(fixture.app), file, null, null) { _, _ -> true }
            "local:" + projects.open(file, false, { false }, false).id
        }
        StageLayoutStore(fixture.base).putScene(id, "bar", true)
        val vm = model(fixture.app, id)
        val tabs = editorTabs(GlobalContext.get())
        val opened = mutableStateOf<String?>(null)
        rule.setContent {
            TaltevexTheme {
                val edit = EditTrackRef(fixture.app, rememberNavController(), tabs)
                val tab = opened.value?.let { tabs.tabsView.single() }
                if (tab == null) SingScreen(id, {}, {}, vm, fixture.app, StageLayoutStore(fixture.base)) { edit(it); opened.value = it }
                else CompositionLocalProvider(LocalViewModelStoreOwner provides tab.viewModelStoreOwner) { EditorWindowContent(tab, tabs) }
            }
        }
        rule.onNodeWithTag("edit-notes").performClick()
        rule.waitUntil(10_000) { rule.onAllNodes(hasText("Create draft")).fetchSemanticsNodes().isNotEmpty() }
        rule.onNodeWithText("Create draft").performClick()
        // The editor opens the draft copy with the song's notes, not the published song.
        rule.waitUntil(15_000) { rule.onAllNodes(hasTestTag("editor-roll")).fetchSemanticsNodes().isNotEmpty() }
        val tab = tabs.tabsView.single()
        assertTrue(tab.editorId != id && LocalProjects.isLocal(tab.editorId), tab.editorId)
        rule.waitUntil(15_000) { tab.viewModel.notes.map { it.midi } == listOf(60, 62, 64) }
    }

    @Test
    fun theDividerMovesTheSplitAndItIsKept() {
        val id = song(fixture.app)
        StageLayoutStore(fixture.base).putScene(id, "bar", true)
        val vm = model(fixture.app, id)
        val layouts = StageLayoutStore(fixture.base)
        rule.setContent { TaltevexTheme { SingScreen(id, {}, {}, vm, fixture.app, layouts) } }
        val before = rule.onNodeWithTag("notes-roll").fetchSemanticsNode().boundsInRoot
        // The divider lies just right of the roll; dragged 150 px to the right, the lyrics get narrower.
        rule.onRoot().performTouchInput {
            val start = androidx.compose.ui.geometry.Offset(before.right + 6f, before.center.y)
            swipe(start, start + androidx.compose.ui.geometry.Offset(150f, 0f), 300)
        }
        rule.waitForIdle()
        val after = rule.onNodeWithTag("notes-roll").fetchSemanticsNode().boundsInRoot
        assertEquals(before.width + 150f, after.width, 20f)
        val share = layouts.layout.value.side!!
        // Read again from the data folder, as after a restart.
        assertEquals(share, StageLayoutStore(fixture.base).layout.value.side)
    }

    @Test
    fun fitChangesTheRollsPitchWindow() {
        val id = song(fixture.app)
        StageLayoutStore(fixture.base).putScene(id, "bar", true)
        val vm = model(fixture.app, id)
        rule.setContent { TaltevexTheme { SingScreen(id, {}, {}, vm, fixture.app, StageLayoutStore(fixture.base)) } }
        // The notes (C4 to E4) with three rows either side, then Fit's two.
        assertEquals(PitchRange(57, 67), vm.rollRange)
        val before = rule.onNodeWithTag("notes-roll").captureToImage().toPixelMap()
        rule.onAllNodes(hasContentDescription("Fit all the notes up and down")).onFirst().performClick()
        rule.waitForIdle()
        assertEquals(PitchRange(58, 66), vm.rollRange)
        // The roll draws the new window: its rows, at the left edge, lie elsewhere.
        val after = rule.onNodeWithTag("notes-roll").captureToImage().toPixelMap()
        assertTrue((0 until before.height).any { before[2, it] != after[2, it] })
        // The wheel shifts the rows, as far as the notes stay in sight.
        rule.onNodeWithTag("notes-roll").performMouseInput { moveTo(center); scroll(-1f) }
        assertEquals(PitchRange(59, 67), vm.rollRange)
        rule.onNodeWithTag("notes-roll").performMouseInput { moveTo(center); repeat(10) { scroll(-1f) } }
        assertEquals(PitchRange(62, 70), vm.rollRange)
    }
}
