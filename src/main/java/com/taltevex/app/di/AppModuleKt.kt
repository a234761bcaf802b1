package com.taltevex.app.di

import com.taltevex.app.AppContainer
import com.taltevex.app.Platform
import com.taltevex.app.basePath
import com.taltevex.app.data.ApiClient
import com.taltevex.app.data.DeviceChoiceStore
import com.taltevex.app.data.SessionStore
import com.taltevex.app.data.SongRepository
import com.taltevex.app.data.StageLayoutStore
import com.taltevex.app.ui.LibraryViewModel
import com.taltevex.app.ui.SignInViewModel
import org.koin.core.KoinApplication
import org.koin.core.context.startKoin
import org.koin.core.module.Module
import org.koin.core.scope.Scope
import org.koin.dsl.module

internal fun appModule(platform: Platform): Module = module {
    registerDefinitions(platform, this)
}

/**
 * Starts the global Koin context, so it can run only once per process; a second call fails because
 * Koin is already started. The returned AppContainer is the same singleton the view models
 * receive.
 */
internal fun startApp(platform: Platform): AppContainer {
    val koinInstance = startKoin { configureKoin(platform, this) }
    val koin = koinInstance.koin
    return koin.get()
}

private fun registerDefinitions(platform: Platform, base: Module) {
    base.single { platform }
    base.single { app() }
    base.single { data() }
    base.single { local() }
    base.single { remote() }
    base.single { files() }
    base.single { settings() }
    base.factory { signIn() }
    base.factory { library() }
    registerEditor(base)
}

private fun configureKoin(platform: Platform, koinApp: KoinApplication) {
    koinApp.modules(appModule(platform))
}

private fun Scope.app(): AppContainer = AppContainer(get())

/**
 * SessionStore, ApiClient and SongRepository are not built here but taken from the shared
 * AppContainer, so every injection sees the container's own instances.
 */
private fun Scope.data(): SessionStore = get<AppContainer>().sessionStore

private fun Scope.local(): ApiClient = get<AppContainer>().apiClient

private fun Scope.remote(): SongRepository = get<AppContainer>().songRepository

/**
 * DeviceChoiceStore and StageLayoutStore are singletons, so each is built once from the platform
 * base path and never re-reads it.
 */
private fun Scope.files(): DeviceChoiceStore = DeviceChoiceStore(get<Platform>().basePath)

private fun Scope.settings(): StageLayoutStore = StageLayoutStore(get<Platform>().basePath)

private fun Scope.signIn(): SignInViewModel = SignInViewModel(get<AppContainer>())

private fun Scope.library(): LibraryViewModel = LibraryViewModel(get<AppContainer>())
