package com.taltevex.app.ui.sing

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.taltevex.app.data.AppException
import com.taltevex.app.model.VoiceTrack
import com.taltevex.app.ui.LocalTaltevexColors
import com.taltevex.app.ui.TaltevexDialog
import kotlinx.coroutines.launch

/** The sing screen's "Shared singing" button and the list it opens. */
@Composable
fun SharedSingingButton(model: SingViewModel, onSignIn: () -> Unit) {
    var open by remember { mutableStateOf(false) }
    TextButton(onClick = { open = true }, modifier = Modifier.testTag("shared-singing")) { Text("Shared singing") }
    if (open) SharedSingingDialog(model, onSignIn) { open = false }
}

/**
 * Other singers' performances of this song's notes: a tap plays one with the song, My practice goes
 * back to one's own singing. Signed out, it offers the sign-in instead.
 */
@Composable
fun SharedSingingDialog(model: SingViewModel, onSignIn: () -> Unit, onClose: () -> Unit) {
    val colors = LocalTaltevexColors.current
    val scope = rememberCoroutineScope()
    var error by remember { mutableStateOf<String?>(null) }
    LaunchedEffect(model.currentSong) { model.refreshSharedPerformances() }
    TaltevexDialog(
        onDismissRequest = onClose,
        confirmButton = { TextButton(onClick = onClose) { Text("Close") } },
        dismissButton = {
            if (!model.canHearShared) TextButton(onClick = { onClose(); onSignIn() }) { Text("Sign in to hear shared singing") }
            else TextButton(onClick = model::stopShared, enabled = model.sharedPlaying != null) { Text("My practice") }
        },
        title = { Text("Shared singing") },
        text = {
            Column(Modifier.testTag("shared-list")) {
                if (model.canHearShared && model.sharedPerformances.isEmpty()) Text("Nobody has shared singing of this song yet.", color = colors.textDim)
                for (performance in model.sharedPerformances) {
                    Row(
                        Modifier.clickable {
                            scope.launch {
                                error = null
                                try {
                                    model.listenShared(performance)
                                } catch (e: AppException) {
                                    error = e.message
                                } catch (e: IllegalArgumentException) {
                                    error = e.message
                                }
                            }
                        }.padding(vertical = 6.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Column(Modifier.weight(1f)) {
                            Text(performance.singer + if (model.sharedPlaying?.id == performance.id) " ♪" else "", color = colors.text)
                            Text(performance.name, color = colors.textDim, fontSize = 13.sp)
                        }
                        Text("${performance.score.points}", color = colors.text)
                    }
                }
                error?.let { Text(it, color = colors.error) }
            }
        },
    )
}

/** A shared voice track's "Stop sharing", confirmed by StopSharingDialog. */
@Composable
fun StopSharingButton(model: SingViewModel, track: VoiceTrack) {
    var asking by remember { mutableStateOf(false) }
    TextButton(onClick = { asking = true }, modifier = Modifier.testTag("stop-sharing")) { Text("Stop sharing") }
    if (asking) StopSharingDialog(model, track) { asking = false }
}
