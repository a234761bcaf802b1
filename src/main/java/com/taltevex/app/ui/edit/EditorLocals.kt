package com.taltevex.app.ui.edit

import androidx.compose.d.aU
import androidx.compose.d.y

// Editor tabs state for the current screen; null unless one is provided.
val LocalTabsState: aU<EditorTabs?> = y.a { null }
