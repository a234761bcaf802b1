/*
 * Serializable record of one queued voice operation on a song; op holds one of the companion
 * constants, and the optional fields default to null.
 */
package com.taltevex.app.data

import kotlinx.serialization.Serializable

@Serializable
data class PendingVoice(
    val voiceId: String,
    val songId: String,
    val op: String,                 // "upload" | "update" | "delete"
    val name: String? = null,
    val visible: Boolean? = null,
    val file: String? = null,
    val queuedAt: Long = 0L,
) {
    companion object {
        const val UPLOAD = "upload"
        const val UPDATE = "update"
        const val DELETE = "delete"
    }
}
