package com.taltevex.app.ui.sing

import androidx.compose.d.aB
import androidx.compose.d.bQ

/** Pointer handler of the pitch roll: hover flags, wheel scrolling and modifier-wheel zoom. */
internal class SingPitchListener(
    val track: PianoRollTrack,
    private val nudgeThresholdPx: Float,
    private val onScrubToSec: (Double) -> Unit,
    private val currentView: () -> RollView,
    val density: androidx.compose.e.z.c,
    private val onScrollRows: (Int) -> Unit,
    val toggle: aB<Boolean>,
    private val activeLinkFollowCue: aB<Boolean>,
    private val tracks: bQ<List<SingConfig>>,
    private val trackList: List<SingConfig>,
    private val lineHeightPx: Float,
    private val onSelect: bQ<((String) -> Unit)?>,
    private val onRangeDrag: bQ<((Double, Double) -> Unit)?>,
    private val selectionRange: bQ<ClosedFloatingPointRange<Double>>,
    private val lyricSlot: bQ<LyricSlotGeometry>,
    private val slotOffset: bQ<Float>,
    private val slotSize: bQ<Float>,
    val onRollChange: (RollView) -> Unit,
    private val rowCount: bQ<Int>,
    private val zoomLimit: Float,
    private val scaleState: bQ<Double>,
) : androidx.compose.e.k.d.D {

    override suspend fun a(scope: androidx.compose.e.k.d.J) {
        // Vertical wheel remainder not yet turned into whole rows; it carries across events so
        // small deltas add up.
        var p = 0f
        // Axis lock for the current wheel gesture: 0 unlocked, 1 horizontal, 2 vertical.
        var axis = 0
        // Timestamp of the previous wheel event, used to detect the pause that ends a gesture.
        var lp = 0L
        scope.a {
            while (true) {
                val e = a()
                val f = e.a().firstOrNull()?.let { androidx.compose.e.h.e.f(it.c()) }
                // Refreshed on every event, so the flag follows the modifier state even without
                // scrolling.
                track.running = androidx.compose.e.k.d.r.i(e.c())
                val m = e.e()
                when {
                    androidx.compose.e.k.d.q.a(m, androidx.compose.e.k.d.q.a.f()) -> {
                        // Leaving the roll clears the pointer position and both hover flags, so no
                        // stale cursor remains.
                        track.size = null
                        setHoverClickable(toggle, false)
                        setHoverDraggable(activeLinkFollowCue, false)
                    }
                    androidx.compose.e.k.d.q.a(m, androidx.compose.e.k.d.q.a.g()) -> {
                        track.size = f
                        var s = androidx.compose.e.h.e.a.a()
                        // Sums the scroll deltas of all changes in the event into one packed pair.
                        for (z2 in e.a()) s = androidx.compose.e.h.e.b(s, z2.i())
                        val t = s
                        val pk = e.c()
                        if (f != null && (androidx.compose.e.k.d.r.g(pk) || androidx.compose.e.k.d.r.h(pk) || androidx.compose.e.k.d.r.i(pk))) {
                            // Modifier + wheel zooms around the pointer, using the dominant axis.
                            val dominant = if (kotlin.math.abs(packedY(t)) >= kotlin.math.abs(packedX(t))) packedY(t) else packedX(t)
                            // The zoom factor is exp of a quarter of the delta, clamped to about
                            // 0.78..1.28 per event; a delta of 1 gives exp(-0.25), zooming out.
                            awaitLinePressGesture(
                                nudgeThresholdPx, currentView, track, density, onRollChange, rowCount, trackList,
                                lineHeightPx, zoomLimit, scaleState,
                                packedX(f.a()), packedY(f.a()),
                                kotlin.math.exp((-dominant * 0.25f).coerceIn(-0.25f, 0.25f)),
                                androidx.compose.e.k.d.r.i(pk),
                            )
                        } else {
                            val firstZ = e.a().firstOrNull()
                            // A missing change gives time 0, which counts as a pause unless the
                            // previous event also had none.
                            val now = firstZ?.b() ?: 0L
                            // A pause of more than 250 ms starts a new gesture: release the axis lock.
                            if (now - lp > 250L) { axis = 0; p = 0f }
                            lp = now
                            // Shift with a purely vertical delta scrolls horizontally.
                            val tt = androidx.compose.e.k.d.r.l(pk) && packedX(t) == 0f
                            var h = if (tt) packedY(t) else packedX(t)
                            var v = if (tt) 0f else packedY(t)
                            if (axis == 0 && (h != 0f || v != 0f)) {
                                // The first nonzero delta picks the axis; ties go horizontal.
                                axis = if (kotlin.math.abs(h) >= kotlin.math.abs(v)) 1 else 2
                            }
                            // Only the locked axis moves, so a diagonal swipe does not drift
                            // sideways while scrolling rows.
                            if (axis == 1) v = 0f else h = 0f
                            if (h != 0f) {
                                // Converts the wheel delta to seconds at 48 px per unit, scaled by
                                // density and the current zoom.
                                onScrubToSec(h * 48.0 / (currentView().pxPerSec * density.c()))
                            }
                            p += v
                            // Truncation toward zero keeps the sign, so negative remainders are
                            // handled like positive ones.
                            val st = p.toInt()
                            if (st != 0) {
                                // Rows scroll opposite to the delta sign.
                                onScrollRows(-st)
                                p -= st
                            }
                        }
                        // Consumed so that outer scroll handlers do not also act on the wheel.
                        e.a().forEach { z4 -> z4.n() }
                    }
                    else -> {
                        track.size = f
                        // Hit-tests the pointer against the tracks; null when no line is under it.
                        val a = if (f != null) buildTimeline(track, tracks, trackList, lineHeightPx, f.a()) else null
                        // Clickable in the left gutter up to the threshold, or over a voice line
                        // when a select handler is set.
                        setHoverClickable(
                            toggle,
                            if (a == null) false
                            else packedX(f!!.a()) <= nudgeThresholdPx ||
                                (a.source == MixChannel.Voice && currentOnSelect(onSelect) != null),
                        )
                        // Draggable only right of the gutter, over a line, with a drag handler and
                        // a valid selection geometry.
                        setHoverDraggable(
                            activeLinkFollowCue,
                            currentOnRangeDrag(onRangeDrag) != null && a != null &&
                                packedX(f!!.a()) > nudgeThresholdPx &&
                                buildGeometry(density, selectionRange, lyricSlot, slotOffset, slotSize, packedX(f.a())) != null,
                        )
                    }
                }
            }
        }
    }
}

/** X of a packed float pair (high 32 bits). */
private fun packedX(bits: Long) = Float.fromBits((bits shr 32).toInt())

/** Y of a packed float pair (low 32 bits). */
private fun packedY(bits: Long) = Float.fromBits((bits and 0xffffffffL).toInt())
