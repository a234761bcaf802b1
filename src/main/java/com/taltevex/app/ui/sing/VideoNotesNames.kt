package com.taltevex.app.ui.sing

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerInputChange
import com.taltevex.app.model.SongTiming
import com.taltevex.app.music.Melody
import com.taltevex.app.music.PitchPoint
import com.taltevex.app.ui.share.TimelineMapper

// The names the video layout's notes band (VideoNotesBand) and its gesture layers (RangeEdgeWatcher,
// DragAndPinchGesture, ScrollSeekGesture) call, under which the view model, the scorer and the band's
// own helpers answer.

/** A press that moved, was lifted, or was held past the long-press timeout. */
internal typealias PressOutcome = DragState

/** The scorer of the song's notes, read by the band for each note's result and the sung trail. */
fun Melody.pitchAt(index: Int): Double? = noteResult(index)

val Melody.recent: List<PitchPoint> get() = pitchTrail()

/** The take being filmed; null without one, when the band follows the beats. */
val SingViewModel.activeTake: String? get() = videoTakes.activeRecordingId

/** The scale of the band's note labels. */
val SingViewModel.noteLabelStyle: Float get() = 1f

/** Whether the sung pitch is judged over the current note: while the microphone is live. */
val SingViewModel.pitchFeedbackEnabled: Boolean get() = isMicLive

/** The pitch of A4 the sung pitch is measured against. */
val SingViewModel.tuning: Double get() = 440.0

val SingViewModel.toleranceCents: Double get() = TakeShare.GUIDE_TOLERANCE

/** Whether the microphone is listening, so that scrubbing pauses the playback. */
val SingViewModel.isPitchDetect: Boolean get() = isMicLive

/** A take is being recorded: the playback must not be paused, which would end it. */
fun SingViewModel.isPauseLocked(): Boolean = recording

fun SingViewModel.hasVocals(): Boolean = recording

val SongTiming.offsetSec: Double get() = gridOffset

val SongTiming.subdivisions: Int get() = beatsPerBar

internal fun rangeDragDirection(vm: SingViewModel, pitches: DoubleArray, x: Float, mapper: TimelineMapper, slop: Float): Int =
    timeToX(vm, pitches, x, mapper, slop)

internal fun currentPitch(pitches: DoubleArray, vm: SingViewModel): Double = pitchOf(pitches, vm)

internal fun applyPitch(vm: SingViewModel, seekCounts: IntArray, sec: Double) = seekFromVideo(vm, seekCounts, sec)

internal fun isOnRangeEdge(state: MutableState<Boolean>): Boolean = state.value

internal fun setOnRangeEdge(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

internal fun maxPitch(state: State<Double>): Double = state.value

fun TimelineMapper.valueByOffset(time: Double, extra: Float): Double = undo(time, extra)

// The scope is the receiver; the parameter is the one the gesture layers pass.
internal suspend fun AwaitPointerEventScope.awaitDragOutcome(
    scope: AwaitPointerEventScope,
    down: PointerInputChange,
    timeoutMillis: Long,
    slop: Float,
): PressOutcome = awaitPressOutcome(down, timeoutMillis, slop)

internal suspend fun AwaitPointerEventScope.followDragPosition(
    scope: AwaitPointerEventScope,
    down: PointerInputChange,
    waitForSlop: Boolean,
    slop: Float,
    onDrag: (Float) -> Unit,
): Boolean = trackDrag(down, waitForSlop, slop, onDrag)
