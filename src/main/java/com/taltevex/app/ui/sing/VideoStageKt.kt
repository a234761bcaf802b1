/*
 * Shows a movable, shape-switchable video window over a stage, and picks what plays inside it.
 * FilmOver sizes the window from the space available and places it at the fractional position held
 * by vm.takes. It also writes the window's root bounds into the caller's array and sends drags and
 * clicks back to vm.takes. FilmLayer fills the window with the current take when there is one,
 * otherwise with the source video, adding a black scrim or a spinner while content is not ready.
 * ShapeBadge marks which shape a click switches to.
 */
package com.taltevex.app.ui.sing

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.boundsInRoot
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import com.taltevex.app.ui.DragCursor
import com.taltevex.app.ui.LocalModelListState
import com.taltevex.app.ui.Platform
import kotlin.math.roundToInt

@Composable
fun FilmLayer(
    vm: SingViewModel,
    shape: ShapeKind2,
    modifier: Modifier,
) {
    Box(modifier.background(Color.Black)) {
        val take = vm.takes.currentTake
        // The source video is only a candidate when no take exists, so a take always wins over it.
        val source = if (take == null) vm.sourceVideo else null
        // While the model list is showing, the source video is not rendered.
        val covered = if (Platform.showsModelList) {
            (LocalModelListState.current?.count ?: 0) > 0
        } else {
            false
        }
        // Keyed on whether a take exists and on the source path, so switching between take and
        // source, or to another source file, resets loaded to false and brings the spinner back
        // until the new view reports in.
        var loaded by remember(take != null, source?.path) { mutableStateOf(false) }
        if (take != null) {
            vm.takes.TakeView(shape, { loaded = it }, Modifier.matchParentSize())
        } else if (source != null && !covered) {
            vm.takes.SourceView(
                source,
                { source.frames.at((vm.playback.value as PlaybackState.Ready).position, vm.playbackSpeed) },
                vm.playing,
                shape,
                { loaded = it },
                Modifier.matchParentSize(),
            )
        }
        // Hide the source video behind a black scrim until it is ready.
        val hidden = take == null && source != null && !vm.isSourceReady
        if (hidden) {
            Box(Modifier.matchParentSize().background(Color.Black))
        }
        // Since && binds tighter than ||, the spinner shows when the view has not reported loaded,
        // or when a take is shown and vm.isTakeBusy is true. It never shows under the scrim or
        // while the model list covers the video.
        if (!hidden && !covered && (!loaded || take != null && vm.isTakeBusy)) {
            Box(Modifier.matchParentSize(), contentAlignment = Alignment.Center) {
                CircularProgressIndicator(
                    modifier = Modifier.size(28.dp),
                    color = Color.White.copy(alpha = 0.85f),
                    strokeWidth = 2.5.dp,
                )
            }
        }
    }
}

@Composable
fun BoxScope.FilmOver(
    vm: SingViewModel,
    bounds: FloatArray,
    top: Dp,
) {
    val circle = vm.takes.shape == ShapeKind.Circle
    BoxWithConstraints(Modifier.matchParentSize()) {
        val density = LocalDensity.current
        val margin = 10.dp
        // Example: a 600dp stage gives 0.36 × 600 = 216dp for a window, or 204dp for a circle. A
        // 1200dp stage gives 432dp, which is capped at 360dp.
        val width = (maxWidth * (if (circle) 0.34f else 0.36f)).coerceAtMost(if (circle) 240.dp else 360.dp)
        // Circles are square; a window follows the take's aspect ratio, e.g. 216dp / (16/9) =
        // 121.5dp tall.
        val height = if (circle) width else width / vm.takes.aspectRatio
        // Free space the video can be moved in, in pixels; the position is kept as fractions of it.
        val rangeX = with(density) { (maxWidth - width - margin * 2).coerceAtLeast(0.dp).toPx() }
        val rangeY = with(density) { (maxHeight - height - top - margin).coerceAtLeast(0.dp).toPx() }
        val marginPx = with(density) { margin.toPx() }
        val topPx = with(density) { top.toPx() }
        // The pointerInput block below is keyed on Unit and never restarts, so it reads the span
        // through this state to see sizes after a resize.
        val range by rememberUpdatedState(rangeX to rangeY)
        Box(
            Modifier
                .offset {
                    // Runs in the layout phase: position 0 puts the window at the margin (or top
                    // inset), 1 puts it at the far end of its range.
                    IntOffset(
                        (marginPx + rangeX * vm.takes.positionX).roundToInt(),
                        (topPx + rangeY * vm.takes.positionY).roundToInt(),
                    )
                }
                .size(width, height)
                .onGloballyPositioned { coordinates ->
                    val rect = coordinates.boundsInRoot()
                    // The array is filled in left, top, right, bottom order in root coordinates,
                    // so the caller must pass at least four slots.
                    bounds[0] = rect.left
                    bounds[1] = rect.top
                    bounds[2] = rect.right
                    bounds[3] = rect.bottom
                }
        ) {
            FilmLayer(
                vm,
                if (circle) ShapeKind2.Circle else ShapeKind2.Rounded,
                Modifier.fillMaxSize().clip(if (circle) CircleShape else RoundedCornerShape(18.dp)),
            )
            // An empty box laid over the video takes all pointer input, so the video views
            // underneath get no touches.
            Box(
                Modifier
                    .fillMaxSize()
                    .pointerInput(Unit) {
                        // Each drag delta becomes a fraction of the span, e.g. 36px over a 364px
                        // span moves positionX by about 0.099. A zero span moves nothing instead
                        // of dividing by zero.
                        detectDragGestures { change, drag ->
                            change.consume()
                            val (spanX, spanY) = range
                            vm.takes.moveBy(
                                if (spanX > 0f) drag.x / spanX else 0f,
                                if (spanY > 0f) drag.y / spanY else 0f,
                            )
                        }
                    }
                    .pointerHoverIcon(DragCursor)
                    .clickable(enabled = !vm.isRecording) { vm.takes.toggleShape() }
                    .semantics {
                        // The description names the shape a press switches to, matching the badge
                        // below.
                        contentDescription = if (circle) {
                            "Video: drag it anywhere, press for a window"
                        } else {
                            "Video: drag it anywhere, press for a circle"
                        }
                    }
            )
            // The badge sits bottom-centre on a circle, where a corner would be clipped away, and
            // bottom-right on a window.
            ShapeBadge(
                !circle,
                Modifier
                    .align(if (circle) Alignment.BottomCenter else Alignment.BottomEnd)
                    .padding(if (circle) 6.dp else 8.dp),
            )
        }
    }
}

/**
 * Draws a dark disc holding a small outline: a circle when toCircle is true, otherwise a rounded
 * square.
 */
@Composable
private fun ShapeBadge(toCircle: Boolean, modifier: Modifier) {
    Box(
        modifier
            .size(24.dp)
            .clip(CircleShape)
            .background(Color.Black.copy(alpha = 0.55f)),
        contentAlignment = Alignment.Center,
    ) {
        Box(
            Modifier
                .size(12.dp)
                .border(
                    1.6.dp,
                    Color.White.copy(alpha = 0.92f),
                    if (toCircle) CircleShape else RoundedCornerShape(3.dp),
                )
        )
    }
}
