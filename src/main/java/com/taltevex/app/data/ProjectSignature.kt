package com.taltevex.app.data

import kotlinx.serialization.Serializable

/**
 * Signature of a project package, with the certificate and the signed [body].
 */
@Serializable
data class ProjectSignature(
    val certificate: ProjectCertificate,
    val body: String,
    val signature: String,
)
