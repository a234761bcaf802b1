/*
 * Serializable nonce and url pair; expiresAt may be omitted when decoding.
 */
package com.taltevex.app.model

import kotlinx.serialization.Serializable

@Serializable
data class TelegramStart(val nonce: String, val url: String, val expiresAt: String = "")
