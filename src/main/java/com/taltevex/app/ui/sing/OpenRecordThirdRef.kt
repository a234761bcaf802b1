/*
 * Binds model, scope, container and name once, then forwards them unchanged to openRecord on every
 * invoke, so the result can serve as a plain no-argument handler.
 */
package com.taltevex.app.ui.sing

import com.taltevex.app.AppServices
import kotlinx.coroutines.CoroutineScope

/** KFunction bound-call delegate target. */
class OpenRecordThirdRef(
    private val model: SingViewModel,
    private val scope: CoroutineScope,
    private val container: AppServices,
    private val name: String,
) : () -> Unit {
    fun callOpenRecord() {
        openRecord(model, scope, container, name)
    }

    override fun invoke() {
        callOpenRecord()
    }
}
