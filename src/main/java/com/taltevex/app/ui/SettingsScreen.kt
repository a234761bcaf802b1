package com.taltevex.app.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import com.taltevex.app.AppContainer

/** The settings: the same entries as the account menu, as a list. */
@Composable
fun SettingsScreen(onClose: () -> Unit, app: AppContainer) {
    var dialog by remember { mutableStateOf<AccountDialog?>(null) }
    AlertDialog(
        onDismissRequest = onClose,
        confirmButton = { TextButton(onClose) { Slot(AccountMenuSingletons.closeButtonContent) } },
        title = { Text("Settings") },
        text = {
            Column {
                TextButton({ dialog = AccountDialog.Audio }) { Slot(AccountMenuSingletons.microphoneItemText) }
                TextButton({ dialog = AccountDialog.VocalRange }) { Slot(AccountMenuSingletons.vocalRangeItemText) }
                TextButton({ dialog = AccountDialog.Plugins }) { Slot(AccountMenuSingletons.pluginsItemText) }
                TextButton({ dialog = AccountDialog.Support }) { Slot(AccountMenuSingletons.contactSupportItemText) }
                TextButton({ dialog = AccountDialog.About }) { Slot(AccountMenuSingletons.aboutItemText) }
            }
        },
    )
    dialog?.let { AccountDialogs(app, it) { dialog = null } }
}
