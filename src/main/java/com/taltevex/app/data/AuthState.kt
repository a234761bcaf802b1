/*
 * Auth is either in setup, holding a suggestion and an existing flag, or signed in with an
 * AuthResponse.
 */
package com.taltevex.app.data

import com.taltevex.app.model.AuthResponse

sealed interface AuthState {
    data class Setup(val suggested: String, val existing: Boolean) : AuthState
    data class SignedIn(val auth: AuthResponse) : AuthState
}
