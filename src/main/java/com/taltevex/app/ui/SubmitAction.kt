/*
 * Turns signing in on this view model into a callback that takes no arguments.
 */
package com.taltevex.app.ui

internal fun SignInViewModel.submitAction(): () -> Unit = {
    signIn()
}
