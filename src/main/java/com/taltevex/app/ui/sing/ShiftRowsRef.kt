/*
 * Turns SingViewModel.shiftRows into an (Int) -> Unit function, and invoke passes the count
 * unchanged.
 */
package com.taltevex.app.ui.sing

/** KFunction bound-call delegate target. */
class ShiftRowsRef(private val receiver: SingViewModel) : (Int) -> Unit {
    fun callShiftRows(i: Int) {
        receiver.shiftRows(i)
    }

    override fun invoke(p1: Int) {
        callShiftRows(p1)
    }
}
