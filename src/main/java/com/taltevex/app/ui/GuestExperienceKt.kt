/*
 * Shows the signed-out app as a library, a sing screen for one chosen song, or settings, with a
 * sign-in overlay and toasts on top. Guest view models live in their own ViewModelStores, which
 * are cleared when they leave composition or once the account session turns signed in. When
 * sign-in happens, one effect finishes any open recording and captures the song id and playback
 * position once. It then maps guest song ids to account ids through findMatchingSongs and hands
 * the mapped id and position to onSignedIn. A failure shows a retry button that reruns that
 * effect, or a choice to continue with no song.
 */
package com.taltevex.app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.ViewModelStore
import com.taltevex.app.AppContainer
import com.taltevex.app.data.DeviceChoiceStore
import com.taltevex.app.data.StageLayoutStore
import com.taltevex.app.findMatchingSongs
import com.taltevex.app.ui.components.PrimaryButton
import com.taltevex.app.ui.components.SecondaryButton
import com.taltevex.app.ui.sing.SingScreen
import com.taltevex.app.ui.sing.SingViewModel
import kotlinx.coroutines.delay
import org.koin.compose.koinInject
import kotlin.coroutines.cancellation.CancellationException

@Composable
fun GuestExperience(app: AppContainer, account: AppContainer, onSignedIn: (String?, Double) -> Unit) {
    // Holds the id of the song opened in SingScreen; null shows the library, and each change
    // builds a new sing store and model.
    var searchPaused by remember { mutableStateOf<String?>(null) }
    var loginDismissed by remember { mutableStateOf(false) }
    var isSubmitting by remember { mutableStateOf(false) }
    var saveError by remember { mutableStateOf<String?>(null) }
    // Bumped only by the retry button; because it is a key of the sign-in effect, each bump reruns
    // the merge.
    var singRetryKey by remember { mutableIntStateOf(0) }
    // Stays non-null after its first capture, so a retry does not finish the recording or clear
    // the stores a second time.
    var singPaused by remember { mutableStateOf<Pair<String?, Double>?>(null) }
    // Guest song ids mapped to the ids they get in the signed-in account
    val mergedSongIds = remember { mutableMapOf<String, String>() }
    val deviceChoices: DeviceChoiceStore = koinInject()
    val guestStageLayouts = remember(app) {
        StageLayoutStore(app.storage.root)
    }
    // Own stores so the guest view models are cleared when the guest experience goes away
    val guestLibraryStore = remember { ViewModelStore() }
    val guestLibraryModel = remember(app) {
        LibraryViewModel(app).also { guestLibraryStore.put("guest-library", it) }
    }
    // A new store per song; the DisposableEffect keyed on this store disposes the old one and
    // clears it when the key changes.
    val guestSingStore = remember(searchPaused) { ViewModelStore() }
    val guestSingModel = remember(searchPaused) {
        searchPaused?.let {
            SingViewModel(app, deviceChoices, guestStageLayouts, it).also { model ->
                guestSingStore.put("guest-sing", model)
            }
        }
    }
    DisposableEffect(guestLibraryStore) {
        onDispose { guestLibraryStore.clear() }
    }
    DisposableEffect(guestSingStore) {
        onDispose { guestSingStore.clear() }
    }
    // Lets the callbacks installed once per app reach the current sing model rather than the one
    // that existed when they were set.
    val latestSingModel by rememberUpdatedState(guestSingModel)
    DisposableEffect(app) {
        // Playback is stopped before the sign-in overlay or settings screen is shown.
        app.onSignInRequested = {
            latestSingModel?.stopPlayback()
            loginDismissed = true
        }
        app.onSettingsRequested = {
            latestSingModel?.stopPlayback()
            isSubmitting = true
        }
        onDispose {
            app.onSignInRequested = null
            app.onSettingsRequested = null
        }
    }
    // Runs for as long as this composable stays composed with the same app.
    LaunchedEffect(app) {
        account.toastEvents.collect { app.toasts.show(it) }
    }
    val session by account.auth.session.collectAsState()
    // Once the guest signs in, keep the open recording and move the guest data into the account
    LaunchedEffect(session.signedIn, singRetryKey) {
        if (!session.signedIn) return@LaunchedEffect
        try {
            if (singPaused == null) {
                guestSingModel?.finishRecording()
                // The position falls back to 0.0 when no song is open or there is no playback
                // state.
                singPaused = searchPaused to (guestSingModel?.playbackState?.value?.position ?: 0.0)
                // Both stores are cleared only after the model's state has been read.
                guestLibraryStore.clear()
                guestSingStore.clear()
            }
            // Fills mergedSongIds; on a retry, pairs found again overwrite existing entries.
            findMatchingSongs(app, account) { guestId, accountId -> mergedSongIds[guestId] = accountId }
            val (songId, position) = singPaused!!
            // For example, a guest id "g1" matched to "a7" passes "a7", an unmatched id passes
            // through unchanged, and a null id stays null.
            onSignedIn(songId?.let { mergedSongIds[it] ?: it }, position)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            saveError = "Could not finish saving your local song and recording. Try again: " + e.message
        }
    }
    // Opening the song already shown leaves searchPaused unchanged, so remember keeps the same
    // model, and it has to be reloaded by hand.
    SongLinkHandler(app) { songId, _ ->
        latestSingModel?.stopPlayback()
        if (searchPaused == songId) {
            latestSingModel?.reload()
        }
        // A link also closes the settings screen so that the sing screen can appear.
        isSubmitting = false
        searchPaused = songId
    }
    CompositionLocalProvider(LocalSettings provides app) {
        Box(Modifier.fillMaxSize()) {
            // Settings take precedence over both the sing screen and the library.
            if (isSubmitting) {
                SettingsScreen({ isSubmitting = false }, app)
            } else if (searchPaused != null && guestSingModel != null) {
                SingScreen(
                    searchPaused!!,
                    {
                        searchPaused = null
                        guestLibraryModel.refresh()
                    },
                    { app.requestAccount() },
                    viewModel = guestSingModel,
                    app = app,
                    stageLayouts = guestStageLayouts
                )
            } else {
                LibraryScreen({ searchPaused = it }, { app.requestAccount() }, guestLibraryModel)
            }
            // The overlay disappears on its own once the session is signed in, even if it was not
            // closed.
            if (loginDismissed && !session.signedIn) {
                SignInScreen(onClose = { loginDismissed = false })
            }
            val toast by app.toasts.current.collectAsState()
            // Keyed on the toast, so a new toast restarts the 4-second timer and only the captured
            // toast is dismissed.
            LaunchedEffect(toast) {
                val shown = toast ?: return@LaunchedEffect
                delay(4_000)
                app.toasts.dismiss(shown)
            }
            ToastBar(
                toast?.text,
                Modifier
                    .align(Alignment.BottomCenter)
                    .padding(start = 16.dp, end = 16.dp, bottom = 100.dp),
                toast?.actionLabel,
                {
                    // The toast is dismissed before its action runs.
                    toast?.let {
                        app.toasts.dismiss(it)
                        it.action?.invoke()
                    }
                },
                {
                    toast?.let { app.toasts.dismiss(it) }
                }
            )
            // Drawn last so it covers every screen while the merge runs or after it fails.
            if (session.signedIn) {
                Box(
                    Modifier
                        .fillMaxSize()
                        .background(LocalAppColors.current.background),
                    contentAlignment = Alignment.Center
                ) {
                    Column(
                        Modifier.padding(24.dp),
                        verticalArrangement = Arrangement.spacedBy(12.dp),
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        Text(saveError ?: "Finishing your recording…")
                        if (saveError != null) {
                            PrimaryButton(onClick = {
                                saveError = null
                                singRetryKey++
                            }) {
                                Text("Try again")
                            }
                            // Skips the merge result and reports no song with a position of 0.0.
                            SecondaryButton(onClick = { onSignedIn(null, 0.0) }) {
                                Text("Continue without saving")
                            }
                        } else {
                            CircularProgressIndicator()
                        }
                    }
                }
            }
        }
    }
}
