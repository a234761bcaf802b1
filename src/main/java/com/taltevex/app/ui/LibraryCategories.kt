package com.taltevex.app.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.Checkbox
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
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
import androidx.compose.ui.unit.sp
import com.taltevex.app.ToastMessage
import com.taltevex.app.basePath
import com.taltevex.app.data.ModelCategory
import com.taltevex.app.data.PracticeStore
import com.taltevex.app.data.Warmup
import com.taltevex.app.data.WarmupCatalog
import com.taltevex.app.data.resolveWarmupId
import com.taltevex.app.today
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okio.FileSystem
import org.koin.compose.koinInject
import java.text.DateFormat
import java.util.Date

/** The category chooser's label of each category. */
val ModelCategory.label: String
    get() = when (this) {
        ModelCategory.Studio -> "Studio"
        ModelCategory.WarmUp -> "Warm-ups"
        ModelCategory.Songs -> "Songs"
        ModelCategory.Hits -> "Hits"
    }

/**
 * Makes [warmup] a local project (fetching its notes, audio and pictures from the server the first
 * time) and hands its id to [onLoaded]; a failure is shown as a toast.
 */
suspend fun loadForRequest(model: LibraryViewModel, warmup: Warmup, onLoaded: (String) -> Unit) {
    val app = model.container
    val id = try {
        resolveWarmupId(warmup, app.songRepository.localProjects, app.platform.basePath) { path ->
            withContext(Dispatchers.IO) {
                val file = app.platform.basePath.resolve("warmup-download").resolve(path.substringAfterLast('/'))
                try {
                    app.apiClient.download("/$path", file)
                    FileSystem.SYSTEM.read(file) { readByteArray() }
                } finally {
                    FileSystem.SYSTEM.deleteRecursively(file.parent!!)
                }
            }
        }
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        app.toasts.show(ToastMessage("The warm-up could not be loaded: ${e.message ?: e}"))
        return
    }
    model.refreshLocal()
    onLoaded("local:$id")
}

fun writeLoading(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

@Composable
internal fun CategoryChooser(selected: ModelCategory, onSelect: (ModelCategory) -> Unit) {
    Row(Modifier.fillMaxWidth().padding(horizontal = 16.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        ModelCategory.entries.forEach { category ->
            FilterChip(category == selected, { onSelect(category) }, { Text(category.label) }, Modifier.testTag("category-${category.name}"))
        }
    }
}

/** The built-in warm-ups; choosing one makes it a local project and opens it. */
@Composable
internal fun WarmUpList(model: LibraryViewModel, loading: MutableState<Boolean>, onOpenSong: (String) -> Unit) {
    val colors = LocalTaltevexColors.current
    val scope = rememberCoroutineScope()
    val listState = rememberLazyListState()
    LaunchedEffect(model.category) { WarmUpAction(true, model.category ?: ModelCategory.Songs, listState).invoke(this) }
    LazyColumn(Modifier.fillMaxSize().testTag("warmups"), listState) {
        if (loading.value) item { Row(Modifier.fillMaxWidth().padding(16.dp), horizontalArrangement = Arrangement.Center) { Text("Getting the warm-up ready…", color = colors.textDim) } }
        items(WarmupCatalog.warmups, key = { it.number }) { warmup ->
            Row(
                Modifier.fillMaxWidth().clickable(enabled = !loading.value) {
                    loading.value = true
                    scope.launch {
                        try {
                            loadForRequest(model, warmup, onOpenSong)
                        } finally {
                            writeLoading(loading, false)
                        }
                    }
                }.padding(16.dp, 10.dp).testTag("warmup-${warmup.number}"),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Column(Modifier.weight(1f)) {
                    Text(warmup.name, color = colors.text)
                    Text(warmup.description, color = colors.textDim, fontSize = 13.sp)
                }
                Text("${warmup.seconds / 60}:${(warmup.seconds % 60).toString().padStart(2, '0')}", color = colors.textDim)
            }
        }
    }
}

/** The takes on disk, in the order their folders are listed; a take opens its song, and chosen takes can be removed. */
@Composable
internal fun HitsGrid(model: LibraryViewModel, onOpenSong: (String) -> Unit) {
    val colors = LocalTaltevexColors.current
    var selecting by remember { mutableStateOf(false) }
    var chosen by remember { mutableStateOf(emptySet<String>()) }
    LaunchedEffect(Unit) { model.refreshHits() }
    Column(Modifier.fillMaxSize()) {
        Row(Modifier.fillMaxWidth().padding(16.dp, 8.dp), verticalAlignment = Alignment.CenterVertically) {
            Text("${model.hits.size} ${if (model.hits.size == 1) "take" else "takes"}", Modifier.weight(1f), color = colors.textDim)
            if (selecting) {
                TextButton({ model.removeHits(model.hits.filter { it.folder.toString() in chosen }); selecting = false; chosen = emptySet() }, enabled = chosen.isNotEmpty()) { Text("Remove") }
                TextButton({ selecting = false; chosen = emptySet() }) { Text("Cancel") }
            } else if (model.hits.isNotEmpty()) {
                TextButton({ selecting = true }) { Slot(LibraryScreenLambdas.select) }
            }
        }
        if (model.hits.isEmpty() && !model.hitsPending) {
            Column(Modifier.fillMaxWidth().padding(24.dp), horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.spacedBy(12.dp)) {
                Text("No hits yet. Sing a song and keep the take.", color = colors.textDim)
                Button({ model.selectCategory(ModelCategory.Songs) }) { Slot(LibraryScreenLambdas.chooseSong) }
            }
            return@Column
        }
        LazyVerticalGrid(GridCells.Adaptive(220.dp), Modifier.fillMaxSize().testTag("hits"), contentPadding = androidx.compose.foundation.layout.PaddingValues(16.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
            items(model.hits, key = { it.folder.toString() }) { entry ->
                val folder = entry.folder.toString()
                Row(
                    Modifier.fillMaxWidth().panel(colors, RoundedCornerShape(12.dp)).clickable {
                        if (selecting) chosen = if (folder in chosen) chosen - folder else chosen + folder else onOpenSong(entry.summary.id)
                    }.padding(12.dp).testTag("hit"),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    if (selecting) Checkbox(folder in chosen, { chosen = if (it) chosen + folder else chosen - folder })
                    Column(Modifier.weight(1f)) {
                        Text(entry.summary.title, color = colors.text, maxLines = 1, overflow = TextOverflow.Ellipsis)
                        Text(entry.singing.name, color = colors.textDim, fontSize = 13.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
                        val size = model.hitSizes[entry.folder]?.let { " · ${(it + 1023) / 1024} KB" }.orEmpty()
                        Text(DateFormat.getDateInstance(DateFormat.MEDIUM).format(Date(entry.singing.createdAt)) + size, color = colors.textDim, fontSize = 12.sp)
                    }
                }
            }
            if (model.hitsPending) {
                item {
                    LaunchedEffect(model.hits.size) { model.loadMoreHits() }
                    LibraryScreenLambdas.songBox(this, currentComposer, 0)
                }
            }
        }
    }
}

/** The Studio: the projects of this computer, each opened in the editor, and the ways to add one. */
@Composable
internal fun StudioPanel(model: LibraryViewModel, onAdd: () -> Unit) {
    val colors = LocalTaltevexColors.current
    LaunchedEffect(Unit) { model.showTab(ShareFilter.Local) }
    Column(Modifier.fillMaxSize()) {
        Row(Modifier.fillMaxWidth().padding(16.dp, 8.dp), verticalAlignment = Alignment.CenterVertically) {
            Text("Write the notes and lyrics of your own songs.", Modifier.weight(1f), color = colors.textDim)
            Button(onAdd, Modifier.testTag("open-studio")) { Slot(LibraryScreenLambdas.openStudio) }
        }
        LazyColumn(Modifier.fillMaxSize().testTag("studio")) {
            items(model.songs.filter { model.canEditSong(it) }, key = { it.id }) { song ->
                Row(Modifier.fillMaxWidth().clickable { model.container.onOpenProject(song.id) }.padding(16.dp, 10.dp)) {
                    Text(song.title, Modifier.weight(1f), color = colors.text, maxLines = 1, overflow = TextOverflow.Ellipsis)
                    if (song.artist.isNotEmpty()) Text(song.artist, color = colors.textDim, maxLines = 1)
                }
            }
        }
    }
}

/** Today's practice and, until put away, the three start steps; above the library's own songs. */
@Composable
internal fun PracticeCards(model: LibraryViewModel, onStartWarmUp: () -> Unit) {
    val store: PracticeStore = koinInject()
    val practice by store.state.collectAsState()
    val day = remember { mutableStateOf(today()) }
    LaunchedEffect(Unit) { PeriodicRefreshLoop(day).invoke(this) }
    Column(Modifier.fillMaxWidth().padding(16.dp, 8.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        TodayCard(practice, day.value)
        if (!practice.startHidden) {
            val steps = listOf(
                StartStep("Warm up your voice", "A short guided warm-up gets your voice ready.",
                    practice.takes.any { it.warmUp }, "Warm up", onStartWarmUp),
                StartStep("Sing a song", "Pick a song from your library and sing along.",
                    practice.takes.any { !it.warmUp }, ModelCategory.Songs.label) { model.selectCategory(ModelCategory.Songs) },
                StartStep("Keep your first hit", "Record a take and keep it: it shows under Hits.",
                    model.hits.isNotEmpty(), ModelCategory.Hits.label) { model.selectCategory(ModelCategory.Hits) },
            )
            StartHereCard(steps, HideStartReference(store))
        }
    }
}
