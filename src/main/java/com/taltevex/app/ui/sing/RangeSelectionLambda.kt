package com.taltevex.app.ui.sing

import androidx.compose.b.g.C
import androidx.compose.d.bQ
import androidx.compose.e.k.d.a_2
import com.taltevex.app.music.Phrase
import com.taltevex.app.music.PhraseBuilder
import java.util.concurrent.atomic.AtomicReference
import kotlin.ranges.ClosedFloatingPointRange
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class RangeSelectionLambda(
    private val lineState: C,
    private val gestureState: androidx.compose.e.j.a,
    private val coroutineScope: CoroutineScope,
    private val rangeCallbackState: bQ<((ClosedFloatingPointRange<Double>) -> Unit)?>,
    private val phrasesState: bQ<List<Phrase>>,
    private val countdownState: bQ<(Double) -> Unit>,
) : suspend a_2.() -> Unit {

    override suspend fun invoke(scope: a_2) {
        val down = androidx.compose.b.c.X.a(scope, false, androidx.compose.e.k.d.o.a)
        if (readRangeCallback(rangeCallbackState) == null) return

        // Set by ItemMatchLambda when the press ends or moves too far before the timeout, so a
        // finish can be told apart from a timeout.
        val finished = AtomicReference<Boolean?>(false)
        val timeoutMs = scope.f().a()
        // Only a pointer held down for the whole timeout starts a selection
        val timeoutResult = scope.a(timeoutMs, ItemMatchLambda(down, finished))
        // A non-null result means the timeout passed with no finishing event; finished being true
        // means the press ended early, so no selection starts in either case.
        if (timeoutResult != null || finished.get() == true) return

        // The low 32 bits of the packed position hold the y coordinate
        val tapped = itemIndexAt(lineState, Float.fromBits((down.c() and 0xffffffffL).toInt()))
            ?: return

        gestureState.a(androidx.compose.e.j.b_2.a.f())
        // Passing the same index twice reports the range of just the tapped phrase.
        notifyRange(tapped, phrasesState, rangeCallbackState, tapped)
        readCountdown(countdownState).invoke(PhraseBuilder.startTimeAt(readPhrases(phrasesState), tapped))

        val offsets = floatArrayOf(Float.fromBits((down.c() and 0xffffffffL).toInt()))
        val threshold = scope.a(androidx.compose.e.z.f.d(48))
        val animationJob = coroutineScope.launch(
            block = DragSnapLambda(scope, offsets, threshold, lineState, tapped, phrasesState, rangeCallbackState)
        )
        try {
            while (true) {
                val event = scope.a(androidx.compose.e.k.d.o.a)
                // Every change in the event is consumed so other gesture handlers do not also
                // react to the drag.
                event.a().forEach { it.n() }
                val change = event.a().firstOrNull { candidate ->
                    androidx.compose.e.k.d.y.a(candidate.a(), down.a())
                }
                // The drag ends when the original pointer disappears from the event or is no
                // longer pressed.
                if (change == null || !change.d()) break
                offsets[0] = Float.fromBits((change.c() and 0xffffffffL).toInt())
                // Positions over no item keep the last reported range rather than clearing it.
                itemIndexAt(lineState, offsets[0])?.let { index ->
                    notifyRange(tapped, phrasesState, rangeCallbackState, index)
                }
            }
        } finally {
            // The scroll loop never ends by itself, so it is cancelled here however the drag loop
            // exits, including by exception.
            animationJob.cancel()
        }
    }

    /** Scrolls the list while the pointer stays near its top or bottom edge. */
    internal class DragSnapLambda(
        private val snippet: a_2,
        private val offsets: FloatArray,
        private val threshold: Float,
        private val lineState: C,
        private val startIndex: Int,
        private val phrasesState: bQ<List<Phrase>>,
        private val rangeCallbackState: bQ<((ClosedFloatingPointRange<Double>) -> Unit)?>,
    ) : suspend CoroutineScope.() -> Unit {

        override suspend fun invoke(scope: CoroutineScope) {
            while (true) {
                // Suspends until the next frame, so scrolling happens once per frame.
                androidx.compose.d.`as`.a { }
                // The low 32 bits of the packed size hold the height
                val targetIname = (snippet.a() and 4294967295L).toInt().toFloat()
                val snapDelta = when {
                    // Scroll speed grows linearly with depth into the edge band: at the very edge
                    // the full 14dp step per frame applies, halfway in half of it.
                    offsets[0] < threshold -> -(threshold - offsets[0]) / threshold * snippet.a(androidx.compose.e.z.f.d(14))
                    offsets[0] > targetIname - threshold -> (offsets[0] - (targetIname - threshold)) / threshold * snippet.a(androidx.compose.e.z.f.d(14))
                    else -> 0f
                }
                if (snapDelta != 0f) {
                    androidx.compose.b.c.K.a(lineState, snapDelta)
                    itemIndexAt(lineState, offsets[0])?.let { index ->
                        notifyRange(startIndex, phrasesState, rangeCallbackState, index)
                    }
                }
            }
        }
    }

    /** Finishes once the pointer is released, joined by another pointer or moved beyond the touch slop. */
    internal class ItemMatchLambda(
        private val target: androidx.compose.e.k.d.z,
        private val finishedRef: AtomicReference<Boolean?>,
    ) : suspend a_2.() -> Unit {

        override suspend fun invoke(scope: a_2) {
            while (true) {
                val event = scope.a(androidx.compose.e.k.d.o.a)
                val matchedItem = event.a().firstOrNull { candidate ->
                    androidx.compose.e.k.d.y.a(candidate.a(), target.a())
                }
                if (matchedItem == null || !matchedItem.d()) {
                    finishedRef.set(true)
                    return
                }
                val alternateMatches = event.a().count { it.d() }
                // More than one pressed pointer also ends the wait, so multi-touch never starts a
                // selection.
                if (alternateMatches > 1 ||
                    androidx.compose.e.h.e.a(androidx.compose.e.h.e.a(matchedItem.c(), target.c())) > scope.f().d()
                ) {
                    finishedRef.set(true)
                    return
                }
            }
        }
    }

    companion object {
        internal fun notifyRange(
            index: Int,
            phrasesState: bQ<List<Phrase>>,
            rangeCallbackState: bQ<((ClosedFloatingPointRange<Double>) -> Unit)?>,
            selectedIndex: Int,
        ) {
            val phrases = readPhrases(phrasesState)
            // Either index outside the phrase list drops the update, which also covers an empty
            // list.
            if (index !in phrases.indices || selectedIndex !in phrases.indices) return
            // The range runs from the start of the earlier phrase to the end of the later one,
            // whatever the drag direction.
            readRangeCallback(rangeCallbackState)?.invoke(
                phrases[minOf(index, selectedIndex)].start..phrases[maxOf(index, selectedIndex)].end
            )
        }
    }
}
