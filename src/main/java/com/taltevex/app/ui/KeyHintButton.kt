package com.taltevex.app.ui

import androidx.compose.foundation.ContextMenuItem
// An action with a label and the keys shown as its shortcut hint.
internal class KeyHintButton(
    label: String,
    val keys: String,
    enabled: Boolean,
    onClick: () -> Unit,
) : ContextMenuItem(label, { if (enabled) onClick() })
