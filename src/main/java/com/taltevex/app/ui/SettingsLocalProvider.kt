package com.taltevex.app.ui

import androidx.compose.runtime.staticCompositionLocalOf
import com.taltevex.app.AppContainer

/** Provides the [AppContainer] to composables; null unless one is provided. */
val LocalSettings = staticCompositionLocalOf<AppContainer?> { null }
