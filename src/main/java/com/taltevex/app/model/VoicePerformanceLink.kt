/*
 * Serializable record pairing a voiceId with an id; sharedAt defaults to empty and revoked to
 * false.
 */
package com.taltevex.app.model

import kotlinx.serialization.Serializable

@Serializable
data class VoicePerformanceLink(
    val voiceId: String,
    val id: String,
    val sharedAt: String = "",
    val revoked: Boolean = false,
)
