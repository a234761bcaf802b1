/*
 * Serializable record pairing a versioned public key with its purpose and owner.
 */
package com.taltevex.app.data

import kotlinx.serialization.Serializable

@Serializable
data class ProjectCertificateBody(
    val version: Int,
    val purpose: String,
    val publicKey: String,
    val owner: String,
)
