/*
 * Shows a confirmation dialog that calls the view model's unshareTrack for one voice track in a
 * coroutine tied to this composition. The sharing flag disables both buttons and blocks dismissal
 * while the call runs. On success the dialog closes through onClose; on failure the exception
 * message is shown and the buttons re-enable.
 */
package com.taltevex.app.ui.sing

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.taltevex.app.model.VoiceTrack
import com.taltevex.app.ui.TaltevexDialog
import com.taltevex.app.ui.LocalTaltevexColors
import com.taltevex.app.ui.controls.OutlinedButton
import com.taltevex.app.ui.controls.TextButton
import com.taltevex.app.ui.withEnabled
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch

/** Confirms that the user wants to stop sharing a voice track; the recording stays locked. */
@Composable
fun StopSharingDialog(
    vm: SingViewModel,
    voice: VoiceTrack,
    onClose: () -> Unit,
) {
    val scope = rememberCoroutineScope()
    // Stays true from the tap until the call fails or onClose runs, so a second tap cannot launch
    // another request.
    var sharing by remember { mutableStateOf(false) }
    var error by remember { mutableStateOf<String?>(null) }

    // Closing is blocked while the request is running.
    val dismiss = {
        if (!sharing) {
            onClose()
        }
    }

    // Clears any earlier error before retrying, so the message reflects only the latest attempt.
    val stopSharing: () -> Unit = {
        sharing = true
        error = null
        scope.launch {
            try {
                vm.unshareTrack(voice.id)
                onClose()
            } catch (e: CancellationException) {
                // Rethrown so that leaving the composition cancels the request without showing it
                // as an error or resetting the state.
                throw e
            } catch (e: Exception) {
                // If e.message is null, no error text appears and only the buttons re-enable.
                error = e.message
                sharing = false
            }
        }
    }

    TaltevexDialog(
        onDismiss = dismiss,
        title = { Text("Stop sharing") },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
                Text(
                    "Your performance will no longer be available to listeners of this " +
                        "project. The recording stays locked; use a new voice track for " +
                        "another take.",
                )
                error?.let { Text(it, color = LocalTaltevexColors.current.error) }
            }
        },
        confirmButton = {
            TextButton(
                onClick = stopSharing,
                modifier = Modifier.withEnabled(!sharing),
                enabled = !sharing,
            ) {
                Text(if (sharing) "Please wait…" else "Stop sharing")
            }
        },
        dismissButton = {
            OutlinedButton(
                onClick = dismiss,
                modifier = Modifier.withEnabled(!sharing),
                enabled = !sharing,
            ) {
                Text("Cancel")
            }
        },
    )
}
