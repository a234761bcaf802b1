/*
 * Serializable byte counts; fields missing on decode default to 0 and 50,000,000.
 */
package com.taltevex.app.model

import kotlinx.serialization.Serializable

@Serializable
data class CloudStorage(
    val usedBytes: Long = 0,
    val maxProjectBytes: Long = 50_000_000,
)
