package com.taltevex.app.ui

import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.graphics.luminance
import androidx.compose.ui.graphics.toPixelMap
import androidx.compose.ui.test.captureToImage
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.taltevex.app.data.ModelCategory
import com.taltevex.app.data.PracticeStore
import com.taltevex.app.data.StageLayoutStore
import okio.FileSystem
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.koin.core.context.GlobalContext
import java.time.LocalDate
import kotlin.test.assertEquals
import kotlin.test.assertTrue

class LibraryCategoriesTest {
    @get:Rule
    val rule = createComposeRule()
    private val fixture = LibraryFixture()
    private val app get() = fixture.app

    @After
    fun close() = fixture.close()

    private fun waitFor(tag: String) = rule.waitUntil(15_000) { rule.onAllNodes(hasTestTag(tag)).fetchSemanticsNodes().isNotEmpty() }

    @Test
    fun categoriesSwitchWhatTheLibraryShowsAndHitsListTakesOnDisk() {
        // A take of a local project, as the sing screen files it: device-videos/<song>/singings/<take>/.
        val project = app.songRepository.localProjects.importProject(fixture.write("blue.txt", ULTRASTAR),
            com.taltevex.app.music.parseSong(ULTRASTAR), fixture.write("blue.mp3", "backing")).first
        val take = app.songRepository.localProjects.videoTakes / "device-videos" / "local_${project.id}" / "singings" / "t1"
        FileSystem.SYSTEM.createDirectories(take)
        FileSystem.SYSTEM.write(take / "singing.json") { writeUtf8("""{"id":"t1","name":"First try","createdAt":1700000000000}""") }
        FileSystem.SYSTEM.write(take / "voice.bin") { writeUtf8("voice") }

        val model = LibraryViewModel(app)
        rule.setContent { TaltevexTheme { LibraryScreen({}, {}, model) } }
        // The first start opens the warm-ups.
        waitFor("warmups")
        rule.onNodeWithTag("category-Hits").performClick()
        waitFor("hit")
        rule.onNode(hasTestTag("hit") and androidx.compose.ui.test.hasAnyDescendant(hasText("First try")), useUnmergedTree = true).assertExists()
        // Chosen takes are removed from disk.
        rule.onNodeWithText("Select").performClick()
        rule.onNodeWithTag("hit").performClick()
        rule.onNodeWithText("Remove").performClick()
        rule.waitUntil(10_000) { !FileSystem.SYSTEM.exists(take) }
        rule.onNodeWithTag("category-Studio").performClick()
        waitFor("open-studio")
        rule.onNodeWithTag("category-Songs").performClick()
        waitFor("songs")
        rule.waitForIdle()
        // The choice is kept for the next start.
        assertEquals(ModelCategory.Songs.name, GlobalContext.get().get<StageLayoutStore>().layout.value.renderMode)
    }

    @Test
    fun aChosenWarmUpBecomesALocalProjectFetchedFromTheServer() {
        val files = fixture.server.dataDir.resolve("files").path
        val generator = ProcessBuilder("python3", "stubs/warmups/make_warmups.py", files).inheritIO().start()
        assertEquals(0, generator.waitFor())
        var opened: String? = null
        // One view model, as koinViewModel gives the screen: a new one on a recomposition would start
        // with no category and take the warm-ups, and the load begun from them, away.
        val model = LibraryViewModel(app)
        rule.setContent { TaltevexTheme { LibraryScreen({ opened = it }, {}, model) } }
        waitFor("warmup-1")
        rule.onNodeWithTag("warmup-1").performClick()
        rule.waitUntil(30_000) { opened != null || app.toasts.current.value != null }
        assertEquals(null, app.toasts.current.value?.message)
        val project = app.songRepository.localProjects.loadProject(opened!!.removePrefix("local:"))
        assertEquals("Humming", project.title)
        assertEquals("warmup-1:1", project.builtIn)
        assertTrue(project.notes.isNotEmpty() || project.workspaces.any { it.notes.isNotEmpty() })
        assertTrue(FileSystem.SYSTEM.exists(app.songRepository.localProjects.projectDir(project.id) / project.backing))
    }

    /** Signed out, App shows the guest's library; the editor is an account's, so a Studio row asks for one. */
    @Test
    fun aGuestsStudioRowAsksForAnAccount() {
        com.taltevex.app.AppContainer(com.taltevex.app.GuestSession(fixture.platform)).songRepository.localProjects.importProject(
            fixture.write("blue.txt", ULTRASTAR), com.taltevex.app.music.parseSong(ULTRASTAR), fixture.write("blue.mp3", "backing"))
        rule.setContent { TaltevexTheme { App(app) } }
        waitFor("category-Studio")
        rule.onNodeWithTag("category-Studio").performClick()
        rule.waitUntil(15_000) { rule.onAllNodes(hasText("Blue Sky")).fetchSemanticsNodes().isNotEmpty() }
        rule.onNodeWithText("Blue Sky").performClick()
        rule.waitUntil(5_000) { rule.onAllNodes(hasText("Your username")).fetchSemanticsNodes().isNotEmpty() }
    }

    @Test
    fun practiceCardsShowPracticeJsonAndTheStartCardStaysHidden() {
        val today = LocalDate.now()
        val song = "local:" + app.songRepository.localProjects.importProject(fixture.write("blue.txt", ULTRASTAR),
            com.taltevex.app.music.parseSong(ULTRASTAR), fixture.write("blue.mp3", "backing")).first.id
        FileSystem.SYSTEM.write(fixture.base / "practice.json") {
            writeUtf8("""{"takes":[{"day":"${today.minusDays(1)}","at":1,"songId":"$song","title":"A","seconds":30.0,"accuracy":0.6},""" +
                """{"day":"$today","at":2,"songId":"$song","title":"A","seconds":75.0,"accuracy":0.72}]}""")
        }
        val model = LibraryViewModel(app).apply { selectCategory(ModelCategory.Songs) }
        rule.setContent { TaltevexTheme { LibraryScreen({}, {}, model) } }
        waitFor("start-here")
        rule.onNode(hasText("2 days in a row")).assertExists()
        rule.onNode(hasText("1:15 of 5:00 sung today. 3:45 to go.")).assertExists()
        // The song's row shows how its scored takes went.
        rule.onNodeWithContentDescription("Accuracy over your last 2 takes: from 60% to 72%").assertExists()
        rule.onNodeWithContentDescription("Put Start here away").performClick()
        rule.waitUntil(5_000) { rule.onAllNodes(hasTestTag("start-here")).fetchSemanticsNodes().isEmpty() }
        // A new start reads the file again.
        assertTrue(PracticeStore(fixture.base).state.value.startHidden)
    }

    @Test
    fun headerNameAndSongMenuAreDrawnLightOnTheDarkBackground() = kotlinx.coroutines.runBlocking {
        val auth = app.apiClient.login("ann", "secret")
        app.sessionStore.signIn(fixture.server.url, auth.token, auth.user)
        app.songRepository.localProjects.importProject(fixture.write("blue.txt", ULTRASTAR),
            com.taltevex.app.music.parseSong(ULTRASTAR), fixture.write("blue.mp3", "backing"))
        val model = LibraryViewModel(app).apply { selectCategory(ModelCategory.Songs) }
        rule.setContent { TaltevexTheme { LibraryScreen({}, {}, model) } }
        waitFor("song-menu")
        fun brightest(image: androidx.compose.ui.graphics.ImageBitmap): Float {
            val pixels = image.toPixelMap()
            var best = 0f
            for (x in 0 until pixels.width) for (y in 0 until pixels.height) best = maxOf(best, pixels[x, y].luminance())
            return best
        }
        assertTrue(brightest(rule.onNodeWithTag("song-menu").captureToImage()) > 0.25f)
        assertTrue(brightest(rule.onNode(hasText("@ann")).captureToImage()) > 0.25f)
    }
}
