/*
 * Holds a token string with a CurrentUser, serializable through kotlinx.serialization.
 */
package com.taltevex.app.model

import kotlinx.serialization.Serializable

@Serializable
data class AuthResponse(
    val token: String,
    val user: CurrentUser,
)
