package com.taltevex.app.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.navigation.toRoute
import com.taltevex.app.AppContainer
import com.taltevex.app.GuestSession
import com.taltevex.app.data.StageLayoutStore
import com.taltevex.app.ui.sing.SingScreen
import com.taltevex.app.ui.sing.SingViewModel
import com.taltevex.app.ui.edit.LocalTabsState
import org.koin.compose.getKoin
import org.koin.compose.koinInject
import org.koin.compose.viewmodel.koinViewModel
import org.koin.core.parameter.parametersOf

/**
 * The main window's content: restores the session, then shows the library; sign-in, the Pro
 * offer, song separation, toasts and project files handed over by the OS lie above it. A build
 * older than the server still supports shows only the request to update.
 */
@Composable
fun App(container: AppContainer) {
    val loaded = remember { mutableStateOf(false) }
    LaunchedEffect(container) { LoadFlagCoroutine(container, loaded).invoke(this) }
    val session by container.sessionStore.state.collectAsState()
    val layouts: StageLayoutStore = koinInject()
    val voiceId = session.user?.id
    LaunchedEffect(voiceId, loaded.value) { PeriodicFetchLoop(voiceId, container, layouts, loaded).invoke(this) }
    val uriHandler = LocalUriHandler.current
    DisposableEffect(container) {
        container.openUrl = { url -> runCatching { uriHandler.openUri(url) } }
        onDispose { container.openUrl = {} }
    }
    val release by container.updateChecker.releaseFlow.collectAsState()
    if (release != null) {
        Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { AppComposables.updateLambda() }
        return
    }
    if (!loaded.value) {
        Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { CircularProgressIndicator() }
        return
    }
    // Composables outside the NavHost (the sign-in screen) take their view models from here.
    val holder = remember { ViewModelStoreHolder() }
    DisposableEffect(holder) { ViewModelStoreDisposer(holder) }
    var signingIn by remember { mutableStateOf(false) }
    DisposableEffect(container) {
        container.onSignInRequested = { signingIn = true }
        onDispose { container.onSignInRequested = null }
    }
    // Signed out, the program runs as a guest in a container of its own (<data>/guest); once the
    // guest has signed in and their songs are moved over, the open song is handed to the sing route.
    var guest by remember { mutableStateOf(!session.signedIn) }
    LaunchedEffect(session.signedIn) { if (!session.signedIn) guest = true }
    @Suppress("UNCHECKED_CAST")
    val handedOver = remember { mutableStateOf<Pair<String, Double>?>(null) } as MutableState<Pair<String, Double>>
    if (guest) {
        // The editor is an account's: a guest's Studio row, Edit and Edit in new window ask for one.
        val guestApp = remember { AppContainer(GuestSession(container.platform)).apply { onOpenProject = { requestAccount() } } }
        CompositionLocalProvider(LocalViewModelStoreOwner provides holder) {
            GuestExperience(guestApp, container) { songId, position ->
                if (songId != null) clearPairState(handedOver, songId to position)
                guest = false
            }
        }
        return
    }
    val controller = rememberNavController()
    LaunchedEffect(readPairState(handedOver)) { SingNavigator(handedOver, controller).invoke(this) }
    val koin = getKoin()
    val tabs = LocalTabsState.current ?: remember { editorTabs(koin) }
    EditorNavigation(container, controller, tabs)
    Box(Modifier.fillMaxSize()) {
        NavHost(controller, startDestination = LibraryRoute) {
            composable<LibraryRoute> {
                LibraryScreen(
                    onOpenSong = { controller.navigate(SingRoute(it)) },
                    onEditSong = EditTrackRef(container, controller, tabs),
                    onRequestAccount = { container.requestAccount() },
                    viewModel = koinViewModel(),
                )
            }
            composable<SingRoute> { entry ->
                val songId = entry.toRoute<SingRoute>().songId
                val viewModel: SingViewModel = koinViewModel { parametersOf(songId) }
                // Edit notes takes the library's Edit with the library's own view model (its entry lies below this one).
                val library = remember(entry) { runCatching { controller.getBackStackEntry<LibraryRoute>() }.getOrNull() }
                    ?.let { koinViewModel<LibraryViewModel>(viewModelStoreOwner = it) }
                // A guest who signed in comes back at the position they had reached, once the song is loaded.
                LaunchedEffect(viewModel.isLoaded) { SeekToSongCoroutine(viewModel, handedOver, songId).invoke(this) }
                SingScreen(
                    songId,
                    onBack = { controller.popBackStack() },
                    onSignIn = { container.requestAccount() },
                    viewModel = viewModel,
                    app = container,
                    stageLayouts = layouts,
                    library = library,
                    onEditNotes = EditTrackRef(container, controller, tabs),
                )
            }
            editRoute(tabs, controller)
        }
        OpenProjectFiles(container) { id, _ -> container.onOpenProject(id) }
        SongSeparationIndicator(container.separation)
        ProOfferHost(container)
        val toastState = container.toasts.current.collectAsState()
        val toast = toastState.value
        // Keyed on the toast, so each new toast gets its own timer.
        LaunchedEffect(toast) { invokeCoroutine(container, toastState) }
        ToastBar(
            toast?.text,
            Modifier.align(Alignment.BottomCenter).padding(start = 16.dp, end = 16.dp, bottom = 24.dp),
            toast?.actionLabel,
            { toast?.let { container.toasts.dismiss(it); it.action?.invoke() } },
            { toast?.let { container.toasts.dismiss(it) } },
        )
        if (signingIn && !session.signedIn) {
            CompositionLocalProvider(LocalViewModelStoreOwner provides holder) {
                SignInScreen(onClose = { signingIn = false })
            }
        }
    }
}
