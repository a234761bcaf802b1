/*
 * Splits a box into a flexible notes pane and a fixed-size lyrics pane, placed side by side or
 * stacked, with a draggable divider between them. StageSplit turns a fraction into the lyrics pane
 * size and clamps it between a minimum and a maximum. The fraction comes from an active drag, then
 * the caller's share, then a default ratio. During a drag it keeps a local fraction and reports it
 * through onShare only when the drag ends. DragDivider adds its own recorded offset to pointer
 * positions so they are relative to the parent, and a double tap reports null.
 */
package com.taltevex.app.ui.sing

import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.hoverable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsHoveredAsState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.positionInParent
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.taltevex.app.ui.ThemeColors
import com.taltevex.app.ui.resizeCursor

val smallPadding: Dp = 12.dp
private val dividerWidth: Dp = smallPadding
private val minPaneWidth: Dp = 160.dp
private val maxPaneWidth: Dp = 360.dp
private val minPaneHeight: Dp = 96.dp
private val maxPaneHeight: Dp = 160.dp

/**
 * Default lyrics fraction when no share is stored: 0.32 when stacked, 0.4 when side by side.
 */
fun ratioFor(stacked: Boolean): Float = if (stacked) 0.32f else 0.4f

@Composable
fun StageSplit(
    stacked: Boolean,
    share: Float?,
    onShare: (Float?) -> Unit,
    palette: ThemeColors,
    notes: @Composable (Modifier) -> Unit,
    lyrics: @Composable (Modifier) -> Unit,
    modifier: Modifier = Modifier,
) {
    BoxWithConstraints(modifier) {
        val density = LocalDensity.current
        val totalSize = if (stacked) maxHeight else maxWidth
        // Fractions are measured against the space left after the divider, not against the full
        // size.
        val maxSize = totalSize - dividerWidth
        val minSize = if (stacked) minPaneHeight else minPaneWidth
        val maxVisible = if (stacked) maxPaneHeight else maxPaneWidth
        // Share of the space while a drag is in progress; null when idle
        var dragFraction by remember { mutableStateOf<Float?>(null) }
        // Example: side by side, 612dp wide, so maxSize is 600dp; with no share and no drag, 0.4 ×
        // 600 = 240dp, which lies within 160..360, so the lyrics pane is 240dp.
        val fraction = dragFraction ?: share ?: ratioFor(stacked)
        // A share of 0.9 gives 540dp, which is cut to 360dp, so a stored share can show a smaller
        // pane than it names.
        val firstSize = clampSize(maxSize, maxVisible, minSize, maxSize * fraction)
        // Also part of the divider's gesture key, so a size change restarts drag handling with
        // fresh values.
        val totalPx = with(density) { (if (stacked) maxHeight else maxWidth).toPx() }
        // onStart seeds the fraction from the clamped size, so a drag that never moves saves what
        // was shown. Because the lyrics pane sits at the far end, its size is the pointer's
        // distance to that edge minus half the divider, which keeps the divider centred under the
        // pointer.
        val divider: @Composable () -> Unit = {
            DragDivider(
                across = !stacked,
                side = dividerWidth,
                palette = palette,
                active = dragFraction != null,
                key = listOf(stacked, maxSize, totalPx),
                onStart = { dragFraction = firstSize / maxSize },
                onMove = { position ->
                    val dragged = with(density) { (totalPx - position - dividerWidth.toPx() / 2).toDp() }
                    val nextSize = clampSize(maxSize, maxVisible, minSize, dragged)
                    dragFraction = nextSize / maxSize
                },
                onEnd = {
                    val finished = dragFraction
                    if (finished != null) {
                        // The caller gets one share update per completed drag; a cancelled drag
                        // discards the local fraction without reporting it.
                        onShare(finished)
                    }
                    dragFraction = null
                },
                onCancel = { dragFraction = null },
                onReset = { onShare(null) },
            )
        }
        if (stacked) {
            Column {
                // Notes take the remaining space by weight and are placed first, which the
                // far-edge arithmetic in onMove relies on.
                notes(Modifier.weight(1f).fillMaxWidth())
                divider()
                lyrics(Modifier.height(firstSize).fillMaxWidth())
            }
        } else {
            Row {
                notes(Modifier.weight(1f).fillMaxHeight())
                divider()
                lyrics(Modifier.width(firstSize).fillMaxHeight())
            }
        }
    }
}

// Keeps the pane at least `minimum`, at most `reserved` and stays within 0..total
private fun clampSize(total: Dp, reserved: Dp, minimum: Dp, value: Dp): Dp =
    value.coerceAtMost(reserved)
        .coerceAtLeast(minimum)
        .coerceIn(0.dp, total.coerceAtLeast(0.dp))

@Composable
fun DragDivider(
    across: Boolean,
    side: Dp,
    palette: ThemeColors,
    active: Boolean,
    key: Any?,
    modifier: Modifier = Modifier,
    onStart: () -> Unit,
    onMove: (Float) -> Unit,
    onEnd: () -> Unit,
    onCancel: () -> Unit,
    onReset: () -> Unit,
) {
    // Position of the divider inside its parent along the drag axis
    val dragOrigin = remember { FloatArray(1) }
    // Hover state drives the line colour alongside the active flag.
    val interaction = remember { MutableInteractionSource() }
    val hovered by interaction.collectIsHoveredAsState()
    // The pointerInput blocks restart only when their keys change, so they read the latest
    // callbacks through these states.
    val start by rememberUpdatedState(onStart)
    val move by rememberUpdatedState(onMove)
    val end by rememberUpdatedState(onEnd)
    val cancel by rememberUpdatedState(onCancel)
    val reset by rememberUpdatedState(onReset)
    Box(
        modifier = modifier
            .then(
                if (across) Modifier.width(side).fillMaxHeight()
                else Modifier.fillMaxWidth().height(side)
            )
            .hoverable(interaction)
            .pointerHoverIcon(resizeCursor(across))
            .onGloballyPositioned { coordinates ->
                dragOrigin[0] = if (across) coordinates.positionInParent().x else coordinates.positionInParent().y
            }
            .pointerInput(across, key) {
                // Drag positions are local to the divider, so adding its offset in the parent
                // gives a coordinate along the whole Row or Column.
                detectDragGestures(
                    onDragStart = { start() },
                    onDragEnd = { end() },
                    onDragCancel = { cancel() },
                    onDrag = { change, _ ->
                        change.consume()
                        move(dragOrigin[0] + if (across) change.position.x else change.position.y)
                    },
                )
            }
            .pointerInput(across) {
                // Double tap runs in a separate pointer block so it works alongside dragging;
                // reset passes null to restore the default ratio.
                detectTapGestures(onDoubleTap = { reset() })
            },
        contentAlignment = Alignment.Center,
    ) {
        // The visible line is 2dp thick, inset 12dp at each end.
        val line = if (across) {
            Modifier.padding(vertical = 12.dp).fillMaxHeight().width(2.dp)
        } else {
            Modifier.padding(horizontal = 12.dp).fillMaxWidth().height(2.dp)
        }
        // The line shows the accent colour while hovered or dragging, and the outline colour
        // otherwise.
        Box(
            line
                .clip(RoundedCornerShape(1.dp))
                .background(if (!hovered && !active) palette.outline else palette.accent)
        )
    }
}
