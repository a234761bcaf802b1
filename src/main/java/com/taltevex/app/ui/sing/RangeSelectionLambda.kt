/*
 * Turns a long press on a list of phrases into a time-range selection. After the press outlasts
 * the long-press timeout without lifting, moving or adding a pointer, it reports the pressed
 * phrase's range and starts a countdown at that phrase's start. The range then grows as the
 * pointer drags. A separate coroutine reads a shared offset array every frame to scroll the list
 * near its edges, and it is cancelled when the press ends.
 */
package com.taltevex.app.ui.sing

import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.scrollBy
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.State
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.PointerInputChange
import androidx.compose.ui.unit.dp
import com.taltevex.app.music.Phrase
import com.taltevex.app.music.PhraseBuilder
import java.util.concurrent.atomic.AtomicReference
import kotlin.ranges.ClosedFloatingPointRange
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class RangeSelectionLambda(
    private val lineState: LazyListState,
    private val gestureState: HapticFeedback,
    private val coroutineScope: CoroutineScope,
    private val rangeCallbackState: State<((ClosedFloatingPointRange<Double>) -> Unit)?>,
    private val phrasesState: State<List<Phrase>>,
    private val countdownState: State<(Double) -> Unit>,
) : suspend (AwaitPointerEventScope) -> Unit {

    override suspend fun invoke(scope: AwaitPointerEventScope) {
        select(scope)
    }

    // AwaitPointerEventScope restricts suspension, so its calls run in a lambda that has it as receiver.
    private val select: suspend AwaitPointerEventScope.() -> Unit = select@{
        val scope = this
        // Passing false and using the Initial pass means the press is seen even if children
        // consumed it, and before they handle it.
        val down = awaitFirstDown(false, PointerEventPass.Initial)
        // With no range callback set, the gesture ends here and nothing is selected.
        if (readRangeCallback(rangeCallbackState) == null) return@select

        // ItemMatchLambda sets this to true once the press stops counting as a long press.
        val finished = AtomicReference<Boolean?>(false)
        val timeoutMs = scope.viewConfiguration.longPressTimeoutMillis
        // Only a pointer held down for the whole timeout starts a selection
        val timeoutResult = withTimeoutOrNull(timeoutMs, ItemMatchLambda(down, finished))
        // A non-null result means the watcher returned before the timeout, because the pointer
        // lifted, moved past the touch slop or was joined by another; only null with the flag
        // still false continues.
        if (timeoutResult != null || finished.get() == true) return@select

        // The low 32 bits of the packed position hold the y coordinate
        val tapped = itemIndexAt(lineState, down.position.y)
            ?: return@select

        gestureState.performHapticFeedback(HapticFeedbackType.LongPress)
        // The first report is a one-phrase range, from the tapped phrase to itself.
        notifyRange(tapped, phrasesState, rangeCallbackState, tapped)
        readCountdown(countdownState).invoke(PhraseBuilder.startTimeAt(readPhrases(phrasesState), tapped))

        // This loop writes the current pointer y into this one-element array, and DragSnapLambda
        // reads it each frame.
        val offsets = floatArrayOf(down.position.y)
        // Width in pixels of the edge bands where the list auto-scrolls.
        val threshold = with(scope) { 48.dp.toPx() }
        val animationJob = coroutineScope.launch(
            block = DragSnapLambda(scope, offsets, threshold, lineState, tapped, phrasesState, rangeCallbackState)
        )
        try {
            while (true) {
                val event = awaitPointerEvent(PointerEventPass.Initial)
                // Every change is consumed so that other handlers do not also act on the drag.
                event.changes.forEach { it.consume() }
                val change = event.changes.firstOrNull { candidate ->
                    candidate.id == down.id
                }
                // The drag ends when the first pointer lifts or drops out of the event.
                if (change == null || !change.pressed) break
                offsets[0] = change.position.y
                // Each move re-reports the range from the long-pressed phrase to the phrase now
                // under the pointer, in either direction.
                itemIndexAt(lineState, offsets[0])?.let { index ->
                    notifyRange(tapped, phrasesState, rangeCallbackState, index)
                }
            }
        } finally {
            // This runs on a normal exit and on cancellation, so the endless scroll loop never
            // outlives the gesture.
            animationJob.cancel()
        }
    }

    /** Scrolls the list while the pointer stays near its top or bottom edge. */
    internal class DragSnapLambda(
        private val snippet: AwaitPointerEventScope,
        private val offsets: FloatArray,
        private val threshold: Float,
        private val lineState: LazyListState,
        private val startIndex: Int,
        private val phrasesState: State<List<Phrase>>,
        private val rangeCallbackState: State<((ClosedFloatingPointRange<Double>) -> Unit)?>,
    ) : suspend (CoroutineScope) -> Unit {

        override suspend fun invoke(scope: CoroutineScope) {
            while (true) {
                // Waiting for a frame limits scrolling to one step per frame.
                withFrameNanos { }
                // The low 32 bits of the packed size hold the height
                val targetIname = snippet.size.height.toFloat()
                // Speed rises linearly with depth into the band, reaching 14dp per frame at the
                // edge. For example, with a 48px threshold at density 1, y=12 gives -(36/48)*14 =
                // -10.5px, which scrolls up.
                val snapDelta = when {
                    offsets[0] < threshold -> -(threshold - offsets[0]) / threshold * with(snippet) { 14.dp.toPx() }
                    offsets[0] > targetIname - threshold -> (offsets[0] - (targetIname - threshold)) / threshold * with(snippet) { 14.dp.toPx() }
                    else -> 0f
                }
                if (snapDelta != 0f) {
                    lineState.scrollBy(snapDelta)
                    // After a scroll, a different item can sit under the unmoved pointer, so the
                    // range is reported again.
                    itemIndexAt(lineState, offsets[0])?.let { index ->
                        notifyRange(startIndex, phrasesState, rangeCallbackState, index)
                    }
                }
            }
        }
    }

    /** Finishes once the pointer is released, joined by another pointer or moved beyond the touch slop. */
    internal class ItemMatchLambda(
        private val target: PointerInputChange,
        private val finishedRef: AtomicReference<Boolean?>,
    ) : suspend (AwaitPointerEventScope) -> Unit {

        override suspend fun invoke(scope: AwaitPointerEventScope) {
            match(scope)
        }

        // Restricted suspension again: the wait runs in a lambda with the scope as receiver.
        private val match: suspend AwaitPointerEventScope.() -> Unit = match@{
            val scope = this
            while (true) {
                val event = awaitPointerEvent(PointerEventPass.Initial)
                val matchedItem = event.changes.firstOrNull { candidate ->
                    candidate.id == target.id
                }
                if (matchedItem == null || !matchedItem.pressed) {
                    finishedRef.set(true)
                    return@match
                }
                // Two or more pressed pointers mean multi-touch rather than a long press.
                val alternateMatches = event.changes.count { it.pressed }
                if (alternateMatches > 1 ||
                    (matchedItem.position - target.position).getDistance() > scope.viewConfiguration.touchSlop
                ) {
                    finishedRef.set(true)
                    return@match
                }
            }
        }
    }

    companion object {
        /**
         * Reports the span between two phrase indices in either order, so anchor 5 and selected 2
         * give phrases[2].start..phrases[5].end. If either index is out of range, including any
         * index into an empty list, nothing is reported.
         */
        internal fun notifyRange(
            index: Int,
            phrasesState: State<List<Phrase>>,
            rangeCallbackState: State<((ClosedFloatingPointRange<Double>) -> Unit)?>,
            selectedIndex: Int,
        ) {
            val phrases = readPhrases(phrasesState)
            if (index !in phrases.indices || selectedIndex !in phrases.indices) return
            readRangeCallback(rangeCallbackState)?.invoke(
                phrases[minOf(index, selectedIndex)].start..phrases[maxOf(index, selectedIndex)].end
            )
        }
    }
}
