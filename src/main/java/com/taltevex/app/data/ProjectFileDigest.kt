/*
 * Serializable size and sha256 pair with no defaults, so both must be present when decoding.
 */
package com.taltevex.app.data

import kotlinx.serialization.Serializable

@Serializable
data class ProjectFileDigest(
    val size: Long,
    val sha256: String
)
