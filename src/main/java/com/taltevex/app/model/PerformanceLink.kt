/*
 * Serializable link record whose sharedAt and revoked may be omitted, defaulting to empty and
 * false.
 */
package com.taltevex.app.model

import kotlinx.serialization.Serializable

@Serializable
data class PerformanceLink(
    val id: String,
    val sharedAt: String = "",
    val revoked: Boolean = false
)
