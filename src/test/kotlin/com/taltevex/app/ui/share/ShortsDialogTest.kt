package com.taltevex.app.ui.share

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import com.taltevex.app.DesktopPlatform
import com.taltevex.app.Platform
import com.taltevex.app.ToastMessage
import com.taltevex.app.audio.ActionQueue
import com.taltevex.app.data.DeviceChoiceStore
import com.taltevex.app.data.StageLayoutStore
import com.taltevex.app.model.Note
import com.taltevex.app.music.Phrase
import com.taltevex.app.music.PitchPoint
import com.taltevex.app.music.buildPhrases
import com.taltevex.app.ui.DarkScheme
import com.taltevex.app.ui.TaltevexTheme
import okio.Path
import okio.Path.Companion.toOkioPath
import okio.FileSystem
import org.junit.After
import org.junit.Rule
import org.junit.Test
import java.nio.file.Files
import java.util.concurrent.CopyOnWriteArrayList
import javax.imageio.ImageIO
import kotlin.test.assertEquals
import kotlin.test.assertTrue

class ShortsDialogTest {
    @get:Rule
    val rule = createComposeRule()

    private val dir = Files.createTempDirectory("taltevex-shorts").toOkioPath()

    /** The video frames encoded, once a test gives the platform an encoder that keeps them. */
    private var frames: MutableList<IntArray>? = null

    /**
     * The desktop platform, with its save dialogs answering a file in the temp folder. Its video
     * encoder, when a test asks for one, keeps the first frame and refuses it, so the export ends.
     */
    private val platform = object : Platform by DesktopPlatform(dir) {
        override fun buildPath(title: String, suggestedName: String): Path = dir / suggestedName
        override fun openVideoEncoder(path: Path, width: Int, height: Int, frameRate: Int, bitRate: Int, useHardware: Boolean) =
            frames?.let { kept ->
                object : Checker {
                    override fun acceptsFloats(display: FloatArray) = true
                    override fun acceptsInts(values: IntArray, length: Int): Boolean {
                        kept += values.copyOf()
                        return false
                    }
                    override fun acceptsFlag(flag: Boolean) = flag
                }
            }
    }

    private val notes = listOf(
        Note(2.0, 0.8, 64, "Blue "), Note(3.0, 0.8, 67, "sky "), Note(4.0, 1.2, 60, "high"),
    )

    /** A take on a three-note song, as the sing screen's share source hands it to the dialog. */
    private val session = object : ShareSession {
        val toasts = CopyOnWriteArrayList<String>()
        override val playlist: Platform = platform
        override val audioEngine = ActionQueue()
        override val duration = 8.0
        override val extraTracks = emptyList<Pair<String, String>>()
        override val tracks: List<Phrase> = buildPhrases(notes, null)
        override val name = "Blue Sky"
        override val dataStore = DeviceChoiceStore(dir)
        override val offset = 0.0
        override fun getMetadataFor(id: String?) = listOf("voice" to "My take", "backing" to "Backing")
        override fun getIdsFor(id: String?) = setOf("voice", "backing")
        override fun createSegment(segmentId: String?, start: Double, end: Double) = SongShareData(
            name, "Nova", notes, tracks, notes.flatMap { note -> (0..8).map { PitchPoint(note.start + it * 0.1, note.midi.toDouble(), true) } },
            listOf(0.9, 0.95, 0.85), start, end,
        )
        override suspend fun loadArtwork(): Pair<ImageBitmap?, Path?> = null to null
        override fun createItem(items: Collection<String>, info: ImageBitmap?, path: Path?) =
            ShareItem(emptyList(), 0f, info, path, 0.0, null)
        override fun addListener(listener: ToastMessage) { toasts += listener.message }
    }

    @After
    fun removeFiles() = FileSystem.SYSTEM.deleteRecursively(dir)

    private fun waitFor(text: String) =
        rule.waitUntil(20_000) { rule.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty() }

    /**
     * The dialog saves a cover drawn by the share-card renderer, its video export ends in the
     * program's own message on a machine without the video encoder, and the choices are kept for
     * the song when it closes.
     */
    @Test
    fun shortsDialogSavesACoverAndKeepsItsChoices() {
        val store = StageLayoutStore(dir)
        // The sing screen shows the dialog until it asks to close.
        var open by mutableStateOf(true)
        rule.setContent {
            TaltevexTheme { if (open) ShortsDialog(session, "voice", ShareFormat.Shorts, "blue-sky", store) { open = false } }
        }
        waitFor("Shorts video")
        rule.onNodeWithText("Best moment").performScrollTo().performClick()
        rule.onNodeWithText("Save cover").performScrollTo().performClick()
        waitFor("Cover saved: Blue Sky.png")
        val cover = ImageIO.read((dir / "Blue Sky.png").toFile())
        assertEquals(1080 to 1920, cover.width to cover.height)
        val hit = DarkScheme.noteHit.toArgb()
        assertTrue((0 until cover.height step 2).sumOf { y -> (0 until cover.width step 2).count { x -> cover.getRGB(x, y) == hit } } > 100)

        rule.onNodeWithText("Export video").performClick()
        rule.waitUntil(20_000) { session.toasts.isNotEmpty() }
        assertEquals(listOf("Video export is not available on this device yet."), session.toasts)

        rule.onNodeWithText("Cancel").performClick()
        rule.waitForIdle()
        assertTrue(!open)
        assertEquals(CoverKind.BestMoment, store.layout.value.videoExport["blue-sky"]?.options?.cover)
    }

    /**
     * With "This frame" as the cover and the cover as the first frame, the video begins on the
     * cover that the dialog saves at the paused preview, not on the start of the clip.
     */
    @Test
    fun theVideoBeginsOnTheCoverOfThePausedPreview() {
        val kept = CopyOnWriteArrayList<IntArray>().also { frames = it }
        rule.setContent { TaltevexTheme { ShortsDialog(session, "voice", ShareFormat.Shorts, "blue-sky", StageLayoutStore(dir)) {} } }
        waitFor("Shorts video")
        rule.onNodeWithText("This frame").performScrollTo().performClick()
        // The last switch is "Cover as the first frame".
        rule.onAllNodes(isToggleable()).onLast().performScrollTo().performClick()
        // The preview plays for a second and a half of real time, over a frame or two of the test's clock.
        rule.mainClock.autoAdvance = false
        rule.onNodeWithText("Play").performClick()
        Thread.sleep(1_500)
        rule.mainClock.advanceTimeBy(48)
        rule.onNodeWithText("Pause").performClick()
        rule.mainClock.autoAdvance = true
        rule.onNodeWithText("Save cover").performScrollTo().performClick()
        waitFor("Cover saved: Blue Sky.png")
        rule.onNodeWithText("Export video").performClick()
        rule.waitUntil(20_000) { kept.isNotEmpty() }
        val cover = ImageIO.read((dir / "Blue Sky.png").toFile())
        assertTrue(kept[0].contentEquals(cover.getRGB(0, 0, cover.width, cover.height, null, 0, cover.width)))
    }
}
