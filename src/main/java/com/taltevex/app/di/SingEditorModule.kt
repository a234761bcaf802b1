package com.taltevex.app.di

import com.taltevex.app.ui.sing.SingViewModel
import org.koin.core.module.Module
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * The sing and editor view-model factories, registered from registerDefinitions.
 */
internal fun registerSingAndEditor(base: Module) {
    // The song key is passed in as a definition parameter
    base.factory { sing(it) }
    registerEditor(base)
}

/**
 * The song key must be supplied as the single parameter when resolving; resolving without it
 * fails.
 */
private fun Scope.sing(params: ParametersHolder): SingViewModel = SingViewModel(
    container = get(),
    localSettings = get(),
    stageLayoutStore = get(),
    songKey = params.get(),
)

