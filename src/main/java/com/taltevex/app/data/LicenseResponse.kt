/*
 * Holds a decoded license reply: a token, pro flag and expiry.
 */
package com.taltevex.app.data

import kotlinx.serialization.Serializable

/**
 * Missing pro or expires keys decode as false and 0.
 */
@Serializable
data class LicenseResponse(
    val token: String,
    val pro: Boolean = false,
    val expires: Long = 0
)
