package com.taltevex.app.ui

// An action with a label and the keys shown as its shortcut hint.
internal class KeyHintButton(
    label: String,
    val keys: String,
    enabled: Boolean,
    onClick: () -> Unit,
) : androidx.compose.b.A(label, enabled, onClick)
