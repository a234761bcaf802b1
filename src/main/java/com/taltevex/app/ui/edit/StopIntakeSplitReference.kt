package com.taltevex.app.ui.edit

import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Bound reference to EditorViewModel.stopIntakeSplit; the receiver must be an EditorViewModel.
 */
internal class StopIntakeSplitReference(viewModel: Any?) :
    FunctionReferenceImpl(0, viewModel, EditorViewModel::class.java, "stopIntakeSplit", "stopIntakeSplit()V", 0),
    kotlin.jvm.functions.Function0<Unit> {
    override fun invoke() {
        (receiver as EditorViewModel).stopIntakeSplit()
    }
}
