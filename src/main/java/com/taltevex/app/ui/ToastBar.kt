package com.taltevex.app.ui

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/** The toast line: [text] with an optional action and a close button; nothing while [text] is null. */
@Composable
fun ToastBar(
    text: String?,
    modifier: Modifier = Modifier,
    actionLabel: String? = null,
    onAction: () -> Unit = {},
    onDismiss: () -> Unit = {},
) {
    if (text == null) return
    val colors = LocalTaltevexColors.current
    Row(
        modifier.widthIn(max = 560.dp).surfaceStyle(colors, RoundedCornerShape(14.dp), elevation = 6.dp)
            .padding(start = 16.dp, end = 4.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(text, Modifier.weight(1f, fill = false).padding(vertical = 12.dp), color = colors.text)
        if (actionLabel != null) {
            TextButton(onAction, Modifier.handCursor()) { Text(actionLabel, color = colors.accent) }
        }
        IconButton(onDismiss, Modifier.handCursor()) { Icon(Icons.Filled.Close, "Dismiss", tint = colors.textDim) }
    }
}
