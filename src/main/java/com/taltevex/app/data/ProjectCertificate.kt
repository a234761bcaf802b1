package com.taltevex.app.data

import kotlinx.serialization.Serializable

// A certificate body together with its signature.
@Serializable
data class ProjectCertificate(val body: String, val signature: String)
