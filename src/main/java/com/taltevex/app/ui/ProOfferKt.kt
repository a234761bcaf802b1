/*
 * Shows the selected Pro feature from ProOfferState as a dialog with its headline, pitch and perk;
 * dismissing it clears the state.
 */
package com.taltevex.app.ui

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.style.TextAlign
import com.taltevex.app.AppContainer
import org.koin.compose.koinInject

@Composable
/** Hosts one reusable result/action-specific Pro offer. */
fun ProOfferHost(
    app: AppContainer = koinInject(),
) {
    // Reading selected subscribes to its snapshot state, so select and clear show or remove the
    // dialog.
    if (ProOfferState.selected == null) return
    TaltevexDialog(
        onDismiss = ProOfferState::clear,
        title = { ProOfferState.selected?.let { Text(it.headline) } },
        content = {
            ProOfferState.selected?.let { feature ->
                Text(feature.pitch, color = MaterialTheme.colorScheme.onSurfaceVariant, textAlign = TextAlign.Center)
                Text(feature.perk, textAlign = TextAlign.Center)
            }
        },
        actions = { Text("Later") },
    )
}
