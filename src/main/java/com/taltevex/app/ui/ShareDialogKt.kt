/*
 * Shows a dialog listing the people a song is shared with, where a Pro account can add or remove
 * people by username and, when allowed, switch to a hub panel. Remembered state holds the loaded
 * share list, the typed name, a busy flag, the last error and the chosen panel. Every request to
 * the server goes through the local load helper, which replaces the shown list with whatever the
 * request returns. When the dialog opens for a song id, an effect first syncs the plan and then
 * fetches the shares; adding and removing run on the remembered coroutine scope. While either
 * panel is busy, dismissal is ignored, the tab chips are disabled and the Done button is dimmed.
 */
package com.taltevex.app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.taltevex.app.AppContainer
import com.taltevex.app.data.AppException
import com.taltevex.app.data.NoServerConnectionException
import com.taltevex.app.model.SongShare
import com.taltevex.app.ui.controls.ChoiceChip
import com.taltevex.app.ui.controls.DsIconButton
import com.taltevex.app.ui.controls.PrimaryButton
import com.taltevex.app.ui.controls.SecondaryButton
import kotlinx.coroutines.launch
import org.koin.compose.koinInject

/**
 * Dialog for sharing a song with other users by their username. With [allowHub] it also
 * offers switching to the hub panel.
 */
@Composable
fun ShareDialog(
    songId: String,
    title: String,
    onClose: () -> Unit,
    app: AppContainer = koinInject(),
    allowHub: Boolean = true,
) {
    val colors = LocalTaltevexColors.current
    val scope = rememberCoroutineScope()
    // Null means the list has not loaded yet. It stays null until a request succeeds, so a failed
    // first load leaves no list, only the error.
    var shares by remember { mutableStateOf<List<SongShare>?>(null) }
    var username by remember { mutableStateOf("") }
    // Covers only this panel's requests. The hub panel reports its own state into hubBusy through
    // the callback it is given, and anyBusy joins the two.
    var busy by remember { mutableStateOf(false) }
    var error by remember { mutableStateOf<String?>(null) }
    // False shows the people panel. Only the chips change it, and they exist only with allowHub,
    // so without it this panel is always shown.
    var toHub by remember { mutableStateOf(false) }
    var hubBusy by remember { mutableStateOf(false) }
    val anyBusy = busy || hubBusy
    // Read so the dialog recomposes when the store's status changes.
    app.songRepository.accountPlan.collectAsState().value
    // Re-read on each recomposition. The collected plan above is what triggers that recomposition
    // when the plan changes, so this value follows it.
    val isPro = app.songRepository.isProActive()

    // Runs a request that yields the current shares, keeping the busy flag and error in step.
    suspend fun load(request: suspend () -> List<SongShare>) {
        busy = true
        try {
            shares = request()
            error = null
        } catch (e: NoServerConnectionException) {
            error = "Connect to the internet to share the song."
        } catch (e: AppException) {
            error = e.message
        } finally {
            busy = false
        }
    }

    // Keyed on songId, so it runs again if the same dialog is given another song. runCatching
    // swallows any failure of syncPlan, so the share fetch still runs.
    LaunchedEffect(songId) {
        runCatching { app.songRepository.syncPlan() }
        load { app.apiClient.getSongShares(songId) }
    }

    // Trims the typed name first, so "  ann " is sent as "ann". A blank name is ignored, and so is
    // any press while a request is in flight, which blocks duplicate sends.
    val submit = {
        val name = username.trim()
        if (name.isNotEmpty() && !busy) {
            scope.launch {
                load { app.apiClient.shareSong(songId, name) }
                // Reads error after load has finished. A clear error means success and empties the
                // field. After a failure the name stays so it can be sent again.
                if (error == null) username = ""
            }
        }
    }

    // Taps outside the dialog or back presses are ignored while a request in either panel is
    // running, so the dialog cannot close mid-request.
    TaltevexDialog(
        onDismissRequest = { if (!anyBusy) onClose() },
        confirmButton = {
            PrimaryButton(onClose, Modifier.enabledAlpha(!anyBusy), !anyBusy) { Text("Done") }
        },
        title = { Text("Share song") },
        text = {
            Column(
                Modifier.widthIn(max = 480.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                if (allowHub) {
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        ChoiceChip(
                            selected = !toHub,
                            onClick = { toHub = false },
                            label = { Text("People") },
                            enabled = !anyBusy,
                        )
                        ChoiceChip(
                            selected = toHub,
                            onClick = { toHub = true },
                            label = { Text("Hub") },
                            enabled = !anyBusy,
                        )
                    }
                }
                if (toHub) {
                    // The lambda lets the hub panel set hubBusy, which locks the chips, the
                    // dismissal and the Done button here as well.
                    HubShareControls(songId, { hubBusy = it }, app)
                } else {
                    Text(
                        "Open \u201c$title\u201d to particular people by their username: they " +
                            "sing it on their devices and keep their recordings, but cannot change " +
                            "or delete it. They sing it with Cantora Pro.",
                        color = colors.textSecondary,
                        fontSize = 13.sp,
                        lineHeight = 18.sp,
                    )
                    // Only Pro accounts get the input. Other accounts see a tappable row that
                    // opens the Pro offer for sharing instead.
                    if (isPro) {
                        Row(
                            horizontalArrangement = Arrangement.spacedBy(8.dp),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            // Disabled while a request runs. The keyboard's Done action calls the
                            // same submit as the button.
                            OutlinedTextField(
                                value = username,
                                onValueChange = { username = it },
                                modifier = Modifier.weight(1f).inputField(),
                                enabled = !busy,
                                placeholder = { Text("Username") },
                                keyboardOptions = KeyboardOptions(imeAction = ImeAction.Done),
                                keyboardActions = KeyboardActions(onDone = { submit() }),
                                singleLine = true,
                                shape = RoundedCornerShape(14.dp),
                            )
                            // Enabled only when the name has a non-blank character and nothing is
                            // running. Because submit trims, a name made only of spaces can never
                            // be sent.
                            SecondaryButton(
                                { submit() },
                                Modifier.enabledAlpha(username.isNotBlank() && !busy),
                                username.isNotBlank() && !busy,
                            ) { Text("Share") }
                        }
                    } else {
                        Row(
                            Modifier.clip(RoundedCornerShape(10.dp)).pressEffect()
                                .tapClickable(onClick = { ProOfferState.select(ProFeature.Share) })
                                .padding(vertical = 4.dp),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            Text(
                                "Sharing a song to sing comes with Cantora Pro.",
                                Modifier.weight(1f),
                                color = colors.textPrimary,
                                fontSize = 13.sp,
                            )
                            PlanBadge(colors, ProFeature.Share, currentComposer, 0)
                        }
                    }
                    // Shown above the list. After one successful load, a later failure shows both
                    // this message and the old list.
                    error?.let { Text(it, color = colors.error, fontSize = 13.sp) }
                    val list = shares
                    // The spinner appears only before any result arrives. If the first load fails,
                    // only the error is shown, because the list is still null.
                    if (list == null && error == null) {
                        CircularProgressIndicator(
                            Modifier.size(24.dp).align(Alignment.CenterHorizontally),
                        )
                    } else if (list != null && list.isEmpty()) {
                        Text(
                            "Not shared with anyone yet.",
                            color = colors.textSecondary,
                            fontSize = 13.sp,
                        )
                    } else if (list != null) {
                        // Capped at 280dp high and scrolls, so a long share list does not push the
                        // Done button off screen.
                        Column(
                            Modifier.heightIn(max = 280.dp).verticalScroll(rememberScrollState()),
                            verticalArrangement = Arrangement.spacedBy(6.dp),
                        ) {
                            list.forEach { share ->
                                Row(
                                    Modifier.fillMaxWidth()
                                        .cardBackground(colors, RoundedCornerShape(12.dp))
                                        .padding(start = 12.dp, top = 4.dp, end = 4.dp, bottom = 4.dp),
                                    verticalAlignment = Alignment.CenterVertically,
                                ) {
                                    Text(
                                        "@" + share.username,
                                        Modifier.weight(1f),
                                        color = colors.textPrimary,
                                        fontSize = 14.sp,
                                        fontWeight = FontWeight.Medium,
                                    )
                                    // The tooltip and the icon's content description both name the
                                    // user, so each row's button can be told apart.
                                    HintTooltip("Stop sharing with @" + share.username) {
                                        DsIconButton(
                                            {
                                                scope.launch {
                                                    // Removal also goes through load, so the list the
                                                    // server returns replaces the shown one. Every row's
                                                    // button is disabled while any request runs.
                                                    load { app.apiClient.deleteSongShare(songId, share.username) }
                                                }
                                            },
                                            Modifier.enabledAlpha(!busy),
                                            !busy,
                                        ) {
                                            Icon(
                                                Icons.Filled.Close,
                                                "Stop sharing with " + share.username,
                                                tint = colors.textSecondary,
                                            )
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        },
    )
}
