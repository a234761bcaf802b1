/*
 * Serializable audio descriptor holding a kind, a Long size and a sha256 string, all required.
 */
package com.taltevex.app.data

import kotlinx.serialization.Serializable

@Serializable
data class IdentityAudio(
    val kind: String,
    val size: Long,
    val sha256: String,
)
