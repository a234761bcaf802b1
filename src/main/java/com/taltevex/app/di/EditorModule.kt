package com.taltevex.app.di

import com.taltevex.app.ui.edit.EditorViewModel
import org.koin.core.module.Module
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * The editor's factory, moved here unchanged from SingEditorModule.kt; registerSingAndEditor calls
 * registerEditor.
 */
internal fun registerEditor(base: Module) {
    base.factory { editor(it) }
}

/**
 * localSettings resolves to the one DeviceChoiceStore registered above.
 */
private fun Scope.editor(params: ParametersHolder): EditorViewModel = EditorViewModel(
    container = get(),
    localSettings = get(),
    songKey = params.get(),
)
