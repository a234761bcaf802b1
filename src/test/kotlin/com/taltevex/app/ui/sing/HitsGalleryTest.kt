package com.taltevex.app.ui.sing

import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.getBoundsInRoot
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithTag
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.width
import androidx.lifecycle.ViewModelStore
import com.taltevex.app.data.VoicePresenceStore
import com.taltevex.app.data.DeviceChoiceStore
import com.taltevex.app.data.StageLayoutStore
import com.taltevex.app.data.VoicePresence
import com.taltevex.app.music.parseSong
import com.taltevex.app.ui.LibraryFixture
import com.taltevex.app.ui.TaltevexTheme
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import okio.FileSystem
import org.junit.After
import org.junit.Rule
import org.junit.Test
import kotlin.test.assertEquals
import kotlin.test.assertTrue

/** The hits gallery beside the stage and the voice fixes of a hit, on the native stand-in's virtual microphone. */
class HitsGalleryTest {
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

    /** "Blue Sky" (C4, D4, E4) over 8 s of silent backing, as a local project. */
    private fun song(): String {
        val text = fixture.write("blue.txt", "#TITLE:Blue Sky\n#ARTIST:Nova\n#MP3:blue.wav\n#BPM:60\n#GAP:0\n" +
            ": 0 4 0 Blue\n: 4 4 2  sky\n- 10\n: 12 4 4 high\nE\n")
        return fixture.app.songRepository.localProjects
            .importProject(text, parseSong(FileSystem.SYSTEM.read(text) { readUtf8() }), fixture.wav("blue.wav", 8.0, 0.0)).first.id.let { "local:$it" }
    }

    private fun model(key: String, layouts: StageLayoutStore, name: String = key) =
        SingViewModel(fixture.app, DeviceChoiceStore(fixture.base), layouts, key).also {
            models.put(name, it)
            rule.waitUntil(15_000) { it.isLoaded }
            // The song gets its stage, so the stage chooser does not ask.
            if (it.asksScene) it.decideScene()
        }

    /** Sings one take on the virtual microphone and keeps it as a hit. */
    private fun sing(vm: SingViewModel) {
        vm.startRecord()
        rule.waitUntil(15_000) { vm.playbackState.value.time > 0.8 }
        vm.togglePlayback()
        rule.waitUntil(15_000) { vm.lastTake != null }
        vm.dismissTakeResult()
    }

    @Test
    fun theGalleryBesideTheStageRemovesTheSelectedHitsAndKeepsTheRest() {
        System.setProperty("taltevex.mic", fixture.wav("mic.wav", 4.0, 261.63).toString())
        val key = song()
        val layouts = StageLayoutStore(fixture.base)
        val vm = model(key, layouts)
        repeat(3) { sing(vm) }
        rule.setContent { TaltevexTheme { SingScreen(key, {}, {}, vm, fixture.app, layouts) } }
        rule.onNodeWithTag("hits").performClick()
        rule.waitForIdle()
        assertTrue(rule.onNodeWithTag("hits-gallery").getBoundsInRoot().left >= rule.onNodeWithTag("lyrics-column").getBoundsInRoot().right)
        assertEquals(3, rule.onAllNodesWithTag("hit-row").fetchSemanticsNodes().size)

        // The third row's hit is the one left unchecked.
        val rest = vm.videoTakes.singings[2].name
        rule.onNodeWithTag("hits-select").performClick()
        rule.onAllNodesWithTag("hit-check")[0].performClick()
        rule.onAllNodesWithTag("hit-check")[1].performClick()
        rule.waitUntil(5_000) { rule.onAllNodes(hasText("Remove (2)")).fetchSemanticsNodes().isNotEmpty() }
        rule.onNodeWithTag("hits-remove").performClick()
        rule.waitUntil(5_000) { vm.videoTakes.singings.size == 1 }
        assertEquals(listOf(rest), vm.videoTakes.singings.map { it.name })
        rule.waitUntil(15_000) { rule.onAllNodesWithTag("hit-row").fetchSemanticsNodes().size == 1 }
        // Read again from disk, only that hit is left.
        val again = VideoTakes(null, fixture.app.songRepository.videoTakesRoot(), key)
        runBlocking { again.loadSingings(); again.drainQueueFully() }
        assertEquals(listOf(rest), again.singings.map { it.name })
    }

    @Test
    fun theGallerysWidthAndWhetherItIsOpenAreKeptAfterARestart() {
        val key = song()
        val restarted = mutableStateOf(false)
        val first = StageLayoutStore(fixture.base)
        val vm = model(key, first)
        lateinit var second: StageLayoutStore
        lateinit var vm2: SingViewModel
        rule.setContent {
            TaltevexTheme {
                if (!restarted.value) SingScreen(key, {}, {}, vm, fixture.app, first)
                else SingScreen(key, {}, {}, vm2, fixture.app, second)
            }
        }
        rule.onNodeWithTag("hits").performClick()
        val before = rule.onNodeWithTag("hits-gallery").getBoundsInRoot().width
        rule.onNodeWithTag("hits-edge").performTouchInput { down(center); moveBy(Offset(-60f, 0f)); moveBy(Offset(-60f, 0f)); up() }
        rule.waitForIdle()
        val wider = rule.onNodeWithTag("hits-gallery").getBoundsInRoot().width
        assertTrue(wider > before + 50.dp, "$before -> $wider")

        second = StageLayoutStore(fixture.base)
        assertEquals(true, second.layout.value.hitsOpen)
        vm2 = model(key, second, "again")
        rule.runOnIdle { restarted.value = true }
        rule.waitForIdle()
        assertEquals(wider, rule.onNodeWithTag("hits-gallery").getBoundsInRoot().width)
        // The Hits button closes it, and that is kept too.
        rule.onNodeWithTag("hits").performClick()
        rule.waitForIdle()
        assertTrue(rule.onAllNodesWithTag("hits-gallery").fetchSemanticsNodes().isEmpty())
        assertEquals(false, StageLayoutStore(fixture.base).layout.value.hitsOpen)
    }

    @Test
    fun aVoiceFixChangesWhatTheHitPlaysAndIsKept() {
        // Sung a little above the notes, so that the pitch fix has work to do.
        System.setProperty("taltevex.mic", fixture.wav("mic.wav", 4.0, 285.0).toString())
        val key = song()
        val layouts = StageLayoutStore(fixture.base)
        val vm = model(key, layouts)
        sing(vm)
        val take = vm.videoTakes.singings.single()
        val engine = vm.engine!!
        fun heard(): FloatArray {
            vm.seek(0.1)
            return FloatArray(2 * 4000).also { engine.render(it, 4000) }
        }
        rule.setContent { TaltevexTheme { SingScreen(key, {}, {}, vm, fixture.app, layouts) } }
        rule.onNodeWithTag("hits").performClick()
        rule.onNodeWithTag("hit-row").performClick()
        rule.waitUntil(5_000) { vm.singing == take }
        // The engine's clock turns to rendering here; from then on a render starts where the seek put it.
        heard()
        val plain = heard()
        assertTrue(plain.count { kotlin.math.abs(it) > 0.05f } > 1000, "the hit is silent")
        // Heard again as it is, the hit plays the same samples.
        assertTrue(heard().contentEquals(plain), "the hit plays other samples without a fix")

        rule.onNodeWithTag("hit-menu").performClick()
        rule.onNodeWithTag("hit-voice").performClick()
        rule.onNodeWithContentDescription("Pitch Autotune").performClick()
        rule.waitUntil(15_000) { !heard().contentEquals(plain) }

        // The fix is kept: the store read again from disk has it for this hit.
        rule.waitUntil(5_000) { VoicePresenceStore(fixture.base, CoroutineScope(Dispatchers.Default)).presences.value[take.id]?.tune == VoicePresence.TUNE_AUTOTUNE }
    }
}
