@file:OptIn(androidx.compose.ui.ExperimentalComposeUiApi::class)

package com.taltevex.app.ui.edit

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.focusable
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.offset
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.ui.unit.IntOffset
import com.taltevex.app.ui.Slot
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.isCtrlPressed
import androidx.compose.ui.input.key.isMetaPressed
import androidx.compose.ui.input.key.isShiftPressed
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.input.pointer.isCtrlPressed
import androidx.compose.ui.input.pointer.isMetaPressed
import androidx.compose.ui.input.pointer.isShiftPressed
import androidx.compose.ui.input.pointer.onPointerEvent
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.drawText
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.unit.sp
import com.taltevex.app.model.Note
import com.taltevex.app.music.PitchRange
import com.taltevex.app.ui.LocalTaltevexColors
import com.taltevex.app.ui.sing.RollView
import kotlin.math.abs
import kotlin.math.floor
import kotlin.math.roundToInt

// region Geometry and hit tests

/** Height of one semitone row for a roll [height] pixels high. */
internal fun rowHeight(range: PitchRange, height: Float): Float = height / (range.max - range.min + 1)

/** The x of [time] in the roll. */
internal fun transformX(view: RollView, time: Double): Float = ((time - view.scrollSec) * view.pxPerSec).toFloat()

/** The time at [x] in the roll. */
internal fun timeAt(view: RollView, x: Float): Double = view.scrollSec + x / view.pxPerSec

/** The top of [midi]'s row. */
internal fun rowTop(view: RollView, rowHeight: Float, midi: Int): Float = (view.range.max - midi) * rowHeight

/** The pitch of the row at [y]. */
internal fun pitchAt(view: RollView, rowHeight: Float, y: Float): Int = view.range.max - floor(y / rowHeight).toInt()

/** Where [note] lies in the roll. */
internal fun noteRect(view: RollView, rowHeight: Float, note: Note): Rect {
    val midi = note.displayMidi(view.range.min, view.range.max)
    val left = transformX(view, note.start)
    return Rect(left, rowTop(view, rowHeight, midi), left + (note.duration * view.pxPerSec).toFloat().coerceAtLeast(MIN_NOTE_PX), rowTop(view, rowHeight, midi) + rowHeight)
}

/** The index of the note under [position], the latest drawn one first. */
internal fun findNoteIndexAt(notes: List<Note>, view: RollView, rowHeight: Float, position: Offset): Int? =
    notes.indices.lastOrNull { noteRect(view, rowHeight, notes[it]).contains(position) }

/** True when [position] is on [note]'s right edge, where dragging resizes it. */
internal fun handleAt(view: RollView, rowHeight: Float, note: Note, position: Offset): Boolean {
    val rect = noteRect(view, rowHeight, note)
    return position.x >= rect.right - minOf(EDGE_PX, rect.width / 3)
}

/** The grid step in seconds at the project's tempo, or null when snapping is off. */
internal fun gridStep(model: EditorViewModel): Double? = model.gridStep()

// endregion

/**
 * The piano roll: the backing's waveform behind the active sheet's notes and the playhead. Click
 * selects (shift adds), a drag moves the selection or, from a note's right edge, resizes it; a
 * drag on the empty roll selects the notes it spans, a click there moves the playhead; a
 * double-click adds a note or opens the lyric bubble on one. The wheel scrolls, with shift the
 * pitch, with ctrl or cmd it zooms.
 */
@Composable
fun EditorRoll(host: EditorHost, modifier: Modifier = Modifier) {
    val model = host.viewModel
    val colors = LocalTaltevexColors.current
    val measurer = rememberTextMeasurer()
    val focus = remember { FocusRequester() }
    var marquee by remember { mutableStateOf<Rect?>(null) }
    val menuState = remember { mutableStateOf<Offset?>(null) }
    val menuAt = menuState.value
    DisposableEffect(host) { DisposeHandle(host) }
    val blocked = host.viewModel.sheet.lyricDraft != null
    val keys = rememberRollPianoKeys(host, host.isFocused, blocked, currentComposer, 0, 0)
    BoxWithConstraints(modifier.testTag("editor-roll")) {
        LaunchedEffect(host) { runCatching { focus.requestFocus() } }
        val widthPx = constraints.maxWidth.toFloat()
        val heightPx = constraints.maxHeight.toFloat()
        LaunchedEffect(widthPx, host.tool.pxPerSec) { model.visibleSeconds = widthPx / host.tool.pxPerSec.toDouble() }
        Canvas(
            Modifier.fillMaxSize()
                .focusRequester(focus)
                .onFocusChanged { host.setFocused(it.isFocused) }
                .focusable()
                .onKeyEvent(KeyMatcher(keys, blocked, host.viewModel))
                .onPointerEvent(PointerEventType.Scroll) { event ->
                    val change = event.changes.first()
                    val delta = if (change.scrollDelta.x != 0f) change.scrollDelta.x else change.scrollDelta.y
                    val view = host.tool
                    when {
                        event.keyboardModifiers.isCtrlPressed || event.keyboardModifiers.isMetaPressed ->
                            host.setScale(host.zoom * (if (change.scrollDelta.y < 0) 1.2 else 1 / 1.2))
                        event.keyboardModifiers.isShiftPressed -> host.setBeat(if (change.scrollDelta.y < 0) 1 else -1)
                        else -> host.setTool(view.copy(scrollSec = (view.scrollSec + delta * SCROLL_PX / view.pxPerSec).coerceIn(0.0, model.durationSec.coerceAtLeast(0.0))))
                    }
                    change.consume()
                }
                .pointerInput(!host.isBlocked, LaunchObserverEffect(!host.isBlocked, menuState))
                .pointerInput(host) { awaitEachGesture(PendingSaveCollector(model, focus)) }
                .pointerInput(host) { rollGestures(host) { marquee = it } },
        ) {
            val view = host.tool
            val row = rowHeight(view.range, size.height)
            // Rows: black keys darker.
            for (midi in view.range.min..view.range.max) {
                val black = (midi % 12) in BLACK_KEYS
                drawRect(if (black) colors.blackKeyRow else colors.whiteKeyRow, Offset(0f, rowTop(view, row, midi)), Size(size.width, row))
                if (midi % 12 == 0) {
                    drawText(measurer, "C${midi / 12 - 1}", Offset(4f, rowTop(view, row, midi)), TextStyle(color = colors.textDim, fontSize = 10.sp))
                }
            }
            // Beat lines from the grid's start, every bar stronger.
            val beat = 60.0 / model.bpm
            val offset = model.project?.gridOffset ?: 0.0
            val perBar = model.project?.beatsPerBar ?: 4
            val first = floor((view.scrollSec - offset) / beat).toInt()
            for (b in first..(first + (size.width / view.pxPerSec / beat).toInt() + 1)) {
                val x = transformX(view, offset + b * beat)
                val bar = Math.floorMod(b, perBar) == 0
                drawLine(if (bar) colors.textDim.copy(alpha = 0.5f) else colors.divider, Offset(x, 0f), Offset(x, size.height), strokeWidth = if (bar) 1.5f else 1f)
            }
            // The backing's and the playing tracks' waveforms, 50 peaks a second, across the roll's height.
            val lanes = listOf("backing") + model.tracks.filter { model.trackMixes()[it.id]?.on == true }.map { it.id }
            lanes.mapNotNull { model.waveforms[it] }.forEach { peaks ->
                val mid = size.height / 2
                var x = 0f
                while (x < size.width) {
                    val index = (timeAt(view, x) * PEAKS_PER_SECOND).toInt()
                    if (index in peaks.indices) {
                        val amp = abs(peaks[index]).coerceAtMost(1f) * mid * 0.9f
                        drawLine(colors.waveformIdle.copy(alpha = 0.45f), Offset(x, mid - amp), Offset(x, mid + amp), strokeWidth = 2f)
                    }
                    x += 3f
                }
            }
            val notes = host.notes
            val selection = host.selectedIds
            notes.forEachIndexed { i, note ->
                val rect = noteRect(view, row, note)
                if (rect.right < 0 || rect.left > size.width) return@forEachIndexed
                val fill = if (i in selection) colors.accent else colors.noteUpcoming
                drawRoundRect(fill, rect.topLeft, rect.size, CornerRadius(4f, 4f))
                if (note.lyricLineStart == true) drawLine(colors.text, rect.topLeft, Offset(rect.left, rect.bottom), strokeWidth = 3f)
                note.lyric?.let { lyric ->
                    drawText(measurer, lyric, Offset(rect.left + 3f, rect.bottom + 1f), TextStyle(color = colors.text, fontSize = 12.sp))
                }
            }
            marquee?.let { drawRect(colors.selection.copy(alpha = 0.3f), it.topLeft, it.size) ; drawRect(colors.accent, it.topLeft, it.size, style = Stroke(1f)) }
            val playhead = transformX(view, model.position)
            drawLine(colors.cursor, Offset(playhead, 0f), Offset(playhead, size.height), strokeWidth = 2f)
        }
        menuAt?.let { at ->
            Box(Modifier.offset { IntOffset(at.x.toInt(), at.y.toInt()) }) {
                RollMenu(host, true, DismissAction(menuState))
            }
        }
        val editing = host.viewModel.sheet.lyricDraft
        val index = host.selectedIds.singleOrNull()
        if (editing != null && index != null && index in host.notes.indices) {
            val rect = noteRect(host.tool, rowHeight(host.tool.range, heightPx), host.notes[index])
            LyricBubble(host, index, Offset(rect.left, rect.bottom))
        }
    }
}

private suspend fun androidx.compose.ui.input.pointer.PointerInputScope.rollGestures(
    host: EditorHost,
    setMarquee: (Rect?) -> Unit,
) {
    var lastClick = 0L
    var lastPosition = Offset.Zero
    awaitEachGesture {
        val down = awaitFirstDown()
        val model = host.viewModel
        if (host.isBlocked) return@awaitEachGesture
        val shift = currentEvent.keyboardModifiers.isShiftPressed
        val view = host.tool
        val row = rowHeight(view.range, size.height.toFloat())
        val notes = host.notes
        val hit = findNoteIndexAt(notes, view, row, down.position)
        val double = down.uptimeMillis - lastClick < DOUBLE_CLICK_MS && (down.position - lastPosition).getDistance() < viewConfiguration.touchSlop
        lastClick = down.uptimeMillis
        lastPosition = down.position
        if (double) {
            down.consume()
            if (hit != null) {
                host.startEdit(hit, EditMode.Lyrics)
            } else {
                val step = gridStep(model)
                val start = model.snap(timeAt(view, down.position.x)).coerceAtLeast(0.0)
                model.sheet.addNote(start, (model.snap(start + NEW_NOTE_SECONDS) - start).coerceAtLeast(step ?: MIN_NOTE_SECONDS), pitchAt(view, row, down.position.y))
            }
            return@awaitEachGesture
        }
        if (hit == null) {
            if (!shift) host.clearSelection()
            model.seek(timeAt(view, down.position.x).coerceAtLeast(0.0))
            val before = host.selectedIds
            var moved = false
            while (true) {
                val event = awaitPointerEvent()
                val change = event.changes.firstOrNull { it.id == down.id } ?: break
                if (!change.pressed) break
                if (!moved && (change.position - down.position).getDistance() < viewConfiguration.touchSlop) continue
                moved = true
                val rect = Rect(
                    minOf(down.position.x, change.position.x), minOf(down.position.y, change.position.y),
                    maxOf(down.position.x, change.position.x), maxOf(down.position.y, change.position.y),
                )
                setMarquee(rect)
                host.setSelectedIds(before + notes.indices.filter { noteRect(view, row, notes[it]).overlaps(rect) })
                change.consume()
            }
            setMarquee(null)
            return@awaitEachGesture
        }
        val selection = when {
            shift && hit in host.selectedIds -> host.selectedIds - hit
            shift -> host.selectedIds + hit
            hit in host.selectedIds -> host.selectedIds
            else -> setOf(hit)
        }
        host.setSelectedIds(selection)
        if (hit !in selection) return@awaitEachGesture
        val resizing = handleAt(view, row, notes[hit], down.position)
        val step = gridStep(model)
        var dragging = false
        while (true) {
            val event = awaitPointerEvent()
            val change = event.changes.firstOrNull { it.id == down.id } ?: break
            if (!change.pressed) break
            val offset = change.position - down.position
            if (!dragging && offset.getDistance() < viewConfiguration.touchSlop) continue
            if (!dragging) {
                host.startDrag()
                dragging = true
            }
            change.consume()
            val dt = offset.x / view.pxPerSec.toDouble()
            val dp = -(offset.y / row).roundToInt()
            host.setNotes(notes.mapIndexed { i, n ->
                when {
                    i !in selection -> n
                    resizing -> n.copy(duration = (model.snap(n.end + dt) - n.start).coerceAtLeast(step ?: MIN_NOTE_SECONDS))
                    else -> n.copy(start = model.snap(n.start + dt).coerceAtLeast(0.0), midi = (n.midi + dp).coerceIn(12, 120))
                }
            })
        }
        if (dragging) host.endDrag()
    }
}

/** The roll's menu: the imports into the active workspace and the clipboard. */
@Composable
internal fun RollMenu(host: EditorHost, expanded: Boolean, onDismiss: () -> Unit) {
    val model = host.viewModel
    fun item(action: () -> Unit): () -> Unit = { onDismiss(); action() }
    DropdownMenu(expanded, onDismiss) {
        DropdownMenuItem({ Row { Slot(EditorRollComposables.importUltraStarLabel) } }, item(model::importUltraStar))
        DropdownMenuItem({ Row { Slot(EditorRollComposables.importMidiLabel) } }, item(model::importMidi))
        DropdownMenuItem({ Row { Slot(EditorRollComposables.importSrtLabel) } }, item(model::importSrt))
        HorizontalDivider()
        DropdownMenuItem({ Text("Cut") }, item(CutSelectedAction(host)), enabled = host.selectedIds.isNotEmpty())
        DropdownMenuItem({ Text("Copy") }, item(CopySelectedAction(host)), enabled = host.selectedIds.isNotEmpty())
        DropdownMenuItem({ Text("Paste") }, item { host.paste() }, enabled = host.hasClipboard())
        DropdownMenuItem({ Text("Delete") }, item(DeleteSelectedAction(host)), enabled = host.selectedIds.isNotEmpty())
        DropdownMenuItem({ Text("Join lyric lines") }, item(JoinSelectedAction(host)), enabled = host.selectedIds.isNotEmpty())
        DropdownMenuItem({ Text("Select all") }, item(SelectAllAction(host)))
    }
}

/**
 * The roll's shortcuts: delete, undo and redo, cut, copy, paste, select all, play and pause,
 * Enter for the lyric bubble, the arrows to transpose and shift the selection.
 */
internal fun handleKeyEvent(host: EditorHost, event: Any): Boolean {
    val key = KeyEvent(event)
    if (key.type != KeyEventType.KeyDown) return false
    val model = host.viewModel
    val command = key.isCtrlPressed || key.isMetaPressed
    when {
        command && key.key == Key.Z && key.isShiftPressed -> host.redo()
        command && key.key == Key.Z -> host.undo()
        command && key.key == Key.Y -> host.redo()
        command && key.key == Key.C -> host.copySelected()
        command && key.key == Key.X -> host.cutSelected()
        command && key.key == Key.V -> host.paste()
        command && key.key == Key.A -> host.selectAll()
        command && key.key == Key.S -> model.save()
        key.key == Key.Delete || key.key == Key.Backspace -> host.deleteSelected()
        key.key == Key.Spacebar -> model.togglePlay()
        key.key == Key.Enter -> host.selectedIds.minOrNull()?.let { host.startEdit(it, EditMode.Lyrics) } ?: return false
        key.key == Key.DirectionUp -> model.sheet.transposeSelection(if (key.isShiftPressed) 12 else 1)
        key.key == Key.DirectionDown -> model.sheet.transposeSelection(if (key.isShiftPressed) -12 else -1)
        key.key == Key.DirectionLeft -> model.sheet.shiftSelection(-(gridStep(model) ?: MIN_NOTE_SECONDS))
        key.key == Key.DirectionRight -> model.sheet.shiftSelection(gridStep(model) ?: MIN_NOTE_SECONDS)
        key.key == Key.Escape -> host.clearSelection()
        else -> return false
    }
    return true
}

private val BLACK_KEYS = setOf(1, 3, 6, 8, 10)
private const val MIN_NOTE_PX = 4f
private const val EDGE_PX = 8f
private const val SCROLL_PX = 40f
private const val PEAKS_PER_SECOND = 50
private const val DOUBLE_CLICK_MS = 400L
private const val NEW_NOTE_SECONDS = 0.5
private const val MIN_NOTE_SECONDS = 0.05
