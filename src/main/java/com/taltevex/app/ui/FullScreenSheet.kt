/*
 * Draws a titled full-screen panel whose vertical position comes from one Animatable, progress,
 * running from 1 (pushed down by the full container height) to 0 (in place). A one-time effect
 * plays the entry animation and then reports that the sheet is shown. Every close path goes
 * through the same guarded lambda, which animates progress back to 1 before reporting the close.
 * The same sheet body is placed into the host from LocalSheetHost when useSheetHost() is true and
 * a host exists, and otherwise into a Dialog.
 */
package com.taltevex.app.ui

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import com.taltevex.app.ui.components.IconButton
import kotlinx.coroutines.launch
import kotlin.math.roundToInt
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.foundation.layout.safeDrawingPadding

/**
 * A full-screen sheet that slides in vertically when shown. Closing it (the
 * close button, back, or a dismiss request) runs the exit animation once
 * before [onClose] is called.
 */
@Composable
fun FullScreenSheet(
    title:        String,
    onClose:      () -> Unit,
    onShown:      (() -> Unit)? = null,
    content:      @Composable () -> Unit
) {
    val colors       = LocalThemeColors.current
    // Starting at 1f means the first frame is already offset by the whole height, so the sheet
    // enters from below rather than flashing in place.
    val progress     = remember { Animatable(1f) }
    // Becomes true once a close has begun and never resets; the entry animation does not touch it.
    var shown        by remember { mutableStateOf(false) }
    val scope        = rememberCoroutineScope()
    // The close coroutine and the entry effect call whatever callbacks the latest recomposition
    // passed, not the ones captured on first composition.
    val currentOnClose by rememberUpdatedState(onClose)
    val currentOnShown by rememberUpdatedState(onShown)
    // Keyed on Unit, so recompositions do not restart the entry animation.
    LaunchedEffect(Unit) {
        progress.animateTo(0f, tween(300, easing = FastOutSlowInEasing))
        // Runs only after the entry animation finishes; a close started earlier cancels that
        // animation, so this call is skipped.
        currentOnShown?.invoke()
    }
    // Guarded so repeated close requests start the exit animation only once
    val runClose: () -> Unit = {
        if (!shown) {
            shown = true
            // Launched in the remembered scope, so if the sheet leaves composition mid-animation
            // the coroutine is cancelled and onClose is not called.
            scope.launch {
                progress.animateTo(1f, tween(300))
                currentOnClose()
            }
        }
    }
    // Always enabled, so back also works while the entry animation is still running.
    BackHandler(true, runClose)

    val sheet: @Composable () -> Unit = {
        BoxWithConstraints(Modifier.fillMaxSize()) {
            // Height is read in pixels because the offset below is applied in pixels.
            val heightPx = constraints.maxHeight
            Column(
                (
                    Modifier
                        .fillMaxSize()
                        .offset {
                            // Read at placement time, so animation frames re-place the column
                            // without recomposing it; for example, heightPx 2000 at progress 0.25
                            // gives a downward shift of 500 px.
                            IntOffset(0, (progress.value * heightPx).roundToInt())
                        }
                        .background(colors.background())
                ).safeDrawingPadding()
                    .padding(horizontal = 16.dp)
                    .padding(bottom = 12.dp)
            ) {
                // Header
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(top = 6.dp, bottom = 10.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    HeaderMark(14.dp, enabled = true)
                    Text(title,
                        modifier   = Modifier.padding(start = 10.dp).weight(1f),
                        color      = colors.textPrimary(),
                        fontWeight = FontWeight.Bold,
                        maxLines   = 1,
                        style      = MaterialTheme.typography.titleLarge)
                    IconButton(onClick = runClose, modifier = Modifier.headerButton()) {
                        Icon(Icons.Filled.Close, "Close",
                            tint = colors.textPrimary())
                    }
                }
                // Content
                Box(Modifier.weight(1f)) { content() }
            }
        }
    }

    val host = LocalSheetHost.current
    if (useSheetHost() && host != null) {
        ShowInSheetHost(host) { sheet() }
    } else {
        // Routing the dismiss request to runClose makes outside taps and dialog back play the exit
        // animation before onClose.
        Dialog(
            onDismissRequest = runClose,
            properties       = sheetDialogProperties(false, Color.Transparent, true)
        ) { sheet() }
    }
}
