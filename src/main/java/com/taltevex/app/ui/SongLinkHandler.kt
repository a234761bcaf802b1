package com.taltevex.app.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.taltevex.app.AppContainer
import com.taltevex.app.ui.sing.PlaybackState

/** Opens the project files handed over by the operating system: the guest experience's name for [OpenProjectFiles]. */
@Composable
fun SongLinkHandler(app: AppContainer, opened: (String, Boolean) -> Unit) = OpenProjectFiles(app, opened)

/** The playback position under the name the guest hand-over reads. */
val PlaybackState.position: Double get() = time

/** The song and position a guest had open when they signed in, or null once it is handed on. */
@Suppress("UNCHECKED_CAST")
internal fun readPairState(state: MutableState<Pair<String, Double>>): Pair<String, Double>? =
    (state as MutableState<Pair<String, Double>?>).value

@Suppress("UNCHECKED_CAST")
internal fun clearPairState(state: MutableState<Pair<String, Double>>, value: Pair<String, Double>?) {
    (state as MutableState<Pair<String, Double>?>).value = value
}
