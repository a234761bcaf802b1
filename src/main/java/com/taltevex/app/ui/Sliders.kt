package com.taltevex.app.ui

import androidx.compose.material3.SliderColors
import androidx.compose.material3.SliderDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.material3.Slider as M3Slider

/** A 0..1 amount slider in the theme's colours. */
@Composable
fun Slider(amount: Float, colors: ThemeColors, onChange: (Float) -> Unit, modifier: Modifier = Modifier) =
    M3Slider(amount, onChange, modifier.handCursor(), colors = sliderColors(colors))

/**
 * A playback position slider over 0..[durationSeconds]. While dragged it shows the drag position
 * and seeks once, on release.
 */
@Composable
fun SeekBar(
    positionSeconds: () -> Double,
    durationSeconds: Double,
    colors: ThemeColors,
    enabled: Boolean,
    onSeek: (Double) -> Unit,
    modifier: Modifier = Modifier,
) {
    var dragged by remember { mutableStateOf<Float?>(null) }
    val end = durationSeconds.toFloat().coerceAtLeast(0f)
    M3Slider(
        value = dragged ?: positionSeconds().toFloat().coerceIn(0f, end),
        onValueChange = { dragged = it },
        modifier = modifier.handCursor(enabled),
        enabled = enabled,
        valueRange = 0f..end,
        onValueChangeFinished = {
            dragged?.let { onSeek(it.toDouble()) }
            dragged = null
        },
        colors = sliderColors(colors),
    )
}

@Composable
private fun sliderColors(colors: ThemeColors): SliderColors = SliderDefaults.colors(
    thumbColor = colors.accent,
    activeTrackColor = colors.accent,
    inactiveTrackColor = colors.track,
)
