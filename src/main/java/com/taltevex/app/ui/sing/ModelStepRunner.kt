/*
 * Adapts the view model's shared-performance load into a no-argument suspend step.
 */
package com.taltevex.app.ui.sing

internal class ModelStepRunner(private val vm: SingViewModel) : suspend () -> Unit {
    override suspend fun invoke() {
        vm.loadSharedPerformances()
    }
}
