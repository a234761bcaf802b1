/*
 * Serializable user record where only username is required; the other fields have defaults, so
 * role is "user" and both flags start false.
 */
package com.taltevex.app.model

import kotlinx.serialization.Serializable

@Serializable
data class CurrentUser(
    val username: String,
    val displayName: String? = null,
    val avatarUrl: String? = null,
    val role: String = "user",
    val isAdmin: Boolean = false,
    val isCreator: Boolean = false,
    val id: String? = null
)
