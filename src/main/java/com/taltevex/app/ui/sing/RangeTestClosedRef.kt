/*
 * Function value that hands the VocalRange it receives straight to the view model's
 * rangeTestClosed.
 */
package com.taltevex.app.ui.sing

import com.taltevex.app.music.VocalRange

internal class RangeTestClosedRef(private val model: SingViewModel) : (VocalRange) -> Unit {

    override fun invoke(range: VocalRange) {
        model.rangeTestClosed(range)
    }
}
