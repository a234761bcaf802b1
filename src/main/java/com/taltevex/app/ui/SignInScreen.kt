/*
 * Draws the sign-in form as a Compose screen whose fields and buttons read and write state on the
 * sign-in view model, so typing updates the view model and its flags (submitting, error, session,
 * Telegram) decide what is shown. The form has two modes, chosen by whether vm.authFailure is
 * null. With null it is a plain sign-in with optional Telegram and an account link. Otherwise it
 * asks for credentials, and Continue calls retryPendingLogin. Password visibility and the revealed
 * server field are local remembered state, while the close button resets the view model before
 * handing control back to the caller.
 */
package com.taltevex.app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.taltevex.app.ui.components.TaltevexButton
import com.taltevex.app.ui.components.TaltevexIconButton
import com.taltevex.app.ui.components.TaltevexOutlinedButton
import com.taltevex.app.ui.components.TaltevexTextButton
import org.koin.compose.viewmodel.koinViewModel

/**
 * vm defaults to the Koin-provided view model; when onClose is null no close button is drawn, so
 * the screen can only be left by whatever the view model's sign-in flow does.
 */
@Composable
fun SignInScreen(
    vm: SignInViewModel = koinViewModel(),
    onClose: (() -> Unit)? = null,
) {
    val support = LocalSupportColors.current
    val uriHandler = LocalUriHandler.current
    // Toggled only by the trailing icon of the password field; it switches the icon, its
    // description, the tooltip and the visual transformation together.
    var isPasswordVisible by remember { mutableStateOf(false) }
    // The server field stays hidden behind a "Server: …" button until the user taps it.
    var isServerFieldVisible by remember { mutableStateOf(false) }
    // Only its nullness is used here: non-null changes the tagline, stops Done from signing in,
    // swaps the Sign in and Telegram buttons for Continue, and hides Create an account.
    val linkedAccount = vm.authFailure
    val focusManager = LocalFocusManager.current
    // Remembered so the same requester survives recomposition; it is attached to the password
    // field and requested from the username field's Next action.
    val passwordFocus = remember { FocusRequester() }
    BoxWithConstraints(
        modifier = Modifier
            .fillMaxSize()
            .appBackground(support)
            .systemBarsPadding()
            .imePadding(),
    ) {
        // Captured outside the scrolling column because verticalScroll gives its content an
        // unbounded height; the constraint here is already reduced by system bar and IME padding.
        // With an 800dp viewport, the inner box is at least 800dp tall, and a taller form simply
        // grows and scrolls.
        val minHeight = maxHeight
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState()),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // At least as tall as the screen, so a short form sits centred.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .heightIn(min = minHeight),
                contentAlignment = Alignment.Center,
            ) {
                // widthIn comes before fillMaxWidth so filling stops at 420dp on wide windows,
                // while narrow ones fill fully; the 24dp padding is then taken inside that width,
                // and children are spaced 12dp apart.
                Column(
                    modifier = Modifier
                        .widthIn(max = 420.dp)
                        .fillMaxWidth()
                        .padding(24.dp),
                    verticalArrangement = Arrangement.spacedBy(12.dp),
                ) {
                    HeroArt(modifier = Modifier.fillMaxWidth().height(120.dp))
                    AppLogo(40.dp, Modifier.padding(top = 4.dp))
                    // The tagline follows the mode: a linked account is asked to pick web
                    // credentials, otherwise a general welcome line is shown.
                    androidx.compose.material3.Text(
                        text = if (linkedAccount != null) {
                            "Choose a username and a password for signing in on the web too."
                        } else {
                            "Sing along, see your notes, hear how close you are."
                        },
                        color = support.formAccent,
                    )
                    // Adds to the column's spacing, so the gap between the tagline and the
                    // username field is 12 + 8 + 12 = 32dp.
                    Spacer(modifier = Modifier.height(8.dp))
                    // Reads and writes vm.username directly, so every keystroke goes through the
                    // view model; Next moves focus to the password field, and runCatching swallows
                    // any exception requestFocus throws, so a failed focus move only leaves focus
                    // where it was.
                    OutlinedTextField(
                        value = vm.username,
                        onValueChange = { vm.username = it },
                        modifier = Modifier
                            .fillMaxWidth()
                            .strandsSettingsRow(),
                        label = { Text("Your username") },
                        keyboardOptions = KeyboardOptions(
                            keyboardType = KeyboardType.Email,
                            imeAction = ImeAction.Next,
                        ),
                        keyboardActions = KeyboardActions(onNext = { runCatching { passwordFocus.requestFocus() } }),
                        singleLine = true,
                    )
                    // Carries passwordFocus so the username field's Next action can land here;
                    // Done clears focus before it may sign in, which also dismisses the keyboard.
                    OutlinedTextField(
                        value = vm.password,
                        onValueChange = { vm.password = it },
                        modifier = Modifier
                            .fillMaxWidth()
                            .focusRequester(passwordFocus)
                            .strandsSettingsRow(),
                        label = { Text("Your password") },
                        trailingIcon = {
                            WithTooltip(if (isPasswordVisible) "Hide the password" else "Show the password") {
                                // Flipping the flag recomposes the field, swapping both the icon
                                // and the transformation below in the same pass.
                                TaltevexIconButton(
                                    onClick = { isPasswordVisible = !isPasswordVisible },
                                    modifier = Modifier.handCursor(),
                                ) {
                                    Icon(
                                        imageVector = if (isPasswordVisible) {
                                            Icons.Default.VisibilityOff
                                        } else {
                                            Icons.Default.Visibility
                                        },
                                        contentDescription = if (isPasswordVisible) {
                                            "Hide the password"
                                        } else {
                                            "Show the password"
                                        },
                                    )
                                }
                            }
                        },
                        visualTransformation = if (isPasswordVisible) {
                            // Shows the password as typed while the toggle is on.
                            VisualTransformation.None
                        } else {
                            // A new transformation instance is created on each recomposition while
                            // hidden, masking every character.
                            PasswordVisualTransformation()
                        },
                        keyboardOptions = KeyboardOptions(
                            keyboardType = KeyboardType.Password,
                            imeAction = ImeAction.Done,
                        ),
                        // Done signs in directly, but only on the plain sign in form.
                        keyboardActions = KeyboardActions(onDone = {
                            focusManager.clearFocus()
                            if (linkedAccount == null) {
                                vm.signIn()
                            }
                        }),
                        singleLine = true,
                    )
                    // Any validation or server error sits above the sign in button.
                    val error = vm.error
                    // Shown for any non-null vm.error in either mode; clearing it is left to the
                    // view model.
                    if (error != null) {
                        Text(error, color = support.formError)
                    }
                    // A linked account only needs its credentials saved; otherwise
                    // the form signs in and may offer Telegram as well.
                    if (linkedAccount != null) {
                        // Disabled and without the hand cursor while vm.isSubmitting is true, so a
                        // second tap cannot start another retry; RoundedCornerShape(50) is a
                        // percentage, giving a 52dp-tall pill with 26dp corner radius.
                        TaltevexButton(
                            onClick = vm::retryPendingLogin,
                            modifier = Modifier
                                .handCursorWhen(!vm.isSubmitting)
                                .fillMaxWidth()
                                .height(52.dp),
                            enabled = !vm.isSubmitting,
                            shape = RoundedCornerShape(50),
                        ) {
                            // The label stays fixed here even while submitting, unlike the Sign in
                            // button.
                            Text("Continue")
                        }
                    } else {
                        // Same gating as Continue: while vm.isSubmitting is true the button is
                        // disabled and its label changes to show progress.
                        TaltevexButton(
                            onClick = vm::signIn,
                            modifier = Modifier
                                .handCursorWhen(!vm.isSubmitting)
                                .fillMaxWidth()
                                .height(52.dp),
                            enabled = !vm.isSubmitting,
                            shape = RoundedCornerShape(50),
                        ) {
                            Text(if (vm.isSubmitting) "Signing in…" else "Sign in")
                        }
                        // The Telegram button has no enabled flag, so taps while
                        // vm.isTelegramPending is true still call startTelegramSignIn; the view
                        // model gets a callback that opens whatever URI it produces through the
                        // platform URI handler.
                        if (vm.isTelegramAvailable) {
                            TaltevexOutlinedButton(
                                onClick = { vm.startTelegramSignIn { uriHandler.openUri(it) } },
                                modifier = Modifier
                                    .handCursor()
                                    .fillMaxWidth()
                                    .height(52.dp),
                                shape = RoundedCornerShape(50),
                            ) {
                                Text(if (vm.isTelegramPending) "Waiting for Telegram…" else "Sign in with Telegram")
                            }
                        }
                    }
                    // Only the plain form offers account creation, which opens vm.signupUrl
                    // outside the app rather than navigating in it.
                    if (linkedAccount == null) {
                        TaltevexTextButton(
                            onClick = { uriHandler.openUri(vm.signupUrl) },
                            modifier = Modifier.fillMaxWidth(),
                        ) {
                            Text("Create an account")
                        }
                    }
                    // The server choice is offered only while there is no session; once the field
                    // is revealed it stays open for as long as this screen stays in composition.
                    if (!vm.hasSession) {
                        Spacer(modifier = Modifier.height(8.dp))
                        if (isServerFieldVisible) {
                            // Edits vm.server directly, with a URI keyboard and no IME action, so
                            // leaving the field relies on tapping elsewhere.
                            OutlinedTextField(
                                value = vm.server,
                                onValueChange = { vm.server = it },
                                modifier = Modifier.fillMaxWidth(),
                                label = { Text("Server") },
                                keyboardOptions = KeyboardOptions(
                                    keyboardType = KeyboardType.Uri,
                                ),
                                singleLine = true,
                            )
                        } else {
                            TaltevexTextButton(
                                onClick = { isServerFieldVisible = true },
                                modifier = Modifier.handCursor(),
                            ) {
                                Text(
                                    text = "Server: ${vm.server.removePrefix("https://")}",
                                    color = support.formAccent,
                                    fontSize = 13.sp,
                                )
                            }
                        }
                    }
                }
            }
        }
        // Placed in the outer BoxWithConstraints rather than the scrolling column, so the close
        // button stays pinned to the top-end corner while the form scrolls beneath it.
        if (onClose != null) {
            WithTooltip("Close sign in", Modifier.align(Alignment.TopEnd).padding(8.dp)) {
                // The order matters: the view model is reset and focus cleared before onClose
                // runs, so nothing typed or pending is left behind when the caller removes the
                // screen.
                TaltevexIconButton(onClick = {
                    vm.reset()
                    focusManager.clearFocus()
                    onClose()
                }) {
                    Icon(Icons.Default.Close, contentDescription = "Close sign in", tint = support.formHint)
                }
            }
        }
    }
}
