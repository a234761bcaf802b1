/*
 * Wraps an untyped receiver as a () -> Unit that casts it to SingViewModel and calls cancelRecord,
 * so a wrong-typed or null receiver fails only when invoked.
 */
package com.taltevex.app.ui.sing

// Reference to SingViewModel.cancelRecord.
internal class CancelRecordRef(private val receiver: Any?) : () -> Unit {
    override fun invoke() {
        (receiver as SingViewModel).cancelRecord()
    }
}
