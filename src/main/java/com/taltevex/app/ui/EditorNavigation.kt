package com.taltevex.app.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.key
import androidx.compose.runtime.remember
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Window
import androidx.compose.ui.window.rememberWindowState
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.compose.composable
import androidx.navigation.toRoute
import com.taltevex.app.AppContainer
import com.taltevex.app.AppServices
import com.taltevex.app.WindowFocus
import com.taltevex.app.ui.edit.EditorTabs
import com.taltevex.app.ui.edit.EditorViewModel
import com.taltevex.app.ui.edit.EditorWindowContent
import com.taltevex.app.ui.edit.EditorWindows
import com.taltevex.app.ui.edit.LocalTabsState
import org.koin.core.Koin
import org.koin.core.parameter.parametersOf

/** The editor tabs, their view models made by Koin's editor factory with the song key. */
fun editorTabs(koin: Koin): EditorTabs = EditorTabs { id -> koin.get<EditorViewModel> { parametersOf(id) } }

/** The Java-setter form of [EditorTabs.onOpenFile] its callers use. */
fun EditorTabs.setOnOpenFile(action: (String) -> Unit) {
    onOpenFile = action
}

fun EditorTabs.setOnTabClosed(action: () -> Unit) {
    onTabClosed = action
}

/** Opens [id] in the main window's editor, by its song key (an editable copy is handed over by its folder key). */
internal fun edit(container: AppServices, controller: NavHostController, editor: EditorWindows, id: String) =
    editor.openTab(songKey(id))

/** A local project's song key `local:<key>`, from its folder key or from the song key itself. */
private fun songKey(id: String) = "local:" + id.removePrefix("local:")

/** Closes the main window's editor, asking first when it has unsaved edits. */
internal fun closeTrack(editor: EditorWindows, controller: NavHostController) {
    val tab = editor.tabsView.firstOrNull { !it.isDetached }
    if (tab != null) editor.closeOrConfirm(tab) else controller.popBackStack()
}

/**
 * Joins the tabs to the main window: an attached tab shows at its EditRoute and closing or
 * detaching it goes back to the library; the container's "open project" (the library's Edit in
 * new window, project files) opens a tab in a window of its own.
 */
@Composable
internal fun EditorNavigation(container: AppContainer, controller: NavHostController, tabs: EditorTabs) {
    // Set while composing, before the library captures it for its "Edit in new window". Its callers
    // hand it a local project's folder key (project files, publish, separation) or its song key
    // `local:<key>` (the library): the editor goes by the song key.
    remember(tabs) { container.onOpenProject = { id -> tabs.openTab(songKey(id), background = true) } }
    DisposableEffect(tabs, controller) {
        tabs.onOpenFile = { id ->
            controller.navigate(EditRoute(id)) {
                popUpTo<LibraryRoute>()
                launchSingleTop = true
            }
        }
        tabs.onTabClosed = { controller.popBackStack<LibraryRoute>(inclusive = false) }
        PlayerCallbackClearer(tabs)
    }
}

internal fun NavGraphBuilder.editRoute(tabs: EditorTabs, controller: NavHostController) {
    composable<EditRoute> { entry ->
        val route = entry.toRoute<EditRoute>()
        val tab = tabs.findTab(route.songId)
        if (tab == null || tab.isDetached) {
            LaunchedEffect(route) { controller.popBackStack<LibraryRoute>(inclusive = false) }
            return@composable
        }
        CompositionLocalProvider(LocalViewModelStoreOwner provides tab.viewModelStoreOwner) {
            EditorWindowContent(tab, tabs, CloseTrackRef(tabs, controller))
        }
    }
}

/** One window per detached editor tab; closing it asks first when it has unsaved edits. */
@Composable
fun DetachedEditors(tabs: EditorTabs) {
    for (tab in tabs.tabsView) {
        if (!tab.isDetached) continue
        key(tab.editorId) {
            Window(
                onCloseRequest = { tabs.closeOrConfirm(tab) },
                state = rememberWindowState(size = DpSize(1100.dp, 700.dp)),
                title = tab.windowTitle,
            ) {
                DisposableEffect(tab, window) {
                    tab.onClose = { WindowFocus.bringToFront(window) }
                    onDispose { tab.onClose = {} }
                }
                CompositionLocalProvider(LocalViewModelStoreOwner provides tab.viewModelStoreOwner, LocalTabsState provides tabs) {
                    TaltevexTheme { EditorWindowContent(tab, tabs) }
                }
            }
        }
    }
}

/** The editor's name for the export formats. */
typealias SongExport = ExportFormat
