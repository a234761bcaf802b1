package com.taltevex.app.di

import com.taltevex.app.ui.edit.EditorViewModel
import org.koin.core.module.Module

/**
 * The editor's view-model factory, with the song key as the single definition parameter. It is
 * registered here until SingEditorModule.kt (which registers it together with the sing view model)
 * can be built; then registerSingAndEditor takes its place.
 */
internal fun registerEditor(base: Module) {
    base.factory { params -> EditorViewModel(container = get(), localSettings = get(), songKey = params.get()) }
}
