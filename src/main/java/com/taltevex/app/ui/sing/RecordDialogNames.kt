package com.taltevex.app.ui.sing

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier

// The record dialog's names for the take store, its labels and the screen effects around it.

/** The corners of the live camera preview. */
typealias PreviewCorners = ShapeKind2

/** Video takes can be filmed: the platform gave a camera player and it has a camera. */
val VideoTakes.canFilm: Boolean get() = isAvailable()

/** The camera's width over its height. */
val VideoTakes.aspectRatio: Float get() = playbackRate()

@Composable
fun VideoTakes.LivePreview(corners: PreviewCorners, ready: (Boolean) -> Unit, modifier: Modifier) = Preview(corners, ready, modifier)

internal fun RecordDialogComposables.getRecordButtonLambda(): @Composable () -> Unit = recordButtonLambda

internal fun RecordDialogComposables.getCancelButtonLambda(): @Composable RowScope.() -> Unit = cancelButtonLambda

/** The record dialog is open (DismissSessionSuspend's name for it). */
val SingViewModel.hasVocals: Boolean get() = isRecordArmed

/** Opens or closes the record dialog. */
fun SingViewModel.setRecording(recording: Boolean) = setRecordArmed(recording)

internal fun setEnabled(state: MutableState<Boolean>, enabled: Boolean) {
    state.value = enabled
}
