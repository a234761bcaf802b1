/*
 * Turns wheel scrolling into timeline seeks, or into tempo changes while Ctrl or Meta is held,
 * inside one endless pointer loop whose local variables hold all throttle and pause state. Seek
 * targets build up in dragState[0] and reach applyPitch at most about every 40 ms, and a timed
 * wait flushes the last one. During pitch detection without vocals, scrolling pauses playback and
 * 300 ms without scrolling resumes it. gestureFlags[1] stays true while a commit is pending or
 * that pause holds.
 */
package com.taltevex.app.ui.sing

import androidx.compose.runtime.State
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.input.pointer.isCtrlPressed
import androidx.compose.ui.input.pointer.isMetaPressed
import com.taltevex.app.ui.share.TimelineMapper
import com.taltevex.app.ui.share.shiftTimeBack
import kotlin.math.abs
import kotlin.math.exp

/** 滚动改时间位置：跟手 40ms 节流提交，滚动暂停播放后约 300ms 无滚动恢复播放；按住 Ctrl/Meta 滚动改速率。 */
internal class ScrollSeekGesture(
    private val gestureFlags: BooleanArray,
    private val viewModel: SingViewModel,
    private val vm: Array<TimelineMapper?>,
    private val dragState: DoubleArray,
    private val gestureFlagsArr: IntArray,
    private val state: State<Double>,
) : suspend (AwaitPointerEventScope) -> Unit {
    override suspend fun invoke(scope: AwaitPointerEventScope) {
        scroll(scope)
    }

    // AwaitPointerEventScope restricts suspension, so its calls run in a lambda that has it as receiver.
    private val scroll: suspend AwaitPointerEventScope.() -> Unit = { followScroll(this) }

    /**
     * The loop has no exit path, so it ends only when its coroutine is cancelled.
     */
    private suspend fun AwaitPointerEventScope.followScroll(scope: AwaitPointerEventScope) {
        val pauseTimeout = 300L
        val smoothInterval = 40L
        var lastSmoothMs = 0L
        var lastMoveMs = 0L
        var placeholderActive = false
        var pausedByScroll = false
        var baseTime = 0.0

        while (true) {
            // A 40 ms wait flushes a pending seek and a 300 ms wait ends a scroll pause; with
            // neither pending, the wait has no limit.
            val timeout = when {
                placeholderActive -> smoothInterval
                pausedByScroll -> pauseTimeout
                else -> null
            }
            val event = if (timeout != null) {
                withTimeoutOrNull(timeout) { awaitPointerEvent() }
            } else {
                awaitPointerEvent()
            }

            if (event == null) {
                if (placeholderActive) {
                    // 节流到期：提交最后的位置
                    placeholderActive = false
                    applyPitch(viewModel, gestureFlagsArr, baseTime)
                    gestureFlags[1] = pausedByScroll
                } else {
                    // 超时：恢复播放
                    pausedByScroll = false
                    gestureFlags[1] = false
                    viewModel.playIfPaused()
                }
                continue
            }

            if (event.type != PointerEventType.Scroll) {
                // 非滚动事件：距上次滚动已超时则恢复播放
                if (pausedByScroll && !placeholderActive) {
                    // An event with no changes gives 0 here, which makes the gap negative, so that
                    // event never resumes playback.
                    val uptime = event.changes.firstOrNull()?.uptimeMillis ?: 0L
                    if (uptime - lastMoveMs >= pauseTimeout) {
                        pausedByScroll = false
                        gestureFlags[1] = false
                        viewModel.playIfPaused()
                    }
                }
                continue
            }

            val changes = event.changes
            val dragAmount = changes.map { it.scrollDelta }.fold(Offset.Zero) { acc, d -> acc + d }

            if (event.keyboardModifiers.isCtrlPressed || event.keyboardModifiers.isMetaPressed) {
                // Ctrl/Meta + 滚动：纵向滚动改速率
                changes.forEach { it.consume() }
                val originalTempo = viewModel.tempoRate
                // Equal opposite steps cancel out: y = 1 multiplies the tempo by about 0.905, and
                // y = -1 multiplies it by about 1.105.
                val factor = exp(-dragAmount.y * 0.1f)
                viewModel.changeTempo(originalTempo * factor)
                continue
            }

            // 普通滚动：改时间位置
            val mapper = vm[0] ?: continue
            // The larger axis wins, so deltas (3, -5) give dx = -5, and a tie uses x.
            val dx = if (abs(dragAmount.x) >= abs(dragAmount.y)) dragAmount.x else dragAmount.y
            if (dx == 0f) continue
            changes.forEach { it.consume() }

            // 记录本次滚动时间
            lastMoveMs = changes.first().uptimeMillis
            if (viewModel.isPitchDetect && !viewModel.hasVocals()) {
                // Only playback that this scrolling paused is resumed after the timeout.
                pausedByScroll = pausedByScroll || viewModel.playing
                viewModel.pauseIfPlaying()
            }
            // A pending seek continues from its own target; otherwise dragState[0] is used, or the
            // playback time when that value is NaN.
            baseTime = if (placeholderActive) baseTime
                       else if (dragState[0].isNaN()) viewModel.playbackState.value.time
                       else dragState[0]
            // dx is scaled by 48 and negated for shiftTimeBack, then the result is clamped between
            // 0 and state.value.
            baseTime = mapper.shiftTimeBack(baseTime, -(dx * 48.0).toFloat()).coerceIn(0.0, state.value)
            dragState[0] = baseTime

            // With lastSmoothMs = 1000, a scroll at 1030 only marks a pending commit, while one at
            // 1045 commits at once and resets the clock.
            if (lastMoveMs - lastSmoothMs >= smoothInterval) {
                applyPitch(viewModel, gestureFlagsArr, baseTime)
                lastSmoothMs = lastMoveMs
                placeholderActive = false
            } else {
                placeholderActive = true
            }
            gestureFlags[1] = placeholderActive || pausedByScroll
        }
    }
}
