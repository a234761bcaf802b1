package com.taltevex.app.ui.sing

import androidx.compose.e.k.d.a_2
import androidx.compose.e.k.d.y

class PitchHitCollector(
    private val offsets: FloatArray,
    private val model: SingViewModel,
    private val bounds: FloatArray,
    private val selectedIds: HashSet<y>,
    private val tester: RegionHitTester,
    private val hoverIds: HashSet<y>,
) : suspend (a_2) -> Unit {
    override suspend fun invoke(scope: a_2) {
        collect(scope)
    }

    // a_2 restricts suspension, so its calls run in a lambda that has it as receiver.
    private val collect: suspend a_2.() -> Unit = {
        while (true) {
            // The loop never ends by itself, so this collector runs until its coroutine is
            // cancelled.
            val event = this.a(androidx.compose.e.k.d.o.a)
            for (change in event.a()) {
                val position = change.c()
                // The packed position holds x as float bits in the high 32 bits; offsets[2] shifts
                // it.
                val x = Float.fromBits((position shr 32).toInt()) + offsets[2]
                val position2 = change.c()
                // The low 32 bits hold y as float bits; offsets[1] shifts it.
                val y = Float.fromBits((position2 and 0xffffffffL).toInt()) + offsets[1]

                // Pointers pressed inside the bounds rectangle.
                if (change.d() && !change.g() && model.videoTakes.current != null) {
                    // Bounds are read as left, top, right, bottom, and both edges count as inside.
                    val left = bounds[0]
                    if (x <= bounds[2] && left <= x) {
                        val top = bounds[1]
                        if (y <= bounds[3] && top <= y) {
                            selectedIds.add(y.d(change.a()))
                        }
                    }
                }

                // Pointers pressed where the tester reports a hit.
                if (change.d() && !change.g() && tester.hitTest(x, y)) {
                    hoverIds.add(y.d(change.a()))
                }

                // change.n() is applied only to pointers above offsets[0] that neither set is
                // tracking.
                if (y < offsets[0] && !selectedIds.contains(y.d(change.a())) && !hoverIds.contains(y.d(change.a()))) {
                    change.n()
                }

                // Released pointers leave both sets, so their ids are not kept across presses.
                if (!change.d()) {
                    selectedIds.remove(y.d(change.a()))
                    hoverIds.remove(y.d(change.a()))
                }
            }
        }
    }
}
