/*
 * Serializable release record: version, build and url are required, while omitted fields decode as
 * null and minBuild as 0.
 */
package com.taltevex.app.data

import kotlinx.serialization.Serializable

@Serializable
data class Release(
    val version: String,
    val build: Int,
    val url: String,
    val sha256: String? = null,
    val size: Long? = null,
    val notes: String? = null,
    val minBuild: Int = 0,
)
