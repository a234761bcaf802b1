package com.taltevex.app.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp

/**
 * The app's dialog: a Material3 AlertDialog in the theme's colours. [onShown] runs once when it
 * first shows. The other dialog names below are this one with their callers' parameter names.
 */
@Composable
fun TaltevexDialog(
    onDismissRequest: () -> Unit,
    confirmButton: @Composable () -> Unit,
    dismissButton: (@Composable () -> Unit)? = null,
    title: (@Composable () -> Unit)? = null,
    text: (@Composable () -> Unit)? = null,
    onShown: (() -> Unit)? = null,
) {
    if (onShown != null) LaunchedEffect(Unit) { onShown() }
    AlertDialog(onDismissRequest, confirmButton, dismissButton = dismissButton, title = title, text = text)
}

@JvmName("TaltevexDialogOnDismiss")
@Composable
fun TaltevexDialog(
    onDismiss: () -> Unit,
    confirmButton: @Composable () -> Unit,
    dismissButton: (@Composable () -> Unit)? = null,
    title: (@Composable () -> Unit)? = null,
    text: (@Composable () -> Unit)? = null,
) = TaltevexDialog(onDismiss, confirmButton, dismissButton, title, text, null)

/** A message dialog: [content] in a centred column, [actions] as the button that closes it. */
@JvmName("TaltevexDialogContent")
@Composable
fun TaltevexDialog(
    onDismiss: () -> Unit,
    title: (@Composable () -> Unit)? = null,
    content: @Composable ColumnScope.() -> Unit,
    actions: @Composable () -> Unit,
) = TaltevexDialog(
    onDismiss,
    { TextButton(onDismiss) { actions() } },
    title = title,
    text = { Column(horizontalAlignment = Alignment.CenterHorizontally, content = content) },
)

@Composable
fun AppDialog(
    onDismiss: () -> Unit,
    confirm: @Composable () -> Unit,
    dismiss: (@Composable () -> Unit)? = null,
    title: (@Composable () -> Unit)? = null,
    text: (@Composable () -> Unit)? = null,
) = TaltevexDialog(onDismiss, confirm, dismiss, title, text, null)

/** Named arguments only: confirmButton comes after the optional ones so no positional call lands here. */
@JvmName("AppDialogNamed")
@Composable
fun AppDialog(
    onDismiss: (() -> Unit)? = null,
    dismissButton: (@Composable () -> Unit)? = null,
    title: (@Composable () -> Unit)? = null,
    text: (@Composable () -> Unit)? = null,
    onDismissRequest: (() -> Unit)? = null,
    confirmButton: @Composable () -> Unit,
    onShown: (() -> Unit)? = null,
) = TaltevexDialog(onDismissRequest ?: onDismiss ?: {}, confirmButton, dismissButton, title, text, onShown)

@Composable
fun BrandDialog(
    onDismissRequest: () -> Unit,
    confirmButton: @Composable () -> Unit,
    dismissButton: (@Composable () -> Unit)? = null,
    title: (@Composable () -> Unit)? = null,
    text: (@Composable () -> Unit)? = null,
) = TaltevexDialog(onDismissRequest, confirmButton, dismissButton, title, text, null)

@Composable
fun AppAlertDialog(
    onDismissRequest: () -> Unit,
    confirmButton: @Composable () -> Unit,
    dismissButton: (@Composable () -> Unit)? = null,
    title: (@Composable () -> Unit)? = null,
    text: (@Composable () -> Unit)? = null,
) = TaltevexDialog(onDismissRequest, confirmButton, dismissButton, title, text, null)

/** A dialog whose [content] is at most [maxWidth] wide. */
@Composable
fun TaltevexDialogBody(
    onDismissRequest: () -> Unit,
    buttons: @Composable () -> Unit,
    title: (@Composable () -> Unit)? = null,
    maxWidth: Dp = Dp.Unspecified,
    content: @Composable () -> Unit,
) = TaltevexDialog(onDismissRequest, buttons, title = title, text = {
    Box(Modifier.widthIn(max = maxWidth)) { content() }
})

/** Shows [message] under [title] with an OK button that dismisses it. */
@Composable
fun ErrorAlert(message: String, onDismiss: () -> Unit, title: String) = TaltevexDialog(
    onDismiss,
    { TextButton(onDismiss) { Text("OK") } },
    title = { Text(title) },
    text = { Text(message) },
)
