/*
 * Draws a note timeline in the top share fraction of its box and stacks three pointer layers over
 * the same strip. The canvas and the layers share small remembered arrays rather than Compose
 * state. Each draw stores its TimelineMapper in timelineMappers[0], and the layers read it to map
 * between x positions and times. lastVideoPitch[0] holds a preview time in seconds, or NaN when
 * there is none. While it is set it replaces the playback position for drawing and for hit tests,
 * and the canvas drops it when the conditions below are met.
 */
package com.taltevex.app.ui.sing

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.PointerInputChange
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.unit.dp
import com.taltevex.app.model.toSongTiming
import com.taltevex.app.music.beatGrid
import com.taltevex.app.music.beatTimes
import com.taltevex.app.music.centsOff
import com.taltevex.app.music.noteName
import com.taltevex.app.ui.LocalAppFont
import com.taltevex.app.ui.LocalThemeColors
import com.taltevex.app.ui.ThemeColors
import com.taltevex.app.ui.resizeCursor
import com.taltevex.app.ui.share.SongShareData
import com.taltevex.app.ui.share.TimelineMapper
import com.taltevex.app.ui.share.drawNoteLabel
import com.taltevex.app.ui.share.drawShareTimeline
import com.taltevex.app.ui.share.xAt
import kotlin.math.abs
import kotlin.math.min

/**
 * 视频音符带：在上方 share 比例的区域内绘制分享卡样式的音符时间轴，
 * 并在同一区域叠加拖动/点击手势层。
 */
@Composable
fun VideoNotesBand(
    vm: SingViewModel,
    title: String,
    artist: String?,
    share: Float,
    stage: ThemeColors?,
    modifier: Modifier,
) {
    val textMeasurer = rememberTextMeasurer()
    val font = LocalAppFont.current
    val pitchTrack = vm.pitchTrack
    val notes = vm.notes
    val phrases = vm.phrases
    val transpose = vm.transpose
    val durationSec = vm.durationSec

    // 每个音符对应的演唱音高，按需从音高轨读取。
    val shareData = remember(notes, phrases, pitchTrack, transpose, durationSec) {
        // Reads lazily: each get calls pitchTrack?.pitchAt when it is accessed instead of copying
        // values when shareData is built. It returns null for every index when there is no pitch
        // track, and its size always follows notes.
        val sungPitches = object : AbstractList<Double?>() {
            override val size: Int
                get() = notes.size

            override fun get(index: Int): Double? = pitchTrack?.pitchAt(index)
        }
        SongShareData(
            title,
            artist,
            notes,
            phrases,
            pitchTrack?.recent ?: emptyList(),
            sungPitches,
            0.0,
            durationSec,
            transpose = transpose,
        )
    }
    val timing = vm.song?.toSongTiming()
    // Null when the song has no timing or beatGrid returns null. Otherwise the beat marks run to
    // one second past durationSec and are turned into plain pairs.
    val beatMarks = remember(timing, durationSec) {
        timing?.let { t ->
            beatGrid(t.bpm, t.beatsPerBar, t.offsetSec)?.let { grid ->
                beatTimes(grid, t.subdivisions, false, 0.0, durationSec + 1)
                    .map { it.first to it.second }
            }
        }
    }
    // Single-slot holder so the gesture layers can read the mapper from the latest draw without
    // restarting their pointerInput blocks.
    val timelineMappers = remember { arrayOfNulls<TimelineMapper>(1) }
    // Holds a time in seconds, not a pitch. NaN means no preview, so pitchOf and the canvas fall
    // back to the playback position.
    val lastVideoPitch = remember { DoubleArray(1) { Double.NaN } }
    // Only the drag and scroll layers receive these flags. While either one is true, the canvas
    // keeps the preview time no matter how close playback gets.
    val layoutWasWebLayout = remember { booleanArrayOf(false, false) }
    // Holds the seek count read just after the last seekFromVideo call, and -1 before any such
    // call.
    val layoutDisplayLast = remember { intArrayOf(-1) }
    // The gesture layers do not restart when the duration changes, so they read the duration
    // through this state to see updates.
    val latestDuration = rememberUpdatedState(durationSec)
    val haptics = LocalHapticFeedback.current
    val colors = LocalThemeColors.current
    // Keys the first two pointer layers, so they restart with the new value when a take becomes
    // active or inactive.
    val followXbeats = vm.activeTake == null
    val dragging = remember { mutableStateOf(false) }

    Box(modifier) {
        Canvas(Modifier.fillMaxSize()) {
            val liveSec = vm.followState.value.positionSec
            val seekCount = vm.seekCount
            // 视频播放已追上预览位置或发生了新的跳转时，丢弃预览位置。
            if (!lastVideoPitch[0].isNaN() && !layoutWasWebLayout[0] && !layoutWasWebLayout[1] &&
                (seekCount != layoutDisplayLast[0] || abs(lastVideoPitch[0] - liveSec) < 0.25)
            ) {
                // The preview is dropped when playback catches up or when the seek count differs
                // from the stored one. Example: a preview of 12.0 s with playback at 11.9 s gives
                // a gap of 0.1, which is under 0.25, so it is cleared and nowSec becomes 11.9.
                lastVideoPitch[0] = Double.NaN
            }
            val nowSec = if (lastVideoPitch[0].isNaN()) liveSec else lastVideoPitch[0]
            val area = Rect(0f, 0f, size.width, size.height * share)
            var labelRect: Rect? = null
            // If the callback never fires, labelRect stays null and no note label is drawn this
            // frame.
            var labelIndex = -1
            val mapper = drawShareTimeline(
                shareData, nowSec, area, textMeasurer, font, stage, beatMarks, vm.noteLabelStyle,
            ) { rect, index ->
                labelRect = rect
                labelIndex = index
            }
            // Written on every draw so the gesture layers hit-test against the latest layout
            // without restarting. Before the first draw the slot is still null.
            timelineMappers[0] = mapper
            labelRect?.let { rect ->
                shareData.notes.getOrNull(labelIndex)?.let { note ->
                    val sungPitch = vm.followState.value.pitchHz?.takeIf { vm.pitchFeedbackEnabled }
                    val cents = sungPitch?.let { centsOff(it, note.midi, vm.tuning) }
                    // 0 无音高，1 偏低，-1 偏高，2 准确
                    val verdict = when {
                        cents == null -> 0
                        cents < -vm.toleranceCents -> 1
                        cents > vm.toleranceCents -> -1
                        else -> 2
                    }
                    drawNoteLabel(
                        noteName(note.midi), verdict, rect, area, mapper.xAt(nowSec, nowSec),
                        13.dp.toPx(), textMeasurer, font, colors,
                    )
                }
            }
            // Both ends are mapped with nowSec as the reference, the same time used for the
            // timeline, so the loop band moves with the notes.
            vm.loopRange?.let { range ->
                drawLoopRange(
                    mapper.xAt(nowSec, range.start.toDouble()),
                    mapper.xAt(nowSec, range.endInclusive.toDouble()),
                    area,
                    colors,
                )
            }
        }
        // Gestures are limited to the top share fraction, which matches the area the canvas draws
        // the timeline into.
        Box(
            Modifier.fillMaxWidth().fillMaxHeight(share)
                .pointerHoverIcon(if (dragging.value) resizeCursor(true) else PointerIcon.Default)
                .pointerInput(followXbeats) {
                    awaitPointerEventScope(
                        RangeEdgeWatcher(followXbeats, timelineMappers, vm, lastVideoPitch, dragging),
                    )
                }
                .pointerInput(followXbeats) {
                    awaitEachGesture(
                        DragAndPinchGesture(
                            timelineMappers, followXbeats, haptics, vm, layoutWasWebLayout,
                            lastVideoPitch, latestDuration, layoutDisplayLast,
                        ),
                    )
                }
                .pointerInput(Unit) {
                    // Keyed on Unit, so unlike the two layers above it is not restarted when
                    // followXbeats changes.
                    awaitPointerEventScope(
                        ScrollSeekGesture(
                            layoutWasWebLayout, vm, timelineMappers, lastVideoPitch,
                            layoutDisplayLast, latestDuration,
                        ),
                    )
                },
        )
    }
}

/**
 * 按下后在超时内判断手势：移动超过 slop 或多指按下为 Moved，抬起为 Lifted，
 * 超时仍按住为 Held。
 */
internal suspend fun AwaitPointerEventScope.awaitPressOutcome(
    down: PointerInputChange,
    timeoutMillis: Long,
    slop: Float,
): PressOutcome {
    val outcome = withTimeoutOrNull(timeoutMillis) {
        var result: PressOutcome? = null
        // Events are read without being consumed, so later handlers still see them. The loop ends
        // on lift, on movement past slop or a second pressed pointer, or on timeout.
        while (result == null) {
            val event = awaitPointerEvent()
            val change = event.changes.firstOrNull { it.id == down.id }
            result = if (change != null && change.pressed) {
                val pressedCount = event.changes.count { it.pressed }
                if (pressedCount > 1 || (change.position - down.position).getDistance() > slop) {
                    PressOutcome.Moved
                } else {
                    null
                }
            } else {
                // The tracked pointer being absent from the event also counts as a lift.
                PressOutcome.Lifted
            }
        }
        result
    }
    // The block never completes with null, so null here can only come from the timeout. That means
    // the finger stayed down within slop.
    return outcome ?: PressOutcome.Held
}

/**
 * 跟踪一次水平拖动直到手指抬起，每次移动回调当前 x。
 * waitForSlop 为 true 时需先移动超过 slop 才开始拖动。返回是否发生过拖动。
 */
internal suspend fun AwaitPointerEventScope.trackDrag(
    down: PointerInputChange,
    waitForSlop: Boolean,
    slop: Float,
    onDrag: (Float) -> Unit,
): Boolean {
    // With waitForSlop false, the drag starts at once and reports the down x, so the result is
    // true even if the finger never moves.
    var dragging = !waitForSlop
    if (dragging) {
        onDrag(down.position.x)
    }
    while (true) {
        val event = awaitPointerEvent()
        val change = event.changes.firstOrNull { it.id == down.id }
        if (change == null || !change.pressed) break
        // Before slop is crossed, events pass through unconsumed. After that, every change in each
        // event is consumed.
        if (!dragging && (change.position - down.position).getDistance() <= slop) continue
        dragging = true
        event.changes.forEach { it.consume() }
        onDrag(change.position.x)
    }
    return dragging
}

/** 绘制循环区间的底色、边框以及两端的拖柄。 */
private fun DrawScope.drawLoopRange(startX: Float, endX: Float, area: Rect, colors: ThemeColors) {
    // Clamping keeps the band inside the area. The handles below use the unclamped x and are
    // skipped when they fall outside it.
    val left = startX.coerceIn(area.left, area.right)
    val right = endX.coerceIn(area.left, area.right)
    // No band is drawn when the range lies wholly outside the area or has no width after clamping.
    if (right > left) {
        drawRect(
            colors.accent.copy(alpha = 0.16f),
            topLeft = Offset(left, area.top),
            size = Size(right - left, area.height),
        )
        drawRect(
            colors.accent,
            topLeft = Offset(left, area.top),
            size = Size(right - left, area.height),
            style = Stroke(width = 1.5.dp.toPx()),
        )
    }
    val handleWidth = 8.dp.toPx()
    // Example at density 1 with an area 200 px tall: 0.3 × 200 = 60 exceeds 44, so the handle is
    // 44 px tall and starts at (200 − 44) / 2 = 78.
    val handleHeight = min(area.height * 0.3f, 44.dp.toPx())
    val handleTop = area.top + (area.height - handleHeight) / 2
    for (x in listOf(startX, endX)) {
        if (x < area.left || x > area.right) continue
        drawRoundRect(
            colors.accent,
            topLeft = Offset(x - handleWidth / 2, handleTop),
            size = Size(handleWidth, handleHeight),
            cornerRadius = CornerRadius(3.dp.toPx()),
        )
        // 拖柄上的两条握持线
        for (dx in listOf(-1.5f, 1.5f)) {
            // Draws two 1 dp lines centred 1.5 dp either side of x, spanning 28% to 72% of the
            // handle height.
            drawRect(
                colors.background,
                topLeft = Offset(x + dx.dp.toPx() - 0.5.dp.toPx(), handleTop + handleHeight * 0.28f),
                size = Size(1.dp.toPx(), handleHeight * 0.44f),
            )
        }
    }
}

/** 跳转到指定时间，并记下跳转计数以便识别之后的新跳转。 */
internal fun seekFromVideo(vm: SingViewModel, layoutDisplayLast: IntArray, sec: Double) {
    vm.seekTo(sec)
    // The count is read after seekTo. The canvas clears the preview when the current count differs
    // from this stored value, so only later changes to the count count as new seeks.
    layoutDisplayLast[0] = vm.seekCount
}

/** 判断 x 是否落在循环区间两端的拖柄上：-1 为起点，1 为终点，0 为都不是。 */
internal fun timeToX(
    vm: SingViewModel,
    lastVideoPitch: DoubleArray,
    x: Float,
    timelineMapper: TimelineMapper,
    slop: Float,
): Int {
    val range = vm.loopRange ?: return 0
    val ref = pitchOf(lastVideoPitch, vm)
    // Distances are in pixels and use the same preview-or-playback time the canvas draws with, so
    // hits line up with the visible handles.
    val dStart = Math.abs(x - timelineMapper.xAt(ref, range.start.toDouble()))
    val dEnd = Math.abs(x - timelineMapper.xAt(ref, range.endInclusive.toDouble()))
    val minDist = Math.min(dStart, dEnd)
    if (minDist > slop) return 0
    // Ties go to the start. With slop 20, distances of 5 and 30 give -1, and if both exceed 20 the
    // result is 0. A range whose ends coincide always reports -1.
    return if (dStart <= dEnd) -1 else 1
}

/** 当前显示的时间：有预览位置时用预览位置，否则用播放位置。 */
internal fun pitchOf(lastVideoPitch: DoubleArray, vm: SingViewModel): Double {
    val displayed = lastVideoPitch[0]
    if (!displayed.isNaN()) return displayed
    val playback = vm.followState.value
    return playback.positionSec
}
