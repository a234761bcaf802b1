package com.taltevex.app.ui.edit

import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.staticCompositionLocalOf

// Editor tabs state for the current screen; null unless one is provided.
val LocalTabsState: ProvidableCompositionLocal<EditorTabs?> = staticCompositionLocalOf { null }
