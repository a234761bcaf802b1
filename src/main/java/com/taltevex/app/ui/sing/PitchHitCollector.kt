/*
 * Watches each pointer event in the Initial pass, which in Compose runs parent-first, and decides
 * per pointer whether to consume it before children see it. A pressed pointer is remembered in
 * selectedIds when it lands inside bounds while a video take is current, or in hoverIds when the
 * tester reports a hit; membership in either set exempts it from consumption. Unexempt pointers
 * whose y lies above offsets[0] are consumed, and both sets forget a pointer once it is released.
 */
package com.taltevex.app.ui.sing

import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.PointerId

class PitchHitCollector(
    private val offsets: FloatArray,
    private val model: SingViewModel,
    private val bounds: FloatArray,
    private val selectedIds: HashSet<PointerId>,
    private val tester: RegionHitTester,
    private val hoverIds: HashSet<PointerId>,
) : suspend (AwaitPointerEventScope) -> Unit {
    override suspend fun invoke(scope: AwaitPointerEventScope) {
        collect(scope)
    }

    // AwaitPointerEventScope restricts suspension, so its calls run in a lambda that has it as receiver.
    private val collect: suspend AwaitPointerEventScope.() -> Unit = {
        while (true) {
            val event = this.awaitPointerEvent(PointerEventPass.Initial)
            for (change in event.changes) {
                val position = change.position
                // Tests use shifted coordinates, with offsets[2] added to x and offsets[1] added
                // to y; for example, a touch at x 10 with offsets[2] 5 is tested at 15.
                val x = position.x + offsets[2]
                val position2 = change.position
                val y = position2.y + offsets[1]

                // Pointers pressed inside the bounds rectangle.
                if (change.pressed && !change.isConsumed && model.videoTakes.current != null) {
                    // bounds is read as left, top, right, bottom, and every edge counts as inside.
                    val left = bounds[0]
                    if (x <= bounds[2] && left <= x) {
                        val top = bounds[1]
                        if (y <= bounds[3] && top <= y) {
                            selectedIds.add(change.id)
                        }
                    }
                }

                // Pointers pressed where the tester reports a hit.
                if (change.pressed && !change.isConsumed && tester.hitTest(x, y)) {
                    hoverIds.add(change.id)
                }

                if (y < offsets[0] && !selectedIds.contains(change.id) && !hoverIds.contains(change.id)) {
                    change.consume()
                }

                // Cleanup runs last, so the exemption still covers the release event itself.
                if (!change.pressed) {
                    selectedIds.remove(change.id)
                    hoverIds.remove(change.id)
                }
            }
        }
    }
}
