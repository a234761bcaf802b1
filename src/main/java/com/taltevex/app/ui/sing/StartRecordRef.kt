/*
 * Wraps an untyped receiver as a () -> Unit that casts it to SingViewModel and calls startRecord,
 * so a wrong-typed or null receiver fails only when invoked.
 */
package com.taltevex.app.ui.sing

// Reference to SingViewModel.startRecord.
internal class StartRecordRef(private val receiver: Any?) : () -> Unit {
    override fun invoke() {
        (receiver as SingViewModel).startRecord()
    }
}
