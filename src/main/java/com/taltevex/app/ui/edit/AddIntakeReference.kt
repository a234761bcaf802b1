package com.taltevex.app.ui.edit

import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Bound reference to EditorViewModel.addIntake; the receiver must be an EditorViewModel.
 */
internal class AddIntakeReference(viewModel: Any?) :
    FunctionReferenceImpl(0, viewModel, EditorViewModel::class.java, "addIntake", "addIntake()V", 0),
    kotlin.jvm.functions.Function0<Unit> {
    override fun invoke() {
        (receiver as EditorViewModel).addIntake()
    }
}
