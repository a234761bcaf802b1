package com.taltevex.app.data

import com.taltevex.app.model.CurrentUser
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient

/** Immutable snapshot of the session — `token != null && user != null` ⇔ signed in.
 *  [token] is transient and is never written by the serializer. */
@Serializable
data class SessionState(
    val server: String,
    @Transient val token: String? = null,
    val user: CurrentUser? = null,
) {
    /**
     * Deserialized states always have a null token, so they read as signed out until one is set.
     */
    val signedIn get() = token != null && user != null
}
