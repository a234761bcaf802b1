package com.taltevex.app.ui

import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.hasSetTextAction
import com.taltevex.app.SyncLoopLambda
import com.taltevex.app.data.DownloadState
import com.taltevex.app.data.LocalStore
import com.taltevex.app.data.ModelTask
import com.taltevex.app.model.HubState
import androidx.compose.runtime.mutableStateOf
import kotlinx.coroutines.runBlocking
import okio.FileSystem
import org.junit.After
import org.junit.Rule
import org.junit.Test
import kotlin.test.assertEquals
import kotlin.test.assertTrue

class LibraryJobsTest {
    @get:Rule
    val rule = createComposeRule()
    private val fixture = LibraryFixture()
    private val app get() = fixture.app

    @After
    fun close() {
        ProOfferState.clear()
        fixture.close()
    }

    private fun show(model: LibraryViewModel = LibraryViewModel(app)): LibraryViewModel {
        model.selectCategory(com.taltevex.app.data.ModelCategory.Songs)
        rule.setContent { TaltevexTheme { LibraryScreen({}, {}, model) } }
        return model
    }

    private fun waitFor(text: String) = rule.waitUntil(10_000) { rule.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty() }

    private fun add(way: String, file: okio.Path) {
        fixture.picks.addLast(file)
        rule.onNodeWithTag("add-song").performClick()
        waitFor(way)
        rule.onNodeWithText(way).performClick()
    }

    private fun menu(title: String, item: String) {
        rule.onNode(hasTestTag("song-menu") and hasAnyAncestorRow(title), useUnmergedTree = true).performClick()
        waitFor(item)
        rule.onNodeWithText(item).performClick()
    }

    private fun hasAnyAncestorRow(title: String) =
        androidx.compose.ui.test.hasAnyAncestor(hasTestTag("song-row") and androidx.compose.ui.test.hasAnyDescendant(hasText(title)))

    @Test
    fun songsAreAddedRenamedAndRemoved() {
        show()
        add("Audio file…", fixture.write("Artist - First Light.mp3", "not really audio"))
        waitFor("First Light")
        fixture.write("blue.mp3", "backing")
        add("UltraStar file…", fixture.write("blue.txt", ULTRASTAR))
        waitFor("Blue Sky")

        menu("First Light", "Rename…")
        rule.onNodeWithTag("rename-field").performTextReplacement("Dawn")
        rule.onNodeWithText("Save").performClick()
        waitFor("Dawn")

        menu("Dawn", "Remove…")
        rule.onNodeWithText("Remove").performClick()
        rule.waitUntil(10_000) { rule.onAllNodes(hasText("Dawn")).fetchSemanticsNodes().isEmpty() }
        rule.onNodeWithText("Blue Sky").assertExists()
    }

    @Test
    fun accountMenuEntriesOpenWhatTheyName() {
        show()
        for ((entry, shown) in listOf(
            "Microphone & audio" to "Audio devices", "Your vocal range" to "Not measured yet. The range test in the sing screen measures it.",
            "Plugins" to "Plugins", "Contact support" to "Save diagnostic logs", "About" to "Check for updates",
        )) {
            rule.onNodeWithTag("account-menu").performClick()
            rule.onNodeWithText(entry).performClick()
            waitFor(shown)
            rule.onAllNodes(hasText("Close")).onFirst().performClick()
            rule.waitForIdle()
        }
        rule.onNodeWithTag("sign-in").assertExists()
    }

    @Test
    fun signsInAgainstTheServerAndOut() = runBlocking {
        fixture.setPlan("ann", """{"tier":"pro","pro":true}""")
        val signIn = SignInViewModel(app)
        fun signInAs(name: String, password: String = "secret") {
            signIn.username = name
            signIn.password = password
            signIn.signIn()
            rule.waitUntil(10_000) { !signIn.isSubmitting }
        }
        signInAs("ann")
        assertEquals("ann", app.sessionStore.state.value.user?.username)
        // The plan is read at sign-in and kept in the store.
        assertTrue(LocalStore(fixture.base).getSetting("plan")!!.contains("\"pro\""))
        val base = fixture.base
        val files = listOf(base / "pending" / "pending-a", base / "media" / "s" / "cover", base / "transfer" / "t")
        files.forEach { FileSystem.SYSTEM.createDirectories(it.parent!!); FileSystem.SYSTEM.write(it) { writeUtf8("x") } }
        // The same account keeps its files; another account's sign-in wipes them.
        signInAs("ann")
        assertTrue(files.all { FileSystem.SYSTEM.exists(it) })
        signInAs("bob")
        assertEquals("bob", app.sessionStore.state.value.user?.username)
        assertTrue(files.none { FileSystem.SYSTEM.exists(it) })
        SyncLoopLambda(app).invoke(this)
        assertTrue(!app.sessionStore.state.value.signedIn)
        signInAs("ann", "wrong")
        assertEquals("Incorrect username, email or password", signIn.error)
        assertTrue(!app.sessionStore.state.value.signedIn)
    }

    private fun signInAs(name: String) = runBlocking {
        val auth = app.apiClient.login(name, "secret")
        app.sessionStore.signIn(fixture.server.url, auth.token, auth.user)
    }

    /** A local UltraStar project published as a file; that also sends its notes to the server. */
    private fun publishedSong(): Pair<LibraryViewModel, String> {
        fixture.write("blue.mp3", "backing")
        val model = show()
        add("UltraStar file…", fixture.write("blue.txt", ULTRASTAR))
        waitFor("Blue Sky")
        menu("Blue Sky", "Publish…")
        waitFor("Tracks to include")
        rule.onAllNodes(hasText("Publish")).onLast().performClick()
        rule.waitUntil(10_000) { FileSystem.SYSTEM.list(fixture.files).any { it.name.endsWith(".taltevex") } }
        // Publishing also sends the notes to the server, once the file is written.
        rule.waitUntil(10_000) { runBlocking { app.apiClient.fetchSongs(0, 10, "", "mine") }.songs.isNotEmpty() }
        model.showTab(ShareFilter.Published)
        rule.waitUntil(10_000) { model.songs.any { it.title == "Blue Sky" } }
        return model to model.songs.first { it.title == "Blue Sky" }.id
    }

    @Test
    fun projectIsPublishedAsAFileAndExported() {
        signInAs("ann")
        val (model, _) = publishedSong()
        model.showTab(ShareFilter.Local)
        waitFor("Blue Sky")
        menu("Blue Sky", "Export…")
        rule.onNodeWithText("UltraStar song folder").performClick()
        rule.onAllNodes(hasText("Export…")).onLast().performClick()
        rule.waitUntil(10_000) {
            FileSystem.SYSTEM.listRecursively(fixture.files).any { it.name.endsWith(".txt") && it.parent != fixture.files }
        }
    }

    @Test
    fun songIsSharedPublishedToTheHubReportedAndListed() = runBlocking {
        signInAs("ann")
        val (_, id) = publishedSong()
        app.apiClient.login("bob", "secret")
        fixture.setPlan("ann", """{"tier":"pro","pro":true}""")
        menu("Blue Sky", "Share to sing…")
        waitFor("Username")
        // The field shows once the Pro plan set above has reached the dialog.
        rule.waitUntil(10_000) { rule.onAllNodes(hasSetTextAction()).fetchSemanticsNodes().isNotEmpty() }
        rule.onNode(hasSetTextAction()).performTextInput("bob")
        rule.onNodeWithText("Share").performClick()
        waitFor("@bob")
        rule.onNodeWithText("Done").performClick()

        val state = mutableStateOf<HubState?>(null)
        HubPublisher(app, id, app.apiClient.getHubState(id), {}, mutableStateOf("original"), mutableStateOf("I wrote it."),
            mutableStateOf(true), state, mutableStateOf(null), mutableStateOf(true)).invoke(this)
        assertEquals(true, state.value?.published)

        val done = mutableStateOf(false)
        val error = mutableStateOf<String?>(null)
        ReportUploader(app, id, mutableStateOf("This melody is copied from my own song."), mutableStateOf("a@b.c"),
            mutableStateOf("Released in 2020."), done, error, mutableStateOf(true)).invoke(this)
        assertEquals(null, error.value)
        rule.onNodeWithText("My reports").performClick()
        waitFor("Blue Sky \u00b7 open")
    }

    /** A local song's menu shows its project folder in the file manager. */
    @Test
    fun aLocalSongIsShownInTheFileManager() {
        show()
        add("Audio file…", fixture.write("Artist - First Light.mp3", "not really audio"))
        waitFor("First Light")
        menu("First Light", "Show in file manager")
        val id = app.songRepository.localProjects.listProjects().single().id
        rule.waitUntil(5_000) { fixture.shown.isNotEmpty() }
        assertEquals(listOf(app.songRepository.localProjects.projectDir(id)), fixture.shown)
    }

    @Test
    fun modelDownloadsFromTheServer() {
        val models = fixture.server.dataDir.resolve("files/models").apply { mkdirs() }
        models.resolve("tiny.onnx").writeText("stand-in model")
        models.resolve("plugins.json").writeText("""[{"id":"tiny","kind":"notes","runner":"game","title":"Tiny notes","detail":"A test model","file":"tiny.onnx","bytes":14,"sha256":"","licence":"MIT"}]""")
        signInAs("ann")
        rule.setContent { TaltevexTheme { PluginsScreen(app, ModelTask.Notes) {} } }
        waitFor("Tiny notes")
        rule.onNode(hasText("Download") and androidx.compose.ui.test.hasAnyAncestor(hasTestTag("plugin-tiny"))).performClick()
        rule.waitUntil(10_000) { app.pluginRepository.downloadStates.value["tiny"] == DownloadState.Ready }
    }

    @Test
    fun sharingIsAProFeatureThatStaysLocked() {
        signInAs("ann")
        rule.setContent { TaltevexTheme { ShareDialog("any", "Blue Sky", {}, app); ProOfferHost(app) } }
        val offer = hasText("Sharing a song to sing comes with", substring = true)
        rule.waitUntil(10_000) { rule.onAllNodes(offer).fetchSemanticsNodes().isNotEmpty() }
        rule.onNode(offer).performClick()
        rule.waitUntil(10_000) { ProOfferState.selected == ProFeature.Share }
        assertTrue(rule.onAllNodes(hasText("Username")).fetchSemanticsNodes().isEmpty())
    }
}
