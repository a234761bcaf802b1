/*
 * Turns StageLayoutStore.setHitsWidth into a (Float?) -> Unit value, and invoke passes the width
 * straight to the store, null included.
 */
package com.taltevex.app.ui.sing

import com.taltevex.app.data.StageLayoutStore

/** KFunction bound-call delegate target. */
class HitsWidthRef(private val receiver: StageLayoutStore) : (Float?) -> Unit {
    fun callSetHitsWidth(f: Float?) {
        receiver.setHitsWidth(f)
    }

    override fun invoke(p1: Float?) {
        callSetHitsWidth(p1)
    }
}
