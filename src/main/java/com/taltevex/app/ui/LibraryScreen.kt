package com.taltevex.app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.taltevex.app.ToastMessage
import com.taltevex.app.data.LocalProjects
import com.taltevex.app.data.ModelCategory
import com.taltevex.app.data.PracticeStore
import com.taltevex.app.data.ProjectFileKind
import com.taltevex.app.data.recentAccuracies
import com.taltevex.app.data.StageLayoutStore
import com.taltevex.app.model.SongSummary
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import okio.Path
import org.koin.compose.koinInject
import org.koin.compose.viewmodel.koinViewModel

/**
 * The song library: local projects and the server's lists, their per-song menu (sing, edit, share,
 * publish, export, report, rename, remove), adding songs and the account menu.
 */
@Composable
fun LibraryScreen(
    onOpenSong: (String) -> Unit,
    onRequestAccount: () -> Unit,
    viewModel: LibraryViewModel = koinViewModel(),
    // The song menu's Edit and an editable copy open here (by default as Edit in new window does);
    // the row itself and Sing open onOpenSong.
    onEditSong: (String) -> Unit = { viewModel.container.onOpenProject(it) },
) {
    val app = viewModel.container
    val colors = LocalTaltevexColors.current
    val scope = rememberCoroutineScope()
    val session by app.sessionStore.state.collectAsState()
    val listState = rememberLazyListState()
    val removing = remember { mutableStateOf<SongSummary?>(null) }
    val renaming = remember { mutableStateOf<SongSummary?>(null) }
    val publishing = remember { mutableStateOf<SongSummary?>(null) }
    var sharing by remember { mutableStateOf<SongSummary?>(null) }
    var reporting by remember { mutableStateOf<SongSummary?>(null) }
    var exporting by remember { mutableStateOf<SongSummary?>(null) }
    var reportsOpen by remember { mutableStateOf(false) }
    var addOpen by remember { mutableStateOf(false) }
    var blankOpen by remember { mutableStateOf(false) }
    var splitFile by remember { mutableStateOf<Path?>(null) }
    LaunchedEffect(listState, viewModel) { ScrollEndWatcher(listState, viewModel).invoke(this) }
    // Back to the top whenever the tab or the order changes.
    val shownFilter = remember { mutableStateOf(viewModel.currentProject) }
    val shownSort = remember { mutableStateOf(viewModel.selectedItem) }
    val shownCategory = remember { mutableStateOf(viewModel.category ?: ModelCategory.Songs) }
    LaunchedEffect(viewModel.currentProject, viewModel.selectedItem) {
        StateSyncAction(viewModel, viewModel.category ?: ModelCategory.Songs, listState, shownFilter, shownSort, shownCategory).invoke(this)
    }
    val onFail = cannotOpen(app)
    val editSong = rememberSongEdit(viewModel, onEditSong, onFail)
    // The category last chosen comes back; the first start opens the warm-ups.
    val layouts: StageLayoutStore = koinInject()
    LaunchedEffect(viewModel) {
        if (viewModel.category == null) {
            layouts.layout.value.renderMode?.let { name -> ModelCategory.entries.firstOrNull { it.name == name } }?.let(viewModel::selectCategory)
        }
        WarmUpLauncher(true, viewModel, viewModel.category, layouts).invoke(this)
    }
    LaunchedEffect(viewModel.category) { viewModel.category?.let(layouts::setRenderMode) }
    val warmingUp = remember { mutableStateOf(false) }
    val startWarmUp = { warmingUp.value = true; scope.launch(block = SearchLoadAction(viewModel, onOpenSong, warmingUp)); Unit }

    Column(Modifier.fillMaxSize().background(colors.background).testTag("library")) {
        Row(Modifier.fillMaxWidth().padding(16.dp, 12.dp), verticalAlignment = Alignment.CenterVertically) {
            BoxWithConstraints(Modifier.weight(1f)) { LibraryScreenLambdas.divider(this, currentComposer, 0) }
            if (session.signedIn) TextButton({ reportsOpen = true }) { Slot(LibraryScreenLambdas.myReports) }
            AccountMenu(app, onRequestAccount)
        }
        CategoryChooser(viewModel.category ?: ModelCategory.Songs, viewModel::selectCategory)
        when (viewModel.category ?: ModelCategory.Songs) {
            ModelCategory.WarmUp -> WarmUpList(viewModel, warmingUp, onOpenSong)
            ModelCategory.Hits -> HitsGrid(viewModel, onOpenSong)
            ModelCategory.Studio -> StudioPanel(viewModel) { addOpen = true }
            ModelCategory.Songs -> Column {
        Row(Modifier.fillMaxWidth().padding(horizontal = 16.dp), horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
            ShareFilter.entries.forEach { filter ->
                FilterChip(viewModel.currentProject == filter, { viewModel.showTab(filter) }, { Text(filter.label) })
            }
            Spacer(Modifier.weight(1f))
            SortChooser(viewModel.selectedItem) { viewModel.selectedItem = it }
            Button({ addOpen = true }, Modifier.testTag("add-song")) { Slot(LibraryScreenLambdas.addSong) }
        }
        val needsAccount = viewModel.currentProject != ShareFilter.Local && !session.signedIn
        if (needsAccount) {
            Row(Modifier.padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
                Text("Sign in to see these songs.", Modifier.weight(1f), color = colors.textDim)
                Button(onRequestAccount) { Slot(LibraryScreenLambdas.signIn) }
            }
        } else viewModel.error?.let { message ->
            Row(Modifier.padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
                Text(message, Modifier.weight(1f), color = colors.error)
                TextButton(RefreshLocalRef(viewModel).takeIf { viewModel.currentProject == ShareFilter.Local } ?: { viewModel.refresh() }) {
                    Slot(LibraryScreenLambdas.retry)
                }
            }
        }
        LazyColumn(Modifier.fillMaxSize().testTag("songs"), listState) {
            if (viewModel.currentProject == ShareFilter.Local) item(key = "practice") { PracticeCards(viewModel, startWarmUp) }
            items(sortSongs(viewModel.songs, viewModel.selectedItem), key = { it.id }) { song ->
                SongRow(song, viewModel, scope, onOpenSong, onEditSong, onFail, removing, renaming, publishing,
                    onShare = { sharing = song }, onReport = { reporting = song }, onExport = { exporting = song },
                    onEdit = { editSong(song) })
            }
        }
            }
        }
    }

    removing.value?.let { song ->
        AlertDialog(
            onDismissRequest = { removing.value = null },
            confirmButton = { Button({ removing.value = null; viewModel.remove(song) }) { Text("Remove") } },
            dismissButton = { TextButton({ removing.value = null }) { Slot(LibraryScreenLambdas.cancelDelete) } },
            title = { Text("Remove “${song.title}”?") },
            text = { Text("It is removed from this computer.") },
        )
    }
    renaming.value?.let { song ->
        var title by remember(song) { mutableStateOf(song.title) }
        AlertDialog(
            onDismissRequest = { renaming.value = null },
            confirmButton = { Button({ renaming.value = null; viewModel.rename(song, title) }) { Slot(LibraryScreenLambdas.save) } },
            dismissButton = { TextButton({ renaming.value = null }) { Slot(LibraryScreenLambdas.cancelRename) } },
            title = { Slot(LibraryScreenLambdas.renameHit) },
            text = { OutlinedTextField(title, { title = it }, Modifier.testTag("rename-field"), singleLine = true) },
        )
    }
    publishing.value?.let { song ->
        ProjectPublishDialog(app, song.id, song.title, { publishing.value = null })
    }
    sharing?.let { song -> ShareDialog(song.id, song.title, { sharing = null }, app) }
    reporting?.let { song -> HubReportDialog(song.id, { reporting = null }, app) }
    exporting?.let { song -> ExportDialog(song.id, song.title, { exporting = null }, app) }
    if (reportsOpen) HubReportsDialog({ reportsOpen = false }, app)
    if (addOpen) {
        AddSongDialog(
            onClose = { addOpen = false },
            onAudio = { pick(app, scope, "Choose an audio file", LocalProjects.supportedExtensions(), viewModel::importAudio) },
            onUltraStar = { pick(app, scope, "Choose an UltraStar file", listOf(".txt"), viewModel::importUltraStar) },
            onBlank = { blankOpen = true },
            onSplit = { pick(app, scope, "Choose an audio file", LocalProjects.supportedExtensions()) { splitFile = it } },
        )
    }
    splitFile?.let { file ->
        SplitterDialog(
            "Separate the voice", file.name, "The voice and the accompaniment become two tracks of a new project.",
            app.pluginRepository, app.songRepository.isProActive(),
            onDownload = { scope.launch(block = SaveItemAction(app, it)) },
            onStop = { scope.launch(block = DeleteItemAction(app, it)) },
            onSeparate = { app.separation.startSeparation(file, it); splitFile = null },
            onDismiss = { splitFile = null },
        )
    }
    PluginsScreenHost(app)
    if (blankOpen) BlankProjectDialog({ blankOpen = false }) { title, artist -> viewModel.createBlank(title, artist) }
}

/**
 * The song menu's Edit, which sing mode's Edit notes takes too: a published song offers an editable
 * copy ([createEditableCopy]); any other goes through [EditCoroutine] to [LibraryViewModel.openProject],
 * which refuses a locked one. [onEditSong] opens the song, or its copy, in the editor.
 */
@Composable
internal fun rememberSongEdit(model: LibraryViewModel, onEditSong: (String) -> Unit, onFail: (String) -> Unit): (SongSummary) -> Unit {
    val scope = rememberCoroutineScope()
    var copying by remember { mutableStateOf<SongSummary?>(null) }
    copying?.let { song ->
        EditableCopyDialog(song.title, {
            copying = null
            createEditableCopy(model.container, song.id, song.title, onEditSong)
        }, { copying = null })
    }
    return { song ->
        val published = song.localLocation?.let { it.isFile && it.path.endsWith(".${ProjectFileKind.Published.extension}") } == true
        if (published) copying = song else scope.launch { EditCoroutine(model, song, onEditSong, onFail).invoke(this) }
    }
}

/** What the song menu's actions and Edit notes do with a song they can't open. */
internal fun cannotOpen(app: com.taltevex.app.AppContainer): (String) -> Unit = { app.toasts.show(ToastMessage("This song can't be opened here.")) }

private fun pick(app: com.taltevex.app.AppContainer, scope: CoroutineScope, title: String, extensions: List<String>, then: (Path) -> Unit) {
    scope.launch { app.platform.resolvePathSuspend(title, extensions)?.let(then) }
}

@Composable
private fun SongRow(
    song: SongSummary,
    model: LibraryViewModel,
    scope: CoroutineScope,
    onOpenSong: (String) -> Unit,
    onEditSong: (String) -> Unit,
    onFail: (String) -> Unit,
    removing: MutableState<SongSummary?>,
    renaming: MutableState<SongSummary?>,
    publishing: MutableState<SongSummary?>,
    onShare: () -> Unit,
    onReport: () -> Unit,
    onExport: () -> Unit,
    onEdit: () -> Unit,
) {
    val colors = LocalTaltevexColors.current
    val local = model.canEditSong(song)
    var menuOpen by remember { mutableStateOf(false) }
    fun item(action: () -> Unit): () -> Unit = { menuOpen = false; action() }
    Row(
        Modifier.fillMaxWidth().clickable(onClick = SongClickAction(song, onOpenSong)).padding(16.dp, 8.dp).testTag("song-row"),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Column(Modifier.weight(1f)) {
            Text(song.title, color = colors.text, maxLines = 1, overflow = TextOverflow.Ellipsis)
            if (song.artist.isNotEmpty()) Text(song.artist, color = colors.textDim, maxLines = 1)
        }
        // How the last scored takes of this song went, once there are two.
        val practice by koinInject<PracticeStore>().state.collectAsState()
        AccuracyTrend(recentAccuracies(practice, song.id), colors, Modifier.width(220.dp))
        Box {
            IconButton({ menuOpen = true }, Modifier.testTag("song-menu")) { Icon(Icons.Filled.MoreVert, "Song menu", tint = colors.textDim) }
            DropdownMenu(menuOpen, { menuOpen = false }) {
                if (!song.empty) {
                    DropdownMenuItem({ Slot(LibraryScreenLambdas.sing) }, item(SingSongAction(scope, model, song, onOpenSong, onFail)),
                        leadingIcon = { Slot(LibraryScreenLambdas.singIcon) })
                }
                if (local) {
                    DropdownMenuItem({ Text("Edit") }, item(onEdit),
                        leadingIcon = { Slot(LibraryScreenLambdas.menuItemIcon) })
                    DropdownMenuItem({ Slot(LibraryScreenLambdas.editInNewWindow) }, item(SaveSongAction(scope, model, song, model.container.onOpenProject, onFail)),
                        leadingIcon = { Slot(LibraryScreenLambdas.editInNewWindowIcon) })
                    DropdownMenuItem({ Slot(LibraryScreenLambdas.publish) }, item(SongUpdateAction(song, publishing)),
                        leadingIcon = { Slot(LibraryScreenLambdas.publishIcon) })
                    DropdownMenuItem({ Text("Export…") }, item(onExport))
                    val location = song.localLocation
                    val reveal = model.container.platform.getLabel()
                    if (location != null && reveal != null) {
                        DropdownMenuItem({ Text(reveal) }, item { scope.launch { PublishLambdaOne(model.container, location).invoke(this) } })
                    }
                    DropdownMenuItem({ Text("Rename…") }, item(UpdateSongAction(song, renaming)))
                } else if (model.isMine(song)) {
                    DropdownMenuItem({ Slot(LibraryScreenLambdas.shareToSing) }, item(onShare),
                        leadingIcon = { Slot(LibraryScreenLambdas.shareToSingIcon) })
                } else if (song.hubPublished) {
                    DropdownMenuItem({ Slot(LibraryScreenLambdas.reportRightsIssue) }, item(onReport),
                        leadingIcon = { Slot(LibraryScreenLambdas.reportRightsIcon) })
                    DropdownMenuItem({ Text(if (song.hubSaved) "Remove from saved" else "Save") }, item(HandleSongAction(model, song)))
                }
                if (model.isMine(song)) DropdownMenuItem({ Text("Remove…") }, item(SelectSongAction(song, removing)))
            }
        }
    }
}

@Composable
private fun SortChooser(order: SortOrder, onChange: (SortOrder) -> Unit) {
    var open by remember { mutableStateOf(false) }
    Box {
        TextButton({ open = true }) { Text(order.label) }
        DropdownMenu(open, { open = false }) {
            SortOrder.entries.forEach { DropdownMenuItem({ Text(it.label) }, { open = false; onChange(it) }) }
        }
    }
}

/** The "Add a song" sheet: from an audio file, from an UltraStar file, or a blank project. */
@Composable
private fun AddSongDialog(onClose: () -> Unit, onAudio: () -> Unit, onUltraStar: () -> Unit, onBlank: () -> Unit, onSplit: () -> Unit) {
    AlertDialog(
        onDismissRequest = onClose,
        confirmButton = {},
        dismissButton = { TextButton(onClose) { Slot(LibraryScreenLambdas.cancelAdd) } },
        title = { Slot(LibraryScreenLambdas.addASong) },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                Row(verticalAlignment = Alignment.CenterVertically) { Slot(LibraryScreenLambdas.allWays) }
                Button({ onClose(); onAudio() }, Modifier.fillMaxWidth()) { Text("Audio file…") }
                Button({ onClose(); onSplit() }, Modifier.fillMaxWidth()) { Text("Audio file, voice separated…") }
                Button({ onClose(); onUltraStar() }, Modifier.fillMaxWidth()) { Text("UltraStar file…") }
                Button({ onClose(); onBlank() }, Modifier.fillMaxWidth()) { Slot(LibraryScreenLambdas.blankProject) }
            }
        },
    )
}

@Composable
private fun BlankProjectDialog(onClose: () -> Unit, onCreate: (String, String) -> Unit) {
    var title by remember { mutableStateOf("") }
    var artist by remember { mutableStateOf("") }
    AlertDialog(
        onDismissRequest = onClose,
        confirmButton = { Button({ onClose(); onCreate(title, artist) }, enabled = title.isNotBlank()) { Slot(LibraryScreenLambdas.create) } },
        dismissButton = { TextButton(onClose) { Slot(LibraryScreenLambdas.cancelCreate) } },
        title = { Slot(LibraryScreenLambdas.blankProject) },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                OutlinedTextField(title, { title = it }, label = { Slot(LibraryScreenLambdas.title) }, singleLine = true)
                OutlinedTextField(artist, { artist = it }, label = { Slot(LibraryScreenLambdas.artist) }, singleLine = true)
            }
        },
    )
}
