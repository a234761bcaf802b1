package com.taltevex.app.ui.sing

import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.lifecycle.ViewModelStore
import com.taltevex.app.data.DeviceChoiceStore
import com.taltevex.app.data.StageLayoutStore
import com.taltevex.app.music.parseSong
import com.taltevex.app.ui.DarkScheme
import com.taltevex.app.ui.LibraryFixture
import com.taltevex.app.ui.TaltevexTheme
import okio.FileSystem
import org.junit.After
import org.junit.Rule
import org.junit.Test
import javax.imageio.ImageIO
import kotlin.test.assertEquals
import kotlin.test.assertTrue

/** A hit shared as a video from the sing screen's hits list, on the native stand-in's virtual microphone. */
class ShareTakeTest {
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


    /**
     * A take sung on C4 opens the Shorts dialog from the hits list; the cover it saves is drawn by
     * the share-card renderer with the take's hit notes, and the video export ends in the program's
     * own message here.
     */
    @Test
    fun aTakeFromTheHitsListSavesAShortsCover() {
        System.setProperty("taltevex.mic", fixture.wav("mic.wav", 4.0, 261.63).toString())
        val text = fixture.write("blue.txt", "#TITLE:Blue Sky\n#ARTIST:Nova\n#MP3:blue.wav\n#BPM:60\n#GAP:0\n" +
            ": 0 4 0 Blue\n: 4 4 2  sky\n- 10\n: 12 4 4 high\nE\n")
        val app = fixture.app
        val key = app.songRepository.localProjects.importProject(text, parseSong(FileSystem.SYSTEM.read(text) { readUtf8() }), fixture.wav("blue.wav", 8.0, 0.0)).first.id.let { "local:$it" }
        val layouts = StageLayoutStore(fixture.base)
        val vm = SingViewModel(app, DeviceChoiceStore(fixture.base), layouts, key).also { models.put(key, it) }
        rule.waitUntil(15_000) { vm.isLoaded }
        vm.startRecord()
        rule.waitUntil(15_000) { vm.playbackState.value.time > 1.2 }
        vm.togglePlayback()
        rule.waitUntil(15_000) { vm.lastTake != null }
        vm.dismissTakeResult()

        rule.setContent { TaltevexTheme { SingScreen(key, {}, {}, vm, app, layouts) } }
        // A song with no stage asks for one first.
        rule.onNodeWithTag("decide-stage").performClick()
        rule.onNodeWithTag("hits").performClick()
        rule.onNodeWithTag("hit-menu").performClick()
        rule.onNodeWithTag("share-Shorts").performClick()
        rule.waitUntil(20_000) { rule.onAllNodes(hasText("Shorts video")).fetchSemanticsNodes().isNotEmpty() }
        val take = vm.share.request!!
        assertEquals(vm.videoTakes.singings.single().id, take.voiceId)
        assertTrue(vm.getScorerCache().getValue(take.voiceId).noteResult(0)!! > 0.5, "the take's first note is not met")

        rule.onNodeWithText("Best moment").performScrollTo().performClick()
        rule.onNodeWithText("Save cover").performScrollTo().performClick()
        rule.waitUntil(20_000) { rule.onAllNodes(hasText("Cover saved: Blue Sky.png")).fetchSemanticsNodes().isNotEmpty() }
        val cover = ImageIO.read((fixture.files / "Blue Sky.png").toFile())
        assertEquals(1080 to 1920, cover.width to cover.height)
        val hit = DarkScheme.noteHit.toArgb()
        // The take met its first note: the renderer marks it hit.
        assertTrue((0 until cover.height).sumOf { y -> (0 until cover.width).count { x -> cover.getRGB(x, y) == hit } } > 100, "no hit note on the cover")

        rule.onNodeWithText("Export video").performClick()
        rule.waitUntil(20_000) { app.toasts.state.value?.message == "Video export is not available on this device yet." }
    }
}
