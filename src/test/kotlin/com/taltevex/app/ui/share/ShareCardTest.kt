package com.taltevex.app.ui.share

import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.createFontFamilyResolver
import com.taltevex.app.DesktopPlatform
import com.taltevex.app.model.Note
import com.taltevex.app.music.PitchPoint
import com.taltevex.app.music.buildPhrases
import com.taltevex.app.ui.DarkScheme
import kotlinx.coroutines.runBlocking
import okio.FileSystem
import okio.Path.Companion.toOkioPath
import java.nio.file.Files
import javax.imageio.ImageIO
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertTrue

class ShareCardTest {
    /**
     * A Shorts cover of a take at 2.3 s: the first note was hit, the second missed, the third is
     * being sung and the fourth is still to come. Each bar is drawn in its own colour, in time
     * order from left to right and higher notes higher up.
     */
    @Test
    fun coverFrameDrawsTheTakesNotesInTheirColours() = runBlocking {
        val notes = listOf(
            Note(1.3, 0.45, 67, "Sing "),
            Note(1.8, 0.3, 60, "it "),
            Note(2.15, 0.5, 64, "with "),
            Note(2.9, 0.6, 62, "me"),
        )
        // The take: 0.9 on the first note, 0.2 on the second, the third not yet scored.
        val trail = (0 until 40).map { PitchPoint(1.3 + it * 0.025, 67.0, true) }
        val song = SongShareData(
            "Test Song", "Test Artist", notes, buildPhrases(notes, null), trail,
            listOf(0.9, 0.2, 0.0, 0.0), 0.0, 10.0,
        )
        val dir = Files.createTempDirectory("taltevex-share")
        val output = dir.resolve("cover.png").toOkioPath()
        val written = saveFrame(
            DesktopPlatform(dir.toOkioPath()), song, ShortsTarget(ShortsOptions(), 2.3),
            ShareItem(emptyList(), 0f, null, null, 0.0, null), createFontFamilyResolver(), FontFamily.Default,
            output, ShareFormat.Shorts,
        )
        assertTrue(written)
        val image = ImageIO.read(output.toFile())
        FileSystem.SYSTEM.deleteRecursively(dir.toOkioPath())
        assertEquals(1080, image.width)
        assertEquals(1920, image.height)

        // Centre of the pixels of each colour.
        fun centre(argb: Int): Pair<Double, Double> {
            var count = 0
            var sumX = 0.0
            var sumY = 0.0
            for (y in 0 until image.height) for (x in 0 until image.width) {
                if (image.getRGB(x, y) == argb) { count++; sumX += x; sumY += y }
            }
            assertTrue(count > 200, "only $count pixels of ${Integer.toHexString(argb)}")
            return sumX / count to sumY / count
        }
        val hit = centre(DarkScheme.noteHit.toArgb())
        val miss = centre(DarkScheme.noteMiss.toArgb())
        val active = centre(DarkScheme.noteActive.toArgb())
        val upcoming = centre(DarkScheme.noteUpcoming.toArgb())
        assertTrue(hit.first < miss.first && miss.first < active.first && active.first < upcoming.first)
        // 67 above 64 above 62 above 60.
        assertTrue(hit.second < active.second && active.second < upcoming.second && upcoming.second < miss.second)
        // The chart lies in the upper half of the portrait card.
        assertTrue(hit.second < 960 && miss.second < 960)
    }
}
