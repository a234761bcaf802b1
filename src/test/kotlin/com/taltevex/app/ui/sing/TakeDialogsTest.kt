package com.taltevex.app.ui.sing

import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.lifecycle.ViewModelStore
import com.taltevex.app.audio.playedSpans
import com.taltevex.app.data.DeviceChoiceStore
import com.taltevex.app.data.StageLayoutStore
import com.taltevex.app.music.parseSong
import com.taltevex.app.ui.LibraryFixture
import com.taltevex.app.ui.TaltevexTheme
import kotlinx.coroutines.runBlocking
import okio.FileSystem
import org.junit.After
import org.junit.Rule
import org.junit.Test
import kotlin.math.PI
import kotlin.math.cos
import kotlin.test.assertEquals
import kotlin.test.assertTrue

/** The record dialog and a hit's audio dialog on the sing screen, with the stand-in's virtual microphone singing C4. */
class TakeDialogsTest {
    @get:Rule
    val rule = createComposeRule()
    private val fixture = LibraryFixture()
    private val models = ViewModelStore()

    @After
    fun close() {
        rule.runOnIdle { models.clear() }
        System.clearProperty("taltevex.mic")
        fixture.close()
    }

    /** "Blue Sky" over 8 s of an A4 backing, open on the sing screen. */
    private fun screen(): SingViewModel {
        System.setProperty("taltevex.mic", fixture.wav("mic.wav", 8.0, 261.63).toString())
        val text = fixture.write("blue.txt", "#TITLE:Blue Sky\n#ARTIST:Nova\n#MP3:blue.wav\n#BPM:60\n#GAP:0\n" +
            ": 0 4 0 Blue\n: 4 4 2  sky\n- 10\n: 12 4 4 high\nE\n")
        val app = fixture.app
        val key = app.songRepository.localProjects.importProject(text, parseSong(FileSystem.SYSTEM.read(text) { readUtf8() }), fixture.wav("blue.wav", 8.0, 440.0)).first.id.let { "local:$it" }
        val layouts = StageLayoutStore(fixture.base)
        val vm = SingViewModel(app, DeviceChoiceStore(fixture.base), layouts, key).also { models.put(key, it) }
        rule.waitUntil(15_000) { vm.isLoaded }
        // The song gets its stage, so the stage chooser does not ask.
        vm.decideScene()
        rule.setContent { TaltevexTheme { SingScreen(key, {}, {}, vm, app, layouts) } }
        return vm
    }

    @Test
    fun recordOpensTheDialogCancelStartsNothingAndFromHereRecordsFromThePlayhead() {
        val vm = screen()
        rule.onNodeWithTag("record").performClick()
        // The microphone's level names the sung note; without a camera there are no Voice/Video tiles.
        rule.waitUntil(10_000) { rule.onAllNodes(hasText("C4") and hasAnyAncestor(hasTestTag("record-level"))).fetchSemanticsNodes().isNotEmpty() }
        assertTrue(rule.onAllNodes(hasTestTag("record-video")).fetchSemanticsNodes().isEmpty())
        rule.onNodeWithTag("record-cancel").performClick()
        rule.waitForIdle()
        assertTrue(rule.onAllNodes(hasTestTag("record-dialog")).fetchSemanticsNodes().isEmpty())
        assertTrue(!vm.recording && !vm.playing)

        rule.runOnIdle { vm.seek(3.0) }
        rule.onNodeWithTag("record").performClick()
        rule.onNodeWithTag("record-from-here").performClick()
        rule.onNodeWithTag("record-start").performClick()
        rule.waitUntil(10_000) { vm.recording && vm.playbackState.value.time > 4.0 }
        rule.onNodeWithTag("stop-record").performClick()
        rule.waitUntil(10_000) { vm.lastTake != null }
        // The take's voice lies on the song from the playhead on.
        val clip = runBlocking { vm.share.voiceOf(vm.lastTake!!.take) }
        assertEquals(3.0, playedSpans(clip).first().start, 0.1)
        // Sing again records the next take at once; Stop ends it and its dialog shows.
        rule.onNodeWithText("Sing again").performClick()
        rule.waitUntil(10_000) { vm.recording && vm.playbackState.value.time > 5.0 }
        rule.onNodeWithTag("stop-record").performClick()
        rule.waitUntil(10_000) { vm.lastTake?.take?.name == "Take 2" }
        rule.onNodeWithTag("take-result").assertExists()
        assertTrue(!vm.recording && vm.playbackState.value.time < 6.0)
    }

    @Test
    fun aHitBeingHeardPausesWhenTheRecordDialogOpens() {
        val vm = screen()
        rule.runOnIdle { vm.startRecord() }
        rule.waitUntil(15_000) { vm.playbackState.value.time > 1.0 }
        rule.runOnIdle { vm.togglePlayback() }
        rule.waitUntil(15_000) { vm.lastTake != null }
        rule.runOnIdle { vm.listen(vm.lastTake!!.take); vm.dismissTakeResult() }
        assertTrue(vm.playing)
        rule.onNodeWithTag("record").performClick()
        rule.waitUntil(5_000) { !vm.playing }
        assertTrue(vm.isRecordArmed && !vm.recording)
    }

    @Test
    fun aHitsAudioMixesTheVoiceWithTheBackingPreviewsAndWritesAWav() {
        val vm = screen()
        rule.runOnIdle { vm.startRecord() }
        rule.waitUntil(15_000) { vm.playbackState.value.time > 1.5 }
        rule.runOnIdle { vm.togglePlayback() }
        rule.waitUntil(15_000) { vm.lastTake != null }
        rule.runOnIdle { vm.dismissTakeResult() }

        rule.onNodeWithTag("hits").performClick()
        rule.onNodeWithTag("hit-menu").performClick()
        rule.onNodeWithTag("hit-audio").performClick()
        rule.waitUntil(5_000) { rule.onAllNodes(hasText("Export this hit")).fetchSemanticsNodes().isNotEmpty() }
        rule.onNode(hasContentDescription("Play preview")).performClick()
        rule.waitUntil(20_000) { rule.onAllNodes(hasContentDescription("Pause preview")).fetchSemanticsNodes().isNotEmpty() }
        rule.onNodeWithText("Export").performClick()
        rule.waitUntil(20_000) { fixture.app.toasts.state.value?.message == "Saved Take 1.wav" }

        // 44.1 kHz 16-bit stereo: while the take was sung, the voice's C4 and the backing's A4; later the A4 alone.
        val bytes = FileSystem.SYSTEM.read(fixture.files / "Take 1.wav") { readByteArray() }
        val left = FloatArray((bytes.size - 44) / 4) { i -> ((bytes[44 + i * 4].toInt() and 0xff) or (bytes[45 + i * 4].toInt() shl 8)) / 32768f }
        fun level(hz: Double, from: Double) = power(left, (from * 44100).toInt(), 22050, hz)
        assertTrue(level(261.63, 0.3) > 0.01 && level(440.0, 0.3) > 0.01, "${level(261.63, 0.3)} ${level(440.0, 0.3)}")
        assertTrue(level(261.63, 4.0) < level(440.0, 4.0) / 100, "${level(261.63, 4.0)} ${level(440.0, 4.0)}")
    }

    /** The mean power of [hz] in [count] samples from [start] (Goertzel). */
    private fun power(samples: FloatArray, start: Int, count: Int, hz: Double): Double {
        val coeff = 2 * cos(2 * PI * hz / 44100)
        var s1 = 0.0
        var s2 = 0.0
        for (i in start until start + count) {
            val s = samples[i] + coeff * s1 - s2
            s2 = s1
            s1 = s
        }
        return (s1 * s1 + s2 * s2 - coeff * s1 * s2) / count / count
    }
}
