package com.taltevex.app.ui.share

import androidx.compose.material3.FilterChip
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.taltevex.app.ui.handCursor
import androidx.compose.ui.Modifier

/** One chip of a group of exclusive options. */
@Composable
fun OptionChip(label: String, selected: Boolean, enabled: Boolean, onClick: () -> Unit) =
    FilterChip(selected, onClick, { Text(label) }, Modifier.handCursor(enabled), enabled)
