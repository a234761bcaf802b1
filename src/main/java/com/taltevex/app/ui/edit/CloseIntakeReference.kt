package com.taltevex.app.ui.edit

import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Bound reference to EditorViewModel.closeIntake; the receiver must be an EditorViewModel.
 */
internal class CloseIntakeReference(viewModel: Any?) :
    FunctionReferenceImpl(0, viewModel, EditorViewModel::class.java, "closeIntake", "closeIntake()V", 0),
    kotlin.jvm.functions.Function0<Unit> {
    override fun invoke() {
        (receiver as EditorViewModel).closeIntake()
    }
}
