/*
 * Serializable event record; action and at are required, note defaults to null.
 */
package com.taltevex.app.model

import kotlinx.serialization.Serializable

@Serializable
data class HubEvent(
    val action: String,
    val note: String? = null,
    val at: String
)
