package com.taltevex.app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccountCircle
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.taltevex.app.AppContainer
import com.taltevex.app.SyncLoopLambda
import com.taltevex.app.ToastMessage
import com.taltevex.app.data.DeviceChoiceStore
import com.taltevex.app.data.StageLayoutStore
import com.taltevex.app.music.noteName
import kotlinx.coroutines.launch
import org.koin.compose.koinInject

internal enum class AccountDialog { Audio, VocalRange, Plugins, Support, About }

/**
 * The account menu of the library header: sign in and create an account when signed out, and the
 * menu with Microphone & audio, Your vocal range, Plugins, Contact support, About and Sign out.
 */
@Composable
fun AccountMenu(app: AppContainer, onRequestAccount: () -> Unit) {
    val session by app.sessionStore.state.collectAsState()
    var open by remember { mutableStateOf(false) }
    var dialog by remember { mutableStateOf<AccountDialog?>(null) }
    fun item(which: AccountDialog?): () -> Unit = { open = false; dialog = which }
    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        if (!session.signedIn) {
            Button(onRequestAccount, Modifier.testTag("sign-in")) { Slot(AccountMenuSingletons.signInButtonContent) }
            TextButton({ app.openUrl("${session.server.trimEnd('/')}/login?mode=signup") }) {
                Slot(AccountMenuSingletons.createAccountButtonContent)
            }
        } else {
            Text("@" + session.user?.username, color = LocalTaltevexColors.current.textDim)
        }
        Box {
            IconButton({ open = true }, Modifier.testTag("account-menu")) { Icon(Icons.Filled.AccountCircle, "Account", tint = LocalTaltevexColors.current.textDim) }
            DropdownMenu(open, { open = false }) {
                DropdownMenuItem({ Slot(AccountMenuSingletons.microphoneItemText) }, item(AccountDialog.Audio),
                    leadingIcon = { Slot(AccountMenuSingletons.microphoneItemIcon) })
                DropdownMenuItem({ Slot(AccountMenuSingletons.vocalRangeItemText) }, item(AccountDialog.VocalRange),
                    leadingIcon = { Slot(AccountMenuSingletons.vocalRangeItemIcon) })
                DropdownMenuItem({ Slot(AccountMenuSingletons.pluginsItemText) }, item(AccountDialog.Plugins),
                    leadingIcon = { Slot(AccountMenuSingletons.pluginsItemIcon) })
                DropdownMenuItem({ Slot(AccountMenuSingletons.contactSupportItemText) }, item(AccountDialog.Support),
                    leadingIcon = { Slot(AccountMenuSingletons.contactSupportItemIcon) })
                DropdownMenuItem({ Slot(AccountMenuSingletons.aboutItemText) }, item(AccountDialog.About),
                    leadingIcon = { Slot(AccountMenuSingletons.aboutItemIcon) })
                if (session.signedIn) {
                    DropdownMenuItem({ Slot(AccountMenuSingletons.signOutItemText) }, {
                        open = false
                        // In the container's scope: signing out takes this menu away, and its own scope
                        // would cancel the sign-out before the account's files are wiped.
                        app.scope.launch(block = SyncLoopLambda(app))
                    }, leadingIcon = { Slot(AccountMenuSingletons.signOutItemIcon) })
                }
            }
        }
    }
    dialog?.let { AccountDialogs(app, it) { dialog = null } }
}

/** The dialogs the account menu and the settings open. */
@Composable
internal fun AccountDialogs(app: AppContainer, dialog: AccountDialog, onClose: () -> Unit) {
    val session by app.sessionStore.state.collectAsState()
    val scope = rememberCoroutineScope()
    when (dialog) {
        AccountDialog.Audio -> AudioDevicesDialog(onClose, {}, app.platform, koinInject<DeviceChoiceStore>())
        AccountDialog.VocalRange -> VocalRangeDialog(session.user?.username ?: "~guest", onClose)
        AccountDialog.Plugins -> PluginsScreen(app, PluginSection.Notes, onClose)
        AccountDialog.Support -> SupportDialog(app, onClose)
        AccountDialog.About -> AlertDialog(
            onDismissRequest = onClose,
            confirmButton = { Button({ scope.launch(block = StartSyncLambda(app)) }) { Slot(AccountMenuSingletons.checkUpdatesButtonContent) } },
            dismissButton = { TextButton(onClose) { Slot(AccountMenuSingletons.closeDialogButtonContent) } },
            title = { Slot(AccountMenuSingletons.appTitle) },
            text = { Text(app.platform.getName()) },
        )
    }
}

@Composable
private fun SupportDialog(app: AppContainer, onClose: () -> Unit) {
    var bot by remember { mutableStateOf<String?>(null) }
    LaunchedEffect(Unit) { bot = runCatching { app.apiClient.fetchTelegramInfo().bot }.getOrNull() }
    AlertDialog(
        onDismissRequest = onClose,
        confirmButton = {
            Button({
                if (app.platform.saveDiagnostics()) app.toasts.show(ToastMessage("Diagnostic logs saved."))
            }) { Slot(AccountMenuSingletons.saveLogsButtonContent) }
        },
        dismissButton = { TextButton(onClose) { Slot(AccountMenuSingletons.closeButtonContent) } },
        title = { Slot(AccountMenuSingletons.contactSupportTitle) },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                Text("Save the diagnostic logs and send them to us with a description of what happened.")
                bot?.let { name ->
                    OutlinedButton({ app.openUrl("https://t.me/$name") }) { Slot(AccountMenuSingletons.openTelegramButtonContent) }
                }
            }
        },
    )
}

/** The range stored for this voice by the range test of the sing screen. */
@Composable
private fun VocalRangeDialog(voiceId: String, onClose: () -> Unit) {
    val layouts = koinInject<StageLayoutStore>()
    val range = layouts.layout.collectAsState().value.vocalRanges[voiceId]
    AlertDialog(
        onDismissRequest = onClose,
        confirmButton = { TextButton(onClose) { Slot(AccountMenuSingletons.closeDialogButtonContent) } },
        title = { Slot(AccountMenuSingletons.vocalRangeItemText) },
        text = {
            Text(range?.let { "${noteName(it.lowest)} – ${noteName(it.highest)}" }
                ?: "Not measured yet. The range test in the sing screen measures it.")
        },
    )
}
