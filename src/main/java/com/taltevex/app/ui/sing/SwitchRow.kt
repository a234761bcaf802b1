package com.taltevex.app.ui.sing

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.taltevex.app.ui.ThemeColors
import com.taltevex.app.ui.handCursor

/** A [label] with a switch at the end of the row. */
@Composable
fun SwitchRow(label: String, checked: Boolean, palette: ThemeColors, onChange: (Boolean) -> Unit) {
    Row(
        Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(label, Modifier.weight(1f), color = palette.text)
        Switch(
            checked,
            onChange,
            Modifier.handCursor(),
            colors = SwitchDefaults.colors(checkedTrackColor = palette.accent, uncheckedTrackColor = palette.track),
        )
    }
}
